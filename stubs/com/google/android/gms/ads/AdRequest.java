// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdRequest), not the real SDK.
// Test devices are accepted and ignored.
package com.google.android.gms.ads;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    private AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
