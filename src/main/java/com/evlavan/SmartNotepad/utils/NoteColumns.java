package com.evlavan.SmartNotepad.utils;

/**
 * Columns of NotePadProvider's notes table, in the order NoteSearch reads them: 0 id, 1 title,
 * 2 created, 3 protect flag, 4 note, 5 complete flag, 6 color, 7 lock flag ("Y" when locked).
 */
public final class NoteColumns {
    public static final String[] PROJECTION = { "_id", "title", "created", "protect", "note", "complete", "color", "lock" };
}
