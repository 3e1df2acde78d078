/*
 * Stand-in for the scanning SDK's exception thrown when the camera settings require autofocus and
 * the camera has a fixed-focus lens.
 */
package com.microblink.hardware.camera;

public class AutoFocusRequiredButNotSupportedException extends RuntimeException {

    public AutoFocusRequiredButNotSupportedException(String message) {
        super(message);
    }
}
