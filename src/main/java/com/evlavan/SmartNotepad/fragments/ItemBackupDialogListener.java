/*
 * Handles the confirm button of a restore or delete dialog for a chosen set of backup items. It
 * keeps the fragment and the list reference given at construction, and an integer type picks which
 * static handler receives them together with the dialog and button.
 */
package com.evlavan.SmartNotepad.fragments;

/**
 * Dialog click listener that dispatches to ItemBackupFragment handlers by type.
 * 
 * type mapping:
 *   0 → confirmRestoreSelected
 *   other → confirmDeleteSelected
 */
public final class ItemBackupDialogListener implements android.content.DialogInterface.OnClickListener {

    public final int type;
    public final ItemBackupFragment fragment;
    /**
     * Raw ArrayList, held by reference, so the handler sees the list exactly as it stands when the
     * button is pressed.
     */
    public final java.util.ArrayList list;

    public ItemBackupDialogListener(ItemBackupFragment fragment,
                                    java.util.ArrayList list,
                                    int type) {
        this.type = type;
        this.fragment = fragment;
        this.list = list;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        // Only 0 selects restore; every other value, including negatives, selects delete.
        switch (type) {
            case 0:
                ItemBackupFragment.confirmRestoreSelected(fragment, list, dialog, which);
                break;
            default:
                ItemBackupFragment.confirmDeleteSelected(fragment, list, dialog, which);
                break;
        }
    }
}
