// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.LoadAdError), not the real SDK.
// The only error the stand-in AdView reports: this build has no ads.
package com.google.android.gms.ads;

public final class LoadAdError {
    LoadAdError() {
    }

    @Override
    public String toString() {
        return "LoadAdError: no ads in this build (stand-in SDK)";
    }
}
