/*
 * Replacement for the shared logging helper: writes to android.util.Log.
 */
package com.base.common.log;

import android.util.Log;

public final class LogUtil {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
