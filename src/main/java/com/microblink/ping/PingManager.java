/*
 * Runs at most one ping attempt at a time from a process-wide singleton, and counts successful
 * scans between pings. ping takes the WORKING state under a lock. If enough days have passed since
 * the stored last ping and a network is available, it builds a PingRequest from the config, native
 * product info and PingPreferences, then starts a PingTask from the main thread. A 201 reply
 * stores the ping time and zeroes the scan count that recordScan increments. The task callbacks,
 * the no-ping branch and the catch block set the state back to READY.
 */
package com.microblink.ping;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import com.microblink.network.NetworkUtils;
import com.microblink.recognition.NativeRecognizerWrapper;
import com.microblink.view.recognition.RecognitionType;

public final class PingManager {
    /**
     * Shared between ping and the PingTask callbacks; while it is WORKING, further ping calls
     * return at once and do nothing.
     */
    private State state = State.READY;

    private PingManager() {
    }

    private static class InstanceHolder {
        final static PingManager instance = new PingManager();
    }

    public static PingManager getInstance() {
        return InstanceHolder.instance;
    }

    public void ping(final Context context, PingConfig config) {
        try {
            // The check and the set happen under one lock, so two concurrent calls cannot both
            // start an attempt.
            synchronized (this) {
                if (state == State.WORKING) {
                    return;
                } else
                    state = State.WORKING;
            }

            // An interval of zero means the default: intervalDays 0 gives 2 days, and 7 gives 7.
            final int dayInterval = config.intervalDays == 0 ? 2 : config.intervalDays;
            final PingPreferences preferences = new PingPreferences(context);

            if (null != preferences) {

                // With dayInterval 2, the stored time must be at least 172,800,000 ms old; a last
                // ping of 0, the never-pinged default, lets the first check pass.
                if (System.currentTimeMillis() - preferences.getLastPing() >= (DateUtils.DAY_IN_MILLIS * Long.valueOf(dayInterval)) && NetworkUtils.isNetworkAvailable(context)) {

                    final PingRequest request = new PingRequest.Builder()
                            .setLicenceKey(config.licenceKey)
                            .setProductInfo(NativeRecognizerWrapper.INSTANCE.obtainProductInfo())
                            .setUserId(preferences.getUserId())
                            .setScansCount(preferences.getScansCount())
                            .setPackageName(context.getPackageName())
                            .setLicensee(null == config.licensee ? context.getPackageName() : config.licensee)
                            .setRefreshKey(false)
                            .build();

                    postToUi(context, new Runnable() {
                        @Override
                        public void run() {
                            new PingTask(new PingTask.Callback() {
                                @Override
                                public void onResponse(PingResponse response) {
                                    if (null != response && null != context) {
                                        // Only status 201 counts as success; any other reply
                                        // leaves lastPing unchanged, so the next ping call tries
                                        // again.
                                        if (response.getStatus() == 201) {
                                            preferences.setLastPing(System.currentTimeMillis());
                                            preferences.setScansCount(0L);
                                        }
                                    }

                                    // Reset after any reply, including a null one, so a later call
                                    // can start a new attempt.
                                    state = State.READY;
                                }

                                @Override
                                public void onError(Exception ex) {

                                    state = State.READY;
                                }
                            }).execute(request);
                        }
                    });

                } else {
                    // no ping needed now, allow later attempts
                    state = State.READY;
                }
            }

        } catch (Exception e) {
            // An exception thrown while checking or building the request clears the flag here
            // instead of leaving it WORKING.
            state = State.READY;
        }
    }

    /**
     * Counts only SUCCESSFUL recognitions, and the count stops at Long.MAX_VALUE instead of
     * wrapping to a negative number.
     */
    public void recordScan(RecognitionType recogType, Context context) {
        if (recogType == RecognitionType.SUCCESSFUL) {
            PingPreferences preferences = new PingPreferences(context);
            if (null != preferences) {
                final long scans = preferences.getScansCount();
                if (scans < Long.MAX_VALUE) {
                    preferences.setScansCount(scans + 1);
                }
            }
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * An Activity runs the task through runOnUiThread; any other context runs it at once when
     * already on the main thread, and otherwise posts it to the main-looper handler.
     */
    private final void postToUi(final Context context, final Runnable runnable) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(runnable);
        } else {
            if (Looper.getMainLooper().equals(Looper.myLooper())) {
                runnable.run();
            } else {
                mHandler.post(runnable);
            }
        }
    }

    private enum State {
        WORKING, READY
    }
}
