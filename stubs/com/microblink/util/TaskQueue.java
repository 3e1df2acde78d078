/*
 * Stand-in for the scanning SDK's task queue: work posted here runs in order on the queue's
 * thread, and its handler can be given to Android APIs that call back on that thread.
 */
package com.microblink.util;

import android.os.Handler;

public interface TaskQueue {

    void post(Runnable task);

    Handler getHandler();
}
