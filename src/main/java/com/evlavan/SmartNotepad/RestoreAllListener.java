package com.evlavan.SmartNotepad;

import android.content.DialogInterface;

/**
 * OK of BackupList's "restore all" dialog.
 */
public class RestoreAllListener implements DialogInterface.OnClickListener {
    public RestoreAllListener(BackupList activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Does nothing; ItemBackupFragment and DbBackupFragment serve backups.
    }
}
