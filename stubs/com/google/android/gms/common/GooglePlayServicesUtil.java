/*
 * Stand-in for the Play services check: always answers that the services are there, so the
 * banner code runs.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        // The context is ignored here, while the Play services check returns other codes when the
        // services are missing or out of date.
        return ConnectionResult.SUCCESS;
    }
}
