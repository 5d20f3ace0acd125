// Stand-in for Google Analytics EasyTracker (com.google.analytics.tracking.android.EasyTracker), not
// the real SDK: the older files (NoteSearch, BackupList, NotePwd, NoteTitleEdit) report activity start
// and stop to it. Calls are logged with android.util.Log only.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class EasyTracker {
    private static final String TAG = "EasyTrackerStandIn";
    private static final EasyTracker INSTANCE = new EasyTracker();

    private EasyTracker() {
    }

    public static EasyTracker getInstance(Context context) {
        return INSTANCE;
    }

    public void activityStart(Activity activity) {
        Log.d(TAG, "activityStart " + activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity) {
        Log.d(TAG, "activityStop");
    }
}
