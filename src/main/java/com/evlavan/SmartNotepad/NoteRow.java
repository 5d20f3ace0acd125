package com.evlavan.SmartNotepad;

import android.content.Context;

/**
 * One row of NoteSearch's list. NoteRowAdapter shows its title.
 */
public class NoteRow {
    private final String title;

    public NoteRow(Context context, int id, String title, long created, String tag, String label, String color, String pwdFlag) {
        this.title = title;
    }

    @Override
    public String toString() {
        return title;
    }
}
