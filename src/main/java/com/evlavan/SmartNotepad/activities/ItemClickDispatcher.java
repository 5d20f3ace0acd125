package com.evlavan.SmartNotepad.activities;

import android.view.View;
import android.widget.AdapterView;

import com.evlavan.SmartNotepad.fragments.CalendarFragment;
import com.evlavan.SmartNotepad.fragments.NoteListFragment;
import com.evlavan.SmartNotepad.fragments.TrashBoxFragment;

/**
 * Routes item clicks by action code. The target must match the cast for its code:
 * GoogleCalendarActivity for 0, CalendarFragment for 1, NoteListFragment for 2, and
 * TrashBoxFragment for any other. A mismatch throws ClassCastException on click.
 */
public final class ItemClickDispatcher implements AdapterView.OnItemClickListener {
    public final int action;
    public final Object target;

    public ItemClickDispatcher(Object obj, int i) {
        this.action = i;
        this.target = obj;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        switch (this.action) {
            case 0:
                GoogleCalendarActivity.onOcrItemClick((GoogleCalendarActivity) this.target, adapterView, view, i, j);
                return;
            case 1:
                ((CalendarFragment) this.target).mItemClickListener.onItemClick(adapterView, view, i, j);
                return;
            case 2:
                ((NoteListFragment) this.target).autoCompleteItemSelected(adapterView, view, i, j);
                return;
            default:
                TrashBoxFragment.onAutoCompleteItemClick((TrashBoxFragment) this.target, adapterView, view, i, j);
                return;
        }
    }
}
