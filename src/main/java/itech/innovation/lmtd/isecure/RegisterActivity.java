/*
 * Collects account details and either writes a changed password straight to the database and
 * preferences, or looks up the typed number under "users" and hands the details to codeActivity.
 * The intent extra "extra" picks the mode: null signs up, "change" changes the password, and any
 * other value, such as "reset", resets it. onCreate hides fields by mode, and the button routes to
 * changePassword for "change" and to checkAccount otherwise. Both paths use the preferences file
 * "all", which holds the signed-in mobile and password.
 */
package itech.innovation.lmtd.isecure;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Map;

/**
 * Sign up, and with the extra "extra": "change" the password, or "reset" it. Sign up and reset go
 * on to codeActivity, whose activation key confirms them.
 */
public class RegisterActivity extends AppCompatActivity {
    /**
     * passwordOld and passwordAgain keep the visibility the layout gives them unless mode is
     * "change", which makes both visible.
     */
    private EditText inputName, inputEmail, inputPassword, phoneEditText, passwordAgain, passwordOld;
    private String mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register1);
        mode = getIntent().getStringExtra("extra");

        Button registerButton = findViewById(R.id.button);
        inputName = findViewById(R.id.user_name);
        inputEmail = findViewById(R.id.email);
        inputPassword = findViewById(R.id.password);
        phoneEditText = findViewById(R.id.mobile_number);
        passwordAgain = findViewById(R.id.passwordAgain);
        passwordOld = findViewById(R.id.passwordOld);
        // Any non-null mode, "change" included, hides name and email, because a reset takes them
        // from the stored record and a change doesn't use them.
        if (mode != null) {
            inputName.setVisibility(View.GONE);
            inputEmail.setVisibility(View.GONE);
            inputPassword.setHint("New password");
        }
        if ("change".equals(mode)) {
            phoneEditText.setVisibility(View.GONE);
            passwordOld.setVisibility(View.VISIBLE);
            passwordAgain.setVisibility(View.VISIBLE);
        }

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("change".equals(mode))
                    changePassword();
                else
                    checkAccount();
            }
        });
    }

    private void changePassword() {
        SharedPreferences prefs = getSharedPreferences("all", MODE_PRIVATE);
        String password = inputPassword.getText().toString().trim();
        // The old password is checked only against the copy kept in preferences, with no database
        // read.
        if (!passwordOld.getText().toString().trim().equals(prefs.getString("password", ""))) {
            Toast.makeText(this, "Old password doesn't match", Toast.LENGTH_SHORT).show();
        } else if (password.isEmpty() || !password.equals(passwordAgain.getText().toString().trim())) {
            Toast.makeText(this, "New passwords don't match", Toast.LENGTH_SHORT).show();
        } else {
            // The node is keyed by the stored mobile, e.g. users/+911712345678/password, so the
            // signed-in number must be in preferences. Preferences are then updated so the next
            // old-password check compares against the new value.
            FirebaseDatabase.getInstance().getReference().child("users").child(prefs.getString("mobile", ""))
                    .child("password").setValue(password);
            prefs.edit().putString("password", password).apply();
            Toast.makeText(this, "Password changed", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    // Sign up refuses a number already registered; reset needs one.
    private void checkAccount() {
        final String name = inputName.getText().toString().trim();
        final String email = inputEmail.getText().toString().trim();
        final String password = inputPassword.getText().toString().trim();
        String phone = phoneEditText.getText().toString().trim();
        // A number shorter than 9 characters after trimming is refused before any network call;
        // the number is typed without a country prefix.
        if (phone.length() < 9) {
            Toast.makeText(this, "Input valid mobile number", Toast.LENGTH_SHORT).show();
            return;
        }
        // A reset (non-null mode) needs only a password, since name and email come from the stored
        // record.
        if (password.isEmpty() || (mode == null && (name.isEmpty() || email.isEmpty()))) {
            Toast.makeText(this, "Input valid data", Toast.LENGTH_SHORT).show();
            return;
        }
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The prefix comes from the network country: "bd" gives +88, and any other country or a
        // missing TelephonyManager gives +91, so "1811111111" becomes "+911811111111".
        final String mobile = (tm != null && tm.getNetworkCountryIso().equals("bd") ? "+88" : "+91") + phone;

        // A single read of users/<mobile>. The result arrives later on the listener, so nothing
        // after this call in checkAccount sees it.
        FirebaseDatabase.getInstance().getReference().child("users").child(mobile).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Map<String, Object> account = (Map<String, Object>) dataSnapshot.getValue();
                // Sign up needs no existing record and a reset needs one. Either mismatch shows a
                // toast and stays on this screen so the user can try again.
                if (mode == null && account != null) {
                    Toast.makeText(RegisterActivity.this, "This number is already registered", Toast.LENGTH_SHORT).show();
                } else if (mode != null && account == null) {
                    Toast.makeText(RegisterActivity.this, "Please register first", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(RegisterActivity.this, codeActivity.class);
                    // For a reset, name and email are taken from the stored record; for sign up,
                    // from the form. The password passed on is the typed one in both cases.
                    intent.putExtra("name", account == null ? name : (String) account.get("name"));
                    intent.putExtra("email", account == null ? email : (String) account.get("email"));
                    intent.putExtra("mobile", mobile);
                    intent.putExtra("password", password);
                    startActivity(intent);
                    // Finishing takes this form off the back stack once the key screen is open.
                    finish();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(RegisterActivity.this, "Input valid data", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
