/*
 * Runs one camera through the android.hardware.camera2 API and delivers YUV_420_888 frames to a
 * CameraListener while a preview surface shows the same stream. openCamera posts openCameraDevice
 * to a control queue, which picks the camera, records its limits, chooses a preview size and opens
 * the device. The device callback, and the surface callbacks that supply a PreviewTarget, each
 * call startPreviewSession, which builds a capture session only once the device, surface and size
 * are all known. The session callback then calls startCapture to set the repeating request, and
 * the first capture reports the camera as opened. Zoom, focus areas, torch and autofocus changes
 * all edit one shared request builder and reissue requests on the control queue. CameraState flags
 * and the activeImages counter coordinate overlapping open and stop calls, torch confirmation,
 * autofocus transitions and when the ImageReader may close.
 */
package com.microblink.hardware.camera.camera2;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.util.Size;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.WindowManager;

import com.microblink.hardware.DeviceManager;
import com.microblink.hardware.SuccessCallback;
import com.microblink.hardware.accelerometer.AccelerometerManager;
import com.microblink.hardware.accelerometer.ShakeCallback;
import com.microblink.hardware.camera.AutoFocusRequiredButNotSupportedException;
import com.microblink.hardware.camera.CameraController;
import com.microblink.hardware.camera.CameraListener;
import com.microblink.hardware.camera.CameraSettings;
import com.microblink.hardware.camera.CameraType;
import com.microblink.hardware.camera.PreviewTarget;
import com.microblink.hardware.camera.VideoResolutionPreset;
import com.microblink.hardware.camera.camera2.frame.Camera2Frame;
import com.microblink.hardware.camera.camera2.frame.Camera2FramePool;
import com.microblink.util.LooperThread;
import com.microblink.util.Log;
import com.microblink.util.TaskQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Manages camera using android.hardware.camera2 class.
 */
@TargetApi(21)
public class Camera2Manager implements CameraController {

    /** scale applied to the relative area difference when scoring preview sizes */
    private static final int MAX_HORIZONTAL_LINE_IN_PIXELS = 1200;

    /**
     * Process-wide holder for the two worker threads; as an enum constant it is built once, on
     * first use, and every Camera2Manager instance shares the same control and frame threads, so
     * work from different managers is serialised on them too.
     */
    private enum CameraThreads {

        INSTANCE;

        private TaskQueue controlQueue;
        private TaskQueue frameQueue;

        /**
         * Starts both LooperThreads as soon as the constant is created, so the queues can accept
         * posts and their handlers can be passed to camera2 calls right away.
         */
        CameraThreads() {
            LooperThread controlQueueThread = new LooperThread("Camera2ControlQueue");
            controlQueueThread.start();
            controlQueue = controlQueueThread;

            LooperThread frameQueueThread = new LooperThread("Camera2FrameQueue");
            frameQueueThread.start();
            frameQueue = frameQueueThread;
        }

        /**
         * Control thread: device, session, capture and ImageReader callbacks run here, because
         * their handlers come from this queue.
         */
        public TaskQueue getControlQueue() {
            return controlQueue;
        }

        /**
         * Frame thread: only frame delivery to the listener runs here, so slow frame processing
         * does not delay camera callbacks on the control thread.
         */
        public TaskQueue getFrameQueue() {
            return frameQueue;
        }

    }

    /**
     *  AccelerometerManager for talking with accelerometer
     */
    protected AccelerometerManager accelerometerManager = null;

    /**
     *  Camera listener that holds reference to used CameraDelegate
     */
    protected CameraListener cameraListener = null;

    /**
     *  Camera settings used by this camera
     */
    protected CameraSettings cameraSettings = null;

    /**
     *  Indicates that CameraAccess shall be destroyed
     */
    private boolean disposed = false;

    /**
     *  TaskQueue accepting and serializing control events
     */
    private TaskQueue controlQueue;

    /**
     *  TaskQueue accepting and serializing frame events
     */
    private TaskQueue frameQueue;

    /**
     * Read from FLASH_INFO_AVAILABLE when the device is opened.
     */
    private boolean flashAvailable = false;
    /**
     * True when the selected lens has a nonzero minimum focus distance; it picks continuous or
     * disabled AF in startCapture and gates the one-shot scan in startPreview.
     */
    private boolean autofocusSupported = false;

    /**
     * Chosen by chooseResolution before the device opens; it sizes both the preview buffer and the
     * ImageReader, and startPreviewSession does nothing while it is null.
     */
    private Size previewSize;
    /**
     * Set only on the control queue by the surface callbacks and cleared when the SurfaceHolder is
     * destroyed; a null value makes startPreviewSession return early.
     */
    private PreviewTarget cameraSurface;
    /**
     * Set during camera selection and reset to null whenever selection or opening fails.
     */
    private CameraType openedCameraType;

    /**
     * Assigned in onOpened and set back to null on disconnect, device error, failed session
     * configuration and stop; isOpen reports whether it is non-null.
     */
    private CameraDevice cameraDevice;
    /**
     * Pool of frame wrappers for ImageReader images, created with the same capacity as the
     * reader's image limit.
     */
    private Camera2FramePool framePool;
    private ImageReader imageReader;
    /**
     * One builder is shared by every change: zoom, metering regions, torch and the AF trigger all
     * mutate it, and each capture or repeating request takes a snapshot of whatever it holds when
     * build is called.
     */
    private CaptureRequest.Builder requestBuilder;
    private CameraCaptureSession captureSession;
    /**
     * False from the moment a new session is requested until onConfigured; the queued autofocus
     * trigger checks it so it never fires on a session that is not yet configured.
     */
    private boolean sessionConfigured = false;

    /** Holds references to various state information */
    private CameraState state;

    /**
     * Gives the Context used to reach system services and the device-specific zoom adjustment.
     */
    private DeviceManager deviceManager;

    /**
     * Flags shared between caller threads, the control thread and the capture callbacks;
     * openCamera calls reset so each open starts from cleared flags.
     */
    private class CameraState {

        /**
         * Keeps startPreviewSession from starting a second session while one is being configured;
         * cleared by onConfigured, onConfigureFailed or a CameraAccessException while creating the
         * session.
         */
        private boolean previewStarting;

        /**
         * Set by the compareAndSet in openCameraDevice so overlapping open attempts run only once;
         * cleared when the device opens, disconnects, errors, or openCamera catches a failure.
         */
        private AtomicBoolean opening;

        /**
         * The torch state last requested; the capture callback compares it against the reported
         * FLASH_STATE to decide whether the request took effect.
         */
        public AtomicBoolean torchOn;

        /**
         * Number of capture results seen since the last torch request; after more than 30 results
         * without the expected flash state the pending callback is told false.
         */
        public AtomicInteger resultCount;

        /**
         * AF state from the previous capture result, compared with the new one so listener
         * autofocus events fire only on transitions into or out of scanning.
         */
        public int afState;

