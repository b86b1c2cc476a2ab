/*
 * Exercises location sharing and the SMS screens for the user that loggedIn() stores in prefs. The
 * location tests add and remove people through TabsTest's helpers, read the people who share with
 * ME from the second page, and check the Realtime Database paths under users/. The SMS tests find
 * a fragment's view with page(), open its dialog, fill it with send(), and wait with await() for a
 * local SmsGateway to record the messages. They then check the free counts kept in prefs and in
 * the database.
 */
package itech.innovation.lmtd.isecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import smsgateway.SmsGateway;

public class SharingTest extends AppTest {

    /**
     * The logged-in user's number is used unchanged as a database key, while numbers typed into
     * forms come back as +88 plus the typed digits, e.g. 01744444444 becomes +8801744444444.
     */
    static final String ME = "+911712345678";

    void loggedIn() {
        // Every test here calls this first, so each screen sees this mobile, name and premier
        // flag.
        prefs().edit().putString("mobile", ME).putString("name", "Rahim").putBoolean("premier", true).commit();
    }

    @Test
    public void sharingMyLocationWithAPersonAndRemovingThem() {
        loggedIn();
        locationActivity location = Robolectric.buildActivity(locationActivity.class).setup().get();
        idle();
        // The add button sits in the activity's view tree, so the root view is passed to the
        // helpers rather than a fragment view.
        View share = location.findViewById(R.id.fab).getRootView();
        TabsTest.add(location, share, "Friend", "01744444444");
        // Sharing writes the sharer's name under the friend's locPermission entry keyed by ME;
        // removal deletes the friend's whole users node and resets shareConNum to 0.
        assertEquals("Rahim", read("users/+8801744444444/locPermission/" + ME));
        RecyclerView list = TabsTest.list(share, R.id.list);
        TabsTest.remove(list, 0);
        assertNull(read("users/+8801744444444"));
        assertEquals(0, prefs().getInt("shareConNum", -1));
    }

