/*
 * Turns a list of backup entries into one-line text rows, each showing the entry's getData02
 * value.
 */
package com.evlavan.SmartNotepad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evlavan.SmartNotepad.fragments.ItemBackupFragment;

import java.util.ArrayList;

/**
 * BackupList's list adapter: one text line per backup file, showing its name.
 */
public class BackupListAdapter extends ArrayAdapter<ItemBackupFragment.CustomObject> {
    public BackupListAdapter(BackupList context, BackupList owner, ArrayList<ItemBackupFragment.CustomObject> items) {
        // The platform layout simple_list_item_1 is a lone TextView, so the cast in getView holds.
        super(context, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // The superclass fills the row with the item's toString text, and this line replaces it
        // with getData02.
        view.setText(getItem(position).getData02());
        return view;
    }
}
