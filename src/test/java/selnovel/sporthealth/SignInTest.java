/*
 * Tests the start-up flow, Main_selection and Login against the sign-in service. A launch either
 * reaches Main_selection or, with good stored credentials, signs in and reaches Home. Login checks
 * its fields, refuses a wrong password and, with remember me on, stores the credentials that the
 * next launch uses. login() reaches Login the way a user does, from Main_selection, and the
 * @Before step creates the request queue that Splash would otherwise create.
 */
package selnovel.sporthealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import selnovel.sporthealth.api.MyVolley;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The "User" preference file in private mode, written here to plant credentials and read to
     * check what sign-in stored.
     */
    private final SharedPreferences user = app.getSharedPreferences("User", 0);

    @Before
    public void queue() {
        // the request queue that Splash sets up at the app's start
        if (MyVolley.getRequestQueue() == null) {
            MyVolley.init(app);
        }
    }

    private Intent launch() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private static String screen(Intent intent) {
        // Keeps the leading dot, for example ".Home", and gives null when nothing was started.
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    private Login login() {
        Main_selection main = Robolectric.buildActivity(Main_selection.class).setup().get();
        main.findViewById(R.id.view_to_login).performClick();
        return Host.start(Host.next());
    }

    private void signIn(Login login, String name, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(name);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void startShowsMainSelectionOrSignsInWithStoredCredentials() {
        // The launcher intent names Splash, which decides where to go next.
        assertEquals(".Splash", screen(launch()));
        Host.start(launch());
        // Waits up to 8000 ms for Splash to move on; with no stored credentials it goes to
        // Main_selection.
        assertEquals(".Main_selection", screen(Host.awaitNext(8000)));

        user.edit().putString("username", "annab").putString("password", "anna1234").commit();
        Host.start(launch());
        // Good stored credentials sign in automatically and store annab's AppUserID, 501.
        assertEquals(".Home", screen(Host.awaitNext(8000)));
        assertEquals("501", user.getString("AppUserID", null));

        user.edit().putString("password", "wrong").commit();
        Host.start(launch());
        // A wrong stored password falls back to Main_selection instead of Home.
        assertEquals(".Main_selection", screen(Host.awaitNext(8000)));
    }

    @Test
    public void mainSelectionOpensLoginAndTheGuestClubSchedule() {
        Main_selection main = Robolectric.buildActivity(Main_selection.class).setup().get();
        main.findViewById(R.id.view_to_login).performClick();
        assertEquals(".Login", screen(Host.next()));

        main.findViewById(R.id.view_to_club).performClick();
        Intent club = Host.next();
        // The guest path marks the schedule with "login", and its page is loaded with zero ids
        // because nobody is signed in.
        assertEquals("login", club.getStringExtra("checker"));
        Activity schedule = Host.start(club);
        assertEquals("Club Schedule", ((TextView) schedule.findViewById(R.id.custom)).getText().toString());
        assertEquals("https://portal.example/MobileClasses.aspx?n=89&a=0&c=0",
                shadowOf((WebView) schedule.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void loginRefusesAWrongPasswordAndRemembersTheMember() {
        Login login = login();
        login.findViewById(R.id.create_new).performClick();
        assertEquals(".SignUp", screen(Host.next()));

        signIn(login, "annab", "nope");
        assertTrue(Host.waitFor(5000, () -> "Invalid Username and Password".equals(ShadowToast.getTextOfLatestToast())));
        // A refused sign-in starts no screen.
        assertNull(Host.next());

        // remember me toggles its image; left on, the credentials are kept
        View remember = login.findViewById(R.id.remember_me);
        Object off = remember.getBackground().getConstantState();
        remember.performClick();
        assertSame(login.getResources().getDrawable(R.mipmap.remember_me_press).getConstantState(),
                remember.getBackground().getConstantState());
        remember.performClick();
        assertSame(off, remember.getBackground().getConstantState());
        // The third click leaves remember me on, so the credentials are stored on the sign-in
        // below.
        remember.performClick();

        signIn(login, "annab", "anna1234");
        assertEquals(".Home", screen(Host.awaitNext(10000)));
        assertTrue(login.isFinishing());
        assertEquals("Anna", user.getString("FirstName", null));
        assertEquals("annab", user.getString("username", null));
        // and the preferences that hold them stay out of backups
        assertEquals(0, app.getApplicationInfo().flags & ApplicationInfo.FLAG_ALLOW_BACKUP);

        // the next start signs in by itself
        Host.start(launch());
        assertEquals(".Home", screen(Host.awaitNext(10000)));

        Login again = login();
        // Back just finishes Login.
        again.findViewById(R.id.back).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void forgotPasswordLoadsItsPage() {
        login().findViewById(R.id.forgot_password).performClick();
        Activity forgot = Host.start(Host.next());
        assertEquals(".ForgotPassword", forgot.getComponentName().getShortClassName());
        assertEquals("https://portal.example/MobileForgotPassword.aspx?n=89",
                shadowOf((WebView) forgot.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void loginChecksItsFieldsBeforeSending() {
        Login login = login();
        signIn(login, "", "");
        // Each empty combination shows its own message, and the three checks run before any
        // request is sent.
        assertEquals("All fields are required ", ShadowToast.getTextOfLatestToast());
        signIn(login, "", "anna1234");
        assertEquals("please enter email", ShadowToast.getTextOfLatestToast());
        signIn(login, "annab", "");
        assertEquals("Password is required ", ShadowToast.getTextOfLatestToast());
        assertEquals(3, ShadowToast.shownToastCount());
        // The condition is never true, so this simply lets 300 ms pass; any late screen start
        // would then show up below.
        Host.waitFor(300, () -> false);
        assertNull(Host.next());
    }
}
