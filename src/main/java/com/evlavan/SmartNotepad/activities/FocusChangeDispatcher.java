package com.evlavan.SmartNotepad.activities;

import android.view.View;
import android.widget.EditText;

import com.google.android.material.datepicker.DateSelector;

/**
 * Routes focus changes by code. Codes 0 and 1 need a NoteAddActivity target; any other code needs
 * an EditText array, cast when focus changes.
 */
public final class FocusChangeDispatcher implements View.OnFocusChangeListener {
    public final int action;
    public final Object target;

    public FocusChangeDispatcher(Object obj, int i) {
        this.action = i;
        this.target = obj;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        switch (this.action) {
            case 0:
                NoteAddActivity.onFirstFieldFocusChange((NoteAddActivity) this.target, view, z);
                return;
            case 1:
                NoteAddActivity.onSecondFieldFocusChange((NoteAddActivity) this.target, view, z);
                return;
            default:
                DateSelector.a((EditText[]) this.target, view, z);
                return;
        }
    }
}
