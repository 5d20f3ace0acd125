// Stand-in for Google Analytics v2 EasyTracker, not the real SDK: its obfuscated class "p" as the
// older files (NoteSearch, BackupList, NotePwd, NoteTitleEdit) name it. a(Context) gets the tracker,
// a(Activity) is activity start, a() is activity stop. Calls are logged with android.util.Log only.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class p {
    private static final String TAG = "EasyTrackerStandIn";
    private static final p INSTANCE = new p();

    private p() {
    }

    public static p a(Context context) {
        return INSTANCE;
    }

    public void a(Activity activity) {
        Log.d(TAG, "activityStart " + activity.getClass().getSimpleName());
    }

    public void a() {
        Log.d(TAG, "activityStop");
    }
}
