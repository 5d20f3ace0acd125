package com.evlavan.SmartNotepad.utils;

/**
 * Columns of NotePadProvider's notes table, in the order NoteSearch reads them: 0 id, 1 title,
 * 2 created, 3 tag, 4 note, 5 label, 6 color, 7 password flag ("Y" when locked).
 */
public final class NoteColumns {
    public static final String[] PROJECTION = { "_id", "title", "created", "protect", "note", "complete", "color", "lock" };
}
