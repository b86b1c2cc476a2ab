/*
 * Runs the app's launch flow headlessly under Robolectric and prints each screen. run() builds
 * MainActivity, lets the main looper run and prints the visible texts that collect() gathers. It
 * then builds whatever activity that screen started, repeating until a screen starts none. main()
 * runs this class's own test through JUnitCore, so the flow can be started as a program.
 */
package itech.innovation.lmtd.isecure;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, with Robolectric as its host (the phone): launches MainActivity, follows the
 * activities that the app starts as Android would, and prints what each screen shows.
 * Run: mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // Exits with status 0 on success and 1 on any failure, after printing each failure's
        // trace.
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        run();
    }

    /** The screens shown, in order. */
    static List<Activity> run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppTest.host(app);
        List<Activity> shown = new ArrayList<>();
        Intent intent = new Intent(app, MainActivity.class);
        while (intent != null) {
            // The class named by the started intent is loaded and built with that same intent, so
            // its extras reach the new screen.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Idling runs the work the activity posted during setup, so the printed texts and the
            // next started activity reflect it.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + screen.getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
            List<String> texts = new ArrayList<>();
            collect(activity.getWindow().getDecorView(), texts);
            for (String text : texts)
                System.out.println("   " + text);
            shown.add(activity);
            // Only the next started activity is followed; the loop ends once a screen starts none.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return shown;
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view is skipped together with all its children, so only what the
        // screen shows is printed.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint, so empty input fields still print their
            // prompt; views with neither are left out.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0)
                texts.add(shown.toString());
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
