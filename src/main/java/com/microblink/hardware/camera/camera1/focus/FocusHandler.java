/*
 * Declares a camera focus controller's contract: attach a Camera, start, cancel or reset focus,
 * query focus state, set focus areas, toggle focus and dispose.
 */
package com.microblink.hardware.camera.camera1.focus;

import android.graphics.Rect;
import android.hardware.Camera;

public interface FocusHandler {

    void startFocus();

    boolean isFocusing();

    boolean isCameraFocused();

    void resetFocus();

    void setCamera(Camera camera);

    void setContinuousFocus(boolean enabled);

    void disableFocus();

    void enableFocus();

    void setFocusAreas(Rect[] focusAreas);

    void cancelFocus();

    void dispose();
}
