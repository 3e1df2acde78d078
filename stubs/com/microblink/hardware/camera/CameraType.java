/*
 * Stand-in for the scanning SDK's camera type: which camera to open.
 */
package com.microblink.hardware.camera;

public enum CameraType {
    /** the back camera, or the front one when there is no back camera */
    CAMERA_DEFAULT,
    CAMERA_BACKFACE,
    CAMERA_FRONTFACE
}
