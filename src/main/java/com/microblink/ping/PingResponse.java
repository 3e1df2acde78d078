/*
 * Holds the integer status of a ping reply; PingManager treats 201 as success.
 */
package com.microblink.ping;

public class PingResponse {

    private int status = 0;

    public PingResponse(int status) {
        this.status = status;
    }

    public int getStatus() {
        return this.status;
    }

}
