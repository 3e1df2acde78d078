/*
 * Robolectric tests for PingManager's licence pings. Each PingTask's background work is captured
 * rather than run, so a test can count how many pings a call started and then let them finish on
 * demand. The tests check when a ping is due, that a refused ping leaves the stored last-ping time
 * and scan count unchanged and stays due, that only successful scans are counted and the count
 * stops at its maximum, and which device and licensee text a request carries.
 */
package com.microblink.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.format.DateUtils;

import com.microblink.view.recognition.RecognitionType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PingManagerTest {

    /**
     * Background runnables captured from the executor; a fresh instance per test starts it empty,
     * and pings() counts by difference.
     */
    private final List<Runnable> sent = new ArrayList<>();
    private Application app;
    private PingPreferences prefs;

    @Before
    public void setUp() {
        // PingTask runs as an AsyncTask: keep its background work until the test runs it
        ShadowPausedAsyncTask.overrideExecutor(sent::add);
        app = RuntimeEnvironment.getApplication();
        prefs = new PingPreferences(app);
    }

    /** Lets the licence server stand-in answer every ping sent so far. */
    private void answerAll() {
        // Iterates over a copy, so the loop is not disturbed if running a task adds to sent.
        for (Runnable r : new ArrayList<>(sent)) {
            r.run();
        }
        // AsyncTask delivers its result on the main looper; idling the looper lets each ping's
        // result be handled before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many pings one call sends, each answered before returning. */
    private int pings(int intervalDays) {
        int before = sent.size();
        // Interval days are the third argument; the call's effect is counted by how many runnables
        // it added.
        PingManager.getInstance().ping(app, new PingConfig("key", null, intervalDays));
        int count = sent.size() - before;
        answerAll();
        return count;
    }

    private static long daysAgo(int days) {
        return System.currentTimeMillis() - days * DateUtils.DAY_IN_MILLIS;
    }

    @Test
    public void duePingIsRefusedAndStaysDue() {
        long lastPing = daysAgo(3);
        prefs.setLastPing(lastPing);
        prefs.setScansCount(7);

        PingManager.getInstance().ping(app, new PingConfig("key", null, 0));
        // The last ping was three days ago, longer than the two days that interval 0 stands for,
        // so one ping is started.
        assertEquals(1, sent.size());
        // in flight: a second call returns at once
        PingManager.getInstance().ping(app, new PingConfig("key", null, 0));
        assertEquals(1, sent.size());

        answerAll();
        // After the refused answer, the stored time and count are exactly as the test set them.
        assertEquals(lastPing, prefs.getLastPing());
        assertEquals(7, prefs.getScansCount());
        // refused, so the next call tries again
        assertEquals(1, pings(0));
    }

    @Test
    public void pingsOnlyWhenIntervalPassedAndOnline() {
        assertEquals(1, pings(0)); // never pinged
        prefs.setLastPing(daysAgo(1));
        // With the last ping one day ago: under interval 0 (two days) nothing is due; under
        // interval 1 a full day has passed, so one ping is sent.
        assertEquals(0, pings(0)); // 0 means 2 days
        assertEquals(1, pings(1));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, pings(0));
    }

    @Test
    public void recordScanCountsOnlySuccessfulScans() {
        PingManager manager = PingManager.getInstance();
        manager.recordScan(RecognitionType.SUCCESSFUL, app);
        manager.recordScan(RecognitionType.SUCCESSFUL, app);
        manager.recordScan(null, app);
        assertEquals(2, new PingPreferences(app).getScansCount());

        // The count stops at Long.MAX_VALUE instead of overflowing to a negative number.
        prefs.setScansCount(Long.MAX_VALUE);
        manager.recordScan(RecognitionType.SUCCESSFUL, app);
        assertEquals(Long.MAX_VALUE, prefs.getScansCount());
    }

    @Test
    public void requestNamesDeviceAndLicensee() {
        ShadowBuild.setManufacturer("abc");
        ShadowBuild.setModel("x1");
        // Manufacturer and model are upper-cased and joined with " - "; null values become empty
        // strings, leaving just " - ".
        assertEquals("ABC - X1", new PingRequest.Builder().build().getDevice());
        ShadowBuild.setManufacturer(null);
        ShadowBuild.setModel(null);
        assertEquals(" - ", new PingRequest.Builder().build().getDevice());

        // without a licensee the package name is sent
        PingManager.getInstance().ping(app, new PingConfig("key", null, 0));
        answerAll();
        PingManager.getInstance().ping(app, new PingConfig("key", "Club", 0));
        answerAll();
        // One "PingTask" log entry per answered ping, in call order: the first carries the package
        // name as licensee, the second the given "Club".
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PingTask");
        assertEquals(2, logs.size());
        assertTrue(logs.get(0).msg.contains("Licensee: " + app.getPackageName() + "\n"));
        assertTrue(logs.get(1).msg.contains("Licensee: Club\n"));
    }
}
