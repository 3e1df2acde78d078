/*
 * Stand-in for the scanning SDK's success callback: answers whether an asynchronous camera
 * operation (such as switching the torch) was done.
 */
package com.microblink.hardware;

public interface SuccessCallback {

    void onOperationDone(boolean success);
}
