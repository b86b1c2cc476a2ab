/*
 * Manages a list of emergency contacts and an emergency message, all stored in the "all"
 * SharedPreferences. Contacts are kept as a count under "emConNum" plus numbered keys "emName<i>"
 * and "emPhone<i>" starting at 1. onCreate rebuilds msg_preview items from these keys into the
 * list behind the Iadapter. The floating button's dialog appends a new numbered pair together with
 * the matching item. The options menu, picked by the "premier" flag, opens a dialog that edits the
 * message text under "em_msg".
 */
package itech.innovation.lmtd.isecure;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lamudi.phonefield.PhoneEditText;

import java.util.ArrayList;

public class EmergencyActivity extends AppCompatActivity {

    RecyclerView listEM;
    /**
     * Backing list shared with adapter0; every add must be followed by notifyDataSetChanged for
     * the list to update.
     */
    ArrayList<msg_preview> messages0;

    Iadapter adapter0;

    /**
     * Label that is shown when no contacts are stored.
     */
    TextView empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.wht)));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A fresh add_person layout is inflated on each click, so every dialog has its own
                // field instances for the button listener to read.
                View promptsView = getLayoutInflater().inflate(R.layout.add_person, null);
                final PhoneEditText number = promptsView.findViewById(R.id.phone);
                // Typed numbers are interpreted with "BD" as the default country.
                number.setDefaultCountry("BD");
                final EditText name = promptsView.findViewById(R.id.name);
                AlertDialog.Builder builder = new AlertDialog.Builder(EmergencyActivity.this);
                builder.setTitle("Add Emergency Safety Number");
                builder.setMessage("A message will be sent containing your location when you press power button three times.");
                builder.setView(promptsView);

                builder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String nameString = name.getText().toString().trim();
                        String numberString = number.getPhoneNumber();

                        // The name must be at least 3 characters after trimming and the number
                        // string longer than 8. Otherwise nothing is stored and a toast is shown.
                        if (nameString.length() > 2 && numberString.length()>8) {

                            SharedPreferences get = getBaseContext().getSharedPreferences("all", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edi = get.edit();
                            // The counter is incremented before the keys are written, so the new
                            // pair takes the next index. With 2 stored contacts, the new one goes
                            // to emName3/emPhone3 and emConNum becomes 3. Nothing here removes
                            // keys, so the indices stay dense from 1.
                            int cont_num = get.getInt("emConNum", 0);
                            cont_num++;
                            edi.putInt("emConNum", cont_num);
                            edi.putString("emName" + Integer.toString(cont_num), nameString);
                            edi.putString("emPhone" + Integer.toString(cont_num), numberString);
                            edi.apply();

                            msg_preview temp = new msg_preview();

                            temp.name = nameString;
                            temp.mobile = numberString;
                            temp.type = "em";
                            // id is the same index string used as the preference key suffix.
                            temp.id = Integer.toString(cont_num);

                            // Hidden because at least one contact now exists.
                            empty.setVisibility(View.GONE);
                            messages0.add(temp);
                            adapter0.notifyDataSetChanged();
                        }
                        else {
                            Toast.makeText(EmergencyActivity.this, "Form was not filled correctly", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                final Dialog dialog = builder.create();
                // Touches outside the dialog do not close it, so input is only submitted or
                // discarded through the buttons or the back key.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });


        listEM = findViewById(R.id.list);
        empty = findViewById(R.id.t3);
        LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        listEM.setLayoutManager(lm);
        listEM.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        listEM.hasFixedSize();
        listEM.setNestedScrollingEnabled(false);
        messages0 = new ArrayList<>();
        adapter0 = new Iadapter(messages0, this);
        listEM.setAdapter(adapter0);

        SharedPreferences get = getBaseContext().getSharedPreferences("all",Context.MODE_PRIVATE);

        // Reads back the keys that the add dialog writes; a missing name or phone key yields an
        // empty string.
        int cont_num = get.getInt("emConNum",0);
        String name, num;

        if(cont_num>0) {
            // Runs from 1 to cont_num inclusive, matching the 1-based numbering used when contacts
            // are added.
            for (int i = 1; i <= cont_num; i++){
                name = get.getString("emName"+Integer.toString(i),"");
                num = get.getString("emPhone"+Integer.toString(i),"");
                msg_preview temp = new msg_preview();
                temp.mobile=num;
                temp.name=name;
                temp.type="em";
                temp.id = Integer.toString(i);
                messages0.add(temp);
            }

        }
        else{
            // Shown only when the count is zero; otherwise the label keeps the visibility from its
            // layout.
            empty.setVisibility(View.VISIBLE);
        }
        adapter0.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SharedPreferences get = getSharedPreferences("all", Context.MODE_PRIVATE);
        // The "premier" flag picks between two menu resources; if the flag is absent, the
        // non-premier menu is used.
        if (get.getBoolean("premier", false)) {
            getMenuInflater().inflate(R.menu.menu_premier, menu);
        }
        else {
            getMenuInflater().inflate(R.menu.menu_main_non_premier, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // This item opens the message editor. It reuses add_person with the phone field hidden and
        // uses the name field as the message text.
        if (id == R.id.action_settings) {
            View promptsView = getLayoutInflater().inflate(R.layout.add_person, null);
            final PhoneEditText number = promptsView.findViewById(R.id.phone);
            number.setVisibility(View.GONE);
            final EditText name = promptsView.findViewById(R.id.name);
            AlertDialog.Builder builder = new AlertDialog.Builder(EmergencyActivity.this);
            SharedPreferences get = getBaseContext().getSharedPreferences("all",Context.MODE_PRIVATE);
            builder.setTitle("Emergency Message");
            builder.setMessage("This message along with your location will be sent");
            // Prefilled with the stored message, or with the default text if none has been saved
            // yet.
            name.setText(get.getString("em_msg","I'm at risk. Need emergency help."));
            name.setHint("Message");
            builder.setView(promptsView);

            builder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    String nameString = name.getText().toString().trim();

                    // Needs more than 3 characters after trimming; shorter input leaves em_msg
                    // unchanged and shows a toast.
                    if (nameString.length() > 3) {

                        SharedPreferences get = getBaseContext().getSharedPreferences("all", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edi = get.edit();
                        edi.putString("em_msg",nameString);
                        edi.apply();
                    }
                    else {
                        Toast.makeText(EmergencyActivity.this, "Form was not filled correctly", Toast.LENGTH_SHORT).show();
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
            return true;
        } else if (id == android.R.id.home) { // Respond to the action bar's Up/Home button
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
