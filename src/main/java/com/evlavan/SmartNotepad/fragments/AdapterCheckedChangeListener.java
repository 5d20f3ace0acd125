/*
 * Passes a checkbox change for one list row to the adapter of one of three backup or trash
 * screens. Both the adapter and the row position are fixed when the listener is built. The adapter
 * is kept as a plain BaseAdapter and cast only when a change arrives, so the type and adapter
 * given to the constructor must belong to the same fragment.
 */
package com.evlavan.SmartNotepad.fragments;

/**
 * Checked-change listener that forwards to the matching CustomAdapter by type:
 * 0=DbBackupFragment, 1=ItemBackupFragment, other=TrashBoxFragment.
 */
public final class AdapterCheckedChangeListener implements android.widget.CompoundButton.OnCheckedChangeListener {

    public final int type;
    public final android.widget.BaseAdapter adapter;
    public final int position;

    public AdapterCheckedChangeListener(android.widget.BaseAdapter adapter, int position, int type) {
        this.type = type;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
        // Only 0 and 1 are matched, so any other value, including a negative one, reaches the
        // TrashBoxFragment cast.
        switch (type) {
            case 0:
                ((DbBackupFragment.CustomAdapter) adapter).onItemCheckedChanged(position, isChecked);
                break;
            case 1:
                ItemBackupFragment.CustomAdapter.onItemCheckChanged((ItemBackupFragment.CustomAdapter) adapter, position, buttonView, isChecked);
                break;
            default:
                ((TrashBoxFragment.CustomAdapter) adapter).handleCheckChanged(position, buttonView, isChecked);
                break;
        }
    }
}
