/*
 * Tests the barcode scan that SignUp starts for a result. The scan intent must name the scan
 * activity, carry a licence key and list four recognizer settings in a fixed order. A refused
 * licence returns a cancelled result that leaves the barcode field empty, while a result list
 * holding a Pdf417ScanResult puts its text into the field.
 */
package selnovel.sporthealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.EditText;

import com.microblink.activity.Pdf417ScanActivity;
import com.microblink.recognizers.barcode.bardecoder.BarDecoderRecognizerSettings;
import com.microblink.recognizers.barcode.pdf417.Pdf417RecognizerSettings;
import com.microblink.recognizers.barcode.pdf417.Pdf417ScanResult;
import com.microblink.recognizers.barcode.usdl.USDLRecognizerSettings;
import com.microblink.recognizers.barcode.zxing.ZXingRecognizerSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignUpScanTest {

    @Test
    public void scanIsRefusedByTheLicenceAndAResultFillsTheBarcode() {
        // the scan screen's usage ping is answered within the test
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
        EditText barcode = signUp.findViewById(R.id.user_name);

        signUp.findViewById(R.id.scan).performClick();
        Intent scan = shadowOf(signUp).getNextStartedActivityForResult().intent;
        // Clearing the started-activity record lets the later check see only starts caused by the
        // cancelled result.
        shadowOf(signUp).clearNextStartedActivities();
        assertEquals(Pdf417ScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("YOUR-MICROBLINK-LICENSE-KEY", scan.getStringExtra("EXTRAS_LICENSE_KEY"));
        Parcelable[] settings = scan.getParcelableArrayExtra("EXTRAS_RECOGNIZER_SETTINGS_ARRAY");
        // Four settings, in this order.
        assertEquals(4, settings.length);
        assertTrue(settings[0] instanceof Pdf417RecognizerSettings);
        assertTrue(settings[1] instanceof BarDecoderRecognizerSettings);
        assertTrue(settings[2] instanceof ZXingRecognizerSettings);
        assertTrue(settings[3] instanceof USDLRecognizerSettings);

        // the licence check refuses: the user is told, and the screen ends cancelled with no data
        Pdf417ScanActivity scanner = Robolectric.buildActivity(Pdf417ScanActivity.class, scan).setup().get();
        // Idling the main looper runs the scan screen's queued work, including the licence
        // refusal.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        assertNull(shadowOf(scanner).getResultIntent());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("licence"));
        // Feeding the cancelled result back into SignUp must leave the field empty, start nothing
        // and keep the screen open.
        shadowOf(signUp).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("", barcode.getText().toString());
        assertNull(shadowOf(signUp).getNextStartedActivity());
        assertFalse(signUp.isFinishing());

        // behind the licence: a scan result fills the barcode field
        Intent result = new Intent().putExtra("EXTRAS_RECOGNITION_RESULT_LIST",
                new Parcelable[] {new Pdf417ScanResult("00123456")});
        // An OK result whose list holds a Pdf417ScanResult fills the barcode field with its text.
        shadowOf(signUp).receiveResult(scan, Activity.RESULT_OK, result);
        assertEquals("00123456", barcode.getText().toString());
    }
}
