package com.evlavan.SmartNotepad;

import android.content.DialogInterface;

/**
 * Yes of BackupList's "clear all" dialog.
 */
public class DeleteAllConfirmListener implements DialogInterface.OnClickListener {
    public DeleteAllConfirmListener(BackupList activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Does nothing; ItemBackupFragment and DbBackupFragment serve backups.
    }
}
