package com.evlavan.SmartNotepad.fragments;

/**
 * Dialog click listener that dispatches to DbBackupFragment handlers by type,
 * passing along a captured name.
 * 
 * type mapping:
 *   0 → confirmRestore
 *   other → onFileMenuSelected
 */
public final class DbBackupNameDialogListener implements android.content.DialogInterface.OnClickListener {

    public final int type;
    public final DbBackupFragment fragment;
    /**
     * Captured at construction, so the handler sees the name as it was when the dialog was built.
     */
    public final String name;

    public DbBackupNameDialogListener(DbBackupFragment fragment,
                                      String name,
                                      int type) {
        this.type = type;
        this.fragment = fragment;
        this.name = name;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        // Only type 0 selects confirmRestore; every other value goes to onFileMenuSelected.
        switch (type) {
            case 0:
                DbBackupFragment.confirmRestore(fragment, name, dialog, which);
                break;
            default:
                fragment.onFileMenuSelected(name, dialog, which);
                break;
        }
    }
}
