/*
 * Stand-in for the scanning SDK's PDF417 recognizer settings.
 */
package com.microblink.recognizers.barcode.pdf417;

import android.os.Parcel;

import com.microblink.recognizers.settings.RecognizerSettings;

/**
 * Holds only the quiet-zone switch; the SDK's class has further scanning options.
 */
public class Pdf417RecognizerSettings extends RecognizerSettings {

    /** whether barcodes printed without a quiet zone around them are read */
    private boolean nullQuietZoneAllowed = false;

    public void setNullQuietZoneAllowed(boolean allowed) {
        this.nullQuietZoneAllowed = allowed;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(nullQuietZoneAllowed ? 1 : 0);
    }

    public static final Creator<Pdf417RecognizerSettings> CREATOR = new Creator<Pdf417RecognizerSettings>() {
        @Override
        public Pdf417RecognizerSettings createFromParcel(Parcel in) {
            Pdf417RecognizerSettings settings = new Pdf417RecognizerSettings();
            settings.nullQuietZoneAllowed = in.readInt() != 0;
            return settings;
        }

        @Override
        public Pdf417RecognizerSettings[] newArray(int size) {
            return new Pdf417RecognizerSettings[size];
        }
    };
}
