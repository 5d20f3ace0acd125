/*
 * Handles focus changes for the note add activity's title or note field, or for any action other
 * than 0 or 1, a group of edit texts that share one keyboard.
 */
package com.evlavan.SmartNotepad.activities;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class FocusChangeDispatcher implements View.OnFocusChangeListener {
    public final int action;
    public final Object target;

    public FocusChangeDispatcher(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.action) {
            case 0:
                NoteAddActivity.onTitleFocusChanged((NoteAddActivity) this.target, view, hasFocus);
                return;
            case 1:
                NoteAddActivity.onNoteFocusChanged((NoteAddActivity) this.target, view, hasFocus);
                return;
            default:
                // The default case treats target as an EditText array and keeps the keyboard open
                // while any field in it still has focus; only when none does is the soft input
                // hidden for this view's window.
                for (EditText editText : (EditText[]) this.target) if (editText.hasFocus()) return;
                ((InputMethodManager) view.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                return;
        }
    }
}
