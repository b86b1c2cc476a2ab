/*
 * RecyclerView adapter over msg_preview rows, with its mode fixed by the constructor. The
 * three-argument form sets smsList, inflates list_unit3 and opens a contact dialog on row tap. The
 * two-argument form inflates list_unit2 with an info icon that offers removal. Removal deletes the
 * contact from the numbered preference series named by item.type (typeConNum, typeNameN,
 * typePhoneN), moves every later slot down one and renumbers the remaining rows' ids to match. For
 * type "share" it first needs network access and deletes the user's own entry from that contact's
 * Firebase locPermission node. The messages list is the caller's own list, so removals appear
 * there too.
 */
package itech.innovation.lmtd.isecure;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.firebase.database.FirebaseDatabase;

import java.util.List;

public class Iadapter extends RecyclerView.Adapter<Iadapter.ViewHolder> {
    /**
     * Holds this adapter so the anonymous listeners can notify it after a removal.
     */
    Iadapter iadapter;

    /**
     * The boolean's value is not read; any three-argument call selects the SMS-list layout and
     * behaviour.
     */
    public Iadapter(List<msg_preview> messages, Context c, boolean b) {
        this.messages = messages;
        cn = c;

        iadapter = this;

        smsList = true;
    }

    public Iadapter(List<msg_preview> messages, Context c) {
        this.messages = messages;
        cn = c;

        iadapter = this;

        smsList = false;
    }

    private List<msg_preview> messages;
    Context cn;
    boolean smsList;

    @Override
    public Iadapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;

        if(smsList) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_unit3, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_unit2, parent, false);
        }

        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;

    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * One field for all rows: each bind replaces it, and a row's click listener reads it at click
     * time, filling it with that row's own item.
     */
    Dialog myDialog;

    @Override
    public void onBindViewHolder(Iadapter.ViewHolder holder, final int position) {

        // position is captured here and used later by the removal listener.
        final msg_preview item = messages.get(position);

        holder.name.setText(item.name);
        holder.mobile.setText(item.mobile);

        if(smsList) {
            // SMS-list rows hide the info icon, so they have no removal action.
            holder.info.setVisibility(View.GONE);
        } else {

            holder.info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SweetAlertDialog(cn, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(item.name)
                            .setContentText("You can remove this contact any time.")
                            .setCancelText("Ok")
                            .setConfirmText("Remove")
                            .showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.cancel();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    SharedPreferences pref = cn.getSharedPreferences("all", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor putt = pref.edit();
                                    String type = item.type;
                                    String ownNo = pref.getString("mobile", "");

                                    // For share rows the network check runs before any change, so
                                    // offline nothing is removed and the alert stays open.
                                    if(type.equals("share") && !pinActivity.isInternetAvailable(cn)) {
                                        Toast.makeText(cn, "Internet connection not available", Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    if(type.equals("share"))
                                        FirebaseDatabase.getInstance().getReference().child("users").child(item.mobile).child("locPermission").child(ownNo).removeValue();

                                    // id is the row's 1-based preference slot.
                                    int deletedNo = Integer.parseInt(item.id);
                                    int totalNo = pref.getInt(type + "ConNum", 0);

                                    // With 4 stored and slot 2 removed, slots 3 and 4 are copied
                                    // into 2 and 3 and the count becomes 3; slot 4's keys remain
                                    // but fall outside the count. Removing the last slot copies
                                    // nothing.
                                    if (totalNo > deletedNo) {
                                        for (int j = deletedNo + 1; j <= totalNo; j++) {
                                            String name = pref.getString(type + "Name" + Integer.toString(j), "");
                                            String phone = pref.getString(type + "Phone" + Integer.toString(j), "");

                                            putt.putString(type + "Name" + Integer.toString(j - 1), name);
                                            putt.putString(type + "Phone" + Integer.toString(j - 1), phone);

                                        }
                                    }

                                    putt.putInt(type + "ConNum", totalNo - 1);
                                    putt.apply();

                                    // Removes the row at the position captured when it was bound.
                                    messages.remove(position);

                                    // later entries moved up one slot in the preferences
                                    for (msg_preview other : messages) {
                                        if (type.equals(other.type) && Integer.parseInt(other.id) > deletedNo) {
                                            other.id = Integer.toString(Integer.parseInt(other.id) - 1);
                                        }
                                    }

                                    // A full redraw rebinds the rows, so their listeners capture
                                    // the new positions.
                                    iadapter.notifyDataSetChanged();

                                    sDialog.cancel();
                                }
                            })
                            .show();
                }
            });
        }

        myDialog = new Dialog(cn);
        myDialog.setContentView(R.layout.dialog_sms);
        // Transparent window background, so only the dialog_sms layout's own shape is visible.
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if(smsList) {
            holder.all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    TextView name = myDialog.findViewById(R.id.dialog_name);
                    TextView phone = myDialog.findViewById(R.id.dialog_phone);
                    Button btnCall = myDialog.findViewById(R.id.dialog_btn_call);

                    name.setText(item.name);
                    phone.setText(item.mobile);

                    myDialog.show();

                    // In this dialog the call button only closes it.
                    btnCall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myDialog.cancel();
                        }
                    });
                }
            });
        }
    }

    /**
     * Caches the row's views; all is the whole row, used as the tap target in SMS-list mode.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public View all;
        public TextView name, mobile;
        public ImageView info;

        public ViewHolder(View itemView) {
            super(itemView);

            all = itemView;

            name = itemView.findViewById(R.id.name);
            mobile = itemView.findViewById(R.id.phone);
            info = itemView.findViewById(R.id.info);

        }
    }
}
