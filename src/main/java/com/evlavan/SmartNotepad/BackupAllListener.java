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
        // Does nothing; ItemBackupFragment and DbBackupFragment serve backups.
    }
}
