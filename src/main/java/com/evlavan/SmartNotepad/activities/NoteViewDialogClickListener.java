/*
 * Routes dialog clicks for the note view activity to one of four static handlers chosen by the
 * action code: PDF export, opening the PDF, deleting, and cancelling a delete. Every code outside
 * 0 to 2 falls to the cancel handler, and the dialog and which index reach each handler unchanged.
 */
package com.evlavan.SmartNotepad.activities;

import android.content.DialogInterface;

public final class NoteViewDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final NoteViewAndEditActivity activity;

    public NoteViewDialogClickListener(NoteViewAndEditActivity noteViewAndEditActivity, int action) {
        this.action = action;
        this.activity = noteViewAndEditActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0:
                NoteViewAndEditActivity.onExportPdfDialogClick(this.activity, dialogInterface, which);
                return;
            case 1:
                NoteViewAndEditActivity.onOpenPdfClick(this.activity, dialogInterface, which);
                return;
            case 2:
                NoteViewAndEditActivity.onDeleteDialogClick(this.activity, dialogInterface, which);
                return;
            default:
                NoteViewAndEditActivity.onDeleteCancelClick(this.activity, dialogInterface, which);
                return;
        }
    }
}
