/*
 * Lets the user send a promotional SMS with the app's share message to a phone number, and lists
 * the promo messages sent before. Sending starts in a dialog that checks connectivity, a number
 * longer than 8 characters and a free-SMS count kept in preferences. It then decrements that
 * count, records the send through EmergencyActivityNew and fires the SMS gateway request in the
 * background. History lives in the "all" preferences as 1-based pairs
 * promoSmsNameN/promoSmsPhoneN, with promoSmsNum as the count. When that count is zero, the
 * history is read once from the Firebase database and cached under the same keys. The list
 * messages2 is shared by the adapter and every load and send path, so each change must be followed
 * by notifyDataSetChanged.
 */
package itech.innovation.lmtd.isecure;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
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

public class FragmentPromoSms extends Fragment {
    /**
     * Application context captured in onCreateView and used for the preferences and the list
     * layout manager.
     */
    Context c;
    /**
     * Placeholder text for an empty history; it is hidden once an item is added or loaded.
     */
    TextView empty;
    Iadapter adapter2;
    RecyclerView listEM;
    /**
     * Backing list held by adapter2; items added to it only appear after notifyDataSetChanged.
     */
    ArrayList<msg_preview> messages2;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_2, container, false);
        c = getActivity().getApplicationContext();

        FloatingActionButton buttonSend = view.findViewById(R.id.fab);
        buttonSend.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.wht)));
        buttonSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.online_sms_dialog,null);
                final PhoneEditText phone= dialogView.findViewById(R.id.phone);
                phone.setDefaultCountry("BD");
                final EditText mess = dialogView.findViewById(R.id.name);
                // The dialog layout also has a message field, which is hidden because the body is
                // always the share message.
                mess.setVisibility(View.GONE);
                // The dialog and the list divider use magicSmsActivity.cn as their context, not
                // the fragment's own activity.
                AlertDialog.Builder alert = new AlertDialog.Builder(magicSmsActivity.cn);
                alert.setTitle("iSecure Promo SMS ");
                alert.setView(dialogView);
                // Called when the dialog opens, and called again below when the stored count is
                // still the not-yet-fetched marker.
                EmergencyActivityNew.checkSmsCountPromo(getActivity().getBaseContext());
                alert.setPositiveButton("Send Promo SMS", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog,  int whichButton)
                {
                    if(pinActivity.isInternetAvailable(getActivity().getBaseContext())) {
                        String message = MainActivity.getShareMessage(getActivity().getBaseContext(), true);
                        String p_no = phone.getPhoneNumber();
                        SharedPreferences prefs = getActivity().getSharedPreferences(
                                "all", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        // 9999 means the remaining count has not been fetched yet
                        int freeSmsC = prefs.getInt("freeSmsCountPromo", 9999);
                        // Only numbers longer than 8 characters are accepted; a 7-character entry
                        // falls through to the error toast.
                        if (p_no.length()>8) {
                            // The count is checked in this order: zero or less rejects the send,
                            // the marker triggers a refresh and asks the user to retry, and any
                            // other value goes ahead.
                            if (freeSmsC<1){
                                Toast.makeText(getActivity().getBaseContext(), "Sorry, you have finished all your sms.",Toast.LENGTH_SHORT).show();
                                return;
                            }else if (freeSmsC==9999){
                                EmergencyActivityNew.checkSmsCountPromo(getActivity().getBaseContext());
                                Toast.makeText(getActivity().getBaseContext(), "Please be connected with internet for some moments and re-try.",Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The count is decremented and committed synchronously before the
                            // request goes out, so 3 becomes 2 and a second tap already reads 2.
                            editor.putInt("freeSmsCountPromo", (freeSmsC-1));
                            editor.commit();
                            EmergencyActivityNew.increaseSmsCountPromo(getActivity().getBaseContext(),p_no,message);
                            // Only space, hyphen, ampersand, apostrophe and newline are
                            // percent-encoded, in that order. For example, "Hi - A&B" becomes
                            // "Hi%20%2D%20A%26B".
                            String url = "http://sms.example/smsapi?api_key=YOUR_API_KEY" +
                                    "&type=unicode&contacts="+p_no+"&senderid=8801000000000&msg="+
                                    message.replace(" ","%20").replace("-","%2D").replace("&","%26").replace("'","%27").replace("\n","%0A");
                            // The request runs in an AsyncTask through execute, and the success
                            // toast is shown right away without waiting for the result.
                            new EmergencyActivityNew.sendSmsTask().execute(url);
                            Toast.makeText(getActivity().getBaseContext(), "Your sms has been sent.",Toast.LENGTH_SHORT).show();
                            // The new entry takes the next index. With promoSmsNum at 2, it
                            // becomes 3 and keys promoSmsName3 and promoSmsPhone3 are written, so
                            // the loading loop below picks the entry up on the next open.
                            int share = prefs.getInt("promoSmsNum", 0);
                            share++;
                            editor.putInt("promoSmsNum", share);
                            editor.putString("promoSmsName"+Integer.toString(share),message);
                            editor.putString("promoSmsPhone"+Integer.toString(share),p_no);
                            editor.apply();
                            // The item is added to the live list so it shows without a reload; its
                            // type "share" and numeric id match the items built from preferences.
                            msg_preview m = new msg_preview();
                            m.name = message;
                            m.mobile = p_no;
                            m.type = "share";
                            m.id = Integer.toString(share);
                            empty.setVisibility(View.GONE);
                            messages2.add(m);
                            adapter2.notifyDataSetChanged();
                        }
                        else {
                            Toast.makeText(getActivity().getBaseContext(), "Sorry, SMS body or number is empty. Write properly.",Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(getActivity().getBaseContext(), "Sorry, You are not connected to internet.",Toast.LENGTH_SHORT).show();
                    }
                }
                });
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                Dialog d = alert.create();
                d.setCanceledOnTouchOutside(false);
                d.show();
            }
        });
        listEM =view.findViewById(R.id.list);
        empty= view.findViewById(R.id.t3);
        LinearLayoutManager llm = new LinearLayoutManager(c,LinearLayoutManager.VERTICAL,false);
        listEM.setLayoutManager(llm);
        listEM.addItemDecoration(new DividerItemDecoration(magicSmsActivity.cn, DividerItemDecoration.VERTICAL));
        listEM.hasFixedSize();
        listEM.setNestedScrollingEnabled(false);

        // The list must exist before the adapter is built, because the adapter is given this same
        // instance.
        messages2 = new ArrayList<>();
        adapter2 = new Iadapter(messages2,magicSmsActivity.cn,true);
        listEM.setAdapter(adapter2);
        SharedPreferences prefs = c.getSharedPreferences("all", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        int promoNum = prefs.getInt("promoSmsNum",0);
        // Local history takes priority: once any entry is recorded, Firebase is not queried.
        if (promoNum>0) {
            // Indices run from 1 to promoNum inclusive. A missing key gives an empty string, so
            // the entry still appears but blank.
            for (int i =1;i<=promoNum;i++){
                String i_name = prefs.getString("promoSmsName"+Integer.toString(i),"");
                String i_phone = prefs.getString("promoSmsPhone"+Integer.toString(i),"");
                msg_preview m = new msg_preview();
                m.mobile = i_phone;
                m.name = i_name;
                m.type = "share";
                m.id = Integer.toString(i);
                messages2.add(m);
            }
        }
        else {
            // The remote history is only requested when online; otherwise the placeholder set
            // below stays visible.
            if(pinActivity.isInternetAvailable(getActivity().getBaseContext())) {
                ValueEventListener valueEventListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Object o1 = dataSnapshot.getValue();
                        if (o1!=null) {
                            // The snapshot is cast to a map from phone number to message text.
                            // Each entry becomes a list item and is cached under 1-based keys in
                            // iteration order. promoSmsNum is set to the map size, so the next
                            // open takes the local path instead. Items loaded this way get no type
                            // or id.
                            Map<String, String> dataMap = (Map<String, String>) o1;
                            int totalSet = dataMap.entrySet().size();
                            int count = 1;
                            editor.putInt("promoSmsNum", totalSet);
                            for (Map.Entry<String, String> entry : dataMap.entrySet()) {
                                String key_title = entry.getKey();
                                String data_val = entry.getValue();
                                msg_preview m = new msg_preview();
                                m.mobile = key_title;
                                m.name = data_val;
                                messages2.add(m);
                                editor.putString("promoSmsPhone" + Integer.toString(count), key_title);
                                editor.putString("promoSmsName" + Integer.toString(count), data_val);
                                count++;
                            }
                            editor.apply();
                            adapter2.notifyDataSetChanged();
                            empty.setVisibility(View.GONE);
                        }
                        else {
                            empty.setText("You haven't sent promo SMS to anyone.");
                            empty.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                };
                // A single-value listener reads users/<mobile>/smsHistoryPromo once. If no mobile
                // number is stored, a fixed placeholder key is used as the child name.
                FirebaseDatabase.getInstance().getReference().child("users").child(prefs.getString("mobile", "MOBILE_NO_NOT_FOUND")).child("smsHistoryPromo").addListenerForSingleValueEvent(valueEventListener);
            }
            // This runs right after the query starts and before its callback fires. The
            // placeholder therefore shows until onDataChange hides it or replaces its text.
            empty.setText("You haven't sent promo SMS to anyone..");
            empty.setVisibility(View.VISIBLE);
        }
        // Refreshes the adapter for the items loaded from preferences in the loop above.
        adapter2.notifyDataSetChanged();
        return view;
    }
}
