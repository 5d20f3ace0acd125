package com.evlavan.SmartNotepad;

import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * OK of BackupList's dialog for deleting the selected files.
 */
public class DeleteSelectedListener implements DialogInterface.OnClickListener {
    public DeleteSelectedListener(BackupList activity, ArrayList selectedItems) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Does nothing; ItemBackupFragment and DbBackupFragment serve backups.
    }
}
