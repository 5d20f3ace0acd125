/*
 * Cancels the dialog on any click, so any cancel listener set on that dialog also runs.
 */
package com.evlavan.SmartNotepad;

import android.content.DialogInterface;

/**
 * No of BackupList's "clear all" dialog.
 */
public class DeleteAllCancelListener implements DialogInterface.OnClickListener {
    public DeleteAllCancelListener(BackupList activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
