/*
 * Stand-in for the scanning SDK's settings of its recognizer for other barcode types (QR code,
 * ITF and more).
 */
package com.microblink.recognizers.barcode.zxing;

import android.os.Parcel;

import com.microblink.recognizers.settings.RecognizerSettings;

/**
 * Holds only the QR and ITF switches; the SDK's class also switches other types, such as Aztec and
 * Data Matrix.
 */
public class ZXingRecognizerSettings extends RecognizerSettings {

    private boolean scanQRCode = false;
    private boolean scanITFCode = false;

    public void setScanQRCode(boolean scanQRCode) {
        this.scanQRCode = scanQRCode;
    }

    public void setScanITFCode(boolean scanITFCode) {
        this.scanITFCode = scanITFCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(scanQRCode ? 1 : 0);
        dest.writeInt(scanITFCode ? 1 : 0);
    }

    public static final Creator<ZXingRecognizerSettings> CREATOR = new Creator<ZXingRecognizerSettings>() {
        @Override
        public ZXingRecognizerSettings createFromParcel(Parcel in) {
            ZXingRecognizerSettings settings = new ZXingRecognizerSettings();
            settings.scanQRCode = in.readInt() != 0;
            settings.scanITFCode = in.readInt() != 0;
            return settings;
        }

        @Override
        public ZXingRecognizerSettings[] newArray(int size) {
            return new ZXingRecognizerSettings[size];
        }
    };
}
