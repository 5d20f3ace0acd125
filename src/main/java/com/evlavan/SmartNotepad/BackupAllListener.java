package com.evlavan.SmartNotepad;

import android.content.DialogInterface;

/**
 * OK of BackupList's "back up all" dialog.
 */
public class BackupAllListener implements DialogInterface.OnClickListener {
    public BackupAllListener(BackupList activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The older action is not in this tree (ItemBackupFragment and DbBackupFragment serve backups).
    }
}
