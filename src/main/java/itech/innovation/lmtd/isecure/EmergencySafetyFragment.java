/*
 * Lists the user's emergency safety contacts and lets them add more through a dialog opened by the
 * floating button. Contacts live in the SharedPreferences file "all" as a counter "emConNum" plus
 * numbered keys "emNameN" and "emPhoneN", counted from 1. onCreateView reads keys 1 to emConNum
 * into messages0, which backs the Iadapter. The dialog's Add handler writes the next numbered
 * pair, raises the counter and appends the same entry to messages0, so the list updates without a
 * reload.
 */
package itech.innovation.lmtd.isecure;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.lamudi.phonefield.PhoneEditText;

import java.util.ArrayList;

public class EmergencySafetyFragment extends Fragment {
    RecyclerView listEM;
    TextView empty;
    /**
     * Shared by the load loop in onCreateView and the Add callback; adapter0 displays this same
     * list.
     */
    ArrayList<msg_preview> messages0;
    Iadapter adapter0;

    /**
     * Application context, used for preferences and the list's layout manager and divider.
     */
    Context c;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View line=inflater.inflate(R.layout.fragment_emergency_safety, container, false);
        c=getActivity().getApplicationContext();
        FloatingActionButton fab =line.findViewById(R.id.fab);
        fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.wht)));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new builder and dialog view are made on every button press, so each dialog
                // starts with empty fields.
                AlertDialog.Builder addSafetyMobileNo=new AlertDialog.Builder(getContext());
                View add_person=getLayoutInflater().inflate(R.layout.add_person,null);
                PhoneEditText phoneEditText = add_person.findViewById(R.id.phone);
                phoneEditText.setDefaultCountry("BD");
                EditText name=add_person.findViewById(R.id.name);
                addSafetyMobileNo.setTitle("Add Emergency Safety Number");
                addSafetyMobileNo.setMessage("A message will be sent containing your location when you press power button three times.");
                addSafetyMobileNo.setView(add_person);
                addSafetyMobileNo.setPositiveButton("Add", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name must have at least 3 characters after trimming, and the number
                        // at least 9 characters: "Al" is rejected, "Ali" passes. On rejection only
                        // a toast is shown and nothing is saved.
                        String n=name.getText().toString().trim();
                        String p = phoneEditText.getPhoneNumber();

                        if((n.length()<=2)||p.length()<=8){
                            Toast.makeText(getContext(),"Form was not filled correctly",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        SharedPreferences pref=c.getSharedPreferences("all",Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor=pref.edit();
                        // The next index is the stored counter plus one, so with no saved contacts
                        // (default 0) the first becomes 1, matching the 1-based load loop below.
                        // The counter and both keys go through one editor and are written together
                        // by apply.
                        int emC=pref.getInt("emConNum",0)+1;
                        editor.putInt("emConNum",emC);
                        editor.putString("emName"+Integer.toString(emC),n);
                        editor.putString("emPhone"+Integer.toString(emC),p);
                        editor.apply();
                        // The in-memory entry gets the same id as its preference keys and the type
                        // "em".
                        msg_preview new_con=new msg_preview();
                        new_con.name=n;
                        new_con.mobile=p;
                        new_con.type="em";
                        new_con.id= Integer.toString(emC);
                        // At least one contact now exists, so the empty-state label is hidden.
                        empty.setVisibility(View.GONE);
                        messages0.add(new_con);
                        adapter0.notifyDataSetChanged();
                    }
                });

                addSafetyMobileNo.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }});
                AlertDialog as=addSafetyMobileNo.create();
                // Tapping outside the dialog does not close it; only its buttons do.
                as.setCanceledOnTouchOutside(false);
                as.show();
            }
        });

        listEM =line.findViewById(R.id.list);
        empty =line.findViewById(R.id.t3);
        LinearLayoutManager llm=new LinearLayoutManager(c, LinearLayoutManager.VERTICAL,false);
        listEM.setLayoutManager(llm);
        listEM.addItemDecoration(new DividerItemDecoration(c,DividerItemDecoration.VERTICAL));
        listEM.hasFixedSize();
        listEM.setNestedScrollingEnabled(false);
        // A fresh list is made on each view creation, so reloading from preferences does not
        // duplicate entries.
        messages0=new ArrayList<>();
		adapter0=new Iadapter(messages0,getContext());
        listEM.setAdapter(adapter0);
        SharedPreferences pref=c.getSharedPreferences("all",Context.MODE_PRIVATE);
        // The counter fixes how many numbered keys are read. For example, a counter of 3 reads
        // emName1 through emName3. A missing key reads as "".
        int totalS=pref.getInt("emConNum",0);
        if( totalS>0) {
        for(int i=1;i<=totalS;i++) {
            String name=pref.getString("emName"+Integer.toString(i),"");
            String phone=pref.getString("emPhone"+Integer.toString(i),"");

            msg_preview new_con=new msg_preview();
            new_con.mobile=phone;
            new_con.name=name;
            new_con.type="em";
            new_con.id= Integer.toString(i);
            messages0.add(new_con);

        }
        }else {
            // The empty-state label is shown only when the counter is 0 or absent.
            empty.setVisibility(View.VISIBLE);
        }
        adapter0.notifyDataSetChanged();




        return line;
    }

}
