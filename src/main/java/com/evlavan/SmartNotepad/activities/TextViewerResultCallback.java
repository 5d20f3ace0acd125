package com.evlavan.SmartNotepad.activities;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Result callback for TextViewerActivity. Codes 0 and 1 pick the first and second launcher
 * handlers; any other code goes to the third. All expect an ActivityResult.
 */
public final class TextViewerResultCallback implements ActivityResultCallback {
    public final int action;
    public final TextViewerActivity activity;

    public TextViewerResultCallback(TextViewerActivity textViewerActivity, int i) {
        this.action = i;
        this.activity = textViewerActivity;
    }

    @Override
    public final void onActivityResult(Object obj) {
        switch (this.action) {
            case 0:
                TextViewerActivity.onFirstLauncherResult(this.activity, (ActivityResult) obj);
                return;
            case 1:
                TextViewerActivity.onSecondLauncherResult(this.activity, (ActivityResult) obj);
                return;
            default:
                TextViewerActivity.onThirdLauncherResult(this.activity, (ActivityResult) obj);
                return;
        }
    }
}