        /**
         * Makes cameraCallback.onOpened fire on the first started capture after each reset, not on
         * every frame.
         */
        private AtomicBoolean captureStarted;

        /**
         * Set by stopPreview while the device is still opening, so onOpened closes the device
         * instead of storing it.
         */
        public AtomicBoolean closeRequested;

        /**
         * Set when a stop is requested; whichever of releaseImage or the stop runnable sees no
         * outstanding images first closes the ImageReader.
         */
        private AtomicBoolean stopping;

        /**
         * Cleared whenever startCapture installs a new repeating request.
         */
        public boolean repeatingPaused;

        public CameraState() {
            reset();
        }

        /**
         * Creates new atomic objects instead of setting the old ones, and returns the AF state to
         * INACTIVE, so nothing from an earlier open carries over.
         */
        public void reset() {
            captureStarted = new AtomicBoolean(false);
            opening = new AtomicBoolean(false);
            previewStarting = false;
            torchOn = new AtomicBoolean(false);
            afState = CaptureResult.CONTROL_AF_STATE_INACTIVE;
            resultCount = new AtomicInteger(0);
            closeRequested = new AtomicBoolean(false);
            stopping = new AtomicBoolean(false);
        }
    }

    /**
     * Callback waiting for confirmation of a torch change; the capture callback takes it out with
     * getAndSet(null), so each callback is answered once.
     */
    private AtomicReference<SuccessCallback> torchCallback = new AtomicReference<SuccessCallback>(null);

    /**
     * Optional listener that receives the accelerometer's shake start and stop events forwarded by
     * this class.
     */
    private ShakeCallback shakeCallback = null;

    @Override
    public CameraType getOpenedCameraType() {
        return openedCameraType;
    }

    /**
     * Creates new Camera2Manager
     */
    public Camera2Manager(final DeviceManager deviceManager,
                          final AccelerometerManager accelerometer,
                          final CameraListener cameraListener,
                          final CameraSettings cameraSettings) {
        // The state object must exist before anything else, since callbacks and public methods
        // read its flags unconditionally.
        state = new CameraState();

        this.deviceManager = deviceManager;
        this.accelerometerManager = accelerometer;
        this.cameraListener = cameraListener;
        this.cameraSettings = cameraSettings;

        // The accelerometer and listener are both required; construction fails with
        // NullPointerException before any thread is touched or listener registered.
        if (accelerometerManager == null) {
            throw new NullPointerException("Camera manager requires accelerometer manager and camera strategy factory to be non-null");
        }

        if (cameraListener == null) {
            throw new NullPointerException("Camera delegate can't be null.");
        }

        // in case not specified, do not attempt to throw NPEs, simply use default camera settings
        if (cameraSettings == null) {
            this.cameraSettings = new CameraSettings();
        }

        // Registers this object as the accelerometer listener, which routes shake events to
        // onShakingStarted and onShakingStopped.
        accelerometerManager.setListener(this);

        // Both queues come from the shared CameraThreads, so every manager instance posts to the
        // same two threads.
        this.controlQueue = CameraThreads.INSTANCE.getControlQueue();
        this.frameQueue = CameraThreads.INSTANCE.getFrameQueue();
    }

    /**
     * Releases references through dispose when the object is collected; dispose's flag makes a
     * second run harmless.
     */
    @Override
    protected void finalize() throws Throwable {
        dispose();
        super.finalize();
    }

    @Override
    public void dispose() {
        // Runs its body only once; it drops references held by this manager, and startPreview
        // checks for the null controlQueue before posting.
        if(!disposed) {
            // release resources here
            this.controlQueue = null;
            this.accelerometerManager = null;

            this.cameraSettings = null;
            this.cameraSurface = null;
            this.openedCameraType = null;
            this.deviceManager = null;

            disposed = true;
        }
    }

    @Override
    public void onShakingStarted() {
        Log.v(this, "Shaking started");

        if (this.shakeCallback != null) {
            shakeCallback.onShakingStarted();
        }
    }

    @Override
    public void onShakingStopped() {
        // Forwards the event first, then triggers an autofocus scan, so focus is refreshed once
        // the device is held still again.
        Log.v(this, "Shaking stopped");

        if (this.shakeCallback != null) {
            shakeCallback.onShakingStopped();
        }

        startPreview();
    }

    @Override
    public void setShakeCallback(ShakeCallback shakeCallback) {
        this.shakeCallback = shakeCallback;
    }

