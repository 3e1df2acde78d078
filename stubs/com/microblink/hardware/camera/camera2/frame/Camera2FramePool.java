/*
 * Stand-in for the scanning SDK's camera2 frame pool: hands out frames and keeps up to its
 * capacity of recycled ones for reuse.
 */
package com.microblink.hardware.camera.camera2.frame;

import java.util.ArrayDeque;

public class Camera2FramePool {

    private final int capacity;
    private final ArrayDeque<Camera2Frame> freeFrames = new ArrayDeque<>();

    public Camera2FramePool(int capacity) {
        this.capacity = capacity;
    }

    /**
     * A recycled frame when one is kept, otherwise a new one belonging to this pool.
     */
    public synchronized Camera2Frame obtain() {
        Camera2Frame frame = freeFrames.poll();
        return frame != null ? frame : new Camera2Frame(this);
    }

    synchronized void giveBack(Camera2Frame frame) {
        if (freeFrames.size() < capacity) {
            freeFrames.push(frame);
        }
    }
}
