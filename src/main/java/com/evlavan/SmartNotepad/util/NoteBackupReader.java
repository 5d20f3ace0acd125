package com.evlavan.SmartNotepad.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Reader of the older version's XML note backups. That format is not in this tree (ItemBackupFragment
 * answers .xml files as unsupported), so parse reads nothing and returns false.
 */
public class NoteBackupReader {
    private final List<NoteRecord> records = new ArrayList<NoteRecord>();

    public boolean parse(String path) {
        return false;
    }

    public List<NoteRecord> getRecords() {
        return records;
    }
}
