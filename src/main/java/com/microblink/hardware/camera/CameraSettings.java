package com.microblink.hardware.camera;

import com.microblink.hardware.accelerometer.ShakeCallback;

/**
 * Class encapsulating Camera Settings
 */

public class CameraSettings {
    /**
     * Preferred video resolution preset.
     * Default is {@link VideoResolutionPreset#VIDEO_RESOLUTION_DEFAULT}
     */
    private VideoResolutionPreset videoResolutionPreset = VideoResolutionPreset.VIDEO_RESOLUTION_DEFAULT;

    /**
     * Initial state of the flash
     */
    private boolean flashEnabled = false;

    /**
     * Whether to enable video stabilization
     */
    private boolean videoStabilization = false;

    /**
     * Maximum pixel count.
     * Default = 320x240x3 = 230400
     */
    private int maxPixelCount = 320 * 240 * 3;

    /**
     * Focus timeout in milliseconds.
     * Default to 2000 ms
     */
    private int focusTimeoutMs = 2000;

    /**
     * Accelerometer shake callback
     */
    private ShakeCallback shakeCallback;

    /**
     * Whether to use only continuous focus mode.
     */
    private boolean continuousFocus = false;

    /**
     * Whether to use low-light mode.
     */
    private boolean lowLightMode = false;

    /**
     * User selected camera type. Default value is {@link CameraType#CAMERA_DEFAULT}
     */
    private CameraType cameraType = CameraType.CAMERA_DEFAULT;

    /**
     * Zoom level.
     * Default zoom level is 0.
     */
    private float zoomLevel = 0f;

    /**
     * A flag indicating if camera should be mirrored.
     */
    private boolean mirrored = false;

    /**
     * Stays false unless setKeepScreenOn(true) is called.
     */
    private boolean keepScreenOn = false;

    /**
     * Whether to optimize the camera for scanning near objects.
     */
    private boolean nearScanOptimized = false;

    /**
     * Whether autofocus is required; a camera without it then fails to open.
     */
    private boolean autofocusRequired = false;

    /**
     * Null is accepted and replaces any previously set callback.
     */
    public void setShakeCallback(ShakeCallback shakeCallback) {
        this.shakeCallback = shakeCallback;
    }

    public ShakeCallback getShakeCallback() {
        return shakeCallback;
    }

    public int getFocusTimeoutMs() {
        return focusTimeoutMs;
    }

    /**
     * No bounds check; zero or negative counts are kept as passed. The default 320 * 240 * 3 gives
     * 230400.
     */
    public void setMaxPixelCount(int maxPixelCount) {
        this.maxPixelCount = maxPixelCount;
    }

    public int getMaxPixelCount() {
        return maxPixelCount;
    }

    public boolean isContinuousFocus() {
        return continuousFocus;
    }

    public void setContinuousFocus(boolean continuousFocus) {
        this.continuousFocus = continuousFocus;
    }

    public VideoResolutionPreset getVideoResolutionPreset() {
        return videoResolutionPreset;
    }

    /**
     * A null preset falls back to VIDEO_RESOLUTION_DEFAULT, so this setter never stores null.
     */
    public void setVideoResolutionPreset(VideoResolutionPreset videoResolutionPreset) {
        if (videoResolutionPreset != null) {
            this.videoResolutionPreset = videoResolutionPreset;
        } else {
            this.videoResolutionPreset = VideoResolutionPreset.VIDEO_RESOLUTION_DEFAULT;
        }
    }

    public boolean isFlashEnabled() {
        return flashEnabled;
    }

    public void setFlashEnabled(boolean flashEnabled) {
        this.flashEnabled = flashEnabled;
    }

    public boolean isVideoStabilization() {
        return videoStabilization;
    }

    public void setVideoStabilization(boolean videoStabilization) {
        this.videoStabilization = videoStabilization;
    }

    public boolean isLowLightMode() {
        return lowLightMode;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    /**
     * Unlike the preset setter, null is stored as given, so readers of getCameraType must handle
     * it.
     */
    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    /**
     * Stored without range checking; any clamping to what the camera supports is left to whoever
     * reads the value.
     */
    public void setZoomLevel(float zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;
    }

    public boolean isNearScanOptimized() {
        return nearScanOptimized;
    }

    public void setNearScanOptimized(boolean nearScanOptimized) {
        this.nearScanOptimized = nearScanOptimized;
    }

    public boolean isAutofocusRequired() {
        return autofocusRequired;
    }

    public void setAutofocusRequired(boolean autofocusRequired) {
        this.autofocusRequired = autofocusRequired;
    }
}
