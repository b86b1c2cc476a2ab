/*
 * Covers pinActivity in the modes it is opened with: setting a pin from a home switch, changing
 * it, turning a protection off, ending the siren and taking a front-camera photo on a wrong pin.
 * Each test opens the screen either from a home switch, checking its mode extra, or with a built
 * intent, then enters digits through the enter helper. The results are read from toasts,
 * preferences, the home screen's switch views, the stopped service queue, notifications and the
 * pictures directory.
 */
package itech.innovation.lmtd.isecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

public class PinActivityTest extends AppTest {

    /**
     * Types the digits into the pin field and presses the screen's button, the way a user submits
     * a pin.
     */
    static void enter(pinActivity pin, String digits) {
        type(pin, R.id.pin, digits);
        pin.findViewById(R.id.button).performClick();
    }

    @Test
    public void settingThePinFromTheHomeSwitch() {
        settingsActivity home = home();
        // On the home screen this switch opens the pin screen for setting a pin, since none is
        // stored yet.
        home.findViewById(R.id.swc_bg).performClick();
        pinActivity pin = next(home, pinActivity.class);
        // Two digits are rejected with a toast, and pin_active stays false.
        enter(pin, "12");
        assertEquals("PIN must have at least 4 digits", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("pin_active", false));
        // A four-digit pin is saved, switches pin_active on, shows the green state on the home
        // switch and closes the screen.
        enter(pin, "4321");
        assertEquals("4321", prefs().getString("pin", ""));
        assertTrue(prefs().getBoolean("pin_active", false));
        assertEquals(View.VISIBLE, home.findViewById(R.id.swc_green6).getVisibility());
        assertTrue(pin.isFinishing());
    }

    @Test
    public void changeAsksForTheCurrentPinFirst() {
        prefs().edit().putString("pin", "4321").putBoolean("pin_active", true).commit();
        pinActivity pin = Robolectric.buildActivity(pinActivity.class,
                new Intent(app, pinActivity.class).putExtra("STRING_I_NEED", "change")).setup().get();
        // In change mode the first entry is checked against the stored pin: 9999 is refused.
        enter(pin, "9999");
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        // The right pin unlocks the second step, and the next entry becomes the new pin.
        enter(pin, "4321");
        enter(pin, "5555");
        assertEquals("5555", prefs().getString("pin", ""));
    }

    @Test
    public void theRightPinTurnsAProtectionOffAndAWrongOneDoesNot() {
        prefs().edit().putString("pin", "4321").putBoolean("pin_active", true).putBoolean("sim_rning", true).commit();
        settingsActivity home = home();
        assertEquals(View.VISIBLE, home.findViewById(R.id.swc_green1).getVisibility());
        // With sim_rning on, the switch opens the pin screen in sim_off mode.
        home.findViewById(R.id.swc_bg1).performClick();
        pinActivity pin = next(home, pinActivity.class);
        assertEquals("sim_off", pin.getIntent().getStringExtra("STRING_I_NEED"));
        // A wrong pin leaves the protection on and the screen open.
        enter(pin, "1111");
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean("sim_rning", false));
        assertFalse(pin.isFinishing());
        // The right pin turns sim_rning off, shows the red switch state and closes the screen.
        enter(pin, "4321");
        assertFalse(prefs().getBoolean("sim_rning", true));
        assertEquals(View.VISIBLE, home.findViewById(R.id.swc_red1).getVisibility());
        assertTrue(pin.isFinishing());
    }

    @Test
    public void theSirenEndsOnlyWithThePin() {
        prefs().edit().putString("pin", "4321").putString("siren_type", "siren").commit();
        Robolectric.buildService(sirenService.class).create();
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals("siren", asked.getStringExtra("STRING_I_NEED"));
        pinActivity pin = Robolectric.buildActivity(pinActivity.class, asked).setup().get();
        // Pressing Back does not close the screen while the siren runs.
        pin.onBackPressed();
        assertFalse(pin.isFinishing());
        // The right pin stops sirenService, removes notification 3 and closes the screen.
        enter(pin, "4321");
        assertEquals(sirenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3));
        assertTrue(pin.isFinishing());
    }

    @Test
    public void secretSnapTakesAPhotoOnAWrongPin() {
        // secret snap is switched on, and a front-facing camera is registered with id 0 so that
        // the capture can find one.
        prefs().edit().putString("pin", "4321").putBoolean("snap_active", true).commit();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        pinActivity pin = Robolectric.buildActivity(pinActivity.class,
                new Intent(app, pinActivity.class).putExtra("STRING_I_NEED", "lock_off")).setup().get();
        // A wrong pin in lock_off mode leaves exactly one .jpg in the public Pictures directory.
        enter(pin, "0000");
        File[] photos = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertNotNull(photos);
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName().endsWith(".jpg"));
    }
}
