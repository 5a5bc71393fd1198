package com.brisabex.enterprise.rest.dto.requests;

/**
 * Body of the push registration: the device's Firebase token and its platform.
 */
public class PushDataDTO {

    private final String token;
    private final String platform;

    public PushDataDTO(String deviceToken, String platform) {
        this.token = deviceToken;
        this.platform = platform;
    }
}
