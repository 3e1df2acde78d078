/*
 * Stand-in for the scanning SDK's recognition type: the outcome of one recognition.
 */
package com.microblink.view.recognition;

public enum RecognitionType {
    SUCCESSFUL
}
