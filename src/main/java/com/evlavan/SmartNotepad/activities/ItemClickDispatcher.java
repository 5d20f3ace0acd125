/*
 * Sends an adapter item click to the calendar activity, the calendar fragment's listener, or an
 * autocomplete handler in the note list or trash fragment, chosen by the action code given at
 * construction. Position and id are forwarded unchanged, and target is cast per case, so it must
 * match its action.
 */
package com.evlavan.SmartNotepad.activities;

import android.view.View;
import android.widget.AdapterView;

import com.evlavan.SmartNotepad.fragments.CalendarFragment;
import com.evlavan.SmartNotepad.fragments.NoteListFragment;
import com.evlavan.SmartNotepad.fragments.TrashBoxFragment;

public final class ItemClickDispatcher implements AdapterView.OnItemClickListener {
    public final int action;
    public final Object target;

    public ItemClickDispatcher(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        switch (this.action) {
            case 0:
                GoogleCalendarActivity.onEventItemClick((GoogleCalendarActivity) this.target, adapterView, view, position, id);
                return;
            case 1:
                ((CalendarFragment) this.target).mItemClickListener.onItemClick(adapterView, view, position, id);
                return;
            case 2:
                ((NoteListFragment) this.target).autoCompleteItemSelected(adapterView, view, position, id);
                return;
            default:
                TrashBoxFragment.onAutoCompleteItemClick((TrashBoxFragment) this.target, adapterView, view, position, id);
                return;
        }
    }
}