    @Override
    public void setZoomLevel(final float zoomLevel) {
        if (requestBuilder != null && captureSession != null) {
            cropRegion = computeZoomRegion(zoomLevel);
            requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);

            setFocusAreas(focusRegions);
        }
    }

    /**
     * Camera device lifecycle callbacks, delivered on the control thread because openCamera is
     * given the control queue's handler.
     */
    private CameraDevice.StateCallback deviceStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice device) {
            Log.d(Camera2Manager.this, "Camera opened");
            // Opening is over, so a later openCameraDevice call may run again.
            state.opening.set(false);

            // stopPreview arrived while the device was opening; the device is closed here and
            // never stored, so no session is built for it.
            if (state.closeRequested.get()) {
                Log.d(Camera2Manager.this, "Immediately closing the camera.");
                device.close();
                return;
            }
            cameraDevice = device;
            // The session starts here only if a preview surface is already known; otherwise the
            // later surface callback starts it.
            startPreviewSession();
        }

        @Override
        public void onDisconnected(CameraDevice device) {
            // Closes the device first, clears the reference so isOpen turns false, then reports
            // the loss as an error.
            device.close();
            Log.d(Camera2Manager.this, "Camera has been disconnected.");
            state.opening.set(false);
            cameraDevice = null;
            cameraCallback.onError(new Exception("Camera has been disconnected!"));
        }

        @Override
        public void onError(CameraDevice device, int errorCode) {
            // Same cleanup as a disconnect, followed by a readable message for each documented
            // error code; unrecognised codes are reported with their numeric value.
            device.close();
            Log.d(Camera2Manager.this, "Error while opening camera.");
            state.opening.set(false);
            cameraDevice = null;
            String error;

            switch(errorCode){
                case ERROR_CAMERA_DEVICE:
                    error = "Camera device has encountered a fatal error.";
                    break;
                case ERROR_CAMERA_DISABLED:
                    error = "Camera device could not be opened due to a device policy.";
                    break;
                case ERROR_CAMERA_IN_USE:
                    error = "Camera device is already in use.";
                    break;
                case ERROR_CAMERA_SERVICE:
                    error = "Camera service has encountered a fatal error. Please reboot the device!";
                    break;
                case ERROR_MAX_CAMERAS_IN_USE:
                    error = "Too many other open camera devices";
                    break;
                default:
                    error = "Unknown camera error: " + errorCode;
            }
            cameraCallback.onError(new Exception(error));
        }
    };


    /**
     * Receives ImageReader images on the control thread. Each acquired image raises activeImages
     * and is either wrapped into a pooled frame for the listener or released at once.
     */
    private ImageReader.OnImageAvailableListener imageListener = new ImageReader.OnImageAvailableListener() {
        // Counts frames handed to the listener; it belongs to this listener object, so IDs keep
        // increasing across sessions of the same manager.
        private long frameCounter = 0;
        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image = null;
            try {
                // acquireLatestImage returns the newest image and discards older queued ones, so a
                // slow consumer skips frames instead of falling behind.
                image = reader.acquireLatestImage();
                if(image != null) {
                    // The count rises before any hand-off, so every path below has to end in a
                    // matching releaseImage call for the reader to close during a stop.
                    int activeImages = Camera2Manager.this.activeImages.incrementAndGet();
                    Log.v(Camera2Manager.this, "[acquire] Active images: {}", activeImages);
                    // Checked here to avoid taking a pooled frame when the listener is not
                    // accepting frames, and checked again on the frame thread because that can
                    // change before the task runs.
                    if(cameraListener.canReceiveFrame()) {
                        final Camera2Frame frame = framePool.obtain();
                        frame.setImage(image, Camera2Manager.this);
                        frame.setFocused(isReady());
                        // With no accelerometer, for example after dispose, the frame is marked as
                        // shaking.
                        frame.setDeviceShaking(accelerometerManager != null ? accelerometerManager.isShaking() : true);
                        frame.setFrameID(frameCounter++);
                        // Delivery runs on the frame thread; if the listener no longer accepts
                        // frames by then, the frame is recycled instead.
                        frameQueue.post(new Runnable() {
                            @Override
                            public void run() {
                                if (cameraListener != null && cameraListener.canReceiveFrame()) {
                                    cameraListener.onCameraFrame(frame);
                                } else {
                                    frame.recycle();
                                }
                            }
                        });
                    } else {
                        // Frame declined: close the image and lower the outstanding count right
                        // away.
                        releaseImage(image);
                    }
                }
            } catch (Exception e) {
                Log.e(this, e, "Failed to acquire latest image!");

                if(image != null){
                    releaseImage(image);
                }
            }
        }
    };

    /**
     * Capture callbacks for both repeating and single requests, run on the control thread; they
     * confirm torch changes and turn AF state changes into listener events.
     */
    private CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
            super.onCaptureStarted(session, request, timestamp, frameNumber);
            Log.v(Camera2Manager.this, "Capture started");

            // compareAndSet limits onOpened to the first started capture after openCamera reset
            // the state.
            if(state.captureStarted.compareAndSet(false, true)) {
                cameraCallback.onOpened();
            }
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);

            Log.v(Camera2Manager.this, "Capture completed");

            // Torch confirmation runs only while a callback is pending. Example: with the torch
            // requested on, the first result reporting FLASH_STATE_FIRED answers true; if no such
            // result arrives, the check on the 31st result answers false.
            if (torchCallback.get() != null) {
                int count = state.resultCount.incrementAndGet();
                Integer v = result.get(CaptureResult.FLASH_STATE);
                Log.d(Camera2Manager.this, "Torch state is {}", v);
                // A null or READY flash state is treated as unlit and goes to the else branches;
                // any other state only matters when it is FIRED.
                if (v != null && v != CaptureResult.FLASH_STATE_READY) {
                    if (v == CaptureResult.FLASH_STATE_FIRED) {
                        if (state.torchOn.get()) {
                            // torch was requested on and it has been lit up
                            torchCallback.getAndSet(null).onOperationDone(true);
                        } else if (count > 30) {
                            // signal error - flash should have been turned off
                            SuccessCallback cb = torchCallback.getAndSet(null);
                            state.torchOn.set(false);
                            cb.onOperationDone(false);
                        }
                    }
                } else if (!state.torchOn.get()) {
                    // torch was requested off and it is off
                    torchCallback.getAndSet(null).onOperationDone(true);
                } else if (count > 30) {
                    // signal error - flash should have lit up
                    SuccessCallback cb = torchCallback.getAndSet(null);
                    state.torchOn.set(true);
                    cb.onOperationDone(false);
                }
            }

            // The switch falls through on purpose: an active scan is handled with the passive
            // scan, and a locked focus with the passive focused state.
            int afState = result.get(CaptureResult.CONTROL_AF_STATE);
            switch (afState) {
                case CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN:
                    Log.v(Camera2Manager.this, "Active scan in progress...");
                case CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN:
                    Log.v(Camera2Manager.this, "Focus in progress...");

                    // The listener hears that autofocus started only when the previous state was
                    // not already a scan, so repeated scanning results raise one event.
                    if (state.afState != CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN &&
                            state.afState != CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN) {
                        cameraListener.onAutofocusStarted(focusRegions);
                    }
                    break;
                case CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED:
                    Log.v(Camera2Manager.this, "Focus locked");
                case CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED:
                    Log.v(Camera2Manager.this, "Focused");
                    // Scanning has ended in focus; the stop event is sent once, on the transition
                    // out of a scan.
                    if (state.afState == CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN ||
                            state.afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN) {
                        cameraListener.onAutofocusStopped(focusRegions);
                    }
                    break;
                case CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED:
                case CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED:
                    Log.v(Camera2Manager.this, "Unfocused");
                    // A scan that ends unfocused reports both the stop and the failure.
                    if (state.afState == CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN ||
                            state.afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN) {
                        cameraListener.onAutofocusStopped(focusRegions);
                        cameraListener.onAutofocusFailed();
                    }
                    break;
                case CaptureResult.CONTROL_AF_STATE_INACTIVE:
                    Log.v(Camera2Manager.this, "Focus is currently inactive");
                    if (state.afState == CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN ||
                            state.afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN) {
                        cameraListener.onAutofocusStopped(focusRegions);
                    }
                    break;
            }
            // Saved after the switch, so each comparison above sees the previous result's state.
            state.afState = afState;

            // this is pretty heavy stuff, so do it in log level VERBOSE
            if (Log.getCurrentLogLevel().ordinal() >= Log.LogLevel.LOG_VERBOSE.ordinal()) {
                // Each AE state is logged once per capture result, and only at verbose level.
                int aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                switch (aeState) {
                    case CaptureResult.CONTROL_AE_STATE_CONVERGED:
                        Log.v(Camera2Manager.this, "AE converged");
                        break;
                    case CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED:
                        Log.v(Camera2Manager.this, "AE flash required");
                        break;
                    case CaptureResult.CONTROL_AE_STATE_INACTIVE:
                        Log.v(Camera2Manager.this, "AE inactive");
                        break;
                    case CaptureResult.CONTROL_AE_STATE_LOCKED:
                        Log.v(Camera2Manager.this, "AE locked");
                        break;
                    case CaptureResult.CONTROL_AE_STATE_PRECAPTURE:
                        Log.v(Camera2Manager.this, "AE precapture");
                        break;
                    case CaptureResult.CONTROL_AE_STATE_SEARCHING:
                        Log.v(Camera2Manager.this, "AE searching");
                        break;
                }
                // These keys may be missing from a result, so each is checked for null before
                // unboxing.
                if (result.get(CaptureResult.SENSOR_SENSITIVITY) != null) {
                    int isoSens = result.get(CaptureResult.SENSOR_SENSITIVITY);
                    Log.v(Camera2Manager.this, "ISO: {}", isoSens);
                }
                if (result.get(CaptureResult.SENSOR_EXPOSURE_TIME) != null) {
                    long expTime = result.get(CaptureResult.SENSOR_EXPOSURE_TIME);
                    Log.d(Camera2Manager.this, "Exposure time: {}", expTime);
                }
                if (result.get(CaptureResult.SENSOR_FRAME_DURATION) != null) {
                    long frameDur = result.get(CaptureResult.SENSOR_FRAME_DURATION);
                    Log.d(Camera2Manager.this, "Frame duration: {}", frameDur);
                }
            }
        }
    };


    /**
     * Checks without opening a camera whether the camera chosen for the given type reports a
     * hardware level other than LEGACY; it returns false when no camera service or no matching
     * camera is available.
     */
    public static boolean isHardwareLevelSupported(Context context, CameraType cameraType) throws CameraAccessException {
        CameraManager manager = (CameraManager) context.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
        if (manager == null) {
            // camera 2 API not supported
            Log.e(Camera2Manager.class, "Cannot obtain camera manager from context!");
            return false;
        }
        String cameraId = findCameraId(manager, cameraType);

        if (cameraId == null) {
            // selected camera type is not supported
            Log.e(Camera2Manager.class, "Cannot obtain information for camera type {}", cameraType);
            return false;
        }

        CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);

        Integer supportedLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        Log.d(Camera2Manager.class, "Camera 2 supported HW level is '{}'", supportedLevel == 1 ? "full" : (supportedLevel == 0 ? "limited" : "legacy"));
        // Only LEGACY devices are rejected; every other reported level counts as supported.
        return supportedLevel != CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY;
    }

    /**
     * Returns the first camera ID for each lens facing and picks by type; default prefers back and
     * falls back to front. Cameras with any other facing are ignored, and null is returned when
     * the list cannot be read or nothing matches.
     */
    private static String findCameraId(CameraManager manager, CameraType cameraType) throws CameraAccessException {
        String cameraId = null;
        String firstBack = null;
        String firstFront = null;
        String[] cameraIds;
        // Any error thrown by getCameraIdList is logged and turned into a null result instead of
        // reaching the caller.
        try {
            cameraIds = manager.getCameraIdList();
        } catch (AssertionError e) {
            Log.w(Camera2Manager.class, "There was assertion error when calling getCameraIdList. This is probably a bug in device!");
            return cameraId;
        } catch (NullPointerException e) {
            Log.w(Camera2Manager.class, "There was a NullPointerException when calling getCameraIdList. This is probably a bug in device!");
            return cameraId;
        } catch (NumberFormatException e) {
            Log.w(Camera2Manager.class, "There was a NumberFormatException when calling getCameraIdList. This is probably a bug in device!");
            return cameraId;
        } catch (Throwable e) {
            Log.w(Camera2Manager.class, e, "There was unhandled exception when calling getCameraIdList. This is probably a bug in device!");
            return cameraId;
        }

        // The first camera of each facing wins; later cameras with the same facing are only
        // logged.
        for (int i = 0; i < cameraIds.length; i++) {
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraIds[i]);

            //noinspection ConstantConditions
            if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_FRONT) {
                if (firstFront == null) {
                    firstFront = cameraIds[i];
                } else {
                    Log.w(Camera2Manager.class, "Handling multiple front cameras currently not supported! Will use the first found '{}'", firstFront);
                }
            } else if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_BACK) {
                if (firstBack == null) {
                    firstBack = cameraIds[i];
                } else {
                    Log.w(Camera2Manager.class, "Handling multiple back cameras currently not supported. Will use the first found '{}'", firstBack);
                }
            }
        }

        // Example: a device with only a front camera returns it for CAMERA_DEFAULT and null for
        // CAMERA_BACKFACE.
        if (cameraType == CameraType.CAMERA_DEFAULT) {
            cameraId = firstBack != null ? firstBack : firstFront;
        } else if (cameraType == CameraType.CAMERA_BACKFACE) {
            cameraId = firstBack;
        } else if (cameraType == CameraType.CAMERA_FRONTFACE) {
            cameraId = firstFront;
        }
        return cameraId;
    }

    /**
     * Runs on the control thread. It selects a camera the same way findCameraId does, records its
     * limits for zoom, metering, flash and focus, chooses the preview size, then opens the device
     * asynchronously. Runtime exceptions raised here go to openCamera's catch, which clears the
     * opening flag and reports the error.
     */
    private void openCameraDevice() {
        // Only one open runs at a time; a call while the flag is set returns without touching
        // anything.
        if(!state.opening.compareAndSet(false, true)){
            Log.i(this, "Camera is already being opened.");
            return;
        }

        Context ctx = deviceManager.getContext();

        CameraManager manager = (CameraManager) ctx.getSystemService(Context.CAMERA_SERVICE);
        try {
            // select the back-facing camera, fallback to front facing if no back facing camera available
            // we will never use sensor orientation to establish if camera is front-facing or back-facing. Just for cameras
            // properly registered in camera list.
            String[] camIds = manager.getCameraIdList();
            String backCamId = null;
            String frontCamId = null;
            String selectedCamId = null;

            // Same first-of-each-facing scan as findCameraId, repeated here so the opened type can
            // be recorded as well.
            for (int i = 0; i < camIds.length; i++) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(camIds[i]);

                //noinspection ConstantConditions
                if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_FRONT) {
                    if (frontCamId == null) {
                        frontCamId = camIds[i];
                    } else {
                        Log.w(this, "Handling multiple front cameras currently not supported! Will use the first found '{}'", frontCamId);
                    }
                } else if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_BACK) {
                    if (backCamId == null) {
                        backCamId = camIds[i];
                    } else {
                        Log.w(this, "Handling multiple back cameras currently not supported. Will use the first found '{}'", backCamId);
                    }
                }
            }

            // Default prefers the back camera and records which facing was actually chosen; with
            // no camera at all the type is cleared and opening fails.
            if (cameraSettings.getCameraType() == CameraType.CAMERA_DEFAULT) {
                if (backCamId != null) {
                    selectedCamId = backCamId;
                    openedCameraType = CameraType.CAMERA_BACKFACE;
                } else {
                    selectedCamId = frontCamId;
                    openedCameraType = CameraType.CAMERA_FRONTFACE;
                }
                if (selectedCamId == null) {
                    openedCameraType = null;
                    throw new RuntimeException("Device does not have cameras!");
                }
            } else if (cameraSettings.getCameraType() == CameraType.CAMERA_BACKFACE) {
                selectedCamId = backCamId;
                openedCameraType = CameraType.CAMERA_BACKFACE;
                if (selectedCamId == null) {
                    openedCameraType = null;
                    throw new RuntimeException("Device does not have back facing camera!");
                }
            } else if (cameraSettings.getCameraType() == CameraType.CAMERA_FRONTFACE) {
                selectedCamId = frontCamId;
                openedCameraType = CameraType.CAMERA_FRONTFACE;
                if (selectedCamId == null) {
                    openedCameraType = null;
                    throw new RuntimeException("Device does not have front facing camera!");
                }
            }
            Log.i(this, "Selected camera ID is {}", selectedCamId);

            CameraCharacteristics characteristics = manager.getCameraCharacteristics(selectedCamId);
            // a minimum focus distance of zero means the lens has fixed focus
            boolean hasFixedLens = false;

            Float minFocusDistance = characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
            // The key may be absent; in that case the lens is treated as able to focus.
            if (minFocusDistance != null) {
                Log.v(this, "Minimum focus distance: {}", minFocusDistance.floatValue());
                hasFixedLens = minFocusDistance.floatValue() == 0f;
            }

            // The active array and maximum digital zoom are what computeZoomRegion scales the crop
            // region from.
            sensorArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            Log.i(this, "Sensor active array size: {}x{}", sensorArraySize.width(), sensorArraySize.height());
            maxDigitalZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            Log.i(this, "Maximum digital zoom: {}", maxDigitalZoom);

            autofocusSupported = !hasFixedLens;
            // Maximum metering regions for AF, AE and AWB; setFocusAreas caps its region arrays at
            // these counts and skips any kind whose limit is zero.
            maxAfRegions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
            maxAeRegions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
            maxAwbRegions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB);
            Log.i(this, "Max AF regions: {}, Max AE regions: {}, Max AWB regions: {}",
                    maxAfRegions, maxAeRegions, maxAwbRegions);
            flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);

            Log.v(this, "Camera has fixed lens: {}", hasFixedLens);
            // Fails before the device is opened when autofocus is required and the lens is fixed;
            // the exception is unchecked, so it goes to openCamera's catch.
            if (hasFixedLens && cameraSettings.isAutofocusRequired()) {
                throw new AutoFocusRequiredButNotSupportedException("Autofocus is required, but not supported on this device");
            }

            // The size is chosen and reported before the device opens, so onSizeChanged reaches
            // the caller early and previewSize is ready when onOpened starts the session.
            previewSize = chooseResolution(characteristics, deviceManager.getContext());
            cameraCallback.onSizeChanged(previewSize.getWidth(), previewSize.getHeight());
            // Device callbacks are delivered on the control queue's handler, keeping them
            // serialised with the rest of the control work.
            manager.openCamera(selectedCamId, deviceStateCallback, controlQueue.getHandler());
        } catch (CameraAccessException e) {
            // Access errors and NullPointerExceptions from devices without usable camera2 support
            // are reported through the camera callback instead of being rethrown.
            cameraCallback.onError(e);
        } catch (NullPointerException e) {
            Log.e(this, e, "Camera2 API not supported on this device: {}", DeviceManager.getDeviceInfo());
            cameraCallback.onError(e);
        }
    }

    /**
     * Camera limits captured at open time; zoom, crop and metering code reads them, and they keep
     * their defaults until a camera has been opened.
     */
    private float maxDigitalZoom = 0f;
    private Rect sensorArraySize = null;
    private Rect cropRegion = null;
    /**
     * Last focus areas set, reused when zoom changes and passed to the listener's autofocus
     * events.
     */
    private Rect[] focusRegions = null;
    private int maxAfRegions = 0;
    private int maxAeRegions = 0;
    private int maxAwbRegions = 0;

    /**
     * Maps a zoom level to a crop centred on the active array. The level is adjusted by the device
     * manager, clamped to 0..1, and scaled linearly to 1..maxDigitalZoom. Example: a 4000x3000
     * array at 0,0 with max zoom 4 and level 0.5 gives ratio 2.5, deltas 800 and 600, and the crop
     * (1200,900)-(2800,2100), 1600x1200; level 0 gives ratio 1 and the whole array.
     */
    private Rect computeZoomRegion(float zoomLevel) {
        zoomLevel = deviceManager.adjustZoomLevel(zoomLevel);
        if (zoomLevel < 0f) {
            zoomLevel = 0f;
        }
        zoomLevel = zoomLevel > 1f ? 1f : zoomLevel;
        float ratio = 1.f + zoomLevel * (maxDigitalZoom - 1.f);

        int xDelta = Math.round((float) sensorArraySize.width() / (2 * ratio));
        int yDelta = Math.round((float) sensorArraySize.height() / (2 * ratio));
        return new Rect(sensorArraySize.centerX() - xDelta, sensorArraySize.centerY() - yDelta, sensorArraySize.centerX() + xDelta, sensorArraySize.centerY() + yDelta);
    }

    /**
     * Picks the YUV_420_888 output size. The MAX_AVAILABLE preset takes the largest area; any
     * other preset scores sizes against a target area built from the preset's ideal height and the
     * screen's aspect ratio. Fails with a RuntimeException when the format is not offered.
     */
    protected Size chooseResolution(CameraCharacteristics characteristics, Context context) {

        StreamConfigurationMap streamMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        boolean yuvFormatSupported = false;
        int[] supportedFormats = streamMap.getOutputFormats();
        for (int i = 0; i < supportedFormats.length; i++) {
            if (supportedFormats[i] == ImageFormat.YUV_420_888) {
                yuvFormatSupported = true;
                break;
            }
        }

        if (!yuvFormatSupported) {
            throw new RuntimeException("Expected preview format not supported!");
        }

        Size[] sizes = streamMap.getOutputSizes(ImageFormat.YUV_420_888);
        // The first listed size is the starting candidate, so it is kept when no later size beats
        // it.
        Size selectedSize = sizes[0];

        if (cameraSettings.getVideoResolutionPreset() == VideoResolutionPreset.VIDEO_RESOLUTION_MAX_AVAILABLE) {
            Log.i(this, "Attempting to use highest possible resolution!");
            int maxArea = selectedSize.getHeight() * selectedSize.getWidth();

            for (int i = 1; i < sizes.length; ++i) {
                Log.d(this, "Available preview size is {}", sizes[i]);
                int newSize = sizes[i].getWidth() * sizes[i].getHeight();
                // Strictly greater, so among sizes of equal area the one listed first wins.
                if (newSize > maxArea) {
                    maxArea = newSize;
                    selectedSize = sizes[i];
                }
            }
        } else {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point displaySize = new Point();
            display.getSize(displaySize);

            int max = Math.max(displaySize.x, displaySize.y);
            int min = Math.min(displaySize.x, displaySize.y);

            // calculate "good enough" resolution.
            final int idealHeight = cameraSettings.getVideoResolutionPreset().getIdealHeight();
            // Example: a 1920x1080 screen with ideal height 720 gives idealWidth
            // round(1.777..*720) = 1280 and a target area of 921600.
            final long idealWidth = Math.round(((double) max / min) * idealHeight);

            Log.i(this, "Attempting to choose resolution most similar to {}x{} (screen is {}x{})", idealWidth, idealHeight, max, min);

            long targetArea = idealWidth * idealHeight;

            double bestSizeScore = scoreSize(selectedSize, targetArea);

            for (int i = 1; i < sizes.length; ++i) {
                Log.d(this, "Available preview size is {}", sizes[i]);
                double newScore = scoreSize(sizes[i], targetArea);
                // Strictly lower scores replace the choice; if every size exceeds the pixel limit,
                // all scores are infinite and the first listed size is kept.
                if (newScore < bestSizeScore) {
                    bestSizeScore = newScore;
                    selectedSize = sizes[i];
                }
            }
        }
        Log.i(this, "For preset {}, selected preview size is {}", cameraSettings.getVideoResolutionPreset(), selectedSize);
        // Stall and minimum frame durations are only logged; they do not affect the choice.
        long stallDuration = streamMap.getOutputStallDuration(ImageFormat.YUV_420_888, selectedSize);
        Log.i(this, "Output stall duration is {}", stallDuration);
        long minFrameDuration = streamMap.getOutputMinFrameDuration(ImageFormat.YUV_420_888, selectedSize);
        Log.i(this, "Output min frame duration is {}", minFrameDuration);

        return selectedSize;
    }

    /**
     * Set by openCamera and used by every callback to report open, size, close and errors.
     */
    private CameraCallback cameraCallback;

    /**
     * Builds a capture session that feeds both the preview surface and an ImageReader. It is
     * called from onOpened and from each surface callback, all on the control thread, and proceeds
     * only when the device, a preview target and the preview size are all present and no session
     * is already being configured.
     */
    private void startPreviewSession() {
        if (state.previewStarting) {
            Log.i(this, "Preview is already starting... Ignoring this call...");
            return;
        }
        if (cameraDevice == null || cameraSurface == null || previewSize == null) {
            Log.w(this, "Cannot start preview. CameraDevice: {}, CameraSurface: {}, PreviewSize: {}", cameraDevice, cameraSurface,
                    previewSize);
            return;
        }
        try {
            state.previewStarting = true;
            Surface surface = null;
            // A TextureView target gets its buffer resized and is wrapped in a new Surface; a
            // SurfaceView target gets a fixed size and its holder's surface is used directly.
            if (cameraSurface.getSurfaceTexture() != null) {
                cameraSurface.getSurfaceTexture().setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
                surface = new Surface(cameraSurface.getSurfaceTexture());
            } else {
                Log.d(this, "Setting surface holder fixed size to {}", previewSize);
                cameraSurface.getSurfaceHolder().setFixedSize(previewSize.getWidth(), previewSize.getHeight());
                surface = cameraSurface.getSurfaceHolder().getSurface();
            }

            // The reader holds at most five images at a time, and the frame pool gets the same
            // capacity so each held image can have a wrapper.
            int maxFrames = 5;
            imageReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.YUV_420_888, maxFrames);
            // Image callbacks run on the control thread, like every other camera callback in this
            // class.
            imageReader.setOnImageAvailableListener(imageListener, controlQueue.getHandler());
            framePool = new Camera2FramePool(maxFrames);

            List<Surface> surfaces = new ArrayList<>();
            // either preview TextureView's surface or input SurfaceHolder's surface
            surfaces.add(surface);
            // for receiving frames
            surfaces.add(imageReader.getSurface());

            // The preview template is the base that startCapture and the later setters modify;
            // both surfaces are added as targets so each capture fills preview and reader alike.
            requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            requestBuilder.addTarget(surface);
            requestBuilder.addTarget(imageReader.getSurface());

            // Cleared before the session is requested, so a queued autofocus trigger cannot use
            // the builder until onConfigured sets it again.
            sessionConfigured = false;

            // Configuration finishes asynchronously in sessionCallback, which either starts
            // capture or reports the failure.
            cameraDevice.createCaptureSession(surfaces, sessionCallback, controlQueue.getHandler());

        } catch (CameraAccessException e) {
            state.previewStarting = false;
            cameraCallback.onError(e);
        }
    }

    /**
     * Called from onConfigured: sets auto 3A modes, continuous or disabled AF depending on the
     * lens, and the initial crop, then installs the repeating request with the capture callback
     * and resumes the accelerometer.
     */
    private void startCapture() {
        if (cameraDevice == null || captureSession == null) {
            return;
        }

        try {
            // set the AUTO mode
            requestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
            if (autofocusSupported) {
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            } else {
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
            }
            requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO);

            // zoom
            if (cameraSettings.isNearScanOptimized() && cameraSettings.getZoomLevel() == 0.f) {
                cameraSettings.setZoomLevel(0.2f);
            }
            cropRegion = computeZoomRegion(cameraSettings.getZoomLevel());
            Log.i(this, "Initial zoom level: {}", cameraSettings.getZoomLevel());
            requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);

            // This repeating request keeps preview and reader frames flowing and is what later
            // fires onCaptureStarted.
            captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, controlQueue.getHandler());
            // setting repeating request also resume capturing
            state.repeatingPaused = false;

            if (accelerometerManager != null)
                accelerometerManager.resume();

        } catch (CameraAccessException e) {
            Log.e(this, e, "Failed to start capturing frames");
            cameraCallback.onError(e);
        }
    }

    /**
     * Session lifecycle callbacks on the control thread; configuration success starts capture and
     * failure tears down the device.
     */
    private class SessionCallback extends CameraCaptureSession.StateCallback {

        /**
         * Optional action run once when a session closes, then cleared.
         */
        private Runnable onCloseAction;

        @Override
        public void onConfigured(CameraCaptureSession session) {
            Log.i(Camera2Manager.this, "CameraCapture session has been configured");
            // The session is stored first so that startCapture, called below, finds it.
            captureSession = session;
            state.previewStarting = false;
            sessionConfigured = true;
            startCapture();
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            Log.e(Camera2Manager.this, "Failed to configure capture session");
            // A failed configuration closes the device as well, so the next attempt must open the
            // camera again.
            captureSession = null;
            cameraDevice.close();
            cameraDevice = null;
            state.previewStarting = false;
            sessionConfigured = false;
            cameraCallback.onError(new RuntimeException("Failed to configure camera capture session"));
        }

        @Override
        public void onReady(CameraCaptureSession session) {
            super.onReady(session);
            Log.d(Camera2Manager.this, "Session is now ready");
        }

        @Override
        public void onActive(CameraCaptureSession session) {
            super.onActive(session);
            Log.d(Camera2Manager.this, "Session is now active");
        }

        @Override
        public void onClosed(CameraCaptureSession session) {
            super.onClosed(session);
            Log.d(Camera2Manager.this, "Session is now closed");
            if (onCloseAction != null) {
                onCloseAction.run();
                onCloseAction = null;
            }
        }
    }

    private SessionCallback sessionCallback = new SessionCallback();

    @Override
    public void openCamera(final DeviceManager deviceManager, final CameraSettings cameraSettings, final CameraCallback callback) {
        this.cameraCallback = callback;
        this.cameraSettings = cameraSettings;
        state.reset();
        controlQueue.post(new Runnable() {
            @Override
            public void run() {
                try {
                    openCameraDevice();
                } catch (Throwable e) {
                    state.opening.set(false);
                    openedCameraType = null;
                    cameraCallback.onError(e);
                }
            }
        });
    }

    @Override
    public void startPreview() {
        if(autofocusSupported) {
            if (requestBuilder != null && captureSession != null && controlQueue != null) {
                controlQueue.post(new Runnable() {
                    @Override
                    public void run() {
                        // check captureSession still valid
                        if (requestBuilder != null && captureSession != null && sessionConfigured) {
                            Log.d(Camera2Manager.this, "Triggering autofocus");
                            // start scan
                            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
                            if (cameraSettings != null && cameraSettings.isNearScanOptimized()) {
                                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_MACRO);
                            } else {
                                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
                            }
                            try {
                                captureSession.capture(requestBuilder.build(), captureCallback, controlQueue.getHandler());
                                requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
                                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                            } catch (CameraAccessException e) {
                                // A failed capture is reported to the listener as an autofocus
                                // failure.
                                cameraListener.onAutofocusFailed();
                            }
                        } else {
                            Log.w(Camera2Manager.this, "Cannot trigger autofocus. Camera session is closed!");
                        }
                    }
                });
            } else {
                Log.w(this, "Cannot trigger autofocus. Camera session is closed!");
            }
        } else {
            Log.w(this, "Autofocus not supported, unable to trigger it");
        }
    }

    @Override
    public void setTorchState(final boolean on, final SuccessCallback callback) {
        if (requestBuilder != null && captureSession != null) {
            controlQueue.post(new Runnable() {
                @Override
                public void run() {
                    if(captureSession != null && requestBuilder != null) {
                        if (on) {
                            requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                        } else {
                            requestBuilder.set(CaptureRequest.FLASH_MODE,
                                    CameraMetadata.FLASH_MODE_OFF);
                        }

                        try {
                            captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, controlQueue.getHandler());
                            // The flag, callback and counter are set only after the request
                            // succeeds, so a failed request answers false without leaving a
                            // pending callback.
                            state.torchOn.set(on);
                            torchCallback.set(callback);
                            state.resultCount.set(0);
                        } catch (CameraAccessException e) {
                            callback.onOperationDone(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * A lower score is better. Only sizes with at most getMaxPixelCount pixels get a finite
     * score. Example against a target of 921600: 1280x720 scores 0, 1024x768 scores about 176
     * (ratio 0.853), and 1920x1080 scores 1500 (ratio 2.25).
     */
    private double scoreSize(Size sz, long targetArea) {
        double score = Double.POSITIVE_INFINITY;

        // Sizes above the configured pixel limit keep the infinite score and can never be chosen
        // over a finite one.
        if(sz.getHeight() * sz.getWidth() <= cameraSettings.getMaxPixelCount()) {
            double areaRatio = ((double)sz.getWidth()*sz.getHeight()) / targetArea;
            score = Math.abs(areaRatio - 1.0) * MAX_HORIZONTAL_LINE_IN_PIXELS;
        }

        return score;
    }

    /**
     * When the device is still opening, closeRequested makes onOpened close it right away. The
     * stopping flag lets releaseImage close the ImageReader once the last outstanding image is
     * released, or the stop closes it when none is outstanding. The rest runs on the control
     * queue, after any work already queued there.
     */
    @Override
    public void stopPreview() {

        // While the device is still opening there is no device to close yet, so the close is
        // deferred to onOpened.
        if (state.opening.get()) {
            Log.i(this, "Camera should be closed immediately after opening...");
            state.closeRequested.set(true); // camera has not yet managed to open. Close it after it does.
        }

        state.stopping.set(true);

        controlQueue.post(new Runnable() {
            @Override
            public void run() {

                // Accelerometer events are paused first, so shake-stopped events do not trigger
                // autofocus on a closing camera.
                if (accelerometerManager != null) {
                    Log.i(Camera2Manager.this, "Pausing accelerometer");
                    accelerometerManager.pause();
                }

                // Closes the session before the device, and reports onClosed before the device
                // itself closes.
                if(cameraDevice != null) {
                    if (captureSession != null) {
                        Log.d(Camera2Manager.this, "Closing preview session");
                        captureSession.close();
                        captureSession = null;
                    }

                    cameraCallback.onClosed();

                    Log.i(Camera2Manager.this, "Closing camera device");
                    cameraDevice.close();
                    Log.i(Camera2Manager.this, "Closed");

                    cameraDevice = null;
                }

                // With no image outstanding, no releaseImage call is left to close the reader.
                if (imageReader != null && activeImages.get() == 0 && state.stopping.getAndSet(false)) {
                    Log.i(Camera2Manager.this, "Closing image reader");
                    imageReader.close();
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        return state.afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED || state.afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED;
    }

    @Override
    public boolean isOpen() {
        return cameraDevice != null;
    }

    @Override
    public boolean isDeviceShaking() {
        return accelerometerManager.isShaking();
    }

    /**
     * Maps a rectangle given in a -1000..1000 space onto the current crop region in sensor pixels.
     * Example: with crop (1200,900)-(2800,2100) the area (-500,-500,500,500) becomes fractions
     * 0.25..0.75 and the rectangle (1600,1200)-(2400,1800).
     */
    private Rect toSensorRect(Rect area) {

        float areaL = (area.left + 1000.0f) / 2000.0f;
        float areaR = (area.right + 1000.0f) / 2000.0f;
        float areaT = (area.top + 1000.0f) / 2000.0f;
        float areaB = (area.bottom + 1000.0f) / 2000.0f;

        // Offsets are added to the crop's own left and top, so the result tracks the zoomed area
        // instead of the full sensor.
        int l = cropRegion.left + Math.round(areaL * cropRegion.width());
        int r = Math.round(areaR * cropRegion.width()) + cropRegion.left;
        int t = cropRegion.top + Math.round(areaT * cropRegion.height());
        int b = cropRegion.top + Math.round(areaB * cropRegion.height());
        return new Rect(l,t,r,b);

    }

    @Override
    public void setFocusAreas(Rect[] areas) {
        if (requestBuilder != null && captureSession != null && cropRegion != null) {
            MeteringRectangle[] afl = null;
            MeteringRectangle[] ael = null;
            MeteringRectangle[] awbl = null;

            // Each kind of region is capped at its device maximum. Example: three areas with one
            // AF region and no AE regions give an AF array holding only the first area and leave
            // AE regions untouched.
            if (areas != null) {
                if (maxAfRegions > 0) {
                    afl = new MeteringRectangle[areas.length < maxAfRegions ? areas.length : maxAfRegions];
                }
                if (maxAeRegions > 0) {
                    ael = new MeteringRectangle[areas.length < maxAeRegions ? areas.length : maxAeRegions];
                }
                if (maxAwbRegions > 0) {
                    awbl = new MeteringRectangle[areas.length < maxAwbRegions ? areas.length : maxAwbRegions];
                }
                for (int i = 0; i < areas.length; ++i) {
                    if (i < maxAfRegions) {
                        // Every supplied area gets the full weight of 1000 for each region kind
                        // the device supports.
                        afl[i] = new MeteringRectangle(toSensorRect(areas[i]), 1000);
                    }
                    if (i < maxAeRegions) {
                        ael[i] = new MeteringRectangle(toSensorRect(areas[i]), 1000);
                    }
                    if (i < maxAwbRegions) {
                        awbl[i] = new MeteringRectangle(toSensorRect(areas[i]), 1000);
                    }
                }
            }

            // With null areas, each supported region kind falls back to the whole crop region at
            // weight 0; an empty array instead produces zero-length region arrays.
            if (afl != null) {
                requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, afl);
            } else if (maxAfRegions > 0) {
                MeteringRectangle[] rect = new MeteringRectangle[1];
                // metering area must be specified relative to cropped rect
                rect[0] = new MeteringRectangle(cropRegion, 0);
                requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, rect);
            }

            if (ael != null) {
                requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, ael);
            } else if (maxAeRegions > 0) {
                MeteringRectangle[] rect = new MeteringRectangle[1];
                // metering area must be specified relative to cropped rect
                rect[0] = new MeteringRectangle(cropRegion, 0);
                requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, rect);
            }

            if (awbl != null) {
                requestBuilder.set(CaptureRequest.CONTROL_AWB_REGIONS, awbl);
            } else if (maxAwbRegions > 0) {
                MeteringRectangle[] rect = new MeteringRectangle[1];
                // metering area must be specified relative to cropped rect
                rect[0] = new MeteringRectangle(cropRegion, 0);
                requestBuilder.set(CaptureRequest.CONTROL_AWB_REGIONS, rect);
            }

            // Stored only after the builder is updated, so setZoomLevel and the AF listener events
            // see the areas actually applied.
            focusRegions = areas;
            controlQueue.post(new Runnable() {
                @Override
                public void run() {
                    if (captureSession != null && requestBuilder != null) {
                        try {
                            captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, controlQueue.getHandler());
                        } catch (CameraAccessException e) {
                            Log.w(this, e, "Failed to set capture request with new parameters");
                        }
                    }

                }
            });
        }
    }

    /**
     * Images acquired from the reader and not yet released; the reader may close only when this
     * reaches zero.
     */
    private AtomicInteger activeImages = new AtomicInteger(0);

    /**
     * Call exactly once per acquired image. The ImageReader is closed from here when the count
     * reaches zero while a stop is pending, or by the stop itself when no image is outstanding.
     */
    public void releaseImage(Image image) {
        // The image is closed before the count drops, so reaching zero means no image from the
        // reader is still open.
        image.close();
        int activeImages = this.activeImages.decrementAndGet();
        Log.v(this, "[close] Active images: {}", activeImages);
        if (activeImages == 0 && state.stopping.get()) {
            Log.i(this, "Closing image reader");
            imageReader.close();
            // Clearing the flag here keeps the stop runnable from closing the reader a second
            // time.
            state.stopping.set(false);
        }
    }

    @Override
    public TextureView.SurfaceTextureListener getSurfaceTextureListener() {
        // Every new or resized texture rebuilds the preview target and retries startPreviewSession. The
        // retry is ignored while a session is still being configured.
        return new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, final int width, final int height) {
                Log.i(Camera2Manager.this, "SurfaceTexture is available. Size: {}x{}", width, height);

                controlQueue.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(Camera2Manager.this, "Creating camera surface size to {}x{} and starting preview", width, height);
                        cameraSurface = new PreviewTarget(surfaceTexture, width, height);
                        startPreviewSession();
                    }
                });
            }

            @Override
            public void onSurfaceTextureSizeChanged(final SurfaceTexture surfaceTexture, final int width, final int height) {
                Log.i(Camera2Manager.this, "SurfaceTexture changed to size: {}x{}", width, height);

                controlQueue.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(Camera2Manager.this, "Changing camera surface size to {}x{} and restarting preview", width, height);
                        cameraSurface = new PreviewTarget(surfaceTexture, width, height);
                        startPreviewSession();
                    }
                });
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) { }
        };
    }

    @Override
    public SurfaceHolder.Callback getSurfaceHolderCallback() {
        return new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(final SurfaceHolder holder) {
                Log.i(Camera2Manager.this, "Surface has been created!");

                Display display = ((WindowManager)deviceManager.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                final Point screenSize = new Point();
                display.getSize(screenSize);

                controlQueue.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(Camera2Manager.this, "Creating surface and starting preview");
                        cameraSurface = new PreviewTarget(holder, screenSize.x, screenSize.y);
                        startPreviewSession();
                    }
                });
            }

            @Override
            public void surfaceDestroyed(final SurfaceHolder holder) {
                Log.i(Camera2Manager.this, "Surface has been destroyed");
                final SurfaceHolder.Callback callback = this;

                controlQueue.post(new Runnable() {
                    @Override
                    public void run() {
                        // Removing the callback stops further events for this holder. Clearing
                        // cameraSurface keeps startPreviewSession from building a session on the
                        // destroyed surface.
                        if (cameraSurface != null) {
                            Log.i(Camera2Manager.this, "Removing surface callback");
                            cameraSurface.getSurfaceHolder().removeCallback(callback);
                            cameraSurface = null;
                        }
                    }
                });
            }

            @Override
            public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {

                Log.d(Camera2Manager.this, "Surface changed to size: {}x{}, format: {}", width, height, format);

                controlQueue.post(new Runnable() {
                    @Override
                    public void run() {
                        if (previewSize != null && (previewSize.getWidth() != width || previewSize.getHeight() != height)) {
                            Log.d(Camera2Manager.this, "Setting surface holder fixed size to {}", previewSize);
                            cameraSurface.getSurfaceHolder().setFixedSize(previewSize.getWidth(), previewSize.getHeight());
                        }
                    }
                });

            }
        };
    }

}
