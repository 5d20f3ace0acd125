// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdSize), not the real SDK.
// Holds no size: the stand-in AdView shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return BANNER;
    }
}
