/*
 * Cancels the password dialog, so the note stays closed and any cancel listener on the dialog
 * runs.
 */
package com.evlavan.SmartNotepad;

import android.content.DialogInterface;

/**
 * Cancel of NoteSearch's password dialog.
 */
public class PasswordCancelListener implements DialogInterface.OnClickListener {
    public PasswordCancelListener(NoteSearch activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
