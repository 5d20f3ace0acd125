package com.evlavan.SmartNotepad.activities;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Result callback for NoteAddActivity's launchers. Code 0 goes to the first handler and every
 * other code to the second. The result must be an ActivityResult.
 */
public final class NoteAddResultCallback implements ActivityResultCallback {
    public final int action;
    public final NoteAddActivity activity;

    public NoteAddResultCallback(NoteAddActivity noteAddActivity, int i) {
        this.action = i;
        this.activity = noteAddActivity;
    }

    @Override
    public final void onActivityResult(Object obj) {
        switch (this.action) {
            case 0:
                NoteAddActivity.onFontSizeResult(this.activity, (ActivityResult) obj);
                return;
            default:
                NoteAddActivity.onSpeechResult(this.activity, (ActivityResult) obj);
                return;
        }
    }
}
