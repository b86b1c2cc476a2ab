/*
 * Drives the remote-control feature from both ends. One test fills the home screen's remote dialog
 * and checks the command document written to Firestore. The other test feeds Firebase messages
 * straight into the messaging service and checks which siren service starts or stops. trigger()
 * reads back the written document, and receive() delivers one message per call to a newly created
 * service.
 */
package itech.innovation.lmtd.isecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RemoteControlTest extends AppTest {

    /**
     * Reads Trigger/RemoteControl with getResult directly, so it relies on the get having
     * completed; getData gives null when no document exists, which the first assertNull depends
     * on.
     */
    static Map<String, Object> trigger() {
        return FirebaseFirestore.getInstance().collection("Trigger").document("RemoteControl").get().getResult().getData();
    }

    @Test
    public void theDialogWritesTheCommandForTheOtherPhone() throws Exception {
        settingsActivity home = home();
        home.findViewById(R.id.remote).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.phone)).setText("0171");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // With only "0171" typed, the dialog answers with this toast and no command document
        // appears.
        assertEquals("Sorry, SMS body or number is empty. Write properly.", ShadowToast.getTextOfLatestToast());
        assertNull(trigger());

        home.findViewById(R.id.remote).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.phone)).setText("01712345678");
        ((Spinner) dialog.findViewById(R.id.spinner)).setSelection(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Map<String, Object> command = trigger();
        // The typed 01712345678 is stored with 88 in front, giving 8801712345678, and spinner
        // position 1 maps to SIREN.
        assertEquals("8801712345678", command.get("mobile"));
        assertEquals("SIREN", command.get("function"));
        assertTrue(command.get("time") instanceof Date);
    }

    static void receive(String function) {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("isecure").addData("function", function).build());
    }

    @Test
    public void aCommandStartsTheSirenInItsModeOnlyWithItsSwitchOn() {
        prefs().edit().putString("pin", "4321").commit();
        // With the pin set but smart_active still off, a SIREN command starts nothing.
        receive("SIREN");
        assertNull(nextService());
        // Each row is {command, switch key, expected siren_type}. Keys set in earlier rows stay
        // on, and after each command exactly one sirenService start must be queued.
        String[][] commands = {{"SIREN", "smart_active", "siren"}, {"DISABLE", "pwr_active", "disable"}, {"LOCK", "lock_active", "lock"}};
        for (String[] command : commands) {
            prefs().edit().putBoolean(command[1], true).commit();
            receive(command[0]);
            assertEquals(command[2], prefs().getString("siren_type", ""));
            assertEquals(sirenService.class.getName(), nextService());
            assertNull(command[0], nextService());
        }
        receive("SIRENOFF");
        // SIRENOFF is checked as a stop of the same service class that the commands started.
        assertEquals(sirenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
