package com.evlavan.SmartNotepad;

import android.content.DialogInterface;

/**
 * A command picked in BackupList's menu for a .txt file.
 */
public class TextFileActionListener implements DialogInterface.OnClickListener {
    public TextFileActionListener(BackupList activity, String fileName) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The older action is not in this tree (ItemBackupFragment and DbBackupFragment serve backups).
    }
}
