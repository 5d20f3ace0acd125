/*
 * Forwards focus changes in the note view activity to its title handler when action is 0 and to
 * its note handler for any other code, passing the view and focus flag unchanged so one class
 * serves both fields.
 */
package com.evlavan.SmartNotepad.activities;

import android.view.View;

public final class NoteViewFocusListener implements View.OnFocusChangeListener {
    public final int action;
    public final NoteViewAndEditActivity activity;

    public NoteViewFocusListener(NoteViewAndEditActivity noteViewAndEditActivity, int action) {
        this.action = action;
        this.activity = noteViewAndEditActivity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.action) {
            case 0:
                NoteViewAndEditActivity.onTitleFocusChange(this.activity, view, hasFocus);
                return;
            default:
                NoteViewAndEditActivity.onNoteFocusChange(this.activity, view, hasFocus);
                return;
        }
    }
}
