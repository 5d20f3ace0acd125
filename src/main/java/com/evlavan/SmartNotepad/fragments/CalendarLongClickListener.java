/*
 * Stateless listener that hands a long-pressed calendar cell to a static CalendarFragment handler
 * and returns its boolean result.
 */
package com.evlavan.SmartNotepad.fragments;

/**
 * Long-click listener that forwards to CalendarFragment.
 */
public final class CalendarLongClickListener implements android.view.View.OnLongClickListener {

    @Override
    public final boolean onLongClick(android.view.View v) {
        return CalendarFragment.onDayCellLongPress(v);
    }
}
