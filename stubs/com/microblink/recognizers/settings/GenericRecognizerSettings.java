/*
 * Stand-in for the scanning SDK's generic recognizer settings: settings shared by all recognizers
 * of one scan, passed to the scanning activity in an intent.
 */
package com.microblink.recognizers.settings;

import android.os.Parcel;
import android.os.Parcelable;

public class GenericRecognizerSettings implements Parcelable {

    private boolean allowMultipleScanResultsOnSingleImage = false;

    public void setAllowMultipleScanResultsOnSingleImage(boolean allow) {
        this.allowMultipleScanResultsOnSingleImage = allow;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(allowMultipleScanResultsOnSingleImage ? 1 : 0);
    }

    public static final Creator<GenericRecognizerSettings> CREATOR = new Creator<GenericRecognizerSettings>() {
        @Override
        public GenericRecognizerSettings createFromParcel(Parcel in) {
            GenericRecognizerSettings settings = new GenericRecognizerSettings();
            settings.allowMultipleScanResultsOnSingleImage = in.readInt() != 0;
            return settings;
        }

        @Override
        public GenericRecognizerSettings[] newArray(int size) {
            return new GenericRecognizerSettings[size];
        }
    };
}
