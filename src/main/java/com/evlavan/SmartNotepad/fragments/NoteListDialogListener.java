package com.evlavan.SmartNotepad.fragments;

/**
 * Dialog click listener that dispatches to NoteListFragment handlers by type.
 * 
 * type mapping:
 *   0 → confirmEditPassword
 *   other → confirmBackupPassword
 */
public final class NoteListDialogListener implements android.content.DialogInterface.OnClickListener {

    public final int type;
    public final NoteListFragment fragment;
    public final android.view.View view;
    public final int position;

    public NoteListDialogListener(NoteListFragment fragment,
                                   android.view.View view,
                                   int position,
                                   int type) {
        this.type = type;
        this.fragment = fragment;
        this.view = view;
        this.position = position;
    }

    /**
     * Only type 0 selects confirmEditPassword; every other value goes to
     * confirmBackupPassword. View and position are those captured when the dialog was built.
     */
    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        switch (type) {
            case 0:
                fragment.confirmEditPassword(view, position, dialog, which);
                break;
            default:
                fragment.confirmBackupPassword(view, position, dialog, which);
                break;
        }
    }
}
