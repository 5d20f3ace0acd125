package com.evlavan.SmartNotepad.fragments;

/**
 * FilenameFilter that dispatches to a backup fragment's filter by type.
 * 
 * type mapping:
 *   0 → DbBackupFragment.isDbFile
 *   other → ItemBackupFragment.acceptTxtFile
 */
public final class BackupFileFilter implements java.io.FilenameFilter {

    public final int type;

    public BackupFileFilter(int type) {
        this.type = type;
    }

    @Override
	public final boolean accept(java.io.File dir, String name) {
		// Only type 0 uses the database filter. Every other value uses the text-file filter.
		switch (type) {
            case 0:
                return DbBackupFragment.isDbFile(dir, name);
            default:
                return ItemBackupFragment.acceptTxtFile(dir, name);
		}
	}
}
