/*
 * Opens home-screen tabs and follows their links. tab() clicks a tab and returns the view of the
 * fragment placed in R.id.container, and opened() reads the data of the next activity the
 * application started. The profile test checks the account texts and the WhatsApp and Facebook
 * sharing, and the other test checks the settings, contact and backup links.
 */
package itech.innovation.lmtd.isecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.facebook.FacebookActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TabsOfHomeTest extends AppTest {

    View tab(settingsActivity home, int id) {
        home.findViewById(id).performClick();
        idle();
        // Looks the fragment up by container id in the framework fragment manager, so this finds
        // only tabs added there.
        return home.getFragmentManager().findFragmentById(R.id.container).getView();
    }

    String opened() {
        // Each call takes the next activity off the application's started queue, so calls must
        // come in the same order as the clicks.
        return shadowOf(app).getNextStartedActivity().getDataString();
    }

    @Test
    public void profileShowsTheAccountAndSharesTheInvitation() {
        settingsActivity home = home();
        View profile = tab(home, R.id.profile);
        assertEquals("Rahim", HomeTest.text(home, R.id.name));
        assertEquals("Email: rahim@example.com", HomeTest.text(home, R.id.email));
        assertEquals("Phone: +911712345678", HomeTest.text(home, R.id.phone4));

        profile.findViewById(R.id.wpp).performClick();
        // Without com.whatsapp installed, the share button only shows a toast. Once the package
        // manager knows that package, the share goes out as an ACTION_SEND aimed at it.
        assertEquals("Install application first", ShadowToast.getTextOfLatestToast());
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        profile.findViewById(R.id.wpp).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hello, I am Rahim, My mobile is digitally secure"));

        profile.findViewById(R.id.fbb).performClick();
        assertEquals(FacebookActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsContactAndBackupLinksOpenWhatTheyName() {
        prefs().edit().putString("pin", "4321").commit();
        settingsActivity home = home();
        View settings = tab(home, R.id.settings);
        settings.findViewById(R.id.changePin).performClick();
        // The change-PIN and forgot-password links are read from the application's queue, while
        // the rating links are read from the activity's, each from where it was started.
        Intent pin = shadowOf(app).getNextStartedActivity();
        assertEquals(pinActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals("change", pin.getStringExtra("STRING_I_NEED"));
        settings.findViewById(R.id.forgetPassword).performClick();
        assertEquals("reset", shadowOf(app).getNextStartedActivity().getStringExtra("extra"));
        settings.findViewById(R.id.giveStar).performClick();
        assertEquals("market://details?id=itech.innovation.limited.isecure", shadowOf(home).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.playstore).performClick();
        assertEquals("market://details?id=itech.innovation.ltd.isecure", shadowOf(home).getNextStartedActivity().getDataString());

        tab(home, R.id.contact).findViewById(R.id.email3).performClick();
        assertEquals("http://privacy-site.example/privecyPolicy.php", opened());

        home.findViewById(R.id.home).performClick();
        idle();
        // After switching back home, the home fragment is reached through FragmentHome.running,
        // not through the container lookup in tab().
        View fragmentHome = FragmentHome.running.getView();
        fragmentHome.findViewById(R.id.home).performClick();
        assertEquals("https://www.dropbox.com", opened());
        fragmentHome.findViewById(R.id.option).performClick();
        assertEquals("https://www.google.com/drive", opened());
    }
}
