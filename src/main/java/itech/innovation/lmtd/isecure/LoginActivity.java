/*
 * Signs a user in by reading the database record stored under users/<phone>, where the phone key
 * is built from the typed number and a country prefix. The login button reads that record once,
 * compares its password with the typed code, and on a match keeps the record in user_data and goes
 * through verifySimNumber to loginTask. loginTask copies the record into the "all" preferences,
 * starts an anonymous FirebaseAuth sign-in, subscribes to a messaging topic named after the number
 * and opens settingsActivity. checkTelPermission and requestPermission ask for READ_PHONE_STATE
 * with request code 348, and onRequestPermissionsResult goes back into verifySimNumber for that
 * code. The sign-up and forgot-password links both open RegisterActivity and differ only in an
 * "extra" value.
 */
package itech.innovation.lmtd.isecure;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Map;

public class LoginActivity extends AppCompatActivity{
    EditText password;
    Button login;
    TextView forget,signup;
    /**
     * Holds the database record once the passwords match; loginTask and verifySimNumber do nothing
     * while it is null, so a permission result that arrives before a match has no effect.
     */
    Map<String, Object> user_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login1);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // firstTime is written as false as soon as this screen is created, before any login
        // attempt; apply stores it asynchronously.
        SharedPreferences sharedPreferences=getSharedPreferences("all",MODE_PRIVATE);
        SharedPreferences.Editor preferences=sharedPreferences.edit();
        preferences.putBoolean("firstTime",false);
        preferences.apply();
        password= findViewById(R.id.password);
        final  EditText phoneText= findViewById(R.id.textStart);
        final ColorStateList colorStateList = ColorStateList.valueOf(Color.WHITE);
        // setBackgroundTintList exists only from API 21, so older devices keep the default
        // underline tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            password.setBackgroundTintList(colorStateList);
        }
        login=findViewById(R.id.button);
        forget=findViewById(R.id.forget_pass);
        signup=findViewById(R.id.txt_create_account);
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
                // finish takes login off the back stack, so pressing back in registration does not
                // come back here.
                finish();
            }
        });

        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                // The target is the same as the sign-up link; RegisterActivity can tell the two
                // apart only by the "extra" key holding "reset".
                intent.putExtra("extra", "reset");
                startActivity(intent);
                finish();
            }
        });


        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneText.getText().toString();
                // The length is checked before any prefix is added, so an 8-character entry is
                // rejected and a 10-character one goes on to the lookup.
                if (phone.length() < 9) {
                    Toast.makeText(LoginActivity.this, "Input valid mobile number", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The network country code picks the dialing prefix: "bd" turns typed digits D
                // into "+88D", and any other code, including the empty string used when there is
                // no TelephonyManager, turns them into "+91D".
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                String CountryID = "";
                if (tm != null) {
                    CountryID = tm.getNetworkCountryIso();
                }
                if (CountryID.equals("bd")) {
                    phone = "+88" + phone;
                } else {
                    phone = "+91" + phone;
                }

                final String code = password.getText().toString().trim();

                // After the prefix is added phone cannot be empty, so this branch fails only when
                // the trimmed code is empty.
                if (!phone.isEmpty() && !code.isEmpty()) {
                    ValueEventListener eventListener=new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // getValue is null when no node exists at users/<phone>; for an object
                            // node it is a map, which the cast below relies on.
                            Object user=dataSnapshot.getValue();
                            if(user!=null)
                            {
                                Map <String, Object> map=(Map <String, Object> )user;
                                if(map.get("mobile")!=null)
                                {
                                    // The stored value is compared with the trimmed code using
                                    // String.equals, so the match is exact and case-sensitive.
                                    if(map.get("password").equals(code))
                                    {
                                        user_data=map;
                                        verifySimNumber();

                                    }else
                                    {
                                        Toast.makeText(LoginActivity.this, "moblie number and password doesn't match", Toast.LENGTH_SHORT).show();
                                    }

                                }else
                                {
                                    Toast.makeText(LoginActivity.this, "Please register first", Toast.LENGTH_SHORT).show();
                                }

                            }else
                            {
                                Toast.makeText(LoginActivity.this, "Please register first", Toast.LENGTH_SHORT).show();
                            }


                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Toast.makeText(LoginActivity.this, "Input valid data", Toast.LENGTH_SHORT).show();
                        }
                    };

                    DatabaseReference mfdatabase= FirebaseDatabase.getInstance().getReference();
                    DatabaseReference dr=mfdatabase.child("users").child(phone);
                    // A single-value listener receives the current data once and is then removed,
                    // so each button press makes exactly one read.
                    dr.addListenerForSingleValueEvent(eventListener);

                } else {
                    Toast.makeText(LoginActivity.this, "Input valid data", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Returns the grant state as it was before asking; when that is false it also shows the
     * explanation dialog, so a false result means the request is still pending, not that it was
     * refused.
     */
    private boolean checkTelPermission(){
       boolean granted = pinActivity.checkPermission(android.Manifest.permission.READ_PHONE_STATE, this);
       if (!granted) {
           requestPermission(android.Manifest.permission.READ_PHONE_STATE, 348, this);
       }
       return granted;
    }

    /**
     * Cancel closes this activity; Ok starts the system permission request on _c with perCode, and
     * the answer arrives in onRequestPermissionsResult of that activity.
     */
    public void requestPermission(final String strPermission, final int perCode, final Activity _c) {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Phone Number Verification")
                .setContentText("Permission Needed")
                .setCancelButton("Cancel", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        finish();
                    }
                })
                .setConfirmButton("Ok", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {

                        ActivityCompat.requestPermissions(_c, new String[]{strPermission}, perCode);
                    }
                })
                .show();

    }
    /**
     * Runs only after a password match has set user_data: it writes the record to preferences,
     * starts background sign-in and topic subscription, then leaves for settingsActivity without
     * waiting for either.
     */
    private void loginTask(){
        if(user_data!=null){
            Log.d("login_final","log in running");
            Map <String, Object> map=user_data;
            SharedPreferences preferences=getSharedPreferences("all", MODE_PRIVATE);
            final SharedPreferences.Editor editor=preferences.edit();
            String mobile=(String)map.get("mobile");
            String name=(String)map.get("name");
            String email=(String)map.get("email");
            String passd=(String)map.get("password");

            editor.putString("mobile",mobile);
            editor.putString("name",name);
            editor.putString("email",email);
            editor.putString("password",passd);
            // The stored time must be a whole number, which the database client returns as a Long
            // that the cast unboxes.
            editor.putLong("timestamp",(long)map.get("time"));
            // premier becomes true whenever the key is present, whatever value it holds.
            if(map.get("premier")!=null){
                editor.putBoolean("premier",true);
            }
            else {
                editor.putBoolean("premier",false);
            }
            // MainActivity treats a missing firstTimePremier as true and then clears preferences
            // and sends the user back here, so writing false lets later launches go straight on.
            editor.putBoolean("firstTimePremier",false);
            editor.apply();

            FirebaseAuth mFirebaseAuth=FirebaseAuth.getInstance();
            // The sign-in result is only logged; the activity finishes right after this call, and
            // the listener is bound to this activity.
            mFirebaseAuth.signInAnonymously()
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                Log.e("SignINTask","signed in successfully");

                            } else {
                                Log.e("SignINTask","signed in failed");
                            }
                        }
                    });
            // The topic is the stored number without its plus sign, so "+88D" becomes "88D".
            FirebaseMessaging.getInstance().subscribeToTopic(mobile.replace("+","")) ;
            Intent intent=new Intent(LoginActivity.this,settingsActivity.class);
            startActivity(intent);
            finish();

        }
    }

    /**
     * Only checks that a record is held and hands over to loginTask; the permission-result path
     * also ends here.
     */
    private void verifySimNumber(){
        Log.d("SIMMANAGER","verifying sim");
        if(user_data!=null){
            loginTask();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 348 is the code used by checkTelPermission; verification runs again whether the
        // permission was granted or refused.
        if(requestCode==348){
            verifySimNumber();
            Log.d("login_final","on req result");
        }

    }
}
