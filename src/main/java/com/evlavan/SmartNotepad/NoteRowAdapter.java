package com.evlavan.SmartNotepad;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * NoteSearch's list adapter: one text line per NoteRow.
 */
public class NoteRowAdapter extends ArrayAdapter<NoteRow> {
    public NoteRowAdapter(Context context, ArrayList<NoteRow> rows) {
        super(context, android.R.layout.simple_list_item_1, rows);
    }
}