    @Test
    public void findingThePeopleWhoShareWithMe() {
        loggedIn();
        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
        // Two people grant ME access, but only the first has a locationsJson entry, so the list
        // must show one row with a place and one not-yet-shared row.
        db.child("users/" + ME + "/locPermission/+8801755555555").setValue("Sister");
        db.child("users/" + ME + "/locPermission/+8801766666666").setValue("Cousin");
        Map<String, Object> place = new HashMap<>();
        place.put("latitude", 23.5f);
        // A whole number comes back from the database as a Long.
        place.put("longitude", 90f);
        place.put("place", "Dhanmondi, Dhaka");
        // Five minutes (5 * 60000 ms) before now, which the row renders as "5 minutes ago".
        place.put("time", System.currentTimeMillis() - 5 * 60000);
        db.child("locationsJson/+8801755555555").setValue(place);

        locationActivity location = Robolectric.buildActivity(locationActivity.class).setup().get();
        idle();
        ((ViewPager) location.findViewById(R.id.viewPager)).setCurrentItem(1);
        idle();
        RecyclerView list = TabsTest.list(location.findViewById(R.id.List), R.id.List);
        assertEquals(2, list.getAdapter().getItemCount());
        Map<String, String> shown = new HashMap<>();
        // Row order is not assumed, so rows are collected by their shown name.
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            shown.put(((TextView) row.findViewById(R.id.name)).getText().toString(),
                    ((TextView) row.findViewById(R.id.phone)).getText() + " / " + ((TextView) row.findViewById(R.id.time)).getText());
        }
        assertEquals("Dhanmondi, Dhaka / Last updated: 5 minutes ago", shown.get("Sister"));
        assertEquals("User hasn't shared location yet / ", shown.get("Cousin"));
        // Finds Sister's position from the first row's name before removing, so only her
        // permission is deleted and Cousin's stays.
        int sister = "Sister".equals(TabsTest.row(list, 0)) ? 0 : 1;
        TabsTest.remove(list, sister);
        assertNull(read("users/" + ME + "/locPermission/+8801755555555"));
        assertEquals("Cousin", read("users/" + ME + "/locPermission/+8801766666666"));
    }

    @Test
    public void findingPeopleOfflineSaysSo() {
        loggedIn();
        // A null active network makes the page show its offline text in t3 instead of loading the
        // list.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        locationActivity location = Robolectric.buildActivity(locationActivity.class).setup().get();
        idle();
        TextView empty = page(location, FragmentView.class).findViewById(R.id.t3);
        assertEquals("Internet Connection Not Available", empty.getText().toString());
    }

    /**
     * Returns the view of the first attached support fragment that is an instance of the class, or
     * null when there is none.
     */
    static View page(android.support.v7.app.AppCompatActivity activity, Class<?> fragment) {
        for (android.support.v4.app.Fragment shown : activity.getSupportFragmentManager().getFragments())
            if (fragment.isInstance(shown))
                return shown.getView();
        return null;
    }

    static AlertDialog open(View root) {
        root.findViewById(R.id.fab).performClick();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static void send(AlertDialog dialog, String phone, String text) {
        ((EditText) dialog.findViewById(R.id.phone)).setText(phone);
        ((EditText) dialog.findViewById(R.id.name)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The gateway receives messages off the test thread, so this polls up to 100 times at 100 ms,
     * about ten seconds. The count must then match exactly, so an extra message also fails.
     */
    static void await(SmsGateway gateway, int count) throws InterruptedException {
        for (int i = 0; i < 100 && gateway.sent.size() < count; i++)
            Thread.sleep(100);
        assertEquals(count, gateway.sent.size());
    }

    @Test
    public void magicAndPromoSmsGoThroughTheGatewayAndCount() throws Exception {
        loggedIn();
        // With smsSent at 3, one send makes it 4 and leaves freeSmsCount at 46, that is 50 minus
        // 4; aUsedUpCountSendsNothing starts at 50 and gets the refusal.
        FirebaseDatabase.getInstance().getReference().child("users/" + ME + "/smsSent").setValue(3);
        SmsGateway gateway = new SmsGateway(80);
        try {
            magicSmsActivity magic = Robolectric.buildActivity(magicSmsActivity.class).setup().get();
            idle();
            View normal = page(magic, FragmentNormalSms.class);
            AlertDialog dialog = open(normal);
            idle();
            send(dialog, "01744444444", "Meet me at six");
            await(gateway, 1);
            // The gateway records each message as the number in +88 form, a colon and the text.
            assertEquals("+8801744444444: Meet me at six", gateway.sent.get(0));
            assertEquals(46, prefs().getInt("freeSmsCount", 0));
            assertEquals(4L, read("users/" + ME + "/smsSent"));
            assertEquals("Meet me at six", read("users/" + ME + "/smsHistory/+8801744444444"));
            assertEquals(1, prefs().getInt("SmsNum", 0));
            dialog = open(normal);
            idle();
            send(dialog, "01766666666", "Bring the keys");
            await(gateway, 2);
            // A second recipient gets its own smsHistory entry, and the first recipient's entry is
            // left as it was.
            assertEquals("Meet me at six", read("users/" + ME + "/smsHistory/+8801744444444"));
            assertEquals("Bring the keys", read("users/" + ME + "/smsHistory/+8801766666666"));

            ((ViewPager) magic.findViewById(R.id.viewPager)).setCurrentItem(1);
            idle();
            View promo = page(magic, FragmentPromoSms.class);
            dialog = open(promo);
            idle();
            // An empty text on the promo page still sends the invitation text. The promo counts
            // are kept apart, giving smsSentPromo 1 and freeSmsCountPromo 49.
            send(dialog, "01755555555", "");
            await(gateway, 3);
            assertTrue(gateway.sent.get(2), gateway.sent.get(2).startsWith("+8801755555555: Hello, I am Rahim, My mobile is digitally secure"));
            assertEquals(49, prefs().getInt("freeSmsCountPromo", 0));
            assertEquals(1L, read("users/" + ME + "/smsSentPromo"));
        } finally {
            // Stops the gateway even when an assertion fails, so later tests start without it.
            gateway.stop();
        }
    }

    @Test
    public void aSmsTheGatewayDoesNotTakeIsLogged() throws Exception {
        loggedIn();
        magicSmsActivity magic = Robolectric.buildActivity(magicSmsActivity.class).setup().get();
        idle();
        AlertDialog dialog = open(page(magic, FragmentNormalSms.class));
        idle();
        send(dialog, "01744444444", "Meet me at six");
        // No gateway is started here, so the send fails. The loop polls the log for up to about
        // ten seconds, and the tag must match exactly, trailing space included.
        boolean logged = false;
        for (int i = 0; i < 100 && !logged; i++) {
            Thread.sleep(100);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("U-DEBUG100 "))
                logged |= item.msg.equals("sms not sent");
        }
        assertTrue(logged);
    }

    @Test
    public void aUsedUpCountSendsNothing() {
        loggedIn();
        FirebaseDatabase.getInstance().getReference().child("users/" + ME + "/smsSent").setValue(50);
        magicSmsActivity magic = Robolectric.buildActivity(magicSmsActivity.class).setup().get();
        idle();
        // Here the add button is reached from the activity root rather than from a fragment view.
        AlertDialog dialog = open(magic.findViewById(R.id.fab).getRootView());
        idle();
        send(dialog, "01744444444", "Meet me at six");
        assertEquals("Sorry, you have finished all your sms.", ShadowToast.getTextOfLatestToast());
        // SmsNum stays 0, so the refused message was not counted as sent.
        assertEquals(0, prefs().getInt("SmsNum", 0));
    }
}
