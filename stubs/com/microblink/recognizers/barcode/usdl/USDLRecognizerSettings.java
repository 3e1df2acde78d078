/*
 * Stand-in for the scanning SDK's US driver's licence barcode recognizer settings; the code sets
 * none, so it holds none.
 */
package com.microblink.recognizers.barcode.usdl;

import android.os.Parcel;

import com.microblink.recognizers.settings.RecognizerSettings;

public class USDLRecognizerSettings extends RecognizerSettings {

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<USDLRecognizerSettings> CREATOR = new Creator<USDLRecognizerSettings>() {
        @Override
        public USDLRecognizerSettings createFromParcel(Parcel in) {
            return new USDLRecognizerSettings();
        }

        @Override
        public USDLRecognizerSettings[] newArray(int size) {
            return new USDLRecognizerSettings[size];
        }
    };
}
