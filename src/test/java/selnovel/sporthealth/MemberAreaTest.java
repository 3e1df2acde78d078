/*
 * Drives the signed-in member screens under Robolectric. Each test signs in through Host, then
 * walks screens with tap and open. It checks which screen an intent names, what a WebView last
 * loaded, what text views show or what the user SharedPreferences hold. tap returns the intent a
 * click started and open launches it, so open(open(home, a), b) reaches two screens deep. Tests
 * that change the service URL in Globals or the member's saved profile put them back before
 * ending, so other tests still see the seed values.
 */
package selnovel.sporthealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MemberAreaTest {

    /**
     * Clicks the view with this id and returns the intent that click started, as reported by
     * Host.next; a view that starts nothing gives whatever Host.next returns for no start.
     */
    static Intent tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return Host.next();
    }

    /**
     * Launches the screen that tap produced. T is chosen by the caller's variable, and the cast
     * happens at the call site, so assigning to the wrong activity type throws ClassCastException
     * there.
     */
    static <T extends Activity> T open(Activity screen, int id) {
        return Host.start(tap(screen, id));
    }

    /**
     * Short class names keep a leading dot for classes in the app package, and replace strips
     * every dot: ".TimeLine" becomes "TimeLine", and ".ui.Foo" would become "uiFoo".
     */
    private static String screenOf(Intent intent) {
        return intent.getComponent().getShortClassName().replace(".", "");
    }

    /**
     * Reads the URL most recently handed to the screen's R.id.webview, so tests see the address
     * built from stored ids without any page actually loading.
     */
    private static String page(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Reads a key from the user preference file in the application context, the same store the
     * screens write to, so it sees changes made by any screen in the test.
     */
    private static String stored(String key) {
        return SharedPreference.getValueFromStorage(RuntimeEnvironment.getApplication(), key, SharedPreference.USER_PREF_NAME);
    }

    /**
     * Drawables loaded from one resource share a ConstantState while being separate objects, so
     * comparing constant states tells whether the background came from that resource.
     */
    static boolean shows(Activity screen, int id, int drawable) {
        Drawable shown = screen.findViewById(id).getBackground();
        return shown.getConstantState() == screen.getResources().getDrawable(drawable).getConstantState();
    }

    @Test
    public void homeReachesEachMemberScreen() {
        Home home = Host.signIn("annab", "anna1234");
        // These ids line up by index with the expected names checked below, so adding a button
        // means adding its screen at the same position.
        int[] ids = {R.id.timeline, R.id.search, R.id.checkin, R.id.profile, R.id.schedule, R.id.notifications,
                R.id.alerts, R.id.account, R.id.more_options, R.id.passes, R.id.rankings, R.id.favorites,
                R.id.missions, R.id.vibe_with_pros, R.id.vibing_with};
        String[] reached = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            Intent intent = tap(home, ids[i]);
            // Intents carrying a "checker" extra are recorded as name:extra, for example
            // "ClubSchedule:member"; others are recorded as the bare name.
            reached[i] = screenOf(intent) + (intent.hasExtra("checker") ? ":" + intent.getStringExtra("checker") : "");
        }
        assertEquals(Arrays.asList("TimeLine", "Search", "CheckIn", "Profile", "ClubSchedule:member", "Notifications",
                "AlertPreferences", "Account:account", "MoreOptions", "Passes", "Rankings", "Favorites", "Missions",
                "VibeWithPros", "VibingWith"), Arrays.asList(reached));
    }

    @Test
    public void timelineLoadsTheMembersPageAndItsBarOpensScreens() {
        TimeLine timeline = open(Host.signIn("bokafor", "ben5678"), R.id.timeline);
        // The page address carries this member's ids, so a signed-in member other than annab
        // proves the values come from the stored sign-in and not from fixed text.
        assertEquals("https://portal.example/MobileTimeline.aspx?a=502&n=89&c=91", page(timeline));
        assertEquals("Search", screenOf(tap(timeline, R.id.search)));
        assertEquals("CheckIn", screenOf(tap(timeline, R.id.checkin)));
        assertEquals("Home", screenOf(tap(timeline, R.id.home)));
        // Going Home leaves the timeline running, while opening Profile finishes it, so the two
        // bar buttons differ in whether they close the current screen.
        assertFalse(timeline.isFinishing());
        assertEquals("Profile", screenOf(tap(timeline, R.id.profile)));
        assertTrue(timeline.isFinishing());
    }

    @Test
    public void checkInShowsTheStoredMembership() {
        CheckIn checkIn = open(open(Host.signIn("annab", "anna1234"), R.id.timeline), R.id.checkin);
        // Host.texts lists the text of every view under the content root in layout order, so the
        // stored member id and last check-in time appear after the two buttons.
        assertEquals(Arrays.asList("Back", "Check In", "Member ID: M1001", "Last check-in: 2024-05-02T07:30:00"),
                Host.texts(checkIn.findViewById(android.R.id.content)));
    }

    @Test
    public void profileShowsTheMemberOpensItsRowsAndLogsOut() {
        Profile profile = open(Host.signIn("bokafor", "ben5678"), R.id.profile);
        assertEquals("BEN OKAFOR\n@benny", text(profile, R.id.profile_large));
        assertEquals("https://portal.example/ProfileMobile.aspx?&n=89&a=502", page(profile));
        // the stand-in's picture is 32x32; the loading image is larger
        ImageView picture = profile.findViewById(R.id.img_profile_pic);
        // Polls for up to 10000 ms, because the picture arrives after the screen has started.
        assertTrue(Host.waitFor(10000, () -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 32));
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        // The expected centre pixel is computed from 502 with each product masked to 0..255: 35140
        // & 255 = 68, 65260 & 255 = 236, 100400 & 255 = 48, giving rgb(68, 236, 48).
        assertEquals(Color.rgb(502 * 70 & 255, 502 * 130 & 255, 502 * 200 & 255), shown.getPixel(16, 16));

        assertEquals("AboutMe", screenOf(tap(profile, R.id.aboutLayout)));
        Intent settings = tap(profile, R.id.notifications);
        assertEquals("Account", screenOf(settings));
        // Profile's notifications row opens the same Account screen as Home's account button; only
        // the "settings" extra tells the two apart.
        assertEquals("settings", settings.getStringExtra("checker"));

        profile.findViewById(R.id.logout).performClick();
        // Logout starts Login, which the test waits up to 5000 ms to see.
        assertEquals("Login", screenOf(Host.awaitNext(5000)));
        // After logout the stored credentials read back as empty strings, so a later start has
        // nothing to sign in with.
        assertEquals("", stored("username"));
        assertEquals("", stored("password"));

        // a member stored without a first name or picture still gets the screen
        Context app = RuntimeEnvironment.getApplication();
        SharedPreference.SaveUserToStorage(app, "FirstName", null, SharedPreference.USER_PREF_NAME);
        SharedPreference.SaveUserToStorage(app, "ProfileFileNameMobile", null, SharedPreference.USER_PREF_NAME);
        // Profile is started straight from an intent, so it reads only what is already stored,
        // including the two entries just cleared.
        Profile again = Host.start(new Intent(app, Profile.class));
        // trim drops whatever padding is left where the missing first name would go, so only the
        // last name and handle are compared.
        assertEquals("OKAFOR\n@benny", text(again, R.id.profile_large).trim());
    }

    @Test
    public void aboutMeShowsTheStoredMemberAndSaveReachesTheService() {
        AboutMe about = open(open(Host.signIn("annab", "anna1234"), R.id.profile), R.id.aboutLayout);
        // The seed shows 04/12/1990, 5 ft 6 in and a weight of 60, and the female button starts
        // selected.
        assertEquals(Arrays.asList("Back", "Save", "04/12/1990", "Male", "Female", "5", "6", "60"),
                Host.texts(about.findViewById(android.R.id.content)));
        assertTrue(shows(about, R.id.female_1, R.mipmap.icon2_blue));
        // a blank height is asked for again, not saved
        ((EditText) about.findViewById(R.id.heightFt)).setText("");
        ((EditText) about.findViewById(R.id.heightIn)).setText("");
        // With both height fields blank the save is refused: an error is set on the inches field
        // and the screen stays open.
        about.findViewById(R.id.saveBtn).performClick();
        assertEquals("Please enter valid value", ((EditText) about.findViewById(R.id.heightIn)).getError().toString());
        assertFalse(about.isFinishing());
        ((EditText) about.findViewById(R.id.heightFt)).setText("5");
        ((EditText) about.findViewById(R.id.heightIn)).setText("11");
        // with no answer from the service the screen stays, and says so
        String service = Globals.updateAccount;
        // Nothing listens on port 1 of localhost, so the update request fails. Globals is static
        // and shared, hence the finally block that puts the real address back even if an assertion
        // fails.
        Globals.updateAccount = "https://localhost:1/AppUserUpdate";
        try {
            about.findViewById(R.id.saveBtn).performClick();
            assertTrue(Host.waitFor(10000, () -> "Please connect to internet".equals(ShadowToast.getTextOfLatestToast())));
            assertFalse(about.isFinishing());
        } finally {
            Globals.updateAccount = service;
        }
        ((EditText) about.findViewById(R.id.wa8)).setText("62");
        about.findViewById(R.id.saveBtn).performClick();
        // A successful save finishes AboutMe; waitFor allows up to 5000 ms for the service to
        // answer.
        assertTrue(Host.waitFor(5000, about::isFinishing));

        // a fresh sign-in with the same name and password gives back what was saved
        AboutMe again = open(open(Host.signIn("annab", "anna1234"), R.id.profile), R.id.aboutLayout);
        assertEquals("62", stored("Weight"));
        // The saved 5 ft 11 in comes back as a stored Height of 180 (71 inches is about 180.3 cm),
        // and the screen splits it back into 5 and 11.
        assertEquals("180", stored("Height"));
        assertEquals(Arrays.asList("5", "11"), Arrays.asList(text(again, R.id.heightFt), text(again, R.id.heightIn)));
        assertEquals("Female", stored("Gender"));
        // The screen's 04/12/1990 is stored month first, as 1990-04-12 at midnight.
        assertEquals("1990-04-12T00:00:00", stored("date"));
        assertEquals("15,16,", stored("FocusAreas"));

        // the gender buttons toggle; then the seed values go back
        again.findViewById(R.id.male_1).performClick();
        assertTrue(shows(again, R.id.male_1, R.drawable.male_selected));
        assertTrue(shows(again, R.id.female_1, R.drawable.female_unselected_black));
        again.findViewById(R.id.female_1).performClick();
        assertTrue(shows(again, R.id.female_1, R.drawable.feemale_selected));
        assertTrue(shows(again, R.id.male_1, R.drawable.male_unselected_black));
        ((EditText) again.findViewById(R.id.heightIn)).setText("6");
        ((EditText) again.findViewById(R.id.wa8)).setText("60");
        again.findViewById(R.id.saveBtn).performClick();
        assertTrue(Host.waitFor(5000, again::isFinishing));
    }

    @Test
    public void accountShowsTheAccountPageOrTheSettingsPage() {
        Home home = Host.signIn("annab", "anna1234");
        Account account = open(home, R.id.account);
        assertEquals("Account", text(account, R.id.title));
        // The same Account class loads the account page here; the settings variant below loads a
        // different address and title.
        assertEquals("https://portal.example/MyVibePortalSH.aspx?n=89&p=account&a=501", page(account));

        Account settings = open(open(home, R.id.profile), R.id.notifications);
        assertEquals("Settings", text(settings, R.id.title));
        assertEquals("https://portal.example/ProfileMobile.aspx?n=89&a=501&page=settings", page(settings));
    }

    @Test
    public void webPagesLoadWithTheStoredIds() {
        Home home = Host.signIn("bokafor", "ben5678");
        String menu = "https://portal.example/SportAndHealthMenu.aspx?s=" + stored("SessionID");
        // The session id is set during sign-in, and the menu address embeds it, so every button
        // mapped to that page must carry the current session.
        assertTrue(stored("SessionID").length() > 10);
        String classes = "https://portal.example/MobileClasses.aspx?n=89&a=502&c=91";
        // Each row lists a button, the title it sets and the page it loads; six buttons share the
        // More Options title and the session menu page.
        Object[][] pages = {{R.id.search, "Find Activity", classes}, {R.id.schedule, "Activity Schedule", classes},
                {R.id.vibe_with_pros, "Vibe With Pros", "https://portal.example/FindPros.aspx?n=89&a=502"},
                {R.id.more_options, "More Options", menu}, {R.id.passes, "More Options", menu},
                {R.id.rankings, "More Options", menu}, {R.id.favorites, "More Options", menu},
                {R.id.missions, "More Options", menu}, {R.id.vibing_with, "More Options", menu}};
        for (Object[] p : pages) {
            Activity screen = open(home, (Integer) p[0]);
            assertEquals(p[1], text(screen, R.id.custom));
            assertEquals(p[2], page(screen));
        }
    }

    @Test
    public void noNetworkShowsTheAlertOnResume() {
        Home home = Host.signIn("annab", "anna1234");
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // Signing in may leave a progress dialog as the latest dialog, but no alert, so it serves
        // as the baseline that each screen must replace.
        assertTrue(latest == null || latest instanceof ProgressDialog);

        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a disconnected Wi-Fi network as the active one, so every screen opened
        // afterwards sees no connection when it resumes.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        for (int id : new int[] {R.id.timeline, R.id.profile, R.id.notifications, R.id.alerts, R.id.account, R.id.search}) {
            open(home, id);
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            // Each screen must raise a fresh dialog; a leftover one from the previous screen would
            // make this fail.
            assertNotSame(latest, alert);
            assertTrue(alert.isShowing());
            assertEquals("No internet connection. Please connect to the internet and try again.",
                    shadowOf(alert).getMessage().toString());
            latest = alert;
        }
    }
}
