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
        // Does nothing; ItemBackupFragment and DbBackupFragment serve backups.
    }
}
