/*
 * Gives several backup confirmation dialogs one click listener class. An integer fixed at
 * construction picks which static handler of DbBackupFragment or ItemBackupFragment gets the
 * dialog and the pressed button. No fragment reference is held, because every target is static.
 */
package com.evlavan.SmartNotepad.fragments;

/**
 * Dialog click listener that dispatches to static backup dialog handlers by type.
 * 
 * type mapping:
 *   0 → DbBackupFragment.dismissBackupAllDialog
 *   1 → DbBackupFragment.cancelItemDialog
 *   2 → DbBackupFragment.cancelRemoveDialog
 *   3 → DbBackupFragment.dismissRestoreAllDialog
 *   4 → ItemBackupFragment.cancelDialog
 *   other → ItemBackupFragment.dismissDialog
 */
public final class BackupDialogListener implements android.content.DialogInterface.OnClickListener {

    public final int type;

    public BackupDialogListener(int type) {
        this.type = type;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        // Only the type decides the handler. The dialog and the which value are passed on
        // unchanged, and any unmatched type, including a negative one, goes to
        // ItemBackupFragment.dismissDialog.
        switch (type) {
            case 0:
                DbBackupFragment.dismissBackupAllDialog(dialog, which);
                break;
            case 1:
                DbBackupFragment.cancelItemDialog(dialog, which);
                break;
            case 2:
                DbBackupFragment.cancelRemoveDialog(dialog, which);
                break;
            case 3:
                DbBackupFragment.dismissRestoreAllDialog(dialog, which);
                break;
            case 4:
                ItemBackupFragment.cancelDialog(dialog, which);
                break;
            default:
                ItemBackupFragment.dismissDialog(dialog, which);
                break;
        }
    }
}
