/*
 * Forwards the form error delivered when the consent form is dismissed to the intro activity's
 * static logging method.
 */
package com.evlavan.SmartNotepad.activities;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

public final class ConsentFormDismissListener implements ConsentForm.OnConsentFormDismissedListener {
    @Override
    public final void onConsentFormDismissed(FormError formError) {
        SmartwhoAppIntroActivity.logPrivacyFormError(formError);
    }
}
