/*
 * Stand-in for the scanning SDK's PDF417 scan result, handed back by the scanning activity in its
 * result list: the text of one scanned barcode.
 */
package com.microblink.recognizers.barcode.pdf417;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.results.barcode.BarcodeDetailedData;

public class Pdf417ScanResult implements Parcelable {

    private final String barcodeText;

    public Pdf417ScanResult(String barcodeText) {
        this.barcodeText = barcodeText;
    }

    public BarcodeDetailedData getRawData() {
        return new BarcodeDetailedData(barcodeText);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(barcodeText);
    }

    public static final Creator<Pdf417ScanResult> CREATOR = new Creator<Pdf417ScanResult>() {
        @Override
        public Pdf417ScanResult createFromParcel(Parcel in) {
            return new Pdf417ScanResult(in.readString());
        }

        @Override
        public Pdf417ScanResult[] newArray(int size) {
            return new Pdf417ScanResult[size];
        }
    };
}
