/*
 * Stand-in for the scanning SDK's detailed barcode data: the elements read from one barcode. The
 * stand-in holds one text element; its description reads "Barcode element 1: Text: <text>", so
 * the text is the third ':'-separated part.
 */
package com.microblink.results.barcode;

public class BarcodeDetailedData {

    private final String text;

    public BarcodeDetailedData(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "Barcode element 1: Text: " + text;
    }
}
