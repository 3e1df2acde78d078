/*
 * Persists ping state in a private SharedPreferences file: a random user id, the count of
 * successful scans, and the last ping time in epoch milliseconds. Getters return 0 when a value
 * was never stored, and each setter commits synchronously.
 */
package com.microblink.ping;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PingPreferences {
    private SharedPreferences preferences = null;

    public PingPreferences(Context context) {
        preferences = context.getSharedPreferences("com.microblink.ping.preferences", Context.MODE_PRIVATE);
    }

    /**
     * The first call creates a random UUID and commits it, so later calls and later app runs
     * return that same id.
     */
    public String getUserId() {
        String userId = null;
        if (null != preferences) {
            userId = preferences.getString("com.microblink.ping.preferences.userId", null);
            if (null == userId) {
                userId = UUID.randomUUID().toString();
                preferences.edit().putString("com.microblink.ping.preferences.userId", userId).commit();
            }
        }

        return userId;
    }

    public long getScansCount() {
        return null != preferences ? preferences.getLong("com.microblink.ping.preferences.scansCount", 0) : 0;
    }

    public void setScansCount(long count) {
        if (null != preferences) {
            preferences.edit().putLong("com.microblink.ping.preferences.scansCount", count).commit();
        }
    }

    public long getLastPing() {
        return null != preferences ? preferences.getLong("com.microblink.ping.preferences.lastPing", 0) : 0;
    }

    public void setLastPing(long time) {
        if (null != preferences) {
            preferences.edit().putLong("com.microblink.ping.preferences.lastPing", time).commit();
        }
    }

}
