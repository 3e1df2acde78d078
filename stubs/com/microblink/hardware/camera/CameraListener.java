/*
 * Stand-in for the scanning SDK's camera listener: receives camera frames and autofocus events.
 */
package com.microblink.hardware.camera;

import android.graphics.Rect;

import com.microblink.hardware.camera.camera2.frame.Camera2Frame;

public interface CameraListener {

    /**
     * False while the listener is busy; frames arriving then are given back at once.
     */
    boolean canReceiveFrame();

    /**
     * The listener owns the frame and must recycle() it when done.
     */
    void onCameraFrame(Camera2Frame frame);

    void onAutofocusStarted(Rect[] focusAreas);

    void onAutofocusStopped(Rect[] focusAreas);

    void onAutofocusFailed();
}
