/*
 * Forwards a password dialog's button click to a NoteListFragment, along with the view and one
 * extra argument captured when the dialog was built. Mode 0 confirms a password and hands over a
 * PasswordCallback; any other mode confirms a share password and hands over an Intent.
 */
package com.evlavan.SmartNotepad.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

public final class NoteListPasswordClickListener
        implements DialogInterface.OnClickListener {
    public final int mode;
    public final NoteListFragment fragment;
    public final View view;

    // PasswordCallback when mode is 0, otherwise the share Intent
    public final Object argument;

    public NoteListPasswordClickListener(NoteListFragment noteListFragment, View view, Object argument, int mode) {
        this.mode = mode;
        this.fragment = noteListFragment;
        this.view = view;
        this.argument = argument;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            case 0:
                // The cast only succeeds if the constructor received a PasswordCallback with mode
                // 0, or an Intent with any other mode; a mismatch throws ClassCastException when
                // the button is clicked.
                this.fragment.confirmPassword(this.view, (NoteListFragment.PasswordCallback) this.argument, dialogInterface, which);
                return;
            default:
                this.fragment.confirmSharePassword(this.view, (Intent) this.argument, dialogInterface, which);
                return;
        }
    }
}
