// Stand-in for the Naver Adpost SDK (com.nbpcorp.mobilead.sdk.MobileAdView), not the real SDK.
// Shows nothing (measures to 0 x 0). a() and b() are the names the older files (NoteSearch, BackupList)
// call after setting the listener and channel id, to start it. Nothing is ever loaded; calls are only logged.
package com.nbpcorp.mobilead.sdk;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class MobileAdView extends View {
    private static final String TAG = "AdpostStandIn";

    public MobileAdView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void setListener(MobileAdListener listener) {
    }

    public void setChannelID(String channelId) {
        Log.d(TAG, "ad id " + channelId);
    }

    public void a() {
    }

    public void b() {
        Log.d(TAG, "no ads in this build");
    }

    public void destroy() {
    }
}
