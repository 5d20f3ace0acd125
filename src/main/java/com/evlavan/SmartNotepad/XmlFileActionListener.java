package com.evlavan.SmartNotepad;

import android.content.DialogInterface;

/**
 * A command picked in BackupList's menu for an .xml file.
 */
public class XmlFileActionListener implements DialogInterface.OnClickListener {
    public XmlFileActionListener(BackupList activity, String fileName) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Does nothing; ItemBackupFragment and DbBackupFragment serve backups.
    }
}
