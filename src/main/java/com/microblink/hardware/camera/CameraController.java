package com.microblink.hardware.camera;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.microblink.hardware.DeviceManager;
import com.microblink.hardware.SuccessCallback;
import com.microblink.hardware.accelerometer.ShakeCallback;

/**
 * A system-independent interface for communication with the camera used by the platform.
 */
public interface CameraController extends ShakeCallback {
    /**
     * Callbacks for receiving events from camera opening and camera preview state changes.
     */
    interface CameraCallback {
        /**
         * Called once the camera has been opened.
         */
        void onOpened();

        /**
         * Called once the camera has been closed.
         */
        void onClosed();

        /**
         * Called when the size of the preview surface is communicated.
         * @param newWidth New preview width
         * @param newHeight New preview height
         */
        void onSizeChanged(int newWidth, int newHeight);

        /**
         * Called once the camera has failed to open.
         * @param t Error encountered while opening the camera
         */
        void onError(Throwable t);
    }

    /**
     * Call this method to start a preview on previously opened camera.
     */
    void startPreview();

    /**
     * Call this method to pause the preview.
     */
    void stopPreview();

    /**
     * Call this method to close the camera.
     */
    void dispose();

    /**
     * This method should return the surface holder callback used for camera that's
     * rendering preview to surface holder.
     * @return surface holder callback used for camera preview or null.
     */
    SurfaceHolder.Callback getSurfaceHolderCallback();

    /**
     * This method should return the surface texture listener for cameras that are
     * rendering preview to surface texture.
     * @return surface texture listener or null
     */
    @TargetApi(14)
    TextureView.SurfaceTextureListener getSurfaceTextureListener();

    /**
     * Return if the camera is opened.
     * @see CameraCallback
     * @return true if camera is already opened, false otherwise
     */
    boolean isOpen();

    /**
     * Checks if the camera is open and ready to display preview.
     * @return true if the camera is ready to display preview, otherwise false.
     */
    boolean isReady();

    /**
     * Return true if the device is shaking
     * @return true if device is shaking, otherwise false
     */
    boolean isDeviceShaking();

    /**
     * Return the camera type that is opened
     * @return camera type that is opened
     */
    CameraType getOpenedCameraType();

    /**
     * This method is called to open the camera. State of camera can be listened
     * via camera callback.
     *
     * @param deviceManager Device manager
     * @param cameraSettings Settings of the camera
     * @param cameraCallback Callbacks
     */
    void openCamera(DeviceManager deviceManager, CameraSettings cameraSettings, CameraCallback cameraCallback);

    /**
     * This method is called to set focus areas.
     * @param calculatedFocusAreas Focus areas
     */
    void setFocusAreas(Rect[] calculatedFocusAreas);

    /**
     * This method is called to turn off/on flash.
     * @param enabled True if torch should be on, otherwise false.
     * @param onPartialCompleted Callback that will be called when job is partially completed
     */
    void setTorchState(boolean enabled, SuccessCallback onPartialCompleted);

    /**
     * This method is called to set zoom level.
     */
    void setZoomLevel(float zoomLevel);

    /**
     * This method is called to register a shake callback.
     */
    void setShakeCallback(ShakeCallback shakeCallback);
}
