/*
 * Stand-in for the scanning SDK's shake callback: told when the device starts and stops shaking.
 */
package com.microblink.hardware.accelerometer;

public interface ShakeCallback {

    void onShakingStarted();

    void onShakingStopped();
}
