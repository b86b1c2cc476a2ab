/*
 * Covers app start-up and the home screen: MainActivity sends a user to login, home or an update
 * prompt according to the stored flags, and the home screen shows battery, manufacturer and
 * license details, starts two services and switches fragments. Three tests write a versionText
 * value to the database before the home screen opens, and check the forceExit preference and the
 * dialogs that appear, including a notice shown only once and one whose screen has already closed.
 */
package itech.innovation.lmtd.isecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import cn.pedant.SweetAlert.SweetAlertDialog;
import me.itangqi.waveloadingview.WaveLoadingView;

public class HomeTest extends AppTest {

    /**
     * Reads a TextView's current text as a String.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void launchRoutesALoggedInUserHome() {
        // A stored mobile number together with firstTimePremier false is enough to be sent
        // straight to the home screen.
        prefs().edit().putString("mobile", "+911712345678").putBoolean("firstTimePremier", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        next(main, settingsActivity.class);
    }

    @Test
    public void launchWithFirstTimePremierClearsThePreferencesForLogin() {
        // firstTimePremier is not stored here, and start-up then clears the preferences, the pin
        // among them, before it opens the login screen.
        prefs().edit().putString("mobile", "+911712345678").putString("pin", "1234").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        next(main, LoginActivity.class);
        assertEquals("", prefs().getString("pin", ""));
    }

    @Test
    public void launchWithForceExitAsksForTheUpdateAndOkCloses() {
        prefs().edit().putString("mobile", "+911712345678").putBoolean("firstTimePremier", false)
                .putBoolean("forceExit", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With forceExit set no screen is started; the update dialog is shown instead, and OK
        // finishes MainActivity.
        assertNull(shadowOf(main).getNextStartedActivity());
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Update your app", ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString());
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeScreenShowsBatteryMakerDaysAndStartsTheServices() {
        BatteryManager battery = (BatteryManager) app.getSystemService(Context.BATTERY_SERVICE);
        // The battery capacity is set to 76, and the wave view is checked through its private
        // fields because they are what it draws.
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 76);
        prefs().edit().putLong("timestamp", System.currentTimeMillis() - 10L * 24 * 3600 * 1000).commit();
        settingsActivity home = home();
        WaveLoadingView wave = home.findViewById(R.id.waveLoadingView);
        assertEquals(76, (int) ReflectionHelpers.getField(wave, "progressValue"));
        assertEquals("76 %", ReflectionHelpers.getField(wave, "centerTitle"));
        String maker = Build.MANUFACTURER;
        // The manufacturer appears with its first letter in upper case and the rest in lower case.
        assertEquals(maker.substring(0, 1).toUpperCase() + maker.substring(1).toLowerCase(), text(home, R.id.manufacturer));
        assertEquals("isecure: 355", text(home, R.id.license));
        // The order matters: MyService0 is started before MyService.
        assertEquals(MyService0.class.getName(), nextService());
        assertEquals(MyService.class.getName(), nextService());

        // Each tab click replaces the fragment in the container; idle lets the fragment
        // transaction finish first.
        home.findViewById(R.id.profile).performClick();
        idle();
        assertTrue(home.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentProfile);
        home.findViewById(R.id.contact).performClick();
        idle();
        assertTrue(home.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentContact);
        home.findViewById(R.id.home).performClick();
        idle();
        assertTrue(home.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentHome);
    }

    @Test
    public void versionNoticeAsksForTheUpdateAndShowsTheNoticeOnce() {
        // A versionText with six comma-separated fields sets forceExit and shows two dialogs, the
        // latest titled News.
        FirebaseDatabase.getInstance().getReference().child("versionText").setValue("99,force,Please update,News,Body,7");
        settingsActivity home = home();
        assertTrue(prefs().getBoolean("forceExit", false));
        SweetAlertDialog notice = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("News", ((TextView) notice.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // A second home screen adds only one dialog, three in all, so the notice is not shown
        // again.
        Robolectric.buildActivity(settingsActivity.class).setup();
        idle();
        assertEquals(3, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void versionNoticeArrivingAfterTheHomeScreenClosedShowsNoDialog() {
        FirebaseDatabase.getInstance().getReference().child("versionText").setValue("99,force,Please update,News,Body,7");
        prefs().edit().putString("mobile", "+911712345678").putBoolean("firstTimePremier", false).commit();
        // The screen is created and started but never resumed; onPostResume is called through
        // reflection so its work runs, and then the screen is finished before the database reply
        // comes in.
        settingsActivity home = Robolectric.buildActivity(settingsActivity.class).create().start().get();
        // The reply still sets forceExit, but no dialog may appear on a finished screen.
        ReflectionHelpers.callInstanceMethod(home, "onPostResume");
        home.finish();
        idle();
        assertTrue(prefs().getBoolean("forceExit", false));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void versionTextWithFewerThanSixFieldsShowsNothing() {
        // With only three fields the value is ignored: forceExit stays false and no dialog is
        // shown.
        FirebaseDatabase.getInstance().getReference().child("versionText").setValue("99,force,Please update");
        home();
        assertFalse(prefs().getBoolean("forceExit", false));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }
}
