package com.evlavan.SmartNotepad;

import android.content.DialogInterface;

/**
 * Cancel of BackupList's "back up all" dialog.
 */
public class BackupAllCancelListener implements DialogInterface.OnClickListener {
    public BackupAllCancelListener(BackupList activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
