/*
 * Carries the licence key, licensee and day interval that PingManager.ping reads; an interval of
 * zero means two days.
 */
package com.microblink.ping;

public class PingConfig {
    public String licensee;
    public String licenceKey;
    public int intervalDays;

    public PingConfig(String licenceKey, String licensee, int intervalDays) {
        this.licenceKey = licenceKey;
        this.licensee = licensee;
        this.intervalDays = intervalDays;
    }
}
