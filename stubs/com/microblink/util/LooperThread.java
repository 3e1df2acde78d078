/*
 * Stand-in for the scanning SDK's looper thread: a named thread running its own Looper, used as a
 * TaskQueue once started.
 */
package com.microblink.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public class LooperThread extends Thread implements TaskQueue {

    private final CountDownLatch started = new CountDownLatch(1);
    private Handler handler;

    public LooperThread(String name) {
        super(name);
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler(Looper.myLooper());
        started.countDown();
        Looper.loop();
    }

    /**
     * Waits until the thread's Looper is running, so tasks posted right after start() are kept.
     */
    @Override
    public Handler getHandler() {
        try {
            started.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void post(Runnable task) {
        getHandler().post(task);
    }
}
