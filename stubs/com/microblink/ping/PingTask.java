/*
 * Stand-in for the scanning SDK's ping task, the call to the maker's licence server, which cannot
 * be had. Like the call, it is answered off the main thread and the answer is delivered on it;
 * the stand-in server always refuses, with 403 Forbidden, so no ping is ever recorded as done.
 */
package com.microblink.ping;

import android.os.AsyncTask;

import com.microblink.util.Log;

public class PingTask extends AsyncTask<PingRequest, Void, PingResponse> {

    public interface Callback {
        void onResponse(PingResponse response);

        void onError(Exception ex);
    }

    private final Callback callback;

    public PingTask(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected PingResponse doInBackground(PingRequest... requests) {
        Log.i(this, "Licence server stand-in refuses the ping:\n{}", requests[0]);
        return new PingResponse(403);
    }

    @Override
    protected void onPostExecute(PingResponse response) {
        callback.onResponse(response);
    }
}
