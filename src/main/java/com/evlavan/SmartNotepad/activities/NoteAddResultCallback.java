/*
 * Delivers an activity result to the note add activity's font size handler for action 0 or its
 * speech handler for any other code; both cast the result to ActivityResult, so the launcher must
 * use a contract returning that type.
 */
package com.evlavan.SmartNotepad.activities;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class NoteAddResultCallback implements ActivityResultCallback {
    public final int action;
    public final NoteAddActivity activity;

    public NoteAddResultCallback(NoteAddActivity noteAddActivity, int action) {
        this.action = action;
        this.activity = noteAddActivity;
    }

    @Override
    public final void onActivityResult(Object result) {
        switch (this.action) {
            case 0:
                NoteAddActivity.onFontSizeResult(this.activity, (ActivityResult) result);
                return;
            default:
                NoteAddActivity.onSpeechResult(this.activity, (ActivityResult) result);
                return;
        }
    }
}
