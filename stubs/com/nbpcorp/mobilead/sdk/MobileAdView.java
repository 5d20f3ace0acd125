// Stand-in for the Naver Adpost SDK (com.nbpcorp.mobilead.sdk.MobileAdView), not the real SDK.
// Shows nothing (measures to 0 x 0). The one-letter methods are the obfuscated names the older files
// (NoteSearch, BackupList) call: a(n) sets the listener, a(String) the ad id, a(), b() start it and
// c() destroys it. Nothing is ever loaded; calls are only logged.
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

    public void a(n listener) {
    }

    public void a(String adId) {
        Log.d(TAG, "ad id " + adId);
    }

    public void a() {
    }

    public void b() {
        Log.d(TAG, "no ads in this build");
    }

    public void c() {
    }
}
