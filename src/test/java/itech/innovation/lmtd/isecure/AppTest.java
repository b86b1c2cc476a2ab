/*
 * Gives every Robolectric test the same starting point: the permissions, content providers and
 * media details that a device would supply, an emptied Firebase database, and static flags reset
 * to null. The helpers run the main looper where the app posts work, so the subclasses can act and
 * then check results in the same thread. They also seed and read the database, fill in fields,
 * read the "all" preferences, open the home screen as a logged-in user, and pick the next service
 * or activity that the app started.
 */
package itech.innovation.lmtd.isecure;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.facebook.internal.FacebookInitProvider;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;
import java.util.Map;

/** The shared set-up of the tests: what a phone does for the app, and a clean database. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Set again before each test, so it always refers to the application of the current test.
     */
    protected Application app;

    /**
     * Runs before each subclass's tests, so the database and static state never carry over from an
     * earlier test.
     */
    @Before
    public void hostSetUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        host(app);
        FirebaseDatabase.getInstance().getReference().removeValue();
        // These statics outlive a single test; clearing them stops a running flag left by one test
        // from changing how another one behaves.
        FragmentHome.running = null;
        sirenService.ServiceOn = null;
    }

    /**
     * The host's part: Android grants the manifest's permissions (as the user would), starts the
     * declared content providers and has the raw sounds that sirenService plays.
     */
    static void host(Application app) throws PackageManager.NameNotFoundException {
        // Grants exactly the permissions that the manifest requests, so the code under test takes
        // its permitted paths without any runtime prompt.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The providers are registered under the package name plus a suffix, so Firebase and the
        // Facebook SDK initialise the way a manifest provider would on a device.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        Robolectric.setupContentProvider(FacebookInitProvider.class, app.getPackageName() + ".FacebookInitProvider");
        // Without media info, Robolectric's MediaPlayer cannot prepare a source; each sound
        // reports a 1500 ms duration and no preparation delay, so playback can start at once.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1500, 0);
            }
        });
    }

    /**
     * Every test reads and writes this one private preferences file named "all".
     */
    protected SharedPreferences prefs() {
        return app.getSharedPreferences("all", Context.MODE_PRIVATE);
    }

    /**
     * Writes one user record under users/<mobile>, keyed by the same number it stores in its
     * mobile field.
     */
    static void account(String mobile, String password) {
        Map<String, Object> user = new HashMap<>();
        user.put("mobile", mobile);
        user.put("name", "Rahim");
        user.put("email", "rahim@example.com");
        user.put("password", password);
        user.put("time", 1700000000000L);
        FirebaseDatabase.getInstance().getReference().child("users").child(mobile).setValue(user);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The listener writes into a one-element array because an anonymous class can only capture
     * final locals.
     */
    static Object read(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // The value is delivered through the main looper, so the looper is drained first; if
        // onDataChange has not run by then, or the read was cancelled, null is returned.
        idle();
        return value[0];
    }

    /**
     * Stores a logged-in profile with firstTimePremier false, then opens the home screen directly.
     */
    settingsActivity home() {
        prefs().edit().putString("mobile", "+911712345678").putString("name", "Rahim").putString("email", "rahim@example.com")
                .putString("password", "secret").putBoolean("firstTimePremier", false).commit();
        settingsActivity home = Robolectric.buildActivity(settingsActivity.class).setup().get();
        // Drains the work that the screen posts as it starts, such as database reads and service
        // starts, so callers see its settled state.
        idle();
        return home;
    }

    /** The app's own service started next; Google Play services' implicit starts are passed over. */
    protected String nextService() {
        Intent started = shadowOf(app).getNextStartedService();
        // Started intents with no component are implicit ones, so they are skipped; null is
        // returned once the queue runs out.
        while (started != null && started.getComponent() == null)
            started = shadowOf(app).getNextStartedService();
        return started == null ? null : started.getComponent().getClassName();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity that the app started last, launched as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Takes the next activity that the given activity started, fails the test if its class is
        // not the expected one, and then builds that class with the same intent so that its extras
        // arrive.
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
