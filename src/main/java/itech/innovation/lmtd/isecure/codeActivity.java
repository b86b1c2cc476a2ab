/*
 * Activates an account with a typed key. The key is looked up first under "codes" and, if absent,
 * under "codesPremier" in the Firebase Realtime Database. On a match, the registration details
 * passed in the launch Intent are merged into users/<mobile>, and a premier key adds premier =
 * "yes". The node is then read back, the key is removed from both lists and loginTask runs.
 * loginTask copies the record into the "all" preferences, signs in anonymously, subscribes to a
 * topic derived from the number and opens settingsActivity. The field data is shared by all these
 * callbacks.
 */
package itech.innovation.lmtd.isecure;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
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
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class codeActivity extends AppCompatActivity {
    /**
     * Only phoneEditText takes input here, relabelled with the hint "Activation Key", while the
     * name, email and password views are hidden.
     */
    private EditText inputName,inputEmail, inputPassword,phoneEditText,passwordAgain,passwordOld,veri;
    /**
     * Starts as the Intent extras and is replaced by the stored users/<mobile> record once the
     * write has been read back.
     */
    private Map<String, Object> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register1);

        Bundle b=getIntent().getExtras();
        // With no extras, data stays an empty map.
        data= new HashMap<>();
        if (b!=null) {
            data.put("name", b.getString("name"));
            data.put("email", b.getString("email"));
            data.put("mobile", b.getString("mobile"));
            data.put("password", b.getString("password"));
            // ServerValue.TIMESTAMP is a placeholder that the server replaces with its own clock
            // on write. The read-back below turns it into the number that loginTask stores.
            data.put("time", ServerValue.TIMESTAMP);
        }

        Button registerButton = findViewById(R.id.button);
        inputName = findViewById(R.id.user_name);
        inputEmail = findViewById(R.id.email);
        inputPassword = findViewById(R.id.password);
        phoneEditText = findViewById(R.id.mobile_number);
        TextView dealerInfo= findViewById(R.id.dealerInfo);
        dealerInfo.setVisibility(View.VISIBLE);
        inputName.setVisibility(View.GONE);
        inputEmail.setVisibility(View.GONE);
        inputPassword.setVisibility(View.GONE);
        phoneEditText.setHint("Activation Key");
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String code= phoneEditText.getText().toString().trim();

                // Keys of three characters or fewer are rejected locally, without any database
                // query.
                if (code.length() > 3) {
                    // Runs after a successful write. It swaps data for the stored record, deletes
                    // the key from both lists and finishes login. If the record is missing, the
                    // user stays on this screen with no message.
                    final ValueEventListener timestampListener= new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Object obj= dataSnapshot.getValue();
                            if (obj != null) {
                                // The cast relies on the user node being a JSON object, which the
                                // Firebase SDK returns as a Map.
                                data= (Map) obj;
                                FirebaseDatabase db= FirebaseDatabase.getInstance();
                                // The removals are not awaited, so loginTask runs right after they
                                // are issued.
                                db.getReference().child("codes").child(code).removeValue();
                                db.getReference().child("codesPremier").child(code).removeValue(); // remove code
                                loginTask();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }

                    };

                    if (!code.isEmpty()) {
                        // Second stage, queried only when the key is missing from "codes". A hit
                        // marks the record premier before the same write-then-read sequence.
                        ValueEventListener postListenerPremier = new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                Object possiblePremier = dataSnapshot.getValue();
                                if (possiblePremier != null) {
                                    // loginTask only checks whether "premier" is present, so this
                                    // entry is what sets the local premier flag to true.
                                    data.put("premier","yes");
                                    FirebaseDatabase.getInstance().getReference().child("users")
                                            .child((String) data.get("mobile")).updateChildren(data,
                                            new DatabaseReference.CompletionListener() {
                                                @Override
                                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                    // If the write fails, nothing further happens, the
                                                    // key is left in place and no message is shown.
                                                    if (databaseError == null) {
                                                        FirebaseDatabase.getInstance().getReference().child("users")
                                                                .child((String) data.get("mobile")).addListenerForSingleValueEvent(timestampListener);
                                                    }

                                                }
                                            });
                                } else {
                                    Toast.makeText(codeActivity.this, "sorry! code is not valid", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                Toast.makeText(codeActivity.this, "sorry! try later", Toast.LENGTH_SHORT).show();
                            }
                        };

                        // First stage: a hit under "codes" writes the record as a normal account.
                        ValueEventListener postListener = new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                Object possibleNormal = dataSnapshot.getValue();
                                if (possibleNormal != null) {
                                    FirebaseDatabase.getInstance().getReference().child("users")
                                            .child((String) data.get("mobile")).updateChildren(data,
                                            new DatabaseReference.CompletionListener() {
                                                @Override
                                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                    if (databaseError == null) {
                                                        FirebaseDatabase.getInstance().getReference().child("users")
                                                                .child((String) data.get("mobile")).addListenerForSingleValueEvent(timestampListener);
                                                    }

                                                }
                                            });
                                } else {
                                    // Not found as a normal key, so the lookup falls through to
                                    // the premier list. Its listener shows "code is not valid" if
                                    // that lookup also misses.
                                    FirebaseDatabase.getInstance().getReference().child("codesPremier").child(code).addListenerForSingleValueEvent(postListenerPremier);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                Toast.makeText(codeActivity.this, "sorry! try later", Toast.LENGTH_SHORT).show();
                            }
                        };

                        // Single-value reads fire once and then detach, so each tap starts its own
                        // lookup chain.
                        FirebaseDatabase.getInstance().getReference().child("codes").child(code).addListenerForSingleValueEvent(postListener);
                    }
                } else
                    Toast.makeText(codeActivity.this, "sorry! invalid code", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Saves data into the "all" preferences and moves on to settingsActivity, closing this screen.
     * The Long cast on "time" expects data to be the read-back record, in which the server has
     * filled in the timestamp. Any "premier" value stores true, and its absence stores false.
     */
    private void loginTask() {
        if (data!= null) {
            SharedPreferences pref = getSharedPreferences("all", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("mobile", (String) data.get("mobile"));
            editor.putString("name", (String) data.get("name"));
            editor.putString("email", (String) data.get("email"));
            editor.putString("password", (String) data.get("password"));
            editor.putLong("timestamp", (Long) data.get("time"));
            if (data.get("premier")!= null)
                editor.putBoolean("premier", true);
            else
                editor.putBoolean("premier", false);

            editor.apply();

            FirebaseAuth mAuth= FirebaseAuth.getInstance();
            // The sign-in result is only logged, and the navigation below does not wait for it.
            mAuth.signInAnonymously()
                    .addOnCompleteListener(codeActivity.this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                Log.e("SignINTask", "signed in successfully");
                            } else {
                                Log.e("SignINTask", "signed in failed");
                            }
                        }
                    });
            // The topic name is the stored mobile with every '+' removed, so "+123" subscribes to
            // "123".
            FirebaseMessaging.getInstance().subscribeToTopic(((String) data.get("mobile")).replace("+",""));
            Intent i = new Intent(codeActivity.this, settingsActivity.class);
            startActivity(i);
            finish();
        }
    }

    /**
     * Explains the permission in a warning dialog. Cancel closes this activity. Ok asks the system
     * for strPermission under perCode, and the answer arrives in onRequestPermissionsResult.
     */
    public void requestPermission(final String strPermission, final int perCode, final Activity activity) {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Phone Number Verification")
                .setContentText("Permission Needed")
                .setCancelButton("Cancel", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        finish();
                    }
                })
                .setConfirmButton("Ok", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        ActivityCompat.requestPermissions(activity, new String[]{strPermission},
                                perCode);
                    }
                })
                .show();
    }

    /**
     * Returns whether READ_PHONE_STATE is already granted. When it is not, it opens the dialog
     * flow with request code 348.
     */
    private boolean checkTelPermission() {
        boolean permission= pinActivity.checkPermission(Manifest.permission.READ_PHONE_STATE, this);
        if (!permission)
            requestPermission(Manifest.permission.READ_PHONE_STATE, 348, this);
        return permission;
    }

    /**
     * Writes the ICC IDs of the active SIMs to users/<mobile> as sim_one and sim_two. "no_match"
     * marks a slot with no ID. Nothing is written when the first slot is unfilled, and sim_two is
     * added only when a second subscription was found. With more than two SIMs, sim2 ends up as
     * the last one.
     */
    private void sendSimNumber() {
        String sim1="no_match";
        String sim2="no_match";
        if (pinActivity.checkPermission(Manifest.permission.READ_PHONE_STATE, this)) {
            // API 21 is where SubscriptionManager appears. Older releases fall back to the single
            // serial from TelephonyManager.
            if (Build.VERSION.SDK_INT >= 21) {
                SubscriptionManager sm = SubscriptionManager.from(this);
                List<SubscriptionInfo> sis = sm.getActiveSubscriptionInfoList();
                if(sis!=null) {
                    int count = 1;
                    for (SubscriptionInfo si : sis) {
                        Log.d("SIMMANAGER", si.getIccId());
                        if (count == 1) sim1 = si.getIccId();
                        else sim2 = si.getIccId();
                        count++;
                    }
                }
            }
            else {
                final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                final String tmSerial;
                if (tm != null) {
                    tmSerial = tm.getSimSerialNumber();
                    if (tmSerial != null) sim1=  tmSerial;
                }
            }

        }
        if (!sim1.equals("no_match")) {
            Map<String, Object> alert = new HashMap<>();
            alert.put("sim_one", sim1);
            if (!sim2.equals("no_match"))
                alert.put("sim_two", sim2);

            String phone = (String) data.get("mobile");
            FirebaseDatabase db = FirebaseDatabase.getInstance();
            DatabaseReference userRef = db.getReference().child("users").child(phone);
            // updateChildren merges the keys into the node, so other fields of the user record are
            // kept.
            userRef.updateChildren(alert);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 348 is the request code that checkTelPermission uses. The SIM upload and login then run
        // whatever the user answered, because grantResults is not examined.
        if (requestCode == 348) {
            sendSimNumber();
            loginTask();
            Log.d("login_final", "on req result");
        }
    }

}
