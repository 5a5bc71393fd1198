package com.brisabex.enterprise.rest.dto.requests;

/**
 * Body of the badge update: the new count for the device's token.
 */
public class BadgeCountUpdateDTO {

    private final int count;
    private final String deviceToken;

    public BadgeCountUpdateDTO(int count, String deviceToken) {
        this.count = count;
        this.deviceToken = deviceToken;
    }
}
