/*
 * Implements the focus contract with fixed answers: both queries return constants, and the camera,
 * area, focus and lifecycle calls do nothing, leaving one flag as the only state.
 */
package com.microblink.hardware.camera.camera1.focus;

import android.graphics.Rect;
import android.hardware.Camera;

/**
 * Focus handler that performs no focusing and always reports the camera
 * as focused.
 */
public class StaticFocusHandler implements FocusHandler {

    /**
     * Volatile so a write from one thread is seen by others; starts true and only disableFocus and
     * enableFocus change it.
     */
    private volatile boolean focusActive = true;

    @Override
    public boolean isCameraFocused() {
        return true;
    }

    @Override
    public boolean isFocusing() {
        return false;
    }

    @Override
    public void resetFocus() {
    }

    @Override
    public void setContinuousFocus(boolean enabled) {
    }

    @Override
    public void cancelFocus() {
    }

    @Override
    public void startFocus() {
    }

    @Override
    public void disableFocus() {
        focusActive = false;
    }

    @Override
    public void enableFocus() {
        focusActive = true;
    }

    /**
     * The camera is not kept, so no call here ever reaches it.
     */
    @Override
    public void setCamera(Camera camera) {
    }

    @Override
    public void setFocusAreas(Rect[] focusAreas) {}

    @Override
    public void dispose() {}
}
