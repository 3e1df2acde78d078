package selnovel.sporthealth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: launches the manifest's launcher activity as Android would, lets the app run
 * its own course for a few seconds, then prints the activity on screen and its texts.
 * Run it with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity shown = Host.start(launch);
        long end = System.currentTimeMillis() + Integer.getInteger("start.seconds", 6) * 1000L;
        while (System.currentTimeMillis() < end) {
            Intent next = Host.awaitNext(end - System.currentTimeMillis());
            if (next != null) {
                shown = Host.start(next);
            }
        }
        System.out.println("Showing: " + shown.getClass().getSimpleName());
        for (String text : Host.texts(shown.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
