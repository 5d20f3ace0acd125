/*
 * Routes a dialog click either to the text viewer's back-press dialog handler for action 0 or, for
 * any other code, to the backup fragment's remove-all confirmation. Target is cast to the class
 * its action expects, and the dialog and which index are passed on unchanged.
 */
package com.evlavan.SmartNotepad.activities;

import android.content.DialogInterface;

import com.evlavan.SmartNotepad.fragments.ItemBackupFragment;

public final class ItemDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object target;

    public ItemDialogClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0:
                TextViewerActivity.onBackPressedDialogClick((TextViewerActivity) this.target, dialogInterface, which);
                return;
            default:
                ItemBackupFragment.confirmRemoveAll((ItemBackupFragment) this.target, dialogInterface, which);
                return;
        }
    }
}
