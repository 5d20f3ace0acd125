/*
 * Delivers activity results to one of three text viewer handlers chosen by the action code: save
 * location picked (0), settings returned (1), or font size for any other code. Every branch casts
 * to ActivityResult, so each launcher must use a contract returning that type.
 */
package com.evlavan.SmartNotepad.activities;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class TextViewerResultCallback implements ActivityResultCallback {
    public final int action;
    public final TextViewerActivity activity;

    public TextViewerResultCallback(TextViewerActivity textViewerActivity, int action) {
        this.action = action;
        this.activity = textViewerActivity;
    }

    @Override
    public final void onActivityResult(Object result) {
        switch (this.action) {
            case 0:
                this.activity.onSaveLocationPicked((ActivityResult) result);
                return;
            case 1:
                this.activity.onSettingsResult((ActivityResult) result);
                return;
            default:
                this.activity.onFontSizeResult((ActivityResult) result);
                return;
        }
    }
}
