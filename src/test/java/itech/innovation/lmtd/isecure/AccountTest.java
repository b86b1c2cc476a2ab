/*
 * Exercises the account flows end to end under Robolectric: launch and onboarding, login, sign up,
 * the activation key, changing and resetting the password, and logout. Each test drives real
 * activities by typing into fields and clicking buttons. It calls idle() before checking results
 * that depend on database callbacks, then checks toasts, the next started activity, preferences
 * and stored data.
 */
package itech.innovation.lmtd.isecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    @Test
    public void freshInstallLaunchesOntoOnboardingThenLogin() throws Exception {
        // A fresh install is expected to show two activities, the second being the onboarding
        // screen with seven slides.
        List<Activity> shown = Start.run();
        assertEquals(2, shown.size());
        startActivity onboarding = (startActivity) shown.get(1);
        android.support.v4.view.ViewPager pager = onboarding.findViewById(R.id.viewPager);
        assertEquals(7, pager.getAdapter().getCount());
        onboarding.findViewById(R.id.button).performClick();
        next(onboarding, LoginActivity.class);
    }

    @Test
    public void loginWithTheRightPasswordReachesHome() {
        account("+911712345678", "secret");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Only the local number is typed; the expected stored mobile "+911712345678" shows that
        // the +91 prefix is added.
        type(login, R.id.textStart, "1712345678");
        type(login, R.id.password, "wrong");
        login.findViewById(R.id.button).performClick();
        idle();
        // The toast text is matched exactly, so changing the message breaks this test.
        assertEquals("moblie number and password doesn't match", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.password, "secret");
        login.findViewById(R.id.button).performClick();
        idle();
        next(login, settingsActivity.class);
        // A successful login is expected to copy the account's mobile, name and timestamp into
        // preferences and to clear firstTimePremier.
        assertEquals("+911712345678", prefs().getString("mobile", ""));
        assertEquals("Rahim", prefs().getString("name", ""));
        assertEquals(1700000000000L, prefs().getLong("timestamp", 0));
        assertFalse(prefs().getBoolean("firstTimePremier", true));
    }

    /**
     * Fills every sign-up field, using a 10-digit local number that passes RegisterActivity's
     * 9-character minimum, and clicks; callers call idle() themselves.
     */
    static void signUp(RegisterActivity register) {
        type(register, R.id.user_name, "Karim");
        type(register, R.id.email, "karim@example.com");
        type(register, R.id.mobile_number, "1811111111");
        type(register, R.id.password, "pass1");
        register.findViewById(R.id.button).performClick();
    }

    @Test
    public void signUpReachesTheActivationKeyWithItsExtras() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The create-account link opens RegisterActivity without the "extra" mode, so it runs as
        // sign up.
        login.findViewById(R.id.txt_create_account).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        signUp(register);
        idle();
        Intent code = shadowOf(register).getNextStartedActivity();
        assertEquals(codeActivity.class.getName(), code.getComponent().getClassName());
        assertEquals("Karim", code.getStringExtra("name"));
        assertEquals("karim@example.com", code.getStringExtra("email"));
        assertEquals("+911811111111", code.getStringExtra("mobile"));
        assertEquals("pass1", code.getStringExtra("password"));
    }

    @Test
    public void signUpRefusesANumberAlreadyRegistered() {
        account("+911811111111", "old");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        signUp(register);
        idle();
        assertEquals("This number is already registered", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void activationKeyRefusesAWrongOrShortKey() {
        Intent intent = new Intent(app, codeActivity.class).putExtra("name", "Karim").putExtra("mobile", "+911811111111");
        codeActivity code = Robolectric.buildActivity(codeActivity.class, intent).setup().get();
        type(code, R.id.mobile_number, "abc");
        // "abc" is refused before any database read, since its toast is checked without idle().
        // "KEY-1234" gets its answer only after idle().
        code.findViewById(R.id.button).performClick();
        assertEquals("sorry! invalid code", ShadowToast.getTextOfLatestToast());
        type(code, R.id.mobile_number, "KEY-1234");
        code.findViewById(R.id.button).performClick();
        idle();
        assertEquals("sorry! code is not valid", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(code).getNextStartedActivity());
        // A rejected key must leave the users node unwritten.
        assertNull(read("users"));
    }

    @Test
    public void changePasswordFromTheSettingsTab() {
        account("+911712345678", "secret");
        settingsActivity home = home();
        home.findViewById(R.id.settings).performClick();
        idle();
        home.findViewById(R.id.changePassword).performClick();
        RegisterActivity change = next(home, RegisterActivity.class);
        type(change, R.id.passwordOld, "nope");
        type(change, R.id.password, "fresh");
        type(change, R.id.passwordAgain, "fresh");
        change.findViewById(R.id.button).performClick();
        // With the wrong old password nothing is saved. After the old password is retyped, the
        // same new values pass and are stored both in preferences and under the account's database
        // node.
        assertEquals("Old password doesn't match", ShadowToast.getTextOfLatestToast());
        type(change, R.id.passwordOld, "secret");
        change.findViewById(R.id.button).performClick();
        assertEquals("fresh", prefs().getString("password", ""));
        assertEquals("fresh", read("users/+911712345678/password"));
        assertTrue(change.isFinishing());
    }

    @Test
    public void resetReachesTheActivationKeyWithTheStoredAccount() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // forget_pass opens RegisterActivity in a non-null mode, so only the mobile number and the
        // new password are typed.
        login.findViewById(R.id.forget_pass).performClick();
        RegisterActivity reset = next(login, RegisterActivity.class);
        type(reset, R.id.mobile_number, "1712345678");
        type(reset, R.id.password, "fresh");
        reset.findViewById(R.id.button).performClick();
        idle();
        assertEquals("Please register first", ShadowToast.getTextOfLatestToast());

        account("+911712345678", "secret");
        // Once the account exists, the same click succeeds: name and email come from the stored
        // record and the password is the one typed.
        reset.findViewById(R.id.button).performClick();
        idle();
        Intent code = shadowOf(reset).getNextStartedActivity();
        assertEquals(codeActivity.class.getName(), code.getComponent().getClassName());
        assertEquals("Rahim", code.getStringExtra("name"));
        assertEquals("rahim@example.com", code.getStringExtra("email"));
        assertEquals("fresh", code.getStringExtra("password"));
    }

    @Test
    public void logoutClearsThePreferencesAndLandsOnTheOnboarding() {
        settingsActivity home = home();
        home.findViewById(R.id.settings).performClick();
        idle();
        home.findViewById(R.id.logout).performClick();
        // Logout is expected to clear preferences, checked here through the stored mobile, and to
        // return to onboarding while finishing the home screen.
        assertEquals("", prefs().getString("mobile", ""));
        next(home, startActivity.class);
        assertTrue(home.isFinishing());
    }
}
