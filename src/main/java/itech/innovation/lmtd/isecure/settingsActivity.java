/*
 * Main screen of the app. onCreate fills the battery wave view, puts the home fragment into the
 * container, shows the manufacturer and the days left on the license, and starts the two
 * background services. Four bottom tabs swap which fragment fills that container. After each
 * resume, when online, one comma-separated string under "versionText" in Firebase is read. It can
 * show an update prompt, which may also set "forceExit", and a one-time notice dialog. The
 * activity and the wave view are kept in static fields until onDestroy clears them.
 */
package itech.innovation.lmtd.isecure;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Date;

import me.itangqi.waveloadingview.WaveLoadingView;

public class settingsActivity extends Activity implements View.OnClickListener {

    /**
     * Static, so other classes can update the wave view while this activity lives; onDestroy sets
     * it back to null.
     */
    public static WaveLoadingView mWaveLoadingView;
    public static boolean headset;
    String myName, mobile;
    /**
     * Never read within this class.
     */
    Float latitude = 0.0f, longitude = 0.0f;
    String place = "";
    public static boolean charging;
    public static LocationManager lm = null;
    /**
     * Points at the live activity between onCreate and onDestroy, and is null otherwise.
     */
    public static Context cn = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_home);

        cn = this;
        lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);

        }
        // Both flags are reset to false on every creation of the activity, before anything else
        // updates them.
        charging = false;
        headset = false;

        mWaveLoadingView = findViewById(R.id.waveLoadingView);
        // BatteryManager.getIntProperty needs API 21, so on older devices the wave view keeps its
        // layout defaults for title and progress.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager bm = (BatteryManager) getSystemService(BATTERY_SERVICE);
            // The capacity is a percent from 0 to 100, so it feeds the wave progress directly; for
            // example 73 shows "73 %" and fills the wave to 73.
            int batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            mWaveLoadingView.setCenterTitle(Integer.toString(batLevel)+ " %");
            mWaveLoadingView.setProgressValue(batLevel);
        }
        mWaveLoadingView.setTopTitle("");
        mWaveLoadingView.setAnimDuration(3000);
        mWaveLoadingView.pauseAnimation();
        mWaveLoadingView.resumeAnimation();
        mWaveLoadingView.cancelAnimation();
        mWaveLoadingView.startAnimation();


        FragmentHome fragment = new FragmentHome();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // After a recreation the container may already hold a fragment, so it is removed before
        // the home fragment is added under the tag "same_tag".
        if (getFragmentManager().findFragmentById(R.id.container) != null)
            transaction.remove(getFragmentManager().findFragmentById(R.id.container));
        transaction.add(R.id.container, fragment, "same_tag");

        transaction.commit();

        LinearLayout home = findViewById(R.id.home);
        LinearLayout profile = findViewById(R.id.profile);
        LinearLayout setting = findViewById(R.id.settings);
        LinearLayout contact = findViewById(R.id.contact);
        home.setOnClickListener(this);
        profile.setOnClickListener(this);
        setting.setOnClickListener(this);
        contact.setOnClickListener(this);
        Typeface robotoMedium = ResourcesCompat.getFont(this, R.font.aqua);
        TextView title = findViewById(R.id.text);
        title.setTypeface(robotoMedium);


        String brand = android.os.Build.MANUFACTURER;
        // Upper-cases only the first letter and lower-cases the rest, so "SAMSUNG" shows as
        // "Samsung".
        String capitalizedBrand = brand.substring(0, 1).toUpperCase() + brand.substring(1).toLowerCase();
        TextView manu = findViewById(R.id.manufacturer);
        manu.setText(capitalizedBrand);

        SharedPreferences prefs = getSharedPreferences("all", MODE_PRIVATE);
        // When no "timestamp" has been stored, the fixed epoch-millisecond default is used as the
        // start of the license count.
        long now = prefs.getLong("timestamp", 1540493027058L);

        Date d1 = new Date(now);
        Date d2 = new Date();
        int diff = getDifference(d1, d2);
        TextView licenseDate = findViewById(R.id.license);
        // Shows 365 minus the whole days elapsed since the stored timestamp. For example, 10 days
        // gives "isecure: 355", and after more than 365 days the number goes negative.
        licenseDate.setText("isecure: " + Integer.toString(365 - diff));

        Intent callingServiceIntent = new Intent(this, MyService0.class);

        // From Android O on, a background start of a service is restricted, so MyService0 is
        // started as a foreground service there. MyService is started the plain way on every
        // version.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForegroundService(callingServiceIntent);
        } else {
            startService(callingServiceIntent);
        }
        startService(new Intent(this, MyService.class));



    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }


    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


    }


    @Override
    protected void onPostResume() {
        super.onPostResume();

        // The database is queried only when pinActivity.isInternetAvailable returns true for this
        // activity.
        if (pinActivity.isInternetAvailable(settingsActivity.this)) {

            ValueEventListener postListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    String val = (String) dataSnapshot.getValue();
                    if (val != null) {
                        // Expected form is "version,force-flag,update text,notice title,notice
                        // body,notice id". For example "12,force,Please update,Notice,Read this,3"
                        // gives serVersion 12, notice true and now 3. Strings with fewer than six
                        // fields are ignored.
                        String[] splTxt = val.split(",");
                        if (splTxt.length < 6)
                            return;

                        int serVersion = Integer.valueOf(splTxt[0]);
                        // Only the exact text "force" makes the update mandatory; any other value
                        // leaves the update optional.
                        final boolean notice = (splTxt[1].equals("force"));
                        String updateMessage = splTxt[2];
                        String message = splTxt[3];
                        String content = splTxt[4];
                        int now = Integer.valueOf(splTxt[5]);
                        // want to show update message if version is gt
                        if (serVersion > MainActivity.version) {


                            // A forced update is stored as "forceExit" = true before the dialog is
                            // shown, so the flag is set even if the user never taps a button.
                            if (notice) {
                                // set force exit here
                                SharedPreferences.Editor editor = getSharedPreferences("all", MODE_PRIVATE).edit();
                                editor.putBoolean("forceExit", true);
                                editor.apply();
                            }


                            // A dialog on an activity that is closing throws for its window.
                            if (!isFinishing())
                            new SweetAlertDialog(settingsActivity.this, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText("New Version Available")
                                    .setContentText(updateMessage)
                                    .setCancelText("Cancel")
                                    .setConfirmText("Update")
                                    .showCancelButton(true)
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.cancel();
                                            // For a forced update, cancelling also closes this
                                            // activity. An optional update just dismisses the
                                            // dialog.
                                            if (notice) {
                                                finish();
                                            }
                                        }
                                    })
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            try {
                                                // The Play Store app URI is tried first. If no app
                                                // on the device can open it, the same listing is
                                                // opened as a web URL.
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=itech.innovation.limited.isecure")));
                                            } catch (ActivityNotFoundException anfe) {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=itech.innovation.limited.isecure")));
                                            }
                                        }
                                    })
                                    .show();
                        }

                        // An empty notice title means there is no notice to show.
                        if (message.isEmpty()) {
                            return;
                        }


                        SharedPreferences prefs = getSharedPreferences("all", MODE_PRIVATE);
                        // Each notice id gets its own flag key. For example, id 3 uses
                        // "alreadyShown3", so a notice with a new id shows once even if older ones
                        // were already seen.
                        boolean already = prefs.getBoolean("alreadyShown" + Integer.toString(now), false);

                        // Id 0 bypasses the already-shown check, so such a notice reappears on
                        // every resume. Its flag is still written.
                        if (!isFinishing() && (now == 0 || !already)) {
                            SharedPreferences.Editor edi = getSharedPreferences("all", MODE_PRIVATE).edit();
                            // The flag is saved before the dialog is shown, so a notice counts as
                            // seen as soon as it is displayed.
                            edi.putBoolean("alreadyShown" + Integer.toString(now), true);
                            edi.apply();

                            new SweetAlertDialog(settingsActivity.this, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText(message)
                                    .setContentText(content)
                                    .setConfirmText("Ok")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.cancel();
                                        }
                                    }).show();

                        }

                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            };

            // A single-value listener reads the node once per resume and then detaches. Read
            // errors go to onCancelled, which does nothing.
            FirebaseDatabase.getInstance().getReference().child("versionText").addListenerForSingleValueEvent(postListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View view) {

        // Each tab builds a new fragment, removes whatever fragment is in the container and adds
        // the new one in one transaction. Tapping the current tab therefore recreates that
        // fragment.
        switch (view.getId()) {
            case R.id.home:

                FragmentHome fragment = new FragmentHome();
                FragmentTransaction transaction3 = getFragmentManager().beginTransaction();
                transaction3.remove(getFragmentManager().findFragmentById(R.id.container));
                transaction3.add(R.id.container, fragment);
                transaction3.commit();
                break;

            case R.id.profile:
                FragmentProfile fragmentProfile = new FragmentProfile();
                FragmentTransaction transaction4 = getFragmentManager().beginTransaction();
                transaction4.remove(getFragmentManager().findFragmentById(R.id.container));
                transaction4.add(R.id.container, fragmentProfile);
                transaction4.commit();
                break;
            case R.id.settings:
                FragmentSetting fragmentSetting = new FragmentSetting();
                FragmentTransaction fragmentTx = getFragmentManager().beginTransaction();
                fragmentTx.remove(getFragmentManager().findFragmentById(R.id.container));
                fragmentTx.add(R.id.container, fragmentSetting);
                fragmentTx.commit();
                break;

            case R.id.contact:
                FragmentContact fragmentContact = new FragmentContact();
                FragmentTransaction fragmentTX = getFragmentManager().beginTransaction();
                fragmentTX.remove(getFragmentManager().findFragmentById(R.id.container));
                fragmentTX.add(R.id.container, fragmentContact);
                fragmentTX.commit();
        }



    }

    @Override
    protected void onDestroy() {
        // Clearing the static references keeps them from holding on to the destroyed activity and
        // its views.
        cn = null;
        mWaveLoadingView = null;
                super.onDestroy();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    /**
     * Returns the whole days from d1 to d2, and is negative when d1 is later. Integer division
     * drops any partial day: 36 hours gives 1, and 23 hours gives 0.
     */
    public int getDifference(Date d1, Date d2) {

        int daysdiff = 0;
        long diff = d2.getTime() - d1.getTime();
        long diffDays = diff / (24 * 60 * 60 * 1000);
        daysdiff = (int) diffDays;
        return daysdiff;
    }


}
