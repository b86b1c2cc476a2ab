/*
 * Shows the people the user shares location with and lets the user add one through a dialog. The
 * list lives in the "all" preferences as a 1-based numbered series: shareConNum holds the count,
 * and shareNameN and sharePhoneN hold each entry. onCreateView builds the RecyclerView and
 * Iadapter over listNM, then reads entries 1..shareConNum into it. The floating button's dialog
 * checks the input, appends a new numbered entry to both the preferences and listNM, and writes
 * the user's own mobile and name under that contact's users/<phone>/locPermission node in
 * Firebase. Iadapter removes entries from the same series, so the numbering must stay contiguous.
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

import com.google.firebase.database.FirebaseDatabase;
import com.lamudi.phonefield.PhoneEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FragmentShare extends Fragment {

    TextView empty;
    /**
     * Same adapter instance the add dialog notifies after appending, so a new contact appears
     * without rebuilding the view.
     */
    Iadapter adapter;
    RecyclerView listEM;
    /**
     * Backing list shared with the adapter by reference; adding to it and calling
     * notifyDataSetChanged is what updates the screen.
     */
    ArrayList<msg_preview> listNM;
    /**
     * Application context, used for preferences, the network check and toasts.
     */
    Context c;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_share, container, false);

        c = getActivity().getApplicationContext();

        FloatingActionButton b;
        b = v.findViewById(R.id.fab);
        b.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.wht)));

        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                View v = getLayoutInflater().inflate(R.layout.add_person, null);
                final PhoneEditText num = v.findViewById(R.id.phone);
                // Sets the default country the phone field uses for numbers typed without a
                // country prefix.
                num.setDefaultCountry("BD");
                final EditText Name = v.findViewById(R.id.name);

                AlertDialog.Builder builder1 = new AlertDialog.Builder(locationActivity.cn);

                builder1.setTitle("Share Location With");
                builder1.setMessage("The person you add can see your location in iSecure app");
                builder1.setView(v);
                builder1.setPositiveButton("Add", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Trimmed first, so a name like "  Al  " counts as 2 characters and is
                        // rejected by the length check below.
                        String sName = Name.getText().toString().trim();// to remove spaces before and after text
                        String sPhone = num.getPhoneNumber();

                        // Accepts a name of at least 3 characters and a phone value of at least 9
                        // characters; anything shorter only shows a toast and stores nothing.
                        if(sName.length()>2 && sPhone.length()>8) {

                            // Checked before any write, so an offline add leaves both the
                            // preferences and the list unchanged.
                            if(!pinActivity.isInternetAvailable(c)) {
                                Toast.makeText(c, "Internet connection is not available", Toast.LENGTH_SHORT).show();
                            } else {

                                SharedPreferences pref = c.getSharedPreferences("all", Context.MODE_PRIVATE);

                                // The user's own name and mobile become the value and key written
                                // into the contact's locPermission node.
                                String name = pref.getString("name", "");
                                String number = pref.getString("mobile", "");

                                SharedPreferences.Editor putt = pref.edit();
                                int n = pref.getInt("shareConNum", 0);
                                // A new entry takes the slot after the current count: with 2
                                // stored contacts, shareConNum becomes 3 and shareName3 and
                                // sharePhone3 are written.
                                int pos = n + 1;

                                putt.putInt("shareConNum", pos);
                                putt.putString("shareName"+Integer.toString(pos), sName);
                                putt.putString("sharePhone"+Integer.toString(pos), sPhone);
                                putt.apply();

                                msg_preview p0 = new msg_preview();
                                p0.name = sName;
                                p0.mobile = sPhone;
                                p0.type = "share";
                                // id records the preference slot; Iadapter parses it to know which
                                // numbered keys to shift when this row is removed.
                                p0.id = Integer.toString(pos);

                                empty.setVisibility(View.GONE);

                                listNM.add(p0);
                                adapter.notifyDataSetChanged();

                                //upload location requester with name
                                Map<String, Object> user = new HashMap<String, Object>();
                                // Keyed by the user's own mobile with their name as value;
                                // updateChildren merges this key into the node, so permissions
                                // from other users stay.
                                user.put(number, name);

                                // FragmentView reads users/<own mobile>/locPermission, so this
                                // entry is what makes the user appear in the contact's list.
                                FirebaseDatabase.getInstance().getReference().child("users").child(sPhone).child("locPermission").updateChildren(user);
                            }

                        } else {
                            Toast.makeText(c, "Form was not filled correctly", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                builder1.setNegativeButton(
                        "Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                Dialog myDialog = builder1.create();
                // Taps outside the dialog don't close it, so only Add or Cancel ends it.
                myDialog.setCanceledOnTouchOutside(false);
                myDialog.show();
            }
        });

        listEM = v.findViewById(R.id.list);
        empty = v.findViewById(R.id.t3);

        LinearLayoutManager llm = new LinearLayoutManager(c, LinearLayoutManager.VERTICAL, false);
        listEM.setLayoutManager(llm);
        listEM.addItemDecoration(new DividerItemDecoration(locationActivity.cn, DividerItemDecoration.VERTICAL));
        listEM.hasFixedSize();
        listEM.setNestedScrollingEnabled(false);

        // Rebuilt on every onCreateView and refilled from preferences, so the list always mirrors
        // the stored series.
        listNM = new ArrayList<>();
        adapter = new Iadapter(listNM, locationActivity.cn);
        listEM.setAdapter(adapter);

        SharedPreferences pref = c.getSharedPreferences("all", Context.MODE_PRIVATE);
        int n = pref.getInt("shareConNum", 0);

        if(n>0) {

            // Slots are 1-based and the loop includes n; a slot with no saved keys yields empty
            // strings.
            for(int i=1; i<=n; i++) {

                String name = pref.getString("shareName"+Integer.toString(i), "");
                String phone = pref.getString("sharePhone"+Integer.toString(i), "");

                msg_preview p0 = new msg_preview();
                p0.mobile = phone;
                p0.name = name;
                p0.type = "share";
                p0.id = Integer.toString(i);

                listNM.add(p0);
            }

        } else {
            // The empty-state text is shown only when the stored count is zero.
            empty.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();

        return v;
    }
}
