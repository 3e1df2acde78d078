/*
 * Stand-in for the scanning SDK's one-dimensional barcode recognizer settings.
 */
package com.microblink.recognizers.barcode.bardecoder;

import android.os.Parcel;

import com.microblink.recognizers.settings.RecognizerSettings;

/**
 * Holds only the Code 39 and Code 128 switches; the SDK's class has further scanning options.
 */
public class BarDecoderRecognizerSettings extends RecognizerSettings {

    private boolean scanCode39 = false;
    private boolean scanCode128 = false;

    public void setScanCode39(boolean scanCode39) {
        this.scanCode39 = scanCode39;
    }

    public void setScanCode128(boolean scanCode128) {
        this.scanCode128 = scanCode128;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(scanCode39 ? 1 : 0);
        dest.writeInt(scanCode128 ? 1 : 0);
    }

    public static final Creator<BarDecoderRecognizerSettings> CREATOR = new Creator<BarDecoderRecognizerSettings>() {
        @Override
        public BarDecoderRecognizerSettings createFromParcel(Parcel in) {
            BarDecoderRecognizerSettings settings = new BarDecoderRecognizerSettings();
            settings.scanCode39 = in.readInt() != 0;
            settings.scanCode128 = in.readInt() != 0;
            return settings;
        }

        @Override
        public BarDecoderRecognizerSettings[] newArray(int size) {
            return new BarDecoderRecognizerSettings[size];
        }
    };
}
