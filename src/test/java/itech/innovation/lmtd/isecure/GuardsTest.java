/*
 * Covers the guards that sound the siren: the charging guard armed by a dialog, the headphone
 * guard and the four modes of sirenService. Battery and headset broadcasts go to the receivers
 * that MyService0 registers, and draining the main looper lets them act. The results are read from
 * preferences, notifications, the started and stopped service queues and the receivers still
 * registered. The order matters: a guard is armed before its trigger event arrives, and destroying
 * a service must unregister the receiver it added.
 */
package itech.innovation.lmtd.isecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class GuardsTest extends AppTest {

    NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Builds a battery broadcast in which only the plugged value changes: 0 means unplugged, and
     * the level is fixed at 64.
     */
    static Intent battery(int plugged) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_LEVEL, 64);
    }

    /**
     * Builds a headset broadcast: state 0 is an unplug, state 1 a plug.
     */
    static Intent headset(int state) {
        return new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state);
    }

    @Test
    public void chargingGuardArmsOnYesAndUnpluggingStartsTheSiren() {
        prefs().edit().putString("mobile", "+911712345678").putString("pin", "4321").commit();
        ServiceController<MyService0> service = Robolectric.buildService(MyService0.class).create();
        // Once created, MyService0 already shows a notification with id 6.
        assertNotNull(shadowOf(notifications()).getNotification(6));
        // Plugging in sets the static charging flag and starts an activity that carries the dialog
        // extra asking whether to arm the guard.
        app.sendBroadcast(battery(BatteryManager.BATTERY_PLUGGED_AC));
        idle();
        assertTrue(settingsActivity.charging);
        // The intent is taken from the application's queue and used to build MainActivity, just as
        // the system would launch it.
        Intent question = shadowOf(app).getNextStartedActivity();
        assertEquals("dialog", question.getStringExtra("STRING_I_NEED"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, question).setup().get();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        // Confirming arms the guard, which shows notification 0 and closes MainActivity; a pin is
        // already stored, so no pin screen is needed.
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(prefs().getBoolean("crg_rning", false));
        assertEquals("Charging Guard Enabled", shadowOf(notifications()).getNotification(0).extras.getString(Notification.EXTRA_TITLE));
        assertTrue(main.isFinishing());

        // Unplugging while armed disarms the guard, removes its notification, sets the siren mode
        // and starts sirenService.
        app.sendBroadcast(battery(0));
        idle();
        assertFalse(prefs().getBoolean("crg_rning", true));
        assertEquals("siren", prefs().getString("siren_type", ""));
        assertNull(shadowOf(notifications()).getNotification(0));
        assertEquals(sirenService.class.getName(), nextService());
        service.destroy();
        // Once the service is destroyed, none of the registered receivers may be a
        // PowerConnectionReceiver.
        for (org.robolectric.shadows.ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers())
            assertFalse(registered.broadcastReceiver instanceof PowerConnectionReceiver);
    }

    @Test
    public void chargingGuardWithoutAPinSetsOneFirst() {
        prefs().edit().putString("mobile", "+911712345678").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("STRING_I_NEED", "dialog")).setup().get();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // With no pin stored, the first confirmation opens the pin screen in setNlock mode, and
        // nothing is armed yet.
        pinActivity pin = next(main, pinActivity.class);
        assertEquals("setNlock", pin.getIntent().getStringExtra("STRING_I_NEED"));
        PinActivityTest.enter(pin, "4321");
        assertTrue(pin.isFinishing());
        // With the pin saved, the same dialog's button now arms the guard.
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(prefs().getBoolean("crg_rning", false));
        assertNotNull(shadowOf(notifications()).getNotification(0));
    }

    @Test
    public void headphoneGuardSirenOnUnplugAndTwentyPlugsStopIt() {
        prefs().edit().putBoolean("app_rning", true).commit();
        Robolectric.buildService(MyService0.class).create();
        app.sendBroadcast(headset(0));
        idle();
        assertFalse(prefs().getBoolean("app_rning", true));
        assertEquals(sirenService.class.getName(), nextService());
        // Nineteen plug events leave the siren running; the twentieth stops it.
        for (int i = 0; i < 19; i++)
            app.sendBroadcast(headset(1));
        idle();
        // Null here means that no service has been stopped yet.
        assertNull(shadowOf(app).getNextStoppedService());
        app.sendBroadcast(headset(1));
        idle();
        assertEquals(sirenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void sirenModesDoWhatTheirBranchesSay() {
        // The four modes run one after another in one test, so each iteration destroys its service
        // and resets the keyguard before the next one.
        for (String type : new String[]{"siren", "lock", "disable", "emergency"}) {
            prefs().edit().putString("siren_type", type).commit();
            ServiceController<sirenService> controller = Robolectric.buildService(sirenService.class).create();
            sirenService siren = controller.get();
            Intent pin = shadowOf(app).getNextStartedActivity();
            assertEquals("siren", pin.getStringExtra("STRING_I_NEED"));
            // The first argument to each assertEquals is the failure message, so a failure names
            // the mode; only emergency leaves out the power extra.
            assertEquals(type, type.equals("emergency") ? null : "yes", pin.getStringExtra("power"));
            assertEquals("", sirenService.ServiceOn);
            Notification notification = shadowOf(siren).getLastForegroundNotification();
            assertEquals("Unlock", notification.actions[0].title.toString());
            boolean sounds = type.equals("siren") || type.equals("emergency");
            // A sound is playing only in the siren and emergency modes, which is seen from the
            // shadow player's STARTED state.
            assertEquals(type, sounds, siren.mediaPlayer != null
                    && shadowOf(siren.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED);
            // Every mode except emergency holds keepLocked, and only lock mode locks the keyguard.
            assertEquals(type, !type.equals("emergency"), siren.keepLocked != null);
            KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
            assertEquals(type, type.equals("lock"), keyguard.isKeyguardLocked());
            controller.destroy();
            assertNull(sirenService.ServiceOn);
            assertNull(siren.mediaPlayer);
            assertNull(sirenService.broadcaster);
            // The shadow keeps the locked state between iterations, so it is cleared before the
            // next mode runs.
            shadowOf(keyguard).setKeyguardLocked(false);
        }
        // No lockService receiver may stay registered after all four services have been destroyed.
        for (org.robolectric.shadows.ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers())
            assertFalse(registered.broadcastReceiver instanceof lockService);
    }
}
