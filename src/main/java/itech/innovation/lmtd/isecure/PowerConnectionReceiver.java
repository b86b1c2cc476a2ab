/*
 * Reacts to battery and headset broadcasts to start or stop the alarm siren. A battery update
 * refreshes the battery gauge if one exists, then decides whether power is connected. Unplugging
 * while the charger alarm is armed disarms it and starts sirenService. Plugging in either arms
 * that alarm or opens MainActivity with a dialog request. Unplugging the headset does the same for
 * the headphone alarm, and rapid repeated plugging stops the siren. State is shared through the
 * "all" preferences, static fields on settingsActivity, FragmentHome and sirenService, and this
 * instance's plug-count fields.
 */
package itech.innovation.lmtd.isecure;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

public class PowerConnectionReceiver extends BroadcastReceiver {
    /**
     * Time of the previous headset plug; starting at 0 makes the first plug always begin a new
     * burst.
     */
    Long time = Long.valueOf(0);
    Long newTime;
    /**
     * Number of plugs in the current burst; it returns to 0 once the siren is stopped.
     */
    int headfonPlugCount = 0 ;

    @Override
    public void onReceive(Context context, Intent intent) {


        if(intent.getAction()!=null &&  intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED) ){

            // The gauge is static and null until the settings screen creates it, so the level is
            // shown only then.
            if(settingsActivity.mWaveLoadingView!=null)
            {
                int percentage = intent.getIntExtra(BatteryManager.EXTRA_LEVEL,0);
                settingsActivity.mWaveLoadingView.setProgressValue(percentage);
                settingsActivity.mWaveLoadingView.setCenterTitle(Integer.toString(percentage)+ " %");
            }

        // Only USB or AC counts as connected; any other plugged value, including 0 or the default
        // of -1, is taken as disconnected.
        int status = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean usbCharge = status == BatteryManager.BATTERY_PLUGGED_USB;
        boolean acCharge = status == BatteryManager.BATTERY_PLUGGED_AC;



                SharedPreferences prefs = context.getSharedPreferences("all", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = context.getSharedPreferences("all", Context.MODE_PRIVATE).edit();

                Boolean dialog_show = prefs.getBoolean("dialog",false);
                Boolean check_show = prefs.getBoolean("show",true);
                Boolean crg_ring = prefs.getBoolean("crg_rning",false);
                Boolean check_always = prefs.getBoolean("always",false);



                if ((!usbCharge)&&(!acCharge)) {
                    // Do something when power disconnected
                    settingsActivity.charging = false;
                    // The charger alarm fires only when armed, and it is disarmed first so later
                    // disconnected updates don't start it again.
                    if (crg_ring) {



                        editor.putBoolean("crg_rning", false);
                        editor.apply();
                        if (FragmentHome.running != null) {
                            FragmentHome.running.crg_off();
                        }
                        NotificationManager notificationManager= (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

                        notificationManager.cancel(0);

                        // commit writes synchronously, so the value is saved before sirenService
                        // is started.
                        editor.putString("siren_type","siren");
                        editor.commit();

                        // A null ServiceOn is taken to mean the siren is not running, which avoids
                        // a second start.
                        if (sirenService.ServiceOn == null) {
                            Intent serviceIntent = new Intent(context, sirenService.class);
                            context.startService(serviceIntent);

                        }
                    }
                    // Clearing the flag lets the dialog open again at the next connection.
                    if (dialog_show) {

                        editor.putBoolean("dialog", false);
                        editor.apply();
                    }
                } else {
                    // Do something when power connected
                    settingsActivity.charging = true;
                    // In always mode, the first connected update arms the alarm and returns
                    // without a dialog. Once the alarm is armed, later updates go on to the dialog
                    // check below.
                    if(check_always){
                        if (!crg_ring) {
                            editor.putBoolean("crg_rning", true);
                            editor.apply();

                            return;
                        }
                    }
                    if (check_show){
                        // Battery updates keep arriving while charging, so this flag stops
                        // MainActivity from opening on each one.
                        if (!dialog_show) {

                            editor.putBoolean("dialog", true);
                            editor.commit();
                            Intent intenta = new Intent(context, MainActivity.class);
                            intenta.putExtra("STRING_I_NEED", "dialog");
                            // A receiver's context is not an Activity, so starting one from it
                            // needs a new task.
                            intenta.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intenta);

                        }
                    }

                }
            }

        else   if(intent.getAction().equals(HeadsetStateBroadcastReceiver.HEADPHONE_ACTIONS[0]))
            {
                // A missing state extra defaults to 0 and is handled as an unplug.
                switch (intent.getIntExtra("state", 0)) {
                    case 0:
                        // Headset is unplugged
                        settingsActivity.headset = false;
                        SharedPreferences prefs = context.getSharedPreferences("all", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = context.getSharedPreferences("all", Context.MODE_PRIVATE).edit();

                        Boolean headPhone = prefs.getBoolean("app_rning", false);
                        if (headPhone) {



                            editor.putBoolean("app_rning", false);
                            editor.apply();
                            if (FragmentHome.running != null) {
                                FragmentHome.running.app_off();
                            }
                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                            notificationManager.cancel(5);
                            editor.putString("siren_type", "siren");
                            editor.commit();
                            if (sirenService.ServiceOn == null) {
                                Intent ring_service = new Intent(context, sirenService.class);
                                context.startService(ring_service);

                            }
                        }
                        break;
                    case 1:
                        // Headset is plugged
                        settingsActivity.headset = true;


                        // Twenty plugs within 4 seconds of each other stop the siren
                        newTime = System.currentTimeMillis();
                        // Example: plugs at 0 s, 3 s and 6 s give a count of 3, and a plug 5 s
                        // later resets it to 1. The twentieth close plug brings the count to 20,
                        // passes the check below and stops the siren.
                        if( (newTime - time) > 4000 ) {
                            headfonPlugCount = 1;

                        }
                        else{
                            headfonPlugCount++;

                        }
                        time = newTime;
                        if (headfonPlugCount > 19)
                        {
                            // Stops sirenService and cancels notification 3. Resetting the count
                            // means a fresh burst is needed next time.
                            context.stopService( new Intent ( context, sirenService.class ) );
                            NotificationManager notificationManager= (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                            if(notificationManager != null)
                                notificationManager.cancel(3);

                            headfonPlugCount = 0;
                        }
                        break;
                    default:
                        // I have no idea what the headset state is
                }

            }

    }


}
