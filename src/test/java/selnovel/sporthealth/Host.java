package selnovel.sporthealth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the Android host's part under Robolectric: runs the main looper and starts the activities
 * that the app asks for.
 */
public final class Host {

    private Host() {
    }

    /** Runs the main looper until done holds, for at most ms milliseconds. */
    public static boolean waitFor(long ms, BooleanSupplier done) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** The next activity the app asked to start, or null. */
    public static Intent next() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits for the app to ask for an activity, and returns its intent. */
    public static Intent awaitNext(long ms) {
        Intent[] found = new Intent[1];
        waitFor(ms, () -> (found[0] = next()) != null);
        return found[0];
    }

    /** Starts, resumes and shows the activity that the intent names, as Android does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the app as a member who signed in with remember-me before (stored as Login stores
     * it): Splash signs in by itself and opens Home, which is returned.
     */
    public static Home signIn(String username, String password) {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreference.SaveUserToStorage(app, "username", username, SharedPreference.USER_PREF_NAME);
        SharedPreference.SaveUserToStorage(app, "password", password, SharedPreference.USER_PREF_NAME);
        SharedPreference.SaveUserToStorage(app, "notifRead", "false", SharedPreference.USER_PREF_NAME);
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return start(awaitNext(5000));
    }

    /** Asks the stand-in's member service directly, as any client would; gives its answer. */
    public static String service(String method, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://ws.portal.example/appuserservice.asmx/" + method).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The texts of the shown TextViews (buttons and fields included), in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
