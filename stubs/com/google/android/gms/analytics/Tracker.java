// Stand-in for Google Analytics v4 (com.google.android.gms.analytics), not the real SDK.
// Calls are logged with android.util.Log and do nothing else.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public final class Tracker {
    private static final String TAG = "AnalyticsStandIn";

    Tracker() {
    }

    public void setScreenName(String screenName) {
        Log.d(TAG, "setScreenName " + screenName);
    }

    public void send(Map<String, String> hit) {
        Log.d(TAG, "send " + hit);
    }
}
