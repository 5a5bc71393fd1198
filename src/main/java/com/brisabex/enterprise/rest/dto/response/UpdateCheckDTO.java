package com.brisabex.enterprise.rest.dto.response;

/**
 * The latest release, as the update check returns it.
 */
public class UpdateCheckDTO {

    private int versionCode;
    private String versionName;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }
}
