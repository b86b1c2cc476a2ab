/*
 * Screen that manages the contacts to alert when the SIM card changes, and the text to send to
 * them. The contacts are stored in the "all" preferences as a count "simConNum" plus numbered
 * pairs "simName<i>" and "simPhone<i>" for i from 1 to the count. onCreate rebuilds the list from
 * those keys into the list that the adapter shows. The add button appends a new numbered pair and
 * updates the list in place. The menu action edits the alert text kept under "sim_msg".
 */
package itech.innovation.lmtd.isecure;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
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

public class simActivity extends AppCompatActivity {

    /**
     * The adapter is built over messages1, so adding to that list and calling notifyDataSetChanged
     * is how rows appear.
     */
    Iadapter adapter1;
    ArrayList<msg_preview> messages1;
    /**
     * Placeholder text that is shown while no contact is stored.
     */
    TextView empty;
    RecyclerView listEM;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FloatingActionButton addEM = findViewById(R.id.fab);
        TextView head = findViewById(R.id.t1);
        head.setText("SIM Change Alert");
        addEM.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.wht)));
        addEM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                    final View dialogView = getLayoutInflater().inflate(R.layout.add_person, null);
                    final PhoneEditText phoneEditText = dialogView.findViewById(R.id.phone);
                // The phone field's default country is set to "BD" before the dialog shows.
                phoneEditText.setDefaultCountry("BD");
                    final EditText name = dialogView.findViewById(R.id.name);

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(simActivity.this);
                dialogBuilder.setTitle("SIM Replacement Alert");
                dialogBuilder.setMessage("A message will be sent when your sim card is changed.");
                dialogBuilder.setView(dialogView);


                        // The positive button writes to preferences and to the visible list
                        // together, so both stay in the same order and numbering.
                        dialogBuilder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                                String val = name.getText().toString().trim();
                                String val2 = phoneEditText.getPhoneNumber();
                                // A name must be at least 3 characters after trimming and the
                                // phone number at least 9 characters; anything shorter only shows
                                // a toast and stores nothing.
                                if (val.length() > 2 && val2.length() > 8) {
                                    SharedPreferences prefs = getBaseContext().getSharedPreferences("all", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor edi = prefs.edit();

                                    int num_sto = prefs.getInt("simConNum", 0);
                                    // The new contact takes the next index after the stored count.
                                    // For example, with "simConNum" at 2 it is saved as
                                    // "simName3"/"simPhone3" and the count becomes 3.
                                    num_sto++;
                                    edi.putInt("simConNum", num_sto);
                                    edi.putString("simName" + Integer.toString(num_sto), val);
                                    edi.putString("simPhone" + Integer.toString(num_sto), val2);
                                    edi.apply();
                                    msg_preview msg = new msg_preview();
                                    msg.name = val;
                                    msg.mobile = val2;
                                    msg.type = "sim"; // this is not emergency,, it's sim
                                    // The id is the contact's preference index as text, so it
                                    // matches the numbered keys it was saved under.
                                    msg.id = Integer.toString(num_sto);
                                    messages1.add(msg);
                                    // Hides the placeholder, because the list now has at least one
                                    // entry.
                                    empty.setVisibility(View.GONE);
                                    adapter1.notifyDataSetChanged();
                                } else
                                    Toast.makeText(simActivity.this, "Form was not filled correctly", Toast.LENGTH_SHORT).show();
                            }
                        });
                dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                final AlertDialog b = dialogBuilder.create();
                // The dialog closes only through its buttons, not by a tap outside it.
                b.setCanceledOnTouchOutside(false);
                b.show();


            }
        });


        listEM = findViewById(R.id.list);
        empty = findViewById(R.id.t3);
        LinearLayoutManager linearLayout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        listEM.setLayoutManager(linearLayout);
        listEM.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        listEM.hasFixedSize();
        listEM.setNestedScrollingEnabled(false);

        messages1 = new ArrayList<>();

        adapter1 = new Iadapter(messages1, this);
        listEM.setAdapter(adapter1);



        SharedPreferences prefs = getBaseContext().getSharedPreferences("all", Context.MODE_PRIVATE);

        // Contacts are read back in index order from 1 to the stored count. A missing key reads as
        // an empty string rather than being skipped.
        int num_sto = prefs.getInt("simConNum", 0);
        if (num_sto > 0) {
            for (int i = 1; i <= num_sto; i++) {
                String name = prefs.getString("simName" + Integer.toString(i), "");
                String phone = prefs.getString("simPhone" + Integer.toString(i), "");
                msg_preview msg = new msg_preview();
                msg.mobile = phone;
                msg.name = name;
                msg.type = "sim";
                msg.id = Integer.toString(i);
                messages1.add(msg);
            }
        } else {
            // The placeholder shows only when no contacts have ever been counted.
            empty.setVisibility(View.VISIBLE);
        }
        adapter1.notifyDataSetChanged();



    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_non_premier, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The add-person layout is reused for editing the message: the phone field is hidden
            // and the name field holds the message text.
            final View dialogView = getLayoutInflater().inflate(R.layout.add_person, null);
            final PhoneEditText phoneEditText = dialogView.findViewById(R.id.phone);
            phoneEditText.setVisibility(View.GONE);
            final EditText name = dialogView.findViewById(R.id.name);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            SharedPreferences prefs = getBaseContext().getSharedPreferences("all", Context.MODE_PRIVATE);
            dialogBuilder.setTitle("SIM Alert Message");
            dialogBuilder.setMessage("This message will be sent when your sim card is changed");
            String m = prefs.getString("sim_msg", "");
            // With no saved message, a default is built from the stored "name". For example,
            // "Rafi" gives "Rafi's SIM card is replaced to this number". The default is saved only
            // when the user presses Set.
            if (m.length() == 0) {
                String own_name = prefs.getString("name", "");
                m = own_name + "'s SIM card is replaced to this number";
            }
            name.setText(m);
            dialogBuilder.setView(dialogView);


            dialogBuilder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {

                    String val = name.getText().toString().trim();

                    // A message needs at least 4 characters after trimming; shorter input only
                    // shows a toast.
                    if (val.length() > 3) {
                        SharedPreferences prefs = getBaseContext().getSharedPreferences("all", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edi = prefs.edit();


                        edi.putString("sim_msg", val);

                        edi.apply();

                    } else
                        Toast.makeText(simActivity.this, "Form was not filled correctly", Toast.LENGTH_SHORT).show();
                }
            });
            dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            final AlertDialog b = dialogBuilder.create();
            b.setCanceledOnTouchOutside(false);
            b.show();
            return true;
        } else if (id == android.R.id.home) {
            // The toolbar's up arrow acts the same as the back button.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
