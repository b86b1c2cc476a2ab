/*
 * Builds the home screen of the protection features. Each feature is a switch drawn as a
 * background with red and green images on top, and its on/off state is read from the "all"
 * SharedPreferences into Boolean fields when the view is inflated. Tapping a switch goes through
 * onClick. That method first requires a PIN and no running siren. If the feature is on, it sends
 * the user to pinActivity with a key naming the feature. If it is off, it checks permissions or
 * conditions, stores the flag, starts the related service or notification, and calls the matching
 * *_on method. Other tiles open feature screens, web pages, or a dialog that writes a
 * remote-control command into one Firestore document.
 */
package itech.innovation.lmtd.isecure;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.lamudi.phonefield.PhoneEditText;

import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All twelve switch backgrounds share this class's onClick, which tells them apart by view id,
 * while tiles and dialogs use their own anonymous listeners.
 */
public class FragmentHome extends Fragment implements View.OnClickListener {

    /**
     * Set to this fragment when its view is inflated and cleared in onDestroyView, so it is null
     * whenever no view exists and any caller must check for null before using it.
     */
    public static FragmentHome running;
    /**
     * Mirrors of the preference flags, filled in onCreateView before any switch listener is
     * registered. They are boxed, so each == true comparison unboxes them, and that only works
     * because they are assigned before onClick can run.
     */
    Boolean e_safety, sim_alert, smart, power_disable, pin_active,
            secret_snap, phone_reset, loc_finder, remote, app_active, motion_active, charge_active;
    /**
     * One red and one green image per feature. Every *_on method shows green and hides red, and
     * every *_off method does the reverse, so the pair always shows which state the matching
     * Boolean holds.
     */
    ImageView emer_green, emer_red, sim_red, sim_green, siren_red,
            siren_green, pwr_red, pwr_green, snap_red, snap_green, reset_red,
            reset_green, plock_red, plock_green, lfind_red, lfind_green, remote_red,
            remote_green, app_red, app_green, mtn_red, mtn_green, crg_red, crg_green;
    /**
     * Whole-tile areas that open a feature's own screen directly, with no PIN or permission check,
     * unlike the switches inside them.
     */
    RelativeLayout emerFull, simFull, locaFull;
    int count = 0;
    /**
     * Both are rebuilt on every call to checkAdminPermission rather than once, so they hold
     * whatever the last admin check created.
     */
    DevicePolicyManager mDPM;
    ComponentName mDeviceAdminSample;
    private LocationGooglePlayServicesProvider provider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Published at the start of inflation. All image fields are assigned later in this same
        // call on the main thread, so a main-thread caller that reaches running after this method
        // returns finds them filled.
        running = this;
        // Views follow one id pattern per feature: swc_bgN is the click target, and swc_redN and
        // swc_greenN are the two state images toggled over it. The suffixes here are empty, 1 to
        // 8, 60, 70 and 80.
        ImageView emer = view.findViewById(R.id.swc_bg);
        emer_red = view.findViewById(R.id.swc_red);
        emer_green = view.findViewById(R.id.swc_green);
        ImageView sim_swc = view.findViewById(R.id.swc_bg1);
        sim_red = view.findViewById(R.id.swc_red1);
        sim_green = view.findViewById(R.id.swc_green1);
        ImageView smart_swc = view.findViewById(R.id.swc_bg2);
        siren_red = view.findViewById(R.id.swc_red2);
        siren_green = view.findViewById(R.id.swc_green2);
        ImageView pwr_swc = view.findViewById(R.id.swc_bg3);
        pwr_red = view.findViewById(R.id.swc_red3);
        pwr_green = view.findViewById(R.id.swc_green3);
        ImageView snap_swc = view.findViewById(R.id.swc_bg4);
        snap_red = view.findViewById(R.id.swc_red4);
        snap_green = view.findViewById(R.id.swc_green4);
        ImageView reset_swc = view.findViewById(R.id.swc_bg5);
        reset_red = view.findViewById(R.id.swc_red5);
        reset_green = view.findViewById(R.id.swc_green5);
        ImageView plock_swc = view.findViewById(R.id.swc_bg6);
        plock_red = view.findViewById(R.id.swc_red6);
        plock_green = view.findViewById(R.id.swc_green6);
        ImageView lfind_swc = view.findViewById(R.id.swc_bg7);
        lfind_red = view.findViewById(R.id.swc_red7);
        lfind_green = view.findViewById(R.id.swc_green7);
        ImageView remote_swc = view.findViewById(R.id.swc_bg8);
        remote_red = view.findViewById(R.id.swc_red8);
        remote_green = view.findViewById(R.id.swc_green8);
        ImageView app_swc = view.findViewById(R.id.swc_bg60);
        app_red = view.findViewById(R.id.swc_red60);
        app_green = view.findViewById(R.id.swc_green60);
        ImageView crg_swc = view.findViewById(R.id.swc_bg70);
        crg_red = view.findViewById(R.id.swc_red70);
        crg_green = view.findViewById(R.id.swc_green70);
        ImageView mtn_swc = view.findViewById(R.id.swc_bg80);
        mtn_red = view.findViewById(R.id.swc_red80);
        mtn_green = view.findViewById(R.id.swc_green80);
        emerFull = view.findViewById(R.id.all_emer);
        simFull = view.findViewById(R.id.sim_all);
        locaFull = view.findViewById(R.id.loc_all);

        emerFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the activity's base context for the intent and starts the screen through
                // this fragment; the same pattern is used by the other two tiles.
                Intent i = new Intent(getActivity().getBaseContext(), EmergencyActivityNew.class);
                startActivity(i);
            }
        });

        simFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity().getBaseContext(), simActivity.class);
                startActivity(i);
            }
        });

        locaFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity().getBaseContext(), locationActivity.class);
                startActivity(i);
            }
        });

        // Every flag defaults to false when its key is absent, so on a first run every switch is
        // shown as off. onClick writes the same keys into this same file, which keeps the two in
        // step across launches.
        SharedPreferences sf = getActivity().getSharedPreferences("all", Context.MODE_PRIVATE);
        e_safety = sf.getBoolean("safety_rning", false);
        sim_alert = sf.getBoolean("sim_rning", false);
        smart = sf.getBoolean("smart_active", false);
        power_disable = sf.getBoolean("pwr_active", false);
        pin_active = sf.getBoolean("pin_active", false);
        secret_snap = sf.getBoolean("snap_active", false);
        phone_reset = sf.getBoolean("reset_active", false);
        loc_finder = sf.getBoolean("loc_active", false);
        remote = sf.getBoolean("lock_active", false);
        app_active = sf.getBoolean("app_rning", false);
        motion_active = sf.getBoolean("mtn_rning", false);
        charge_active = sf.getBoolean("crg_rning", false);

        // Only true flags call an *_on method; a false flag leaves the images as the layout
        // inflated them and leaves the field at false.
        if (e_safety == true) {
            safety_on();
        }
        if (sim_alert == true) {
            sim_on();
        }
        if (smart == true) {
            smart_on();
        }
        if (power_disable == true) {
            pwr_on();
        }
        // The PIN switch has only an on method here; once the stored pin_active flag is true, this
        // screen offers no way to turn it back off.
        if (pin_active == true) {
            pin_on();
        }
        if (secret_snap == true) {
            snap_on();
        }
        if (phone_reset == true) {
            reset_on();
        }
        if (loc_finder == true) {
            loc_on();
        }
        if (remote == true) {
            lock_on();
        }
        if (app_active == true) {
            app_on();
        }
        if (motion_active == true) {
            motion_on();
        }
        if (charge_active == true) {
            crg_on();
        }
        // Listeners are registered only after all twelve Booleans are loaded, so onClick never
        // unboxes a null field.
        emer.setOnClickListener(this);
        sim_swc.setOnClickListener(this);
        smart_swc.setOnClickListener(this);
        pwr_swc.setOnClickListener(this);
        snap_swc.setOnClickListener(this);
        reset_swc.setOnClickListener(this);
        plock_swc.setOnClickListener(this);
        lfind_swc.setOnClickListener(this);
        remote_swc.setOnClickListener(this);
        app_swc.setOnClickListener(this);
        mtn_swc.setOnClickListener(this);
        crg_swc.setOnClickListener(this);
        // The font is loaded once and reused. The first group of text views gets the bold style,
        // and the later group and the virus label get the plain face.
        Typeface font = ResourcesCompat.getFont(getActivity().getBaseContext(), R.font.aqua_group);
        TextView tv = view.findViewById(R.id.textView);
        tv.setTypeface(font, Typeface.BOLD);
        tv = view.findViewById(R.id.textView1);
        tv.setTypeface(font, Typeface.BOLD);
        tv = view.findViewById(R.id.textView2);
        tv.setTypeface(font, Typeface.BOLD);
        tv = view.findViewById(R.id.textView3);
        tv.setTypeface(font, Typeface.BOLD);
        tv = view.findViewById(R.id.textView4);
        tv.setTypeface(font, Typeface.BOLD);
        tv = view.findViewById(R.id.textView5);
        tv.setTypeface(font, Typeface.BOLD);
        tv = view.findViewById(R.id.textView6);
        tv.setTypeface(font, Typeface.BOLD);
        tv = view.findViewById(R.id.textView7);
        tv.setTypeface(font, Typeface.BOLD);
        tv = view.findViewById(R.id.textView8);
        tv.setTypeface(font, Typeface.BOLD);

        tv = view.findViewById(R.id.textView9);
        tv.setTypeface(font, Typeface.BOLD);
        tv = view.findViewById(R.id.textView0);
        tv.setTypeface(font, Typeface.BOLD);
        tv = view.findViewById(R.id.textView30);
        tv.setTypeface(font, Typeface.BOLD);
        tv = view.findViewById(R.id.textView40);
        tv.setTypeface(font, Typeface.BOLD);
        tv = view.findViewById(R.id.textView60);
        tv.setTypeface(font, Typeface.BOLD);
        tv = view.findViewById(R.id.textView70);
        tv.setTypeface(font, Typeface.BOLD);
        tv = view.findViewById(R.id.textView80);
        tv.setTypeface(font, Typeface.BOLD);

        tv = view.findViewById(R.id.textView20);
        tv.setTypeface(font);
        tv = view.findViewById(R.id.textView21);
        tv.setTypeface(font);
        tv = view.findViewById(R.id.textView22);
        tv.setTypeface(font);
        tv = view.findViewById(R.id.textView23);
        tv.setTypeface(font);
        tv = view.findViewById(R.id.textView24);
        tv.setTypeface(font);
        tv = view.findViewById(R.id.textView25);
        tv.setTypeface(font);
        tv = view.findViewById(R.id.textView26);
        tv.setTypeface(font);
        tv = view.findViewById(R.id.textView27);
        tv.setTypeface(font);
        tv = view.findViewById(R.id.textView28);
        tv.setTypeface(font);
        tv = view.findViewById(R.id.textView29);
        tv.setTypeface(font);
        tv = view.findViewById(R.id.textView230);
        tv.setTypeface(font);
        tv = view.findViewById(R.id.textView240);
        tv.setTypeface(font);
        tv = view.findViewById(R.id.textView260);
        tv.setTypeface(font);
        tv = view.findViewById(R.id.textView270);
        tv.setTypeface(font);
        tv = view.findViewById(R.id.textView280);
        tv.setTypeface(font);
        tv = view.findViewById(R.id.virus);
        tv.setTypeface(font);
        // Three more tiles: two open web pages and one starts the virus scan or, in test mode, a
        // SIM identity check.
        LinearLayout home = view.findViewById(R.id.home);
        LinearLayout option = view.findViewById(R.id.option);
        RelativeLayout virusScan = view.findViewById(R.id.virusScan);

        virusScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With MainActivity.onTest false, this only opens the antivirus screen. With it
                // true, it reads the SIM identifiers and logs them, storing nothing, the same way
                // the SIM switch reads them.
                if (MainActivity.onTest == false) {
                    Intent i = new Intent(getActivity().getBaseContext(), AntivirusActivity.class);
                    startActivity(i);
                } else {
                    if (pinActivity.checkPermission(Manifest.permission.READ_PHONE_STATE, getActivity().getApplicationContext())) {
                        // On Lollipop and later, the identifiers come from every active
                        // subscription. Older versions fall back to the single SIM serial from
                        // TelephonyManager.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            SubscriptionManager manager = SubscriptionManager.from(getActivity().getApplicationContext());
                            List<SubscriptionInfo> list = manager.getActiveSubscriptionInfoList();
                            // The active subscription list can be null, for example with no SIM
                            // inserted, and then nothing is logged.
                            if (list != null) {
                                for (SubscriptionInfo sim : list) {
                                    Log.d("SIMMANAGER", sim.getIccId());
                                }
                            }
                        } else {
                            TelephonyManager telephonyManager = ((TelephonyManager) getActivity().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));
                            if (telephonyManager != null) {
                                String simSerial = telephonyManager.getSimSerialNumber();
                                // The SIM serial can be null when no SIM is readable, so it is
                                // logged only when present.
                                if (simSerial != null) {
                                    Log.d("sim_serial", simSerial);
                                }
                            }
                        }
                    } else {
                        // Without READ_PHONE_STATE, nothing is requested from the user here; the
                        // denial is only logged.
                        Log.d("sim_serial", "permission denied");
                    }
                }
            }

        });

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a fixed web address with ACTION_VIEW, so any app that handles web links
                // can answer. FLAG_ACTIVITY_NEW_TASK starts it in its own task.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.dropbox.com"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);

            }
        });


        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the previous tile, with a different fixed address.
                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setData(Uri.parse("https://www.google.com/drive"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);

            }
        });

        final RelativeLayout magicSms = view.findViewById(R.id.magicSms);
        RelativeLayout remoteControl = view.findViewById(R.id.remote);

        // Reads the same preference file again, only for the premier flag. When premier is false,
        // the magic SMS tile keeps its inflated visibility and gets no click listener, so tapping
        // it does nothing.
        SharedPreferences sf_change = getActivity().getSharedPreferences("all", Context.MODE_PRIVATE);
        Boolean premier = sf_change.getBoolean("premier", false);
        if(premier) {
            magicSms.setVisibility(View.VISIBLE);
            magicSms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity().getBaseContext(), magicSmsActivity.class);
                    startActivity(i);
                }
            });
        }

        remoteControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewOnly) {
                // The dialog is built on settingsActivity.cn, a static context held by another
                // class, not on this fragment's activity. That context must be non-null and able
                // to show a window when the tile is tapped.
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(settingsActivity.cn);
                builder.setTitle("iSecure Remote Control ");
                LayoutInflater inflater = getActivity().getLayoutInflater();
                // Inflated with a null parent because AlertDialog.Builder.setView attaches it; the
                // phone field and spinner are captured as finals for the button callback.
                final View viewForReplace = inflater.inflate(R.layout.remote_control, null);
                final PhoneEditText phoneNumber = viewForReplace.findViewById(R.id.phone);
                phoneNumber.setDefaultCountry("BD");
                final Spinner spinner = viewForReplace.findViewById(R.id.spinner);
                // The label order must match the switch below: position 0 sends LOCK, 1 sends
                // SIREN, 2 sends DISABLE and 3 sends SIRENOFF. Reordering one without the other
                // sends the wrong command.
                String[] fnM = new String[]{
                        "Lock Now",
                        "Siren",
                        "Power Button Disable",
                        "Cancel Siren"};
                spinner.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, fnM));
                builder.setView(viewForReplace);

                builder.setPositiveButton("Control", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The connection is checked before anything is read from the dialog. With
                        // no connection, only a toast is shown and nothing is written.
                        if (pinActivity.isInternetAvailable(getActivity().getBaseContext())) {
                            // Called before the number is validated, so it runs on every Control
                            // press made while online, even when the number is then rejected.
                            MainActivity.getShareMessage(getActivity().getBaseContext(), true);
                            String number = phoneNumber.getPhoneNumber();
                            // The length is measured before the plus sign is removed. For example,
                            // "+12345678" has nine characters and passes, while "12345678" has
                            // eight and gets the toast.
                            if (number.length() > 8) {
                                // If the spinner position matches no case, fn stays empty and an
                                // empty function string is written.
                                String fn = "";
                                int witch = spinner.getSelectedItemPosition();
                                switch (witch) {
                                    case 0:
                                        fn = "LOCK";
                                        break;
                                    case 1:
                                        fn = "SIREN";
                                        break;
                                    case 2:
                                        fn = "DISABLE";
                                        break;
                                    case 3:
                                        fn = "SIRENOFF";
                                        break;
                                }
                                Map<String, Object> myMessage = new HashMap<>();
                                // Removes every plus sign, so "+12345678901" is stored as
                                // "12345678901".
                                number = number.replace("+", "");
                                myMessage.put("mobile", number);
                                myMessage.put("function", fn);
                                // A placeholder that Firestore replaces with the server's time
                                // when it applies the write, so the stored time does not depend on
                                // the phone's clock.
                                myMessage.put("time", FieldValue.serverTimestamp());
                                FirebaseFirestore dbF = FirebaseFirestore.getInstance();
                                // Every command goes to the single document RemoteControl in the
                                // Trigger collection. Each send overwrites the mobile, function
                                // and time fields there, and merge keeps any other fields already
                                // in the document.
                                DocumentReference docRef = dbF.collection("Trigger").document("RemoteControl");
                                // The write's result is not observed here, so the user gets no
                                // confirmation or error message either way.
                                docRef.set(myMessage, SetOptions.merge());
                            } else {
                                Toast.makeText(getActivity().getBaseContext(), "Sorry, SMS body or number is empty. Write properly.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity().getBaseContext(), "Sorry, You are not connected to internet.", Toast.LENGTH_SHORT).show();

                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                Dialog d = builder.create();
                // Taps outside the dialog are ignored, so a half-typed number is not lost by
                // accident; only Cancel or Control closes it.
                d.setCanceledOnTouchOutside(false);
                d.show();
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        // One editor serves the whole method. Branches only queue put calls, and the single apply
        // at the end stores them. A break out of a nested branch still reaches that apply, but the
        // early returns below skip it, which is fine because nothing has been queued by then.
        SharedPreferences sf_change = getActivity().getSharedPreferences("all", Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = sf_change.edit();
        Boolean pinSet = sf_change.getBoolean("pin_active", false);
        // No switch works until a PIN exists. Any switch, including the PIN switch itself, first
        // sends the user to pinActivity to set one.
        if (pinSet == false) {
            startActivity(new Intent(getActivity().getBaseContext(), pinActivity.class));
            return;
        }
        // While sirenService.ServiceOn is non-null, every switch is blocked with a toast and
        // nothing changes.
        if (sirenService.ServiceOn != null) {
            Toast.makeText(getActivity().getBaseContext(), "Please clear siren first!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Each case follows the same rule. A feature that is on is never turned off here; instead,
        // pinActivity is opened with a STRING_I_NEED value naming the feature. A feature that is
        // off is checked and then turned on.
        switch (v.getId()) {
            case R.id.swc_bg:
                if (e_safety == true) {
                    Intent i = new Intent(getActivity().getBaseContext(), pinActivity.class);
                    i.putExtra("STRING_I_NEED", "safety_off");
                    startActivity(i);
                } else {
                    // checkSendSmsPermission always returns true, so location permission is the
                    // real gate. When that permission is missing, the check requests it and
                    // returns false, and the user must tap again after granting it.
                    if (checkSendSmsPermission())
                        if (checkLocationPermission()) {
                            LocationManager lm = (LocationManager) getActivity().getBaseContext().getSystemService(Context.LOCATION_SERVICE);
                            // With GPS turned off, only a dialog pointing to the location settings
                            // is shown. The break leaves the switch before any flag is queued, so
                            // the feature stays off.
                            if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                android.support.v7.app.AlertDialog.Builder builder;
                                builder = new android.support.v7.app.AlertDialog.Builder(settingsActivity.cn);
                                builder.setTitle("Location Services Not Active");
                                builder.setMessage("Please enable Location Services with high accuracy.");
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivity(intent);
                                    }
                                });
                                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                                Dialog d = builder.create();
                                d.setCanceledOnTouchOutside(false);
                                d.show();
                                break;
                            } else {
                                // The flag is queued first, then the service is started, the
                                // images are flipped and the emergency screen is opened. The flag
                                // is stored by the apply at the end.
                                edt.putBoolean("safety_rning", true);
                                Intent i = new Intent(getActivity().getBaseContext(), emergencyService.class);
                                // From Oreo on, a background-started service must be started as a
                                // foreground service, and the platform then requires that service
                                // to call startForeground soon after.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    getActivity().startForegroundService(i);
                                } else {
                                    getActivity().startService(i);
                                }
                                safety_on();
                                i = new Intent(getActivity().getBaseContext(), EmergencyActivityNew.class);
                                startActivity(i);
                            }
                        }
                }
                break;
            case R.id.swc_bg1:
                if (sim_alert == true) {
                    Intent i = new Intent(getActivity().getBaseContext(), pinActivity.class);
                    i.putExtra("STRING_I_NEED", "sim_off");
                    startActivity(i);
                } else {
                    // READ_PHONE_STATE is requested here if missing, and the switch stops until
                    // the next tap. The SMS check that follows always passes.
                    if (checkTelPermission())
                        if (checkSendSmsPermission()) {
                            if (pinActivity.checkPermission(Manifest.permission.READ_PHONE_STATE, getActivity().getApplicationContext())) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    SubscriptionManager manager = SubscriptionManager.from(getActivity().getApplicationContext());
                                    List<SubscriptionInfo> list = manager.getActiveSubscriptionInfoList();
                                    if (list != null) {
                                        // This local shadows the count field. It numbers the keys
                                        // from 1, so two SIMs give trustedNumber1 and
                                        // trustedNumber2. Keys with higher numbers from an earlier
                                        // run are not removed.
                                        int count = 1;
                                        for (SubscriptionInfo sim : list) {
                                            Log.d("SIMMANAGER", sim.getIccId());
                                            edt.putString("trustedNumber" + count, sim.getIccId());
                                            count++;
                                        }
                                    }
                                } else {
                                    TelephonyManager telephonyManager = ((TelephonyManager) getActivity().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));
                                    if (telephonyManager != null) {
                                        String simSerial = telephonyManager.getSimSerialNumber();
                                        if (simSerial != null) {
                                            // Before Lollipop, only one serial is available, and
                                            // it always goes to trustedNumber1.
                                            edt.putString("trustedNumber1", simSerial);
                                            Log.d("sim_serial", simSerial);
                                        }
                                    }
                                }
                            } else {
                                Log.d("sim_serial", "permission denied");
                            }
                            // The flag is set and the SIM screen is opened even when no identifier
                            // could be read, for example with a null list or a null serial.
                            edt.putBoolean("sim_rning", true);
                            sim_on();
                            Intent i = new Intent(getActivity().getBaseContext(), simActivity.class);
                            startActivity(i);
                        }
                }
                break;
            case R.id.swc_bg2:
                if (smart == true) {
                    Intent i = new Intent(getActivity().getBaseContext(), pinActivity.class);
                    i.putExtra("STRING_I_NEED", "smart_off");
                    startActivity(i);
                } else {
                    // checkReadSmsPermission always returns true, so device admin alone decides.
                    // When admin is not active, checkAdminPermission has already launched the
                    // admin request screen before this else branch shows its toast.
                    if (checkAdminPermission() && checkReadSmsPermission()) {
                        edt.putBoolean("smart_active", true);
                        smart_on();
                        // Activation is not blocked without a connection; this call only warns
                        // that paired control needs the internet.
                        warnInternetFunction();
                    } else {
                        Toast.makeText(getActivity().getBaseContext(),"Please connect to internet",Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.swc_bg3:
                if (power_disable == true) {
                    Intent i = new Intent(getActivity().getBaseContext(), pinActivity.class);
                    i.putExtra("STRING_I_NEED", "power_off");
                    startActivity(i);
                } else {
                    if (checkAdminPermission() && checkReadSmsPermission()) {
                        edt.putBoolean("pwr_active", true);
                        pwr_on();
                        warnInternetFunction();
                    } else {
                        Toast.makeText(getActivity().getBaseContext(),"Please connect to internet",Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.swc_bg4:
                if (secret_snap == true) {
                    Intent i = new Intent(getActivity().getBaseContext(), pinActivity.class);
                    i.putExtra("STRING_I_NEED", "snap_off");
                    startActivity(i);
                } else {
                    // The nested checks ask for one permission per tap. With both missing, the
                    // first tap requests only the camera, and a later tap requests storage.
                    if (checkCameraPermission())
                        if (checkWritePermission()) {
                            edt.putBoolean("snap_active", true);
                            snap_on();
                        }
                }
                break;
            case R.id.swc_bg5:
                if (phone_reset == true) {
                    Intent i = new Intent(getActivity().getBaseContext(), pinActivity.class);
                    i.putExtra("STRING_I_NEED", "reset_off");
                    startActivity(i);
                } else {
                    // Requires device admin; the SMS check always passes, so the flag is stored
                    // once admin is active.
                    if (checkAdminPermission())
                        if (checkReadSmsPermission()) {
                            edt.putBoolean("reset_active", true);
                            reset_on();
                        }
                }
                break;
            case R.id.swc_bg6:
                // The field is compared here, but the stored flag was already checked above. A
                // true field gives only a toast, and changing the PIN is left to the settings
                // screen.
                if (pin_active == true) {
                    Toast.makeText(getActivity().getBaseContext(), "You can change pin form settings", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(getActivity().getBaseContext(), pinActivity.class));
                }
                break;

            case R.id.swc_bg7:
                if (loc_finder == true) {
                    Intent i = new Intent(getActivity().getBaseContext(), pinActivity.class);
                    i.putExtra("STRING_I_NEED", "loc_off");
                    startActivity(i);
                } else {
                    if (checkLocationPermission())
                        if (pinActivity.isInternetAvailable(getActivity().getBaseContext())) {
                            // Needs a connection and location permission first. Unlike the
                            // emergency switch, this checks the network location provider, through
                            // the static settingsActivity.lm owned by another class.
                            if (!settingsActivity.lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                                final android.support.v7.app.AlertDialog.Builder builder;
                                builder = new android.support.v7.app.AlertDialog.Builder(settingsActivity.cn);
                                builder.setTitle("Location Services Not Active");
                                builder.setMessage("Please enable Location Services with network provider");
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivity(intent);
                                    }
                                });
                                 // This dialog has only an OK button; the break leaves the feature
                                 // off and queues no flag.
                                 Dialog d = builder.create();
                                d.setCanceledOnTouchOutside(false);
                                d.show();
                                break;
                            } else {
                                // The flag is queued, the images are flipped, the location screen
                                // is opened with type set to "setting", and the sharing service is
                                // started, as a foreground service from Oreo on.
                                edt.putBoolean("loc_active", true);
                                loc_on();
                                Intent i = new Intent(getActivity().getBaseContext(), locationActivity.class);
                                    i.putExtra("type","setting");
                                startActivity(i);

                                i = new Intent(getActivity().getBaseContext(), locationSharingService.class);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    getActivity().getBaseContext().startForegroundService(i);
                                } else {
                                    getActivity().getBaseContext().startService(i);
                                }

                                // These provider checks only write log lines and change nothing.
                                if (settingsActivity.lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                    Log.v("shareLocation","gps enabled");
                                }
                                if (settingsActivity.lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                                    Log.v("shareLocation","network location enabled");
                                }


                            }
                        }
                    else {
                            // This else belongs to the internet check, so the toast appears only
                            // when location permission is already granted and there is no
                            // connection.
                            Toast.makeText(getActivity().getBaseContext(),"Connect to internet first",Toast.LENGTH_SHORT).show();
                        }
                }
                break;
            case R.id.swc_bg8:
                if (remote == true) {
                    Intent i = new Intent(getActivity().getBaseContext(), pinActivity.class);
                    i.putExtra("STRING_I_NEED", "lock_off");
                    startActivity(i);
                } else {
                    // Same admin gate as the other admin-based switches, but with nothing shown
                    // when admin is missing beyond the admin request screen.
                    if (checkAdminPermission()){
                        if (checkReadSmsPermission()) {
                            edt.putBoolean("lock_active", true);
                            lock_on();
                            warnInternetFunction();
                        }
                    }

                }
                break;
            case R.id.swc_bg60:
                if (app_active == true) {
                    Intent i = new Intent(getActivity().getBaseContext(), pinActivity.class);
                    i.putExtra("STRING_I_NEED", "notiApp");
                    startActivity(i);
                } else {
                    // Turns on only while settingsActivity.headset is true. It posts an ongoing
                    // notification that the user cannot swipe away, whose Unlock action opens
                    // pinActivity with "notiApp", the same key the switch uses when tapped while
                    // on.
                    if (settingsActivity.headset == true) {
                        edt.putBoolean("app_rning", true);
                        NotificationCompat.Builder notification = new NotificationCompat.Builder(getActivity().getBaseContext())
                                .setSmallIcon(R.drawable.headphone)
                                .setContentTitle("iGuard Locker Enabled")
                                .setContentText("Snatching your phone is about impossible!")
                                .setOngoing(true)
                                .setChannelId("my_channel_02");
                        Intent myIntent = new Intent(getActivity().getBaseContext(), pinActivity.class);
                        myIntent.putExtra("STRING_I_NEED", "notiApp");
                        // Request code 5 keeps this PendingIntent apart from the charging one with
                        // code 0, since the platform ignores extras when matching PendingIntents.
                        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
                        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity().getBaseContext(), 5, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        notification.addAction(R.drawable.unlock, "Unlock", pendingIntent);
                        NotificationManager notificationManager = (NotificationManager) getActivity().getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // From Oreo on, a notification needs a channel. Creating a channel
                            // that already exists with the same id changes nothing, so this is
                            // safe to repeat on each activation.
                            NotificationChannel mChannel = new NotificationChannel("my_channel_02", "iGuard Locker", NotificationManager.IMPORTANCE_DEFAULT);
                            notificationManager.createNotificationChannel(mChannel);
                        }
                        // A fixed id of 5 means a repeated activation replaces the earlier
                        // notification rather than adding a second one.
                        notificationManager.notify(5, notification.build());
                        app_on();
                    } else {
                        Toast.makeText(getActivity().getBaseContext(), "Headphone is not connected", Toast.LENGTH_SHORT).show();
                    }

                }
                break;
            case R.id.swc_bg70:
                if (charge_active == true) {
                    Intent i = new Intent(getActivity().getBaseContext(), pinActivity.class);
                    i.putExtra("STRING_I_NEED", "noti");
                    startActivity(i);
                } else {
                    // Turns on only while settingsActivity.charging is true. It mirrors the
                    // headphone case with channel my_channel_03, request code 0, notification id 0
                    // and the key "noti".
                    if (settingsActivity.charging == true) {
                        edt.putBoolean("crg_rning", true);
                        NotificationCompat.Builder notification = new NotificationCompat.Builder(getActivity().getBaseContext())
                                .setSmallIcon(R.drawable.charge)
                                .setContentTitle("Charging Guard Enabled")
                                .setContentText("Unplugging now will result into siren")
                                .setOngoing(true)
                                .setChannelId("my_channel_03");
                        Intent myIntent = new Intent(getActivity().getBaseContext(), pinActivity.class);
                        myIntent.putExtra("STRING_I_NEED", "noti");
                        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity().getBaseContext(), 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        notification.addAction(R.drawable.unlock, "Unlock", pendingIntent);
                        NotificationManager notificationManager = (NotificationManager) getActivity().getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            NotificationChannel mChannel = new NotificationChannel("my_channel_03", "Charging Guard", NotificationManager.IMPORTANCE_DEFAULT);
                            notificationManager.createNotificationChannel(mChannel);
                        }
                        notificationManager.notify(0, notification.build());
                        crg_on();
                    } else {
                        Toast.makeText(getActivity().getBaseContext(), "Charging protection can only work while charging", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.swc_bg80:
                // The motion switch has no permission or state checks; turning it on always queues
                // the flag, starts motionService and flips the images.
                if (motion_active == true) {
                    Intent i = new Intent(getActivity().getBaseContext(), pinActivity.class);
                    i.putExtra("STRING_I_NEED", "notiMtn");
                    startActivity(i);
                } else {
                    edt.putBoolean("mtn_rning", true);
                    Intent i = new Intent(getActivity().getBaseContext(), motionService.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getActivity().startForegroundService(i);
                    } else {
                        getActivity().startService(i);
                    }
                    motion_on();
                }
                break;
        }
        // apply stores the queued values in the background, so the flags survive even if the
        // fragment is destroyed soon after.
        edt.apply();
    }

    /**
     * Updates only the images and the field, never the preferences. Callers that need the state to
     * persist must also store the flag, as onClick does.
     */
    public void safety_on() {
        emer_green.setVisibility(View.VISIBLE);
        emer_red.setVisibility(View.INVISIBLE);
        e_safety = true;
    }

    /**
     * Reverse of safety_on; like every *_off method here, it is public and is never called from
     * this class.
     */
    public void safety_off() {
        emer_green.setVisibility(View.INVISIBLE);
        emer_red.setVisibility(View.VISIBLE);
        e_safety = false;
    }

    /**
     * Same image-and-field pattern for the SIM alert switch.
     */
    public void sim_on() {
        sim_green.setVisibility(View.VISIBLE);
        sim_red.setVisibility(View.INVISIBLE);
        sim_alert = true;
    }

    public void sim_off() {
        sim_green.setVisibility(View.INVISIBLE);
        sim_red.setVisibility(View.VISIBLE);
        sim_alert = false;
    }

    /**
     * The smart switch uses the siren image pair.
     */
    public void smart_on() {
        siren_green.setVisibility(View.VISIBLE);
        siren_red.setVisibility(View.INVISIBLE);
        smart = true;
    }

    public void smart_off() {
        siren_green.setVisibility(View.INVISIBLE);
        siren_red.setVisibility(View.VISIBLE);
        smart = false;
    }

    /**
     * Same pattern for the power-disable switch.
     */
    public void pwr_on() {
        pwr_green.setVisibility(View.VISIBLE);
        pwr_red.setVisibility(View.INVISIBLE);
        power_disable = true;
    }

    public void pwr_off() {
        pwr_green.setVisibility(View.INVISIBLE);
        pwr_red.setVisibility(View.VISIBLE);
        power_disable = false;
    }

    /**
     * Marks the PIN as set on screen; no matching method clears it.
     */
    public void pin_on() {
        plock_green.setVisibility(View.VISIBLE);
        plock_red.setVisibility(View.INVISIBLE);
        pin_active = true;
    }

    /**
     * Same pattern for the snapshot switch.
     */
    public void snap_on() {
        snap_green.setVisibility(View.VISIBLE);
        snap_red.setVisibility(View.INVISIBLE);
        secret_snap = true;
    }

    public void snap_off() {
        snap_green.setVisibility(View.INVISIBLE);
        snap_red.setVisibility(View.VISIBLE);
        secret_snap = false;
    }

    /**
     * Same pattern for the reset switch.
     */
    public void reset_on() {
        reset_green.setVisibility(View.VISIBLE);
        reset_red.setVisibility(View.INVISIBLE);
        phone_reset = true;
    }

    public void reset_off() {
        reset_green.setVisibility(View.INVISIBLE);
        reset_red.setVisibility(View.VISIBLE);
        phone_reset = false;
    }

    /**
     * Same pattern for the location finder switch.
     */
    public void loc_on() {
        lfind_green.setVisibility(View.VISIBLE);
        lfind_red.setVisibility(View.INVISIBLE);
        loc_finder = true;
    }

    public void loc_off() {
        lfind_green.setVisibility(View.INVISIBLE);
        lfind_red.setVisibility(View.VISIBLE);
        loc_finder = false;
    }

    /**
     * The lock flag is held in the field named remote and drawn with the remote image pair.
     */
    public void lock_on() {
        remote_green.setVisibility(View.VISIBLE);
        remote_red.setVisibility(View.INVISIBLE);
        remote = true;
    }

    public void lock_off() {
        remote_green.setVisibility(View.INVISIBLE);
        remote_red.setVisibility(View.VISIBLE);
        remote = false;
    }

    /**
     * Same pattern for the headphone switch.
     */
    public void app_on() {
        app_green.setVisibility(View.VISIBLE);
        app_red.setVisibility(View.INVISIBLE);
        app_active = true;
    }

    public void app_off() {
        app_green.setVisibility(View.INVISIBLE);
        app_red.setVisibility(View.VISIBLE);
        app_active = false;
    }

    /**
     * Same pattern for the motion switch.
     */
    public void motion_on() {
        mtn_green.setVisibility(View.VISIBLE);
        mtn_red.setVisibility(View.INVISIBLE);
        motion_active = true;
    }

    public void motion_off() {
        mtn_green.setVisibility(View.INVISIBLE);
        mtn_red.setVisibility(View.VISIBLE);
        motion_active = false;
    }

    /**
     * Same pattern for the charging switch.
     */
    public void crg_on() {
        crg_green.setVisibility(View.VISIBLE);
        crg_red.setVisibility(View.INVISIBLE);
        charge_active = true;
    }

    public void crg_off() {
        crg_green.setVisibility(View.INVISIBLE);
        crg_red.setVisibility(View.VISIBLE);
        charge_active = false;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the view is torn down, so callers that check running for null stop
        // reaching images that are being destroyed.
        running = null;
        super.onDestroyView();
    }

    /**
     * Below Marshmallow, the overlay right is granted at install, so this returns true. From then
     * on, when the right is missing, it opens the app's overlay settings page with request code
     * 1011 and returns false, and the caller must check again later.
     */
    public boolean checkDrawOverlayPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (!Settings.canDrawOverlays(getActivity().getBaseContext())) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getActivity().getBaseContext().getPackageName()));
            startActivityForResult(intent, 1011);
            return false;
        } else {
            return true;
        }
    }

    public void warnInternetFunction() {
        // Only warns; it never changes state, and with a connection it shows nothing.
        if (!pinActivity.isInternetAvailable(getActivity().getBaseContext())) {
            android.support.v7.app.AlertDialog.Builder builder;
            builder = new android.support.v7.app.AlertDialog.Builder(settingsActivity.cn);
            builder.setTitle("Internet Connection is not active");
            builder.setMessage("Without internet, pair device control will not work.");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            Dialog d = builder.create();
            // This dialog can be closed by tapping outside it because it only informs the user.
            d.setCanceledOnTouchOutside(true);
            d.show();
        }
    }

    public void requestPermission(String permission, int requestCode, Activity activity) {
        // The request goes through the activity, so the user's answer arrives at that activity's
        // onRequestPermissionsResult with the given request code, not at this fragment.
        ActivityCompat.requestPermissions(activity, new String[]
                {permission}, requestCode);
    }

    /**
     * Every check method below follows the same contract: it returns the current grant state and,
     * if the permission is not granted, also starts a request with its own code. The caller should
     * stop for now and let the user tap again after answering.
     */
    private boolean checkWritePermission() {
        boolean hasPermission = pinActivity.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getActivity().getBaseContext());
        if (!hasPermission) {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    345, getActivity());
        }
        return hasPermission;
    }

    /**
     * Request code 346, kept distinct from the other checks so the activity can tell the answers
     * apart.
     */
    private boolean checkCameraPermission() {
        boolean hasPermission = pinActivity.checkPermission(Manifest.permission.CAMERA, getActivity().getBaseContext());
        if (!hasPermission) {
            requestPermission(Manifest.permission.CAMERA,
                    346, getActivity());
        }
        return hasPermission;
    }

    /**
     * READ_PHONE_STATE uses request code 348.
     */
    private boolean checkTelPermission() {
        boolean hasPermission = pinActivity.checkPermission(Manifest.permission.READ_PHONE_STATE, getActivity().getBaseContext());
        if (!hasPermission) {
            requestPermission(Manifest.permission.READ_PHONE_STATE,
                    348, getActivity());
        }
        return hasPermission;
    }

    /**
     * Fine location uses request code 350.
     */
    private boolean checkLocationPermission() {
        boolean hasPermission = pinActivity.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getActivity().getBaseContext());
        if (!hasPermission) {
            requestPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                    350, getActivity());
        }
        return hasPermission;
    }

    /**
     * CALL_PHONE uses request code 351.
     */
    private boolean checkCallPermission() {
        boolean hasPermission = pinActivity.checkPermission(Manifest.permission.CALL_PHONE, getActivity().getBaseContext());
        if (!hasPermission) {
            requestPermission(Manifest.permission.CALL_PHONE,
                    351, getActivity());
        }
        return hasPermission;
    }

    /**
     * SYSTEM_ALERT_WINDOW uses request code 352, through the same runtime request path as the
     * others.
     */
    private boolean checkAlertPermission() {
        boolean hasPermission = pinActivity.checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW, getActivity().getBaseContext());
        if (!hasPermission) {
            requestPermission(Manifest.permission.SYSTEM_ALERT_WINDOW,
                    352, getActivity());
        }
        return hasPermission;
    }

    /**
     * Asks whether DeviceAdminSampleReceiver is an active device admin. If it is not, the system's
     * add-admin screen is opened with the app's explanation text and request code 1050, and false
     * is returned, so the switch stays off until the user enables admin and taps again.
     */
    private boolean checkAdminPermission() {
        mDPM = (DevicePolicyManager) getActivity().getBaseContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
        mDeviceAdminSample = new ComponentName(getActivity().getBaseContext(), DeviceAdminSampleReceiver.class);
        boolean isActiveAdmin = mDPM.isAdminActive(mDeviceAdminSample);
        if (!isActiveAdmin) {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdminSample);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                    getActivity().getBaseContext().getString(R.string.add_admin_extra_app_text));
            startActivityForResult(intent, 1050);
            return false;
        }
        return isActiveAdmin;
    }

    /**
     * Always returns true without checking anything, so every switch that combines this with
     * another check depends only on that other check.
     */
    private boolean checkReadSmsPermission() {
        return true;
    }

    /**
     * Always returns true; the emergency and SIM switches therefore pass this step on every tap.
     */
    private boolean checkSendSmsPermission() {
        return true;
    }
}
