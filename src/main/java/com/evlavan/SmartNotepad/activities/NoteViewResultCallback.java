/*
 * Delivers activity results to the note view activity's font size, permission or speech handler,
 * chosen by the action code at construction. Action 1 casts the result to Boolean and the others
 * to ActivityResult, so each instance must be registered with a contract whose output matches its
 * code.
 */
package com.evlavan.SmartNotepad.activities;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class NoteViewResultCallback implements ActivityResultCallback {
    public final int action;
    public final NoteViewAndEditActivity activity;

    public NoteViewResultCallback(NoteViewAndEditActivity noteViewAndEditActivity, int action) {
        this.action = action;
        this.activity = noteViewAndEditActivity;
    }

    @Override
    public final void onActivityResult(Object result) {
        switch (this.action) {
            case 0:
                NoteViewAndEditActivity.onFontSizeResult(this.activity, (ActivityResult) result);
                return;
            case 1:
                NoteViewAndEditActivity.onPermissionResult(this.activity, (Boolean) result);
                return;
            default:
                NoteViewAndEditActivity.onSpeechResult(this.activity, (ActivityResult) result);
                return;
        }
    }
}
