/*
 * Tests the contact lists behind the emergency and SIM screens and the emergency helplines page,
 * and holds helpers that SharingTest also uses. add() fills the add-person dialog, list() lays out
 * a RecyclerView so its rows exist, row() reads a row's name, and remove() confirms deletion
 * through the row's SweetAlert dialog. Contacts are checked in numbered prefs such as emName1 and
 * emPhone2.
 */
package itech.innovation.lmtd.isecure;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class TabsTest extends AppTest {

    /** Fills the add_person form that the list's + button opens and presses its button. */
    static void add(Activity activity, View root, String name, String phone) {
        root.findViewById(R.id.fab).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        ((EditText) dialog.findViewById(R.id.phone)).setText(phone);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the save finishes before callers read prefs or the database.
        idle();
    }

    static RecyclerView list(View root, int id) {
        RecyclerView list = root.findViewById(id);
        // A RecyclerView has no child views until it is measured and laid out. The 2000-pixel
        // height gives room for the rows read by position, up to child 8 in the helplines test.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /**
     * Position is the child index on screen, which matches the list position only while the list
     * has not scrolled.
     */
    static String row(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.name)).getText().toString();
    }

    static void remove(RecyclerView list, int position) {
        // The row's info view opens a SweetAlertDialog, and its confirm button performs the
        // removal.
        list.getChildAt(position).findViewById(R.id.info).performClick();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle();
    }

    @Test
    public void emergencyContactsAreAddedListedAndRemoved() {
        EmergencyActivityNew emergency = Robolectric.buildActivity(EmergencyActivityNew.class).setup().get();
        idle();
        TabLayout tabs = emergency.findViewById(R.id.tabLayout);
        assertEquals("Emergency Safety", tabs.getTabAt(0).getText().toString());
        assertEquals("Emergency Call", tabs.getTabAt(1).getText().toString());
        View root = emergency.findViewById(R.id.list).getRootView();
        add(emergency, root, "Al", "01711111111");
        // The first try, with the name "Al", is refused with this toast and not saved, so the two
        // later adds give emConNum 2.
        assertEquals("Form was not filled correctly", ShadowToast.getTextOfLatestToast());
        add(emergency, root, "Mother", "01711111111");
        add(emergency, root, "Father", "01722222222");
        assertEquals(2, prefs().getInt("emConNum", 0));
        assertEquals("+8801722222222", prefs().getString("emPhone2", ""));
        RecyclerView list = list(root, R.id.list);
        assertEquals("Father", row(list, 1));
        // Removing Mother moves Father from slot 2 to slot 1 in prefs, so the numbered keys have
        // no gap.
        remove(list, 0);
        assertEquals(1, prefs().getInt("emConNum", 0));
        assertEquals("Father", prefs().getString("emName1", ""));
        assertEquals("+8801722222222", prefs().getString("emPhone1", ""));
        // Lays the list out again so its children reflect the removal before row 0 is read.
        list(root, R.id.list);
        assertEquals("Father", row(list, 0));

        emergency.findViewById(R.id.messageButton).performClick();
        AlertDialog message = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) message.findViewById(R.id.name)).setText("Help me now");
        message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Help me now", prefs().getString("em_msg", ""));
    }

    @Test
    public void helplinesListFourteenNumbersAndCall() {
        EmergencyActivityNew emergency = Robolectric.buildActivity(EmergencyActivityNew.class).setup().get();
        ((android.support.v4.view.ViewPager) emergency.findViewById(R.id.viewPager)).setCurrentItem(1);
        idle();
        RecyclerView helplines = list(emergency.findViewById(R.id.emergency_call_recyclerview), R.id.emergency_call_recyclerview);
        assertEquals(14, helplines.getAdapter().getItemCount());
        // Child 8 is the helpline whose dialog shows 999.
        helplines.getChildAt(8).findViewById(R.id.contact_item).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        assertEquals("999", ((TextView) call.findViewById(R.id.dialog_phone)).getText().toString());
        // With CALL_PHONE denied, the call button only requests the permission; after it is
        // granted, the same button starts ACTION_CALL to tel:999.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        call.findViewById(R.id.dialog_btn_call).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(emergency).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        call.findViewById(R.id.dialog_btn_call).performClick();
        Intent dial = shadowOf(emergency).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:999", dial.getDataString());
    }

    @Test
    public void simContactsAndTheSimMessage() {
        simActivity sim = Robolectric.buildActivity(simActivity.class).setup().get();
        View root = sim.findViewById(R.id.list).getRootView();
        add(sim, root, "Brother", "01733333333");
        assertEquals(1, prefs().getInt("simConNum", 0));
        assertEquals("+8801733333333", prefs().getString("simPhone1", ""));
        // The SIM message is edited from the options menu rather than from a button on the screen.
        shadowOf(sim).clickMenuItem(R.id.action_settings);
        AlertDialog message = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) message.findViewById(R.id.name)).setText("My SIM was changed");
        message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("My SIM was changed", prefs().getString("sim_msg", ""));
    }
}
