/*
 * Keeps two broadcast receivers registered for as long as the service exists and, each time the
 * service is created, checks whether the inserted SIM has changed. onCreate registers both
 * receivers and onDestroy unregisters both, so the two must stay paired. The SIM check runs only
 * when the sim_rning flag in "all" is set. If the current SIM serial matches neither stored value,
 * it texts every saved SIM contact and stores the serial so that SIM is not reported again.
 */
package itech.innovation.lmtd.isecure;

import android.Manifest;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MyService extends IntentService {


    BroadcastReceiver SimChangedReceiver;
    BroadcastReceiver locationWantedReciver;

    /**
     * IntentService uses this name for its worker thread.
     */
    public MyService() {
        super("MyService");
    }


    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction("isecure-location-wanted");




        // Registered at runtime, so these receivers hear broadcasts only while this service
        // exists.
        locationWantedReciver = new ScreenReceiver();
        registerReceiver(locationWantedReciver, filter);

        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("android.intent.action.BOOT_COMPLETED");
        filter1.addAction("android.intent.action.QUICKBOOT_POWERON");
        filter1.addAction("com.htc.intent.action.QUICKBOOT_POWERON");
        filter1.addAction("android.intent.action.SIM_STATE_CHANGED");

        SimChangedReceiver = new SimChangedReceiver();
        registerReceiver(SimChangedReceiver, filter1);

        // The "all" file is shared with PowerConnectionReceiver.
        SharedPreferences prefs = getSharedPreferences("all", Context.MODE_PRIVATE);


        // The flag defaults to false, so the SIM check is off until it has been saved as true.
        if (prefs.getBoolean("sim_rning",false))
        {

                 SharedPreferences.Editor editor = prefs.edit();

                 TelephonyManager telemamanger = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // Without READ_PHONE_STATE the whole check is skipped and nothing is stored.
                if(pinActivity.  checkPermission(Manifest.permission.READ_PHONE_STATE, this)){

                    String getSimSerialNumber;

                    getSimSerialNumber = telemamanger.getSimSerialNumber();

                    String originalNumber = prefs.getString("trustedNumber1", "");
                    String newSetNumber = prefs.getString("newNumber", "");
                    Log.e("SimChangedReceiver", getSimSerialNumber + " " + originalNumber+" "+newSetNumber);
                    // A null serial skips the check, so no alert is sent and the stored values
                    // stay as they are.
                    if (getSimSerialNumber!=null) {
                    if (getSimSerialNumber.equals(newSetNumber) || getSimSerialNumber.equals(originalNumber)) {

                        // Do nothing

                    }else  {


                        String ownerName = prefs.getString("name", "");
                        String message = prefs.getString("sim_msg","");

                        if (message.length() == 0) {

                            message = "Message from iSecure: " + ownerName + "'s SIM card is replaced to this new number. Please help "
                                    + ownerName+".";
                        }

                        // Contacts are read as simPhone1 to simPhoneN, with N taken from
                        // simConNum; a missing entry is added as an empty string.
                        int simConNum = prefs.getInt("simConNum",0);
                        List<String> to = new ArrayList<String>();
                        if (simConNum > 0) {

                            for(int i = 1; i<=simConNum; i++)
                            {
                                String number = prefs.getString("simPhone" + Integer.toString(i), "");
                                to.add(number);

                                Log.e("SimChangedReceiver"," Service message sent to "+number);
                            }

                            // The list holds exactly simConNum entries, so toArray fills this
                            // array in place.
                            String[] arrayTo = new String[simConNum];
                            to.toArray(arrayTo);
                            pinActivity.sendSmsToMultiple(arrayTo, message, MyService.this);

                        }
                        // Saved even when simConNum is 0, so a later start with the same SIM is
                        // treated as known and sends nothing.
                        editor.putString("newNumber", getSimSerialNumber);
                        editor.apply();
                    }
            }
        }

        }
    }




    public void onDestroy() {

        unregisterReceiver(SimChangedReceiver);
        unregisterReceiver(locationWantedReciver);
        super.onDestroy();
    }


    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
    }
    private void showSuccessfulBroadcast(){
        Toast.makeText(this, "Broadcast Successful!!!", Toast.LENGTH_LONG).show();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent  intent, int flags, int startId) {
        return START_STICKY;
    }


}
