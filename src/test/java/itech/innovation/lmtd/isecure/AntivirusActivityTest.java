/*
 * Checks the antivirus scan against Robolectric's paused main looper, where idleFor moves the fake
 * clock forward and runs every message due in that span, so timed progress can be read at fixed
 * points. One test lets a scan run to the end and checks the saved lastScan preference; the other
 * stops the scan early and checks that nothing is saved.
 */
package itech.innovation.lmtd.isecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

public class AntivirusActivityTest extends AppTest {

    @Test
    public void scanRunsSeventeenSecondsToFullAndKeepsLastScan() {
        AntivirusActivity activity = Robolectric.buildActivity(AntivirusActivity.class).setup().get();
        Button scan = activity.findViewById(R.id.scanButton);
        TextView percent = activity.findViewById(R.id.progressTextView1);
        scan.performClick();
        assertEquals("Stop", scan.getText().toString());
        // Nine seconds in, the percentage must start with 5; after nine more, eighteen seconds in
        // all, it must read 100%.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertTrue(percent.getText().toString().startsWith("5"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals("100%", percent.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.correct).getVisibility());
        assertTrue(prefs().getString("lastScan", "").length() > 0);
        assertEquals("Back To Home", scan.getText().toString());
    }

    @Test
    public void stopAbortsTheScan() {
        AntivirusActivity activity = Robolectric.buildActivity(AntivirusActivity.class).setup().get();
        Button scan = activity.findViewById(R.id.scanButton);
        scan.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The second click on the same button, labelled Stop by now, aborts the scan; the 20
        // seconds that follow are longer than a full scan, so any timed step left over still runs
        // before the checks.
        scan.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("Scan Aborted", ((TextView) activity.findViewById(R.id.textView2)).getText().toString());
        assertEquals("", prefs().getString("lastScan", ""));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.correct).getVisibility());
    }
}
