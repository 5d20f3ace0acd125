// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.MobileAds), not the real SDK.
// Starts nothing: it reports at once that initialization is complete, with no adapters ready.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Log.d("AdsStandIn", "MobileAds.initialize: no ads SDK here");
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }
}
