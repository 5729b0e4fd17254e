/*
 * Stand-in for a third-party activity hook: attaches nothing.
 */
package com.thirdparty.sdk.core;

import android.app.Activity;

public final class ActivityHook {

    public static void attach(Activity activity) {
    }
}
