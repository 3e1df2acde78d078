/*
 * Stand-in for the scanning SDK's device manager, which holds the SDK's per-device camera
 * adjustments. The stand-in knows no device, so it adjusts nothing.
 */
package com.microblink.hardware;

import android.content.Context;
import android.os.Build;

public class DeviceManager {

    private final Context context;

    public DeviceManager(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * No device-specific correction is known, so the zoom level is returned as given.
     */
    public float adjustZoomLevel(float zoomLevel) {
        return zoomLevel;
    }

    /**
     * Manufacturer, model and Android version, for error messages.
     */
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ")";
    }
}
