/*
 * Shows a list of contacts in a RecyclerView, one row per item with name, phone and photo on
 * alternating backgrounds. Tapping a row fills a dialog with that contact and shows it. The
 * dialog's call button dials the number directly if CALL_PHONE is granted and otherwise asks for
 * the permission, which requires the context to be an Activity.
 */
package itech.innovation.lmtd.isecure;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder> {

    Context mContext;
    List<Contact> mData;
    /**
     * One dialog shared by all rows: each new view holder replaces it, and click handlers use
     * whatever the field holds at tap time.
     */
    Dialog myDialog;

    public RecyclerViewAdapter(Context mContext, List<Contact> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view;
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        view = mInflater.inflate(R.layout.item_contact,viewGroup,false);
        final MyViewHolder viewHolder = new MyViewHolder(view);

        myDialog = new Dialog(mContext);
        myDialog.setContentView(R.layout.dialog_contact);
        // Clears the default window background so only the layout's own background is drawn.
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        viewHolder.item_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView dialog_name = myDialog.findViewById(R.id.dialog_name);
                TextView dialog_number = myDialog.findViewById(R.id.dialog_phone);
                Button btn_dialog_call = myDialog.findViewById(R.id.dialog_btn_call);

                // getAdapterPosition is read at click time, so the dialog shows the contact the
                // row is bound to now, not when the holder was created.
                dialog_name.setText(mData.get(viewHolder.getAdapterPosition()).getName());
                dialog_number.setText(mData.get(viewHolder.getAdapterPosition()).getPhone());



                myDialog.show();


                // The listener is replaced every time the dialog opens, so the button dials the
                // contact shown last.
                btn_dialog_call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String phoneNumber = "tel:"+mData.get(viewHolder.getAdapterPosition()).getPhone();
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse(phoneNumber));

                        // Without the permission, only the request is made and no call is placed,
                        // so the user must tap again. mContext must be an Activity for this cast.
                        if(ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
                            requestPermission(Manifest.permission.CALL_PHONE,1001, (Activity) mContext);
                        }else {
                            mContext.startActivity(callIntent);
                        }

                    }
                });

            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
        myViewHolder.name.setText(mData.get(i).getName());
        myViewHolder.phone.setText(mData.get(i).getPhone());
        myViewHolder.img.setImageResource(mData.get(i).getPhoto());
        // Even positions get the off-white background and odd ones the other gradient. Both
        // branches set it because recycled rows keep their last background.
        if(i%2 == 0)
            myViewHolder.item_content.setBackgroundResource(R.drawable.bg_gradiant_off_white);
        else
            myViewHolder.item_content.setBackgroundResource(R.drawable.bg_gradiant);
    }

    @Override
    public int getItemCount() {
        // The list is held as given, so changes to it appear only after the adapter is notified.
        return mData.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout item_content;
        private TextView name;
        private TextView phone;
        private ImageView img;
        public MyViewHolder(View itemView) {
            super(itemView);
            item_content = itemView.findViewById(R.id.contact_item);
            name = itemView.findViewById(R.id.contact_name);
            phone = itemView.findViewById(R.id.contact_number);
            img = itemView.findViewById(R.id.img_contact);
        }
    }
    /**
     * The answer comes back to the Activity's onRequestPermissionsResult with this code, which is
     * 1001 for calls.
     */
    public void requestPermission(String permissionName,int permissionRequestCode, Activity activity){
        ActivityCompat.requestPermissions(activity,new String[]{permissionName},permissionRequestCode);
    }
}
