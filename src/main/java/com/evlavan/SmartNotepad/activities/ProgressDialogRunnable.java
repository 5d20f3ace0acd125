/*
 * Wraps a progress dialog in a Runnable so one of five static helpers acts on it when the runnable
 * runs. The action code picks the helper: hide in the file activity (0), show load progress in the
 * note view (1), dismiss in the backup fragment (2), dismiss-if-showing in the note list (3), and
 * hide in the trash fragment for any other code.
 */
package com.evlavan.SmartNotepad.activities;

import com.evlavan.SmartNotepad.fragments.DbBackupFragment;
import com.evlavan.SmartNotepad.fragments.NoteListFragment;
import com.evlavan.SmartNotepad.fragments.TrashBoxFragment;
import com.evlavan.SmartNotepad.utils.CustomProgressDialog;

public final class ProgressDialogRunnable implements Runnable {
    public final int action;
    public final CustomProgressDialog dialog;

    public ProgressDialogRunnable(CustomProgressDialog customProgressDialog, int action) {
        this.action = action;
        this.dialog = customProgressDialog;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                GetFileActivity.hideProgressDialog(this.dialog);
                return;
            case 1:
                NoteViewAndEditActivity.showLoadProgress(this.dialog);
                return;
            case 2:
                DbBackupFragment.dismissProgressDialog(this.dialog);
                return;
            case 3:
                NoteListFragment.dismissIfShowing(this.dialog);
                return;
            default:
                TrashBoxFragment.hideProgressDialog(this.dialog);
                return;
        }
    }
}
