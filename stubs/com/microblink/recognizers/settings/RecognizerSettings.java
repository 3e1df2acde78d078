/*
 * Stand-in for the scanning SDK's base of recognizer settings: the settings of one recognizer,
 * passed to the scanning activity in an intent.
 */
package com.microblink.recognizers.settings;

import android.os.Parcelable;

public abstract class RecognizerSettings implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}
