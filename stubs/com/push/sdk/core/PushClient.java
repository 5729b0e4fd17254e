/*
 * Stand-in for the push service client: it connects to nothing and only logs that it started.
 */
package com.push.sdk.core;

import android.content.Context;

import com.base.common.log.LogUtil;

public final class PushClient {

    private static PushClient instance;

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    public void start(String key, String id) {
        LogUtil.debug("PushClient", "start, key: " + key + ", id: " + id);
    }

    public void start() {
        LogUtil.debug("PushClient", "start");
    }
}
