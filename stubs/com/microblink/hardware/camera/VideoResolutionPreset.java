/*
 * Stand-in for the scanning SDK's video resolution preset: the preview height a preset aims at.
 */
package com.microblink.hardware.camera;

public enum VideoResolutionPreset {
    /** aims at a 720-line preview */
    VIDEO_RESOLUTION_DEFAULT(720),
    /** takes the largest size the camera offers, so it aims at no height */
    VIDEO_RESOLUTION_MAX_AVAILABLE(0);

    private final int idealHeight;

    VideoResolutionPreset(int idealHeight) {
        this.idealHeight = idealHeight;
    }

    public int getIdealHeight() {
        return idealHeight;
    }
}
