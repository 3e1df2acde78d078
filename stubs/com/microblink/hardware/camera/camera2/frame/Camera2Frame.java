/*
 * Stand-in for the scanning SDK's camera2 frame: one camera image with the state it was taken in,
 * handed to the camera listener. recycle() gives the image back to the camera manager and the
 * frame back to its pool.
 */
package com.microblink.hardware.camera.camera2.frame;

import android.media.Image;

import com.microblink.hardware.camera.camera2.Camera2Manager;

public class Camera2Frame {

    private final Camera2FramePool pool;
    private Image image;
    private Camera2Manager manager;
    private boolean focused;
    private boolean deviceShaking;
    private long frameID;

    Camera2Frame(Camera2FramePool pool) {
        this.pool = pool;
    }

    public void setImage(Image image, Camera2Manager manager) {
        this.image = image;
        this.manager = manager;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public void setDeviceShaking(boolean deviceShaking) {
        this.deviceShaking = deviceShaking;
    }

    public void setFrameID(long frameID) {
        this.frameID = frameID;
    }

    public void recycle() {
        if (image != null) {
            manager.releaseImage(image);
            image = null;
            manager = null;
        }
        pool.giveBack(this);
    }
}
