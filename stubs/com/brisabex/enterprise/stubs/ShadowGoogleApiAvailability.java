package com.brisabex.enterprise.stubs;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's Google Play services app: answers the device's Play services status,
 * SUCCESS unless a test sets another code. The rest of GoogleApiAvailability is the real package's.
 */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    private static int status = ConnectionResult.SUCCESS;

    public static void setStatus(int connectionResult) {
        status = connectionResult;
    }

    @Implementation
    public int isGooglePlayServicesAvailable(Context context) {
        return status;
    }
}
