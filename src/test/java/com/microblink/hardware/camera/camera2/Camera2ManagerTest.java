/*
 * Robolectric tests that drive Camera2Manager through a simulated back camera. Three shadows
 * replace the camera device, capture session and image reader, and keep what the manager sent (the
 * last repeating request, its callback and handler, a count of reader closes) in static fields.
 * The test inspects those fields to see what the manager asked for, and uses them to feed capture
 * results back to it. Camera work runs on the manager's own threads, so every check polls with
 * await. One test follows a single camera from opening to stopping; the other checks how
 * chooseResolution picks an output size.
 */
package com.microblink.hardware.camera.camera2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.hardware.camera2.impl.CameraDeviceImpl;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;

import com.microblink.hardware.DeviceManager;
import com.microblink.hardware.accelerometer.AccelerometerManager;
import com.microblink.hardware.camera.CameraController;
import com.microblink.hardware.camera.CameraListener;
import com.microblink.hardware.camera.CameraSettings;
import com.microblink.hardware.camera.VideoResolutionPreset;
import com.microblink.hardware.camera.camera2.frame.Camera2Frame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.TotalCaptureResultBuilder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Camera2ManagerTest.RecordingSession.class, Camera2ManagerTest.FailingDevice.class,
        Camera2ManagerTest.ClosingReader.class})
public class Camera2ManagerTest {

    /** Robolectric's image reader; this one also counts its closes. */
    @Implements(ImageReader.class)
    public static class ClosingReader extends ShadowImageReader {
        /**
         * Static because Robolectric, not the test, creates the shadow instances; setUp resets it
         * before each test.
         */
        static volatile int closed;

        @Implementation
        @Override
        protected void close() {
            closed++;
            super.close();
        }
    }

    /** Robolectric's camera device; this one can refuse its next capture session, as a device may. */
    @Implements(value = CameraDeviceImpl.class, isInAndroidSdk = false)
    public static class FailingDevice extends ShadowCameraDeviceImpl {
        /**
         * One-shot switch: the test sets it, and the first createCaptureSession that sees it
         * clears it, so exactly one session attempt fails.
         */
        static volatile boolean refuseNext;

