package com.evlavan.SmartNotepad;

import android.content.DialogInterface;

/**
 * Cancel of NoteSearch's password dialog.
 */
public class PasswordCancelListener2 implements DialogInterface.OnClickListener {
    public PasswordCancelListener2(NoteSearch activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
