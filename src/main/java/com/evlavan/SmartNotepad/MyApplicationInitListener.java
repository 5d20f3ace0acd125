/*
 * Hands the mobile ads SDK's initialization status, when initialization completes, to a static
 * MyApplication handler; the listener itself keeps no state.
 */
package com.evlavan.SmartNotepad;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MyApplicationInitListener implements OnInitializationCompleteListener {
    @Override // com.google.android.gms.ads.initialization.OnInitializationCompleteListener
    public final void onInitializationComplete(InitializationStatus initializationStatus) {
        MyApplication.onAdsInitialized(initializationStatus);
    }
}
