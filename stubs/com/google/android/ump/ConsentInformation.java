// Stand-in for the Google User Messaging Platform SDK (UMP consent), not the real SDK.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentInformation {
    boolean canRequestAds();

    void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener successListener,
            OnConsentInfoUpdateFailureListener failureListener);

    PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus();

    interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    /**
     * This stub's enum has only two values; the real UMP enum also has UNKNOWN.
     */
    enum PrivacyOptionsRequirementStatus {
        NOT_REQUIRED,
        REQUIRED
    }
}
