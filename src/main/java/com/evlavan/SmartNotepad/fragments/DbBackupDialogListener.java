package com.evlavan.SmartNotepad.fragments;

/**
 * Dialog click listener that dispatches to DbBackupFragment handlers by type.
 * 
 * type mapping:
 *   0 → removeAllFiles
 *   other → confirmBackup
 */
public final class DbBackupDialogListener implements android.content.DialogInterface.OnClickListener {

    public final int type;
    public final DbBackupFragment fragment;

    public DbBackupDialogListener(DbBackupFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    /**
     * Only type 0 selects removeAllFiles. Every other value, including negatives, goes to
     * confirmBackup.
     */
    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        switch (type) {
            case 0:
                fragment.removeAllFiles(dialog, which);
                break;
            default:
                DbBackupFragment.confirmBackup(fragment, dialog, which);
                break;
        }
    }
}