        @Implementation
        @Override
        protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback, Handler handler)
                throws CameraAccessException {
            if (refuseNext) {
                refuseNext = false;
                // The superclass is never called for this attempt, so no session is configured and
                // the manager sees only this exception.
                throw new CameraAccessException(CameraAccessException.CAMERA_ERROR);
            }
            super.createCaptureSession(outputs, callback, handler);
        }
    }

    /** Robolectric's session accepts repeating requests silently; this one also keeps the last. */
    @Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class RecordingSession extends ShadowCameraCaptureSessionImpl {
        /**
         * Written on the manager's camera thread and read on the test thread, hence volatile; each
         * setRepeatingRequest overwrites all three, so they always describe the latest request.
         */
        static volatile CameraCaptureSession.CaptureCallback callback;
        static volatile Handler handler;
        static volatile CaptureRequest request;

        @Implementation
        @Override
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            RecordingSession.callback = callback;
            RecordingSession.handler = handler;
            RecordingSession.request = request;
            // A fixed sequence id is returned; no capture progress comes from here, and the test
            // supplies it through onCapture.
            return 1;
        }
    }

    private static final Size HD = new Size(1280, 720);
    private static final Size XGA = new Size(1024, 768);
    private static final Size FULL_HD = new Size(1920, 1080);

    // Synchronized because the callbacks below run on the manager's threads while the test thread
    // reads and edits the list.
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    // Each callback becomes a string event, so the final assertion can check the exact order of
    // size change, open, torch and close.
    private final CameraController.CameraCallback cameraCallback = new CameraController.CameraCallback() {
        public void onOpened() { events.add("opened"); }
        public void onClosed() { events.add("closed"); }
        public void onSizeChanged(int width, int height) { events.add(width + "x" + height); }
        public void onError(Throwable t) { events.add("error " + t); }
    };
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Static shadow state would otherwise carry over from an earlier test, and a stale request
        // could satisfy requested() before the manager has sent anything.
        RecordingSession.request = null;
        ClosingReader.closed = 0;
    }

    private Camera2Manager manager(CameraSettings settings) {
        return new Camera2Manager(new DeviceManager(app), new AccelerometerManager(app), new CameraListener() {
            // Declining frames, and recycling any that arrive, keeps none outstanding, which the
            // image-reader check after stopPreview relies on.
            public boolean canReceiveFrame() { return false; }
            public void onCameraFrame(Camera2Frame frame) { frame.recycle(); }
            public void onAutofocusStarted(Rect[] areas) { }
            public void onAutofocusStopped(Rect[] areas) { }
            public void onAutofocusFailed() { }
        }, settings);
    }

    /** A back camera with autofocus, a 4000x3000 sensor, 4x digital zoom and a flash. */
    private static CameraCharacteristics camera(StreamConfigurationMap map) {
        // The tests' expected numbers come from these values: the 4000x3000 active array is the
        // unzoomed crop, a maximum zoom of 4 shrinks the crop to at most 1000x750, and one focus
        // region and one exposure region are allowed, none for white balance.
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics s = shadowOf(c);
        s.set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_BACK);
        s.set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, 10f);
        s.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        s.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        s.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1);
        s.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AE, 1);
        s.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB, 0);
        s.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        s.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map);
        return c;
    }

    private static StreamConfigurationMap yuv(Size... sizes) {
        StreamConfigurationMapBuilder builder = StreamConfigurationMapBuilder.newBuilder();
        for (Size size : sizes) {
            // Only YUV_420_888 sizes are added, the format the manager insists on (see the last
            // assertion of the second test).
            builder.addOutputSize(ImageFormat.YUV_420_888, size);
        }
        return builder.build();
    }

    /** Camera work runs on the manager's own looper threads: wait for it. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for up to 5 seconds; the assertion fails the test with "timed out"
        // instead of letting it hang.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private static <T> boolean requested(CaptureRequest.Key<T> key, T value) {
        CaptureRequest request = RecordingSession.request;
        // Before any repeating request, or when the key is absent (a null value), this is false,
        // so awaiting it simply keeps polling.
        return request != null && value.equals(request.get(key));
    }

    private static void onCapture(final TotalCaptureResult result) {
        // Posting to the handler the manager gave with its repeating request runs the callback on
        // the manager's thread, as a real session would. A null result sends only
        // onCaptureStarted; otherwise onCaptureCompleted gets the given states.
        RecordingSession.handler.post(() -> {
            if (result == null) {
                RecordingSession.callback.onCaptureStarted(null, RecordingSession.request, 0, 0);
            } else {
                RecordingSession.callback.onCaptureCompleted(null, RecordingSession.request, result);
            }
        });
    }

    @Test
    public void opensPreviewsControlsAndCloses() throws Exception {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", camera(yuv(new Size(640, 480), HD, FULL_HD)));
        // No settings here; openCamera receives them below instead.
        Camera2Manager manager = manager(null);
        CameraSettings settings = new CameraSettings();
        settings.setMaxPixelCount(1920 * 1080);

        manager.openCamera(new DeviceManager(app), settings, cameraCallback);
        // The first event is the size chosen under the 1920*1080 pixel limit, reported through
        // onSizeChanged.
        await(() -> events.contains("1280x720"));
        // a session the device refuses is reported, and the next surface starts the preview
        FailingDevice.refuseNext = true;
        manager.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        // Two events: the size change, then the error from the refused session; the error is
        // removed so the final assertion checks only the normal sequence.
        await(() -> events.size() == 2);
        assertTrue(events.get(1).startsWith("error android.hardware.camera2.CameraAccessException"));
        events.remove(1);
        manager.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        // the session is configured and the repeating capture starts on the full sensor
        await(() -> requested(CaptureRequest.SCALER_CROP_REGION, new Rect(0, 0, 4000, 3000)));
        assertEquals(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE, (int) RecordingSession.request.get(CaptureRequest.CONTROL_AF_MODE));
        // A first capture start is fed in before the test waits for "opened", so the open is
        // expected to be reported only once capturing begins.
        onCapture(null);
        await(() -> events.contains("opened"));
        assertTrue(manager.isOpen());

        // The torch request is checked first; the completed result that follows reports the flash
        // fired with focus and exposure settled, after which both "torch true" and isReady are
        // expected.
        manager.setTorchState(true, done -> events.add("torch " + done));
        await(() -> requested(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH));
        onCapture(TotalCaptureResultBuilder.newBuilder()
                .set(CaptureResult.FLASH_STATE, CaptureResult.FLASH_STATE_FIRED)
                .set(CaptureResult.CONTROL_AF_STATE, CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED)
                .set(CaptureResult.CONTROL_AE_STATE, CaptureResult.CONTROL_AE_STATE_CONVERGED)
                .build());
        await(() -> events.contains("torch true"));
        assertTrue(manager.isReady());

        // zoom beyond 1 is clamped to the maximum; then computeZoomRegion's example
        manager.setZoomLevel(5f);
        // Worked example: 5 is clamped to 4, so the crop is 4000/4 by 3000/4 = 1000x750, centred
        // at left (4000 - 1000)/2 = 1500 and top (3000 - 750)/2 = 1125.
        await(() -> requested(CaptureRequest.SCALER_CROP_REGION, new Rect(1500, 1125, 2500, 1875)));
        manager.setZoomLevel(0.2f);
        // The expected rect matches a zoom factor of 1 + 0.2 × (4 - 1) = 1.6: the crop is 4000/1.6
        // = 2500 wide and 3000/1.6 = 1875 high, centred, with the half-pixel vertical edges coming
        // out at 562 and 2438.
        await(() -> requested(CaptureRequest.SCALER_CROP_REGION, new Rect(750, 562, 3250, 2438)));
        // focus areas are mapped into the crop (toSensorRect's example)
        manager.setFocusAreas(new Rect[] {new Rect(-500, -500, 500, 500)});
        await(() -> {
            MeteringRectangle[] af = RecordingSession.request.get(CaptureRequest.CONTROL_AF_REGIONS);
            return af != null && af[0].getRect().equals(new Rect(1375, 1031, 2625, 1969));
        });

        manager.stopPreview();
        await(() -> events.contains("closed"));
        await(() -> !manager.isOpen());
        // no frame was outstanding, so the stop itself closes the frames' image reader
        await(() -> ClosingReader.closed == 1);
        // The exact list also shows that no error beyond the removed one was reported.
        assertEquals(Arrays.asList("1280x720", "opened", "torch true", "closed"), events);
    }

    @Test
    @Config(qualifiers = "w1920dp-h1080dp")
    public void chooseResolutionScoresAgainstScreenOrTakesLargest() {
        CameraSettings settings = new CameraSettings();
        Camera2Manager manager = manager(settings);
        // no size within the pixel limit: the first is kept
        assertEquals(FULL_HD, manager.chooseResolution(camera(yuv(FULL_HD, XGA, HD)), app));
        // scoreSize's example: on a 1920x1080 screen 1280x720 is the 720-line size
        settings.setMaxPixelCount(1920 * 1080);
        assertEquals(HD, manager.chooseResolution(camera(yuv(FULL_HD, XGA, HD)), app));
        // a size over the limit is not taken, however close it comes
        settings.setMaxPixelCount(1024 * 768);
        // 1024x768 is exactly 786,432 pixels and fits the limit; 1280x720 is 921,600 pixels and is
        // over it.
        assertEquals(XGA, manager.chooseResolution(camera(yuv(FULL_HD, XGA, HD)), app));
        // the largest area; of equal ones the first
        settings.setVideoResolutionPreset(VideoResolutionPreset.VIDEO_RESOLUTION_MAX_AVAILABLE);
        // 1920x1080 and 1080x1920 both cover 2,073,600 pixels; FULL_HD is listed first, so it wins
        // the tie.
        assertEquals(FULL_HD, manager.chooseResolution(camera(yuv(HD, FULL_HD, new Size(1080, 1920))), app));
        try {
            // This map has a size but no YUV_420_888 entry, so the manager throws a
            // RuntimeException with this message instead of returning.
            manager.chooseResolution(camera(StreamConfigurationMapBuilder.newBuilder().addOutputSize(HD).build()), app);
            fail("YUV output is required");
        } catch (RuntimeException e) {
            assertEquals("Expected preview format not supported!", e.getMessage());
        }
    }
}
