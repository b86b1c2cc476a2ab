/*
 * Checks the home screen's eleven protection switches as three parallel arrays: SWITCHES[i] is
 * clicked, KEYS[i] is the pref it sets, and GREEN[i] is the indicator that shows it is on. Turning
 * on needs the phone state that phoneReady() sets up. The test then checks the activities,
 * services and notifications the switches start. Turning a switch off goes through the PIN screen,
 * one switch at a time.
 */
package itech.innovation.lmtd.isecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.telephony.SubscriptionManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowSubscriptionManager;

public class SwitchesTest extends AppTest {

    /**
     * Index i in SWITCHES, GREEN and KEYS must refer to the same switch, so a new switch needs an
     * entry at the same position in all three.
     */
    static final int[] SWITCHES = {R.id.swc_bg, R.id.swc_bg1, R.id.swc_bg2, R.id.swc_bg3, R.id.swc_bg4,
            R.id.swc_bg5, R.id.swc_bg7, R.id.swc_bg8, R.id.swc_bg60, R.id.swc_bg70, R.id.swc_bg80};
    static final int[] GREEN = {R.id.swc_green, R.id.swc_green1, R.id.swc_green2, R.id.swc_green3, R.id.swc_green4,
            R.id.swc_green5, R.id.swc_green7, R.id.swc_green8, R.id.swc_green60, R.id.swc_green70, R.id.swc_green80};
    static final String[] KEYS = {"safety_rning", "sim_rning", "smart_active", "pwr_active", "snap_active",
            "reset_active", "loc_active", "lock_active", "app_rning", "crg_rning", "mtn_rning"};

    /** Admin rights given, location on, a SIM in, headset and charger plugged: what the branches ask. */
    void phoneReady() {
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Without this admin component active, the remote switches ask for admin rights and stay
        // off, as withoutAdminRightsTheRemoteSwitchesAskForThemAndStayOff shows.
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, DeviceAdminSampleReceiver.class));
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        SubscriptionManager sm = (SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        // This SIM's ICC id is what the SIM switch saves as trustedNumber1.
        shadowOf(sm).setActiveSubscriptionInfos(ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder()
                .setId(1).setIccId("8988001").buildSubscriptionInfo());
    }

    @Test
    public void eachSwitchTurnsOnAsItsBranchSays() {
        prefs().edit().putString("pin", "4321").putBoolean("pin_active", true).commit();
        settingsActivity home = home();
        phoneReady();
        // Headset and charger state are static flags on settingsActivity, set directly here for
        // the switches that check them.
        settingsActivity.headset = true;
        settingsActivity.charging = true;
        while (nextService() != null) ;
        for (int i = 0; i < SWITCHES.length; i++) {
            home.findViewById(SWITCHES[i]).performClick();
            assertTrue(KEYS[i], prefs().getBoolean(KEYS[i], false));
            assertEquals(KEYS[i], View.VISIBLE, home.findViewById(GREEN[i]).getVisibility());
        }
        assertEquals("8988001", prefs().getString("trustedNumber1", ""));
        // Started activities are read in click order: location with type "setting", then SIM, then
        // emergency.
        Intent location = shadowOf(home).getNextStartedActivity();
        assertEquals(locationActivity.class.getName(), location.getComponent().getClassName());
        assertEquals("setting", location.getStringExtra("type"));
        assertEquals(simActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(EmergencyActivityNew.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(emergencyService.class.getName(), nextService());
        assertEquals(locationSharingService.class.getName(), nextService());
        assertEquals(motionService.class.getName(), nextService());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each guard's Unlock turns off its own guard.
        assertEquals("notiApp", shadowOf(shadowOf(notifications).getNotification(5).actions[0].actionIntent)
                .getSavedIntent().getStringExtra("STRING_I_NEED"));
        assertEquals("noti", shadowOf(shadowOf(notifications).getNotification(0).actions[0].actionIntent)
                .getSavedIntent().getStringExtra("STRING_I_NEED"));
    }

    @Test
    public void withoutAdminRightsTheRemoteSwitchesAskForThemAndStayOff() {
        prefs().edit().putString("pin", "4321").putBoolean("pin_active", true).commit();
        settingsActivity home = home();
        // swc_bg2 is the smart_active switch. With no admin set, it must launch the add-admin
        // request for a result and leave the key false.
        home.findViewById(R.id.swc_bg2).performClick();
        assertFalse(prefs().getBoolean("smart_active", false));
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(home).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void eachSwitchTurnsOffThroughThePinScreen() {
        // Every switch starts on, with pin_active set, so each click must go through pinActivity.
        android.content.SharedPreferences.Editor on = prefs().edit().putString("pin", "4321").putBoolean("pin_active", true);
        for (String key : KEYS)
            on.putBoolean(key, true);
        on.commit();
        settingsActivity home = home();
        for (int i = 0; i < SWITCHES.length; i++) {
            home.findViewById(SWITCHES[i]).performClick();
            pinActivity pin = next(home, pinActivity.class);
            // Entering the stored PIN 4321 is what turns this switch off and hides its green
            // indicator.
            PinActivityTest.enter(pin, "4321");
            assertFalse(KEYS[i], prefs().getBoolean(KEYS[i], true));
            assertEquals(KEYS[i], View.INVISIBLE, home.findViewById(GREEN[i]).getVisibility());
        }
    }
}
