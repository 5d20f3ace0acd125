/*
 * Sets up process-wide services when the application starts: the notification channels first, then
 * the Google Mobile Ads SDK, whose status can be logged through onAdsInitialized.
 */
package com.evlavan.SmartNotepad;

import android.app.Application;

import com.evlavan.SmartNotepad.utils.Logger;
import com.evlavan.SmartNotepad.utils.PdfNotificationHelper;
import com.evlavan.SmartNotepad.utils.SmartWhoNotificationManager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

/**
 * The application: creates the notification channels and starts the ads SDK once per process.
 */
public class MyApplication extends Application {

    private static final String LOG_TAG1 = "MyApplication";
    private static final String LOG_TAG2 = "SmartNotes";

    @Override
    public void onCreate() {
        super.onCreate();

        SmartWhoNotificationManager.createChannel(this);
        // The helper instance is not kept, so only the work done by its constructor matters here.
        new PdfNotificationHelper(this);

        MobileAds.initialize(this, new MyApplicationInitListener());
    }

    public static void onAdsInitialized(InitializationStatus initializationStatus) {
        // Only logs the given status under both tags.
        Logger.d(LOG_TAG1, LOG_TAG2, "onAdsInitialized()", initializationStatus);
    }
}
