// Stand-in for the Google User Messaging Platform SDK (UMP consent), not the real SDK.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
