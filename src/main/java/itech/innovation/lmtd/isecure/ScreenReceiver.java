/*
 * Treats each screen on or off broadcast as one power-button press. When three arrive within five
 * seconds while "safety_rning" is set, it texts the emergency message to the stored contacts, and
 * the "isecure-location-wanted" action sends at once without counting. sendEmergency builds the
 * text from preferences and the last known location, then hands it to
 * pinActivity.sendSmsToMultiple.
 */
package itech.innovation.lmtd.isecure;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

/**
 * Counts screen on/off broadcasts: three power presses within a few seconds, while emergency
 * safety is on, send the emergency message with the last known position to every emergency
 * contact. "isecure-location-wanted" sends it at once.
 */
public class ScreenReceiver extends BroadcastReceiver {

    /**
     * The press state lives in this instance, so counting works only while the same receiver
     * object keeps getting the broadcasts.
     */
    long firstPress;
    int presses = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences("all", Context.MODE_PRIVATE);
        if ("isecure-location-wanted".equals(intent.getAction())) {
            sendEmergency(context, prefs);
            return;
        }
        if (!prefs.getBoolean("safety_rning", false))
            return;
        long now = SystemClock.elapsedRealtime();
        // A new window starts on the first press or once more than 5000 ms have passed since its
        // first press. Broadcasts at 0, 1.2 and 2.5 s send the message, but one at 6 s restarts
        // the count at 1.
        if (presses == 0 || now - firstPress > 5000) {
            firstPress = now;
            presses = 0;
        }
        presses++;
        if (presses == 3) {
            // The count is reset before sending, so a fourth quick press begins a new count.
            presses = 0;
            sendEmergency(context, prefs);
        }
    }

    void sendEmergency(Context context, SharedPreferences prefs) {
        String message = prefs.getString("em_msg", "I'm at risk. Need emergency help.");
        if (pinActivity.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, context)) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null)
                location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null)
                message += " My location: https://maps.google.com/?q=" + location.getLatitude() + "," + location.getLongitude();
        }
        int count = prefs.getInt("emConNum", 0);
        String[] numbers = new String[count];
        for (int i = 1; i <= count; i++)
            numbers[i - 1] = prefs.getString("emPhone" + Integer.toString(i), "");
        pinActivity.sendSmsToMultiple(numbers, message, context);
    }
}
