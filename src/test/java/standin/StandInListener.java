package standin;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Brings up the stand-in web service, outside Robolectric's sandbox, before any test runs. */
public class StandInListener extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        StandInServer.start();
    }
}
