/*
 * Tests the notifications list and the alert preference switches against the member service. The
 * helpers open each screen from Home and wait for its asynchronous load: the list until every row
 * is laid out, the preferences until the loading dialog closes. switches encodes the six switch
 * images as a 0/1 string in SWITCHES order. save clicks save and returns the toast it produced.
 * Tests that change the service's stored alerts set them back before ending, since the service
 * keeps them across sign-ins.
 */
package selnovel.sporthealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Name of the user preference file the screens read and write.
     */
    private static final String USER = SharedPreference.USER_PREF_NAME;
    // the six switches, and the service field each one stands for
    private static final int[] SWITCHES = {R.id.toggleButton_open_email, R.id.toggleButton_open_notification,
            R.id.toggleButton_register_email, R.id.toggleButton_register_notification,
            R.id.toggleButton_waitlist_email, R.id.toggleButton_waitlist_notification};
    /**
     * FIELDS[i] is the service field for SWITCHES[i]; the order also fixes each character's
     * position in the switches string.
     */
    private static final String[] FIELDS = {"ClassOpenEmail", "ClassOpenPush", "ClubEmail", "ClubPush", "WaitlistEmail",
            "WaitlistPush"};

    private static Notifications notifications(Home home) {
        Notifications screen = MemberAreaTest.open(home, R.id.notifications);
        RecyclerView list = screen.findViewById(R.id.notifications_list);
        // The adapter is set and rows are added after the fetch returns, so the wait ends only
        // when every item has a laid-out row.
        assertTrue(Host.waitFor(5000, () -> list.getAdapter() != null
                && list.getChildCount() == list.getAdapter().getItemCount()));
        return screen;
    }

    private static String count(Notifications screen) {
        // Header text of the form "Notifications (n)".
        return ((TextView) screen.findViewById(R.id.no_of_notifications)).getText().toString();
    }

    @Test
    public void notificationsListTheMembersRowsAndMarkAllRead() {
        Home home = Host.signIn("annab", "anna1234");
        Notifications screen = notifications(home);
        RecyclerView list = screen.findViewById(R.id.notifications_list);
        assertEquals("Notifications (3)", count(screen));
        // Host.texts gives each row's title then body, in list order, for all three rows.
        assertEquals(Arrays.asList("Pool closed", "The pool is closed on Monday for cleaning.", "New yoga class",
                "Morning yoga starts Tuesday at 7:00.", "Weekly summary", "You checked in 3 times this week."),
                Host.texts(list));

        // Tapping the second row opens a dialog with that row's own title and body.
        list.getChildAt(1).performClick();
        AlertDialog row = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New yoga class", shadowOf(row).getTitle().toString());
        assertEquals("Morning yoga starts Tuesday at 7:00.", shadowOf(row).getMessage().toString());
        row.dismiss();

        screen.findViewById(R.id.delete_all).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Mark all as read?", shadowOf(confirm).getTitle().toString());
        // Confirming empties the list, shows the empty view and stores notifRead as "true".
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(2000, () -> list.getChildCount() == 0));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_list).getVisibility());
        assertEquals("true", SharedPreference.getValueFromStorage(screen, "notifRead", USER));

        // count flag: the next visit lists the rows again, counted 0 while read
        Notifications again = notifications(home);
        assertEquals(3, ((RecyclerView) again.findViewById(R.id.notifications_list)).getChildCount());
        // The rows come back but the header counts 0, so the count follows the stored read flag,
        // not the number of rows.
        assertEquals("Notifications (0)", count(again));
    }

    /**
     * Sends one touch event at x, halfway down the row; recycle returns the event to the
     * MotionEvent pool once dispatched.
     */
    private static void touch(View row, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, row.getHeight() / 2f, 0);
        row.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void swipingARowUncoversDeleteWhichRemovesIt() {
        Notifications screen = notifications(Host.signIn("bokafor", "ben5678"));
        RecyclerView list = screen.findViewById(R.id.notifications_list);
        // Each row holds a bottom layer with the Delete view and, above it, the surface that
        // slides sideways.
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        View bottom = row.getChildAt(0);
        View surface = row.getChildAt(1);
        View delete = row.findViewById(R.id.delete);
        float start = row.getWidth() / 2f;
        // Half the bottom width is the threshold. With a 200 px bottom, half is 100, so dragging
        // 90 px springs back and dragging 110 px opens.
        float half = bottom.getWidth() / 2f;
        assertTrue(half > 0);
        assertEquals(View.GONE, delete.getVisibility());

        // less than half the bottom's width: Delete shows while dragging, then the row closes
        touch(row, MotionEvent.ACTION_DOWN, start);
        touch(row, MotionEvent.ACTION_MOVE, start - half + 10);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // While dragging, the surface follows the finger exactly, here half minus 10 pixels to the
        // left.
        assertEquals(-half + 10, surface.getTranslationX(), 0.01f);
        touch(row, MotionEvent.ACTION_UP, start - half + 10);
        assertEquals(View.GONE, delete.getVisibility());
        assertEquals(0f, surface.getTranslationX(), 0.01f);

        // past half: the row settles open with Delete shown
        touch(row, MotionEvent.ACTION_DOWN, start);
        touch(row, MotionEvent.ACTION_MOVE, start - half - 10);
        touch(row, MotionEvent.ACTION_UP, start - half - 10);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // Once past the threshold, the surface settles a full bottom width to the left, leaving
        // Delete uncovered.
        assertEquals(-bottom.getWidth(), surface.getTranslationX(), 0.01f);

        delete.performClick();
        assertEquals("Notification deleted sucessfully", ShadowToast.getTextOfLatestToast());
        // Bokafor's list starts with two rows, so deleting the first leaves only Club news.
        assertTrue(Host.waitFor(2000, () -> list.getChildCount() == 1));
        assertEquals("Club news", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aFailedFetchToasts() {
        Home home = Host.signIn("annab", "anna1234");
        // a stored member the service can't read: it answers with an error
        SharedPreference.SaveUserToStorage(home, "AppUserID", "", USER);
        Notifications screen = MemberAreaTest.open(home, R.id.notifications);
        // Robolectric clears toasts between tests, so exactly one toast means the fetch error was
        // reported once, and the adapter is never set.
        assertTrue(Host.waitFor(5000, () -> ShadowToast.shownToastCount() == 1));
        assertEquals("Some error occured please try again", ShadowToast.getTextOfLatestToast());
        assertNull(((RecyclerView) screen.findViewById(R.id.notifications_list)).getAdapter());
    }

    private static AlertPreferences alertPreferences(Home home) {
        AlertPreferences screen = MemberAreaTest.open(home, R.id.alerts);
        // The latest dialog right after opening is the loading dialog; its closing marks the end
        // of the settings load.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(Host.waitFor(5000, () -> !loading.isShowing()));
        return screen;
    }

    private static String switches(AlertPreferences screen) {
        StringBuilder on = new StringBuilder();
        for (int id : SWITCHES) {
            // A switch showing the remember_me image counts as off ('0'); any other image counts
            // as on. For example, "011001" means the class-open push, club email and waitlist push
            // switches are on.
            on.append(MemberAreaTest.shows(screen, id, R.mipmap.remember_me) ? '0' : '1');
        }
        return on.toString();
    }

    private static String save(AlertPreferences screen) {
        // Counting toasts before the click lets the wait pick up the save's toast even when
        // earlier ones were shown.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.save).performClick();
        assertTrue(Host.waitFor(5000, () -> ShadowToast.shownToastCount() > toasts));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void alertPreferencesLoadToggleSaveAndShowWhatWasSaved() {
        Home home = Host.signIn("annab", "anna1234");
        AlertPreferences screen = alertPreferences(home);
        // Annab's seed turns on the second, third and sixth switches, and the local notification
        // switch starts off.
        assertEquals("011001", switches(screen));
        assertTrue(MemberAreaTest.shows(screen, R.id.toggleButton_local_notif, R.mipmap.remember_me));
        for (int id : SWITCHES) {
            screen.findViewById(id).performClick();
        }
        screen.findViewById(R.id.toggleButton_local_notif).performClick();
        // Tapping each switch flips it, so 011001 becomes 100110.
        assertEquals("100110", switches(screen));
        // The local notification switch is written to preferences on the tap itself, before any
        // save.
        assertEquals("true", SharedPreference.getValueFromStorage(screen, "LOCAL_NOTIF", USER));
        assertEquals("Your preferences saved successfully", save(screen));

        AlertPreferences again = alertPreferences(home);
        assertEquals("100110", switches(again));
        assertTrue(MemberAreaTest.shows(again, R.id.toggleButton_local_notif, R.mipmap.remember_me_press));
        // Flipping all six back and saving restores annab's seed 011001 for other tests.
        for (int id : SWITCHES) {
            again.findViewById(id).performClick();
        }
        assertEquals("Your preferences saved successfully", save(again));
    }

    private static JSONObject serviceAlerts(String appUserId) throws Exception {
        // Asks the service directly for the member's alerts and returns the first result object,
        // so checks see what was saved rather than what the screen shows.
        return new JSONObject(Host.service("AppUserAlertsListAndroid", "NetworkID=89&AppUserID=" + appUserId))
                .getJSONArray("results").getJSONObject(0);
    }

    @Test
    public void savingKeepsTheAlertsThatHaveNoSwitch() throws Exception {
        // LaunchPush and WeeklySummaryEmail have no switch on the screen; setting them false first
        // shows whether a save from the screen overwrites them.
        Host.service("AppUserAlertsUpdate", "AppUserID=502&LaunchPush=false&WeeklySummaryEmail=false");
        try {
            save(alertPreferences(Host.signIn("bokafor", "ben5678")));
            JSONObject saved = serviceAlerts("502");
            // After the save they are still false, while LaunchEmail keeps its true value.
            assertEquals("false true false", saved.getBoolean("LaunchPush") + " " + saved.getBoolean("LaunchEmail")
                    + " " + saved.getBoolean("WeeklySummaryEmail"));
        } finally {
            // Sets both back to true even when an assertion fails, since the three unswitched
            // alerts are expected to be true elsewhere.
            Host.service("AppUserAlertsUpdate", "AppUserID=502&LaunchPush=true&WeeklySummaryEmail=true");
        }
    }

    @Test
    public void eachSwitchStandsForItsOwnServiceField() throws Exception {
        Home home = Host.signIn("bokafor", "ben5678");
        for (int i = 0; i < SWITCHES.length; i++) {
            AlertPreferences screen = alertPreferences(home);
            // Bokafor starts with every switch off, and each pass ends by turning its switch off
            // again, so this holds on every pass.
            assertEquals("000000", switches(screen));
            screen.findViewById(SWITCHES[i]).performClick();
            save(screen);
            JSONObject saved = serviceAlerts("502");
            for (int f = 0; f < FIELDS.length; f++) {
                // Only the field at the same index may be true; the message names the field that
                // broke the mapping.
                assertEquals(FIELDS[f], f == i, saved.getBoolean(FIELDS[f]));
            }
            assertTrue(saved.getBoolean("LaunchPush") && saved.getBoolean("LaunchEmail")
                    && saved.getBoolean("WeeklySummaryEmail"));

            AlertPreferences again = alertPreferences(home);
            // The reopened screen shows just switch i on; for i = 2 that is "001000".
            assertEquals("000000".substring(0, i) + "1" + "000000".substring(i + 1), switches(again));
            again.findViewById(SWITCHES[i]).performClick();
            save(again);
        }
    }
}
