package com.brisabex.enterprise.model;

/**
 * The server's answer to a push registration.
 */
public class PushIdResponse {

    private int pushId;

    public int getPushId() {
        return pushId;
    }
}
