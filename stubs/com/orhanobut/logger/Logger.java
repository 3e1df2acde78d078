/*
 * Stand-in for the Logger library's Logger (its json(String, String) form is not served by any
 * registry): logs JSON indented under the given tag through android.util.Log.
 */
package com.orhanobut.logger;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Logger {

    private Logger() {
    }

    public static void json(String tag, String json) {
        String text = json == null ? "" : json.trim();
        try {
            if (text.startsWith("{")) {
                text = new JSONObject(text).toString(2);
            } else if (text.startsWith("[")) {
                text = new JSONArray(text).toString(2);
            }
        } catch (JSONException e) {
            // not JSON: logged as it is
        }
        Log.d(tag, text);
    }
}
