package com.evlavan.SmartNotepad;

import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * OK of BackupList's dialog for restoring the selected files.
 */
public class RestoreSelectedListener implements DialogInterface.OnClickListener {
    public RestoreSelectedListener(BackupList activity, ArrayList selectedItems) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Does nothing; ItemBackupFragment and DbBackupFragment serve backups.
    }
}
