/*
 * Sends a text alert when a SIM the app has not seen before becomes active, but only while the
 * "sim_rning" preference is on. It reads the ICC IDs of the first and last active subscriptions.
 * Each ID that is non-empty, matches neither stored trustedNumber entry and has not been reported
 * before triggers one alert to the numbers saved as simPhone1..simPhoneN. The shared "all"
 * preferences hold the switch, the comparison IDs, the message settings and one boolean per
 * reported ID.
 */
package itech.innovation.lmtd.isecure;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SimChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("SimChangedReceiver", "receiving"+intent.getAction());
        SharedPreferences pref = context.getSharedPreferences("all", Context.MODE_PRIVATE);
        // The default of false keeps the receiver idle until the feature has been switched on.
        boolean allowed= pref.getBoolean("sim_rning",false);
        if (allowed) {
            SharedPreferences.Editor editor= pref.edit();
            String sim1="";
            String sim2="";
            // Without READ_PHONE_STATE both IDs stay empty, and the isEmpty checks below then skip
            // every alert.
            if (pinActivity.checkPermission(Manifest.permission.READ_PHONE_STATE, context)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    SubscriptionManager sm = SubscriptionManager.from(context);
                    List<SubscriptionInfo> sis = sm.getActiveSubscriptionInfoList();
                    if(sis!=null) {
                        // count marks the first subscription. Every later one overwrites sim2, so
                        // with three active SIMs sim2 holds the third ID.
                        int count = 1;
                        for (SubscriptionInfo si : sis) {
                            Log.d("SIMMANAGER", si.getIccId());
                            if (count == 1) sim1 = si.getIccId();
                            else sim2 = si.getIccId();
                            count++;
                        }
                    }
                }
                else {
                    // Before API 21 only one SIM serial is readable, so sim2 stays empty on this
                    // path.
                    final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    final String tmSerial;
                    if (tm != null) {
                        tmSerial = tm.getSimSerialNumber();
                        if (tmSerial != null) sim1=  tmSerial;
                    }
                }

            }
            else Log.d("sim_serial", "permission denied");

            String trustedNumber1= pref.getString("trustedNumber1","");
            String trustedNumber2= pref.getString("trustedNumber2","");
            // Each ID reported earlier is stored as its own boolean key, and that key stops the
            // same SIM from raising an alert on every later broadcast.
            boolean sim1_registered= pref.getBoolean(sim1, false);
            boolean sim2_registered= pref.getBoolean(sim2, false);
            // An ID equal to either stored trustedNumber value sends nothing.
            if (!sim1.isEmpty() && !sim1.equals(trustedNumber1)
                    && !sim1.equals(trustedNumber2) && !sim1_registered) {
                sensSMS(context);
                editor.putBoolean(sim1, true);
                // The ID is marked as reported right after sensSMS returns, so the next broadcast
                // for this SIM is skipped.
                editor.apply();
            }
            if (!sim2.isEmpty() && !sim2.equals(trustedNumber1) && !sim2.equals(trustedNumber2)
                    && !sim2_registered) {
                sensSMS(context);
                editor.putBoolean(sim2, true);
                editor.apply();
            }
        }
    }

    /**
     * Builds the alert text and hands it to pinActivity.sendSmsToMultiple. An empty "sim_msg"
     * falls back to a sentence built from the stored name. Recipients come from keys simPhone1
     * through simPhoneN, where N is "simConNum", and nothing is sent when N is 0 or less. For N =
     * 2 the array holds simPhone1 then simPhone2, with an empty string for any key that is
     * missing.
     */
    public void sensSMS(Context context) {
        SharedPreferences pref= context.getSharedPreferences("all", Context.MODE_PRIVATE);
        String name= pref.getString("name", "");
        String text= pref.getString("sim_msg", "");
        if (text.length() == 0)
            text = name + "'s SIM card is replaced to this number";

        List<String> numbers = new ArrayList<>();
        int count_num= pref.getInt("simConNum",0);
        if (count_num > 0) {
            for (int i = 1; i <= count_num; i++) {
                String s = pref.getString("simPhone" + Integer.toString(i), "");
                numbers.add(s);
                Log.e("SimChangedReceiver", "message sent to "+ s);
            }
            // send sms
            String allNumbers[]= new String[count_num];
            numbers.toArray(allNumbers);
            pinActivity.sendSmsToMultiple(allNumbers, text, context);
        }
    }
}
