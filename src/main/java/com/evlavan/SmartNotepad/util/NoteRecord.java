package com.evlavan.SmartNotepad.util;

/**
 * One note read from an XML backup, with the columns of the notes table.
 */
public class NoteRecord {
    public String title;
    public String note;
    public String created;
    public String modified;
    public String color;
    public String lock;
    public String protect;
    public String complete;
}
