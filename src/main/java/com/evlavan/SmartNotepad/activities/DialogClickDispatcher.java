/*
 * Dispatches a dialog click to one of five handlers in activities and fragments, chosen by the
 * action code fixed at construction. The target and the Serializable argument are cast per case,
 * so each caller must supply the types its action expects, and the which index is passed through
 * unchanged.
 */
package com.evlavan.SmartNotepad.activities;

import android.content.DialogInterface;

import com.evlavan.SmartNotepad.fragments.DbBackupFragment;
import com.evlavan.SmartNotepad.fragments.ItemBackupFragment;

import java.io.Serializable;
import java.util.ArrayList;

public final class DialogClickDispatcher implements DialogInterface.OnClickListener {
    public final int action;
    public final Object target;
    public final Serializable argument;

    public DialogClickDispatcher(Object target, Serializable argument, int action) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0:
                GoogleCalendarActivity.onConfirmEventsClick((GoogleCalendarActivity) this.target, (ArrayList) this.argument, dialogInterface, which);
                return;
            case 1:
                NoteTranslateActivity.onSaveDialogClick((NoteTranslateActivity) this.target, (String) this.argument, dialogInterface, which);
                return;
            // Here which indexes the array of encoding names, so the dialog's items must line up
            // with that array; the dialog is dismissed right after the change because nothing else
            // here closes it.
            case 2:
                ((TextViewerActivity) this.target).changeEncoding(((String[]) this.argument)[which]);
                dialogInterface.dismiss();
                return;
            case 3:
                ((DbBackupFragment) this.target).deleteSelectedFiles((ArrayList<Integer>) this.argument, dialogInterface, which);
                return;
            default:
                ItemBackupFragment.handleItemAction((ItemBackupFragment) this.target, (String) this.argument, dialogInterface, which);
                return;
        }
    }
}
