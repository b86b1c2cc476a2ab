/*
 * Hosts two tabbed fragments and an emergency-message editor, and offers static helpers for a
 * per-user SMS quota kept in the Firebase Realtime Database. checkSmsCount reads
 * users/<mobile>/smsSent and caches MainActivity.smsHighest minus that value as "freeSmsCount" in
 * the "all" preferences. increaseSmsCount turns the cached value back into a sent count and writes
 * it along with a history entry. The Promo variants do the same under separate keys. An increase
 * writes nothing until a check has cached a value, and the sent count it writes changes only if
 * the cached free count was lowered in between.
 */
package itech.innovation.lmtd.isecure;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lamudi.phonefield.PhoneEditText;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class EmergencyActivityNew extends AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private AppBarLayout appBarLayout;

    TextView remianingAlert;

    String smsNumber, smsText;
    String sendSmsUrl;

    /**
     * Static nested task, so it holds no reference to the activity; it POSTs to the URL passed as
     * its first argument and only logs the outcome.
     */
    public static class sendSmsTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            // Only the first argument is used; the whole request, including any query string, must
            // be in this one string.
            String request = params[0];


            HttpClient client = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(request);
            String responseC="";

            Log.d("U-DEBUG100 ", request);

            try {
                HttpResponse response = client.execute(httpPost);
                HttpEntity entity = response.getEntity();
                // The body is read only so it can be logged; nothing is passed on to
                // onPostExecute.
                responseC = EntityUtils.toString(entity);
                Log.d("U-DEBUG100 ", responseC.trim());
            } catch (IOException ioe) {
                // An IOException is logged and swallowed, so the caller gets no signal that the
                // send failed.
                Log.e("U-DEBUG100 ", "sms not sent", ioe);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
        }
    }


    public static void checkSmsCount(final Context context) {

        // Registered for a single read, so it fires once with the current value of the node.
        ValueEventListener vel = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Long smsCountL = (Long) dataSnapshot.getValue();
                if(smsCountL!=null) {
                    int smsCount = smsCountL.intValue();
                    // Example: if smsHighest were 10 and the node held 3, then 7 would be cached
                    // as the free count.
                    int freeSmsCount = MainActivity.smsHighest - smsCount;

                    SharedPreferences get = context.getSharedPreferences("all", Context.MODE_PRIVATE);

                    get.edit().putInt("freeSmsCount", freeSmsCount).apply();

                    Log.d("U-DEBUG100 ", Integer.toString(freeSmsCount));

                }
                else{
                    Log.d("U-DEBUG100 ", "100");
                    SharedPreferences get = context.getSharedPreferences("all", Context.MODE_PRIVATE);

                    get.edit().putInt("freeSmsCount", MainActivity.smsHighest).apply();
                }
            }

            // Does nothing, so after a failed read any previously cached free count stays in
            // place.
            @Override
            public void onCancelled(DatabaseError firebaseError) {
            }
        };

        SharedPreferences get = context.getSharedPreferences("all", Context.MODE_PRIVATE);
        String mobile = get.getString("mobile", "");

        // The result arrives asynchronously after this method returns, so freeSmsCount is not yet
        // updated when the caller continues.
        FirebaseDatabase.getInstance().getReference().child("users").child(mobile).child("smsSent").addListenerForSingleValueEvent(vel);
        Log.d("U-DEBUG100 ", "checking Firebase");

    }

    /**
     * Same flow as checkSmsCount, but it reads smsSentPromo and caches the result as
     * "freeSmsCountPromo", a quota kept apart from the regular one.
     */
    public static void checkSmsCountPromo(final Context context) {

        ValueEventListener vel = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Long smsCountL = (Long) dataSnapshot.getValue();
                if(smsCountL!=null) {
                    int smsCount = smsCountL.intValue();
                    int freeSmsCount = MainActivity.smsHighest - smsCount;

                    SharedPreferences get = context.getSharedPreferences("all", Context.MODE_PRIVATE);

                    get.edit().putInt("freeSmsCountPromo", freeSmsCount).apply();

                    Log.d("U-DEBUG100 ", Integer.toString(freeSmsCount));

                }
                else{
                    Log.d("U-DEBUG100 ", "100");
                    SharedPreferences get = context.getSharedPreferences("all", Context.MODE_PRIVATE);

                    get.edit().putInt("freeSmsCountPromo", MainActivity.smsHighest).apply();
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
            }
        };

        SharedPreferences get = context.getSharedPreferences("all", Context.MODE_PRIVATE);
        String mobile = get.getString("mobile", "");

        FirebaseDatabase.getInstance().getReference().child("users").child(mobile).child("smsSentPromo").addListenerForSingleValueEvent(vel);
        Log.d("U-DEBUG100 ", "checking Firebase");

    }

    public static void increaseSmsCountPromo(Context context, String message, String date) {

        SharedPreferences get = context.getSharedPreferences("all", Context.MODE_PRIVATE);
        String mobile = get.getString("mobile", "");

        // 9999 is the fallback used when no check has cached a value yet; in that case nothing is
        // written to Firebase.
        int freeSmsCount = get.getInt("freeSmsCountPromo", 9999);

        if (freeSmsCount == 9999) {
            return;
        }

        // Reverses the check's subtraction. For example, with smsHighest 10 and 6 cached as free,
        // 4 is written as the promo sent count.
        int smsCount = MainActivity.smsHighest - freeSmsCount;

        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
        Map<String, Object> userUpdate = new HashMap<>();
        userUpdate.put("smsSentPromo", smsCount);

        // The message text becomes a path segment and the date its value, so sending the same text
        // again overwrites the earlier entry; updateChildren applies both paths in one update
        // under users/<mobile>.
        userUpdate.put("smsHistoryPromo/" + message, date);
        databaseReference.child("users").child(mobile).updateChildren(userUpdate);

    }

    /**
     * Regular-quota counterpart of increaseSmsCountPromo, using freeSmsCount, smsSent and
     * smsHistory.
     */
    public static void increaseSmsCount(Context context, String message, String date) {

        SharedPreferences get = context.getSharedPreferences("all", Context.MODE_PRIVATE);
        String mobile = get.getString("mobile", "");

        int freeSmsCount = get.getInt("freeSmsCount", 9999);

        if (freeSmsCount == 9999) {
            return;
        }

        // Reverses checkSmsCount's subtraction: the sent count written is smsHighest minus the
        // cached free count.
        int smsCount = MainActivity.smsHighest - freeSmsCount;

        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
        Map<String, Object> userUpdate = new HashMap<>();
        userUpdate.put("smsSent", smsCount);

        userUpdate.put("smsHistory/" + message, date);
        databaseReference.child("users").child(mobile).updateChildren(userUpdate);

    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_2);

        tabLayout = findViewById(R.id.tabLayout);
        appBarLayout = findViewById(R.id.appBar);
        viewPager = findViewById(R.id.viewPager);

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // The order in which fragments are added sets the tab order, so "Emergency Safety" comes
        // first.
        adapter.AddFragment(new EmergencySafetyFragment(), "Emergency Safety");
        adapter.AddFragment(new EmergencyCallFragment(), "Emergency Call");
        viewPager.setAdapter(adapter);

        // Binds the tabs to the pager so tab taps and swipes stay in step.
        tabLayout.setupWithViewPager(viewPager);

        Button back = findViewById(R.id.backButton);
        final Button messageButton = findViewById(R.id.messageButton);


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same editor as the options-menu dialog in EmergencyActivity: the phone field is
                // hidden and the name field holds the message saved under em_msg.
                View promptsView = getLayoutInflater().inflate(R.layout.add_person, null);
                final PhoneEditText number = promptsView.findViewById(R.id.phone);
                number.setVisibility(View.GONE);
                final EditText name = promptsView.findViewById(R.id.name);
                AlertDialog.Builder builder = new AlertDialog.Builder(EmergencyActivityNew.this);
                SharedPreferences get = getBaseContext().getSharedPreferences("all",Context.MODE_PRIVATE);
                builder.setTitle("Emergency Message");
                builder.setMessage("This message along with your location will be sent");
                name.setText(get.getString("em_msg","I'm at risk. Need emergency help."));
                name.setHint("Message");
                builder.setView(promptsView);

                builder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String nameString = name.getText().toString().trim();

                        // Needs more than 3 characters after trimming; otherwise the stored
                        // message stays as it was and a toast is shown.
                        if (nameString.length() > 3) {

                            SharedPreferences get = getBaseContext().getSharedPreferences("all", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edi = get.edit();
                            edi.putString("em_msg",nameString);
                            edi.apply();
                        }
                        else {
                            Toast.makeText(EmergencyActivityNew.this, "Form was not filled correctly", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                final Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
    }
}
