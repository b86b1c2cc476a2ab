/*
 * Shows a list of loc_preview entries, each row with a name, a place and how long ago its location
 * was last updated. The option icon asks for confirmation and then deletes users/<own
 * mobile>/locPermission/<entry mobile> from the database and the entry from the list; tapping the
 * row opens the stored coordinates in the maps app, falling back to its store page. The messages
 * list is shared with the caller, so removals change the caller's list too. getDifference supplies
 * the minute count that chooses the "last updated" text.
 */
package itech.innovation.lmtd.isecure;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class Madapter extends RecyclerView.Adapter<Madapter.ViewHolder> {
    private List<loc_preview> messages;
    Context cn;
    /**
     * Refers to this adapter so the anonymous dialog listeners can call notifyDataSetChanged on
     * it.
     */
    Madapter madapter;
    public Madapter(List<loc_preview> messages,Context cn1){
        this.messages=messages;
        cn=cn1;
        madapter=this;

    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder,final int position) {
        final loc_preview preview=messages.get(position);
        holder.name.setText(preview.name);
        // The view held in the mobile field shows the place text, not a phone number.
        holder.mobile.setText(preview.place);
        if(preview.lastUpdate!=null)
        {
            Date now=new Date();
            // Whole minutes since lastUpdate, truncated, so 119 seconds counts as 1; when
            // lastUpdate is null the time text is set to empty so a recycled row does not keep an
            // old value.
            int minutes=getDifference(preview.lastUpdate,now);
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

            // Traces: 1 minute gives "Just Now", 45 gives "45 minutes ago", 90 gives "1 hour ago",
            // 150 gives 150/60 = 2 "hours ago", and 1440 or more shows the medium date; a negative
            // count from a future timestamp also gives "Just Now".
            if(minutes<2)
                holder.time.setText("Last updated: Just Now");
            else if(minutes<60)
                holder.time.setText("Last updated: "+Integer.toString(minutes)+" minutes ago");
            else if(minutes<120)
                holder.time.setText("Last updated: 1 hour ago");
            else if(minutes<1440)
                holder.time.setText("Last updated: "+Integer.toString(minutes/60)+" hours ago");
            else
            holder.time.setText("Last updated on "+dateFormat.format(preview.lastUpdate));
        }
        else holder.time.setText("");

        holder.option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built on the static locationActivity.cn context rather than on the
                // adapter's own cn.
                new SweetAlertDialog(locationActivity.cn, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(preview.name)
                        .setContentText("Don't want to find person")
                        .setCancelText("Cancel")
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
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                SharedPreferences sharedPreferences=cn.getSharedPreferences("all",Context.MODE_PRIVATE);
                                final String ownMobile=sharedPreferences.getString("mobile","");
                                // The internet check comes before the delete, so without a
                                // connection neither the database nor the list changes.
                                if(!pinActivity.isInternetAvailable(cn)){
                                    Toast.makeText(cn, "Internet connection not available",
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                DatabaseReference mfdatabase= FirebaseDatabase.getInstance().getReference();
                                DatabaseReference dr=mfdatabase.child("users").child(ownMobile).child("locPermission")
                                        .child(preview.mobile);
                                // removeValue runs asynchronously; the row leaves the list at
                                // once, without waiting for the database.
                                dr.removeValue();
                                messages.remove(position);
                                // A full rebind gives every row a fresh click listener, so each
                                // listener's position matches the list after the removal.
                                madapter.notifyDataSetChanged();
                                sweetAlertDialog.cancel();
                            }
                        })
                        .show();
            }
        });

        holder.all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A latitude stored as the text "null" means there is no location, so the tap does
                // nothing.
                if(preview.lat.equals("null")) return;
                // Open the location in Google Maps, falling back to the store listing

                String geoUriString = "geo:"+preview.lat+","+preview.lan+"?q="+preview.lat+","+preview.lan+
                        "(" + preview.name + ")";


       // For latitude 1.5, longitude 2.5 and name N the URI is "geo:1.5,2.5?q=1.5,2.5(N)", which
       // drops a pin labelled N at that point.
       Uri gmmIntentUri = Uri.parse(geoUriString);
       Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
       // Pinning the component to the maps activity makes startActivity throw
       // ActivityNotFoundException when the maps app is absent, which leads to the store fallbacks
       // below.
       mapIntent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
        // NEW_TASK is required because cn may be a non-activity context.
        mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try
                {
                    cn.startActivity(mapIntent);
                }
                catch(ActivityNotFoundException ex)
                {
                    try
                    {
                        // The market: scheme opens the store app; if nothing handles it, the inner
                        // catch opens the same listing as a web page.
                        Intent intent1=new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        cn.startActivity(intent1);
                    }
                    catch(ActivityNotFoundException innerEx)
                    {
                        Intent intent1=new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.apps.maps"));
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        cn.startActivity(intent1);                    }
                    ex.printStackTrace();
                }
            }
        });

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false applies the parent's layout params and
        // leaves attaching the view to RecyclerView.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.map_unit2,parent,false);
        return new ViewHolder(view);
    }

    public int getDifference(Date initialDate, Date finalDate)
    {
        // The gap in milliseconds is divided by 60000 and truncated toward zero, so 179999 ms
        // gives 2.
        long different = (finalDate).getTime() - initialDate.getTime();
        if(initialDate==null)
        {
            Toast.makeText(cn, "not found", Toast.LENGTH_SHORT).show();
        }
        long minutesInMilli = 60000;
        return (int)(different / minutesInMilli);
    }

    /**
     * Looks up the row's views once when the holder is created; all keeps the whole row for the
     * location tap.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView name,mobile,time;
        public ImageView option;
        public View all;
        public ViewHolder(View itemView) {
            super(itemView);
            this.all=itemView;
            name=itemView.findViewById(R.id.name);
            mobile=itemView.findViewById(R.id.phone);
            option=itemView.findViewById(R.id.info);
            time=itemView.findViewById(R.id.time);
        }
    }
}
