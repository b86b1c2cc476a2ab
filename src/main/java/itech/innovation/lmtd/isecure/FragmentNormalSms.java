/*
 * Lists the magic SMS the user has sent and lets them send a new one through an HTTP SMS gateway.
 * When Send is pressed, the handler checks for internet, checks the input, and checks the free-SMS
 * quota "freeSmsCount" in the "all" preferences. It then lowers the quota, reports the send to
 * EmergencyActivityNew.increaseSmsCount, and runs sendSmsTask on the gateway URL. Finally it
 * records the message under the counter "SmsNum" and numbered "SmsNameN"/"SmsPhoneN" keys and
 * appends it to messages2. History loads from those keys. When the counter is 0 and the device is
 * online, a one-time Firebase read of the user's smsHistory refills both the list and the
 * preferences.
 */
package itech.innovation.lmtd.isecure;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lamudi.phonefield.PhoneEditText;

import java.util.ArrayList;
import java.util.Map;

public class FragmentNormalSms extends Fragment {
    RecyclerView listEM;
    TextView empty;
    ArrayList<msg_preview> messages2;
    Iadapter adapter2;
    /**
     * Application context, used for the layout manager and for reading preferences in
     * onCreateView.
     */
    Context c;


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View line = inflater.inflate(R.layout.fragment_share_2, container, false);
        c = getActivity().getApplicationContext();
        FloatingActionButton fab = line.findViewById(R.id.fab);

        fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.wht)));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog, divider and adapter all use the context held in magicSmsActivity.cn.
                final AlertDialog.Builder addSafetyMobileNo = new AlertDialog.Builder(magicSmsActivity.cn);

                View add_person = getActivity().getLayoutInflater().inflate(R.layout.online_sms_dialog, null);
                PhoneEditText phoneEditText = add_person.findViewById(R.id.phone);
                phoneEditText.setDefaultCountry("BD");
                // Although stored in a variable called name, this field's text is sent as the SMS
                // body; see the msg parameter below.
                final EditText name = add_person.findViewById(R.id.name);

                addSafetyMobileNo.setTitle("iSecure Magic SMS ");

                addSafetyMobileNo.setView(add_person);
                // Called each time the dialog opens, before any quota check in the Send handler.
                EmergencyActivityNew.checkSmsCount(getActivity().getBaseContext());

                addSafetyMobileNo.setPositiveButton("Send Magic SMS", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The internet check comes first, so when offline nothing is read, written
                        // or sent.
                        if (!pinActivity.isInternetAvailable(getActivity().getBaseContext())) {
                            Toast.makeText(getActivity().getBaseContext(), "Sorry, You are not connected to internet.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String n = name.getText().toString().trim();
                        String p = phoneEditText.getPhoneNumber();
                        final SharedPreferences pref = getActivity().getSharedPreferences("all", Context.MODE_PRIVATE);
                        final SharedPreferences.Editor editor = pref.edit();
                        // The checks run in order: input length, then an exhausted quota, then the
                        // unfetched marker. For example, a quota of 0 stops with "finished all
                        // your sms", while a quota of 5 passes and is stored as 4.
                        int fSms = pref.getInt("freeSmsCount", 9999);
                        if ((n.length() <= 2) || p.length() <= 8) {
                            Toast.makeText(getActivity().getBaseContext(), "Sorry, SMS body or number is empty. Write properly.", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (fSms < 1) {
                            Toast.makeText(getActivity().getBaseContext(), "Sorry, you have finished all your sms.", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (fSms == 9999) {
                            // 9999 means the free SMS count has not been fetched yet
                            EmergencyActivityNew.checkSmsCount(getActivity().getBaseContext());
                            Toast.makeText(getActivity().getBaseContext(), "Please be connected with internet for some moments and re-try.", Toast.LENGTH_SHORT).show();
                            return;

                        }
                        // commit writes the lowered quota synchronously before the send is
                        // started. The same editor is later reused for the history keys and
                        // flushed again with apply.
                        editor.putInt("freeSmsCount", fSms - 1);
                        editor.commit();
                        EmergencyActivityNew.increaseSmsCount(getActivity().getBaseContext(), p, n);

                        // Message text and number are percent-encoded for the gateway query string
                        String msg = Uri.encode(n);
                        // Passing "+" as an allowed character leaves a leading plus in the number
                        // unescaped.
                        String contacts = Uri.encode(p, "+");

                        // The text is sent with type=unicode. The "sent" toast follows straight
                        // after execute is called and does not wait on any result from the task.
                        String url0="http://sms-gateway.example/smsapi?api_key=YOUR_API_KEY&type=unicode&contacts=" + contacts + "&senderid=8801000000000&msg=" + msg;
                        new EmergencyActivityNew.sendSmsTask().execute(url0);
                        Toast.makeText(getActivity().getBaseContext(), "Your sms has been sent.", Toast.LENGTH_SHORT).show();
                        // History indices are 1-based, like the load loop. For example, with
                        // SmsNum at 2 this message is stored as SmsName3/SmsPhone3 and SmsNum
                        // becomes 3.
                        int smsCount = pref.getInt("SmsNum", 0) + 1;
                        editor.putInt("SmsNum", smsCount);
                        editor.putString("SmsName" + Integer.toString(smsCount), n);
                        editor.putString("SmsPhone" + Integer.toString(smsCount), p);
                        editor.apply();
                        msg_preview new_con = new msg_preview();
                        new_con.name = n;
                        new_con.mobile = p;
                        new_con.type = "share";
                        new_con.id = Integer.toString(smsCount);
                        // A message has just been recorded, so the empty-state label is hidden.
                        empty.setVisibility(View.GONE);
                        messages2.add(new_con);
                        adapter2.notifyDataSetChanged();

                    }
                });


                addSafetyMobileNo.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog as = addSafetyMobileNo.create();
                // Only the dialog buttons close it; tapping outside does not.
                as.setCanceledOnTouchOutside(false);
                as.show();

            }
        });

        listEM = line.findViewById(R.id.list);
        empty = line.findViewById(R.id.t3);
        LinearLayoutManager llm = new LinearLayoutManager(c, LinearLayoutManager.VERTICAL, false);
        listEM.setLayoutManager(llm);
        listEM.addItemDecoration(new DividerItemDecoration(magicSmsActivity.cn, DividerItemDecoration.VERTICAL));
        listEM.setHasFixedSize(true);
        listEM.setNestedScrollingEnabled(false);
        // A fresh list is made per view creation, so loading history never duplicates entries.
        messages2 = new ArrayList<>();
        adapter2 = new Iadapter(messages2, magicSmsActivity.cn, true);
        listEM.setAdapter(adapter2);
        SharedPreferences pref = c.getSharedPreferences("all", Context.MODE_PRIVATE);
        // This editor is captured by the Firebase callback, which writes the fetched history back
        // into preferences.
        final SharedPreferences.Editor editor = pref.edit();
        int totalS = pref.getInt("SmsNum", 0);
        if (totalS > 0) {
            // Reads keys 1 to SmsNum; a missing key yields "".
            for (int i = 1; i <= totalS; i++) {
                String name = pref.getString("SmsName" + Integer.toString(i), "");
                String phone = pref.getString("SmsPhone" + Integer.toString(i), "");

                msg_preview new_con = new msg_preview();
                new_con.mobile = phone;
                new_con.name = name;
                new_con.type = "share";
                new_con.id = Integer.toString(i);
                messages2.add(new_con);

            }
        } else {
            // No local history: restore the sent SMS history from Firebase
            if (pinActivity.isInternetAvailable(getActivity().getBaseContext())) {
                // A single-value listener fires once with the snapshot. Its value is treated as a
                // map from phone number to message text, and the entries are numbered from 1 in
                // the map's iteration order. For example, two entries become SmsPhone1/SmsName1
                // and SmsPhone2/SmsName2 with SmsNum 2, so the next send is stored as 3.
                ValueEventListener myEvent = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Object d = dataSnapshot.getValue();
                        if (d != null) {
                            Map<String, String> map = ((Map) d);
                            int totalSet = map.entrySet().size();
                            editor.putInt("SmsNum", totalSet);
                            int count = 1;
                            for (Map.Entry<String, String> entry : map.entrySet()) {
                                String p = entry.getKey();
                                String n = entry.getValue();
                                msg_preview new_con = new msg_preview();
                                new_con.mobile = p;
                                new_con.name = n;
                                messages2.add(new_con);
                                editor.putString("SmsPhone" + Integer.toString(count), p);
                                editor.putString("SmsName" + Integer.toString(count), n);
                                count++;
                            }
                            editor.apply();
                            adapter2.notifyDataSetChanged();
                            empty.setVisibility(View.GONE);


                        } else {
                            // No smsHistory node exists for this user, so the empty-state message
                            // stays visible.
                            empty.setText("You haven't sent magic SMS to anyone.");
                            empty.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                };
                // The path is users/<mobile>/smsHistory, with the mobile number taken from
                // preferences. A fixed fallback string is used when none is stored.
                FirebaseDatabase.getInstance().getReference().child("users").child(pref.getString("mobile", "MOBILE_NO_NOT_FOUND")).child("smsHistory").addListenerForSingleValueEvent(myEvent);
            }

            // This runs right after the listener is registered and before Firebase delivers data,
            // since the read is asynchronous. The label therefore shows until onDataChange hides
            // it, and it also covers the offline case.
            empty.setText("You haven't sent magic SMS to anyone.");
            empty.setVisibility(View.VISIBLE);


        }
        // For the local-history branch, this refreshes the list once the loop has filled
        // messages2.
        adapter2.notifyDataSetChanged();


        return line;
    }

}
