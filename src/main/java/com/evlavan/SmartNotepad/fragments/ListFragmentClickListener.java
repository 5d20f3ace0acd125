/*
 * Completes a password dialog raised from a list row in the calendar or trash screen. It keeps the
 * row's view and position so the handler can act on that row once the user answers.
 */
package com.evlavan.SmartNotepad.fragments;

/**
 * Dialog click listener that forwards to CalendarFragment (type 0)
 * or TrashBoxFragment (any other type).
 */
public final class ListFragmentClickListener implements android.content.DialogInterface.OnClickListener {

    public final int type;
    /**
     * Stored as the general ListFragment type. The concrete fragment must match type, because each
     * branch casts to a specific class.
     */
    public final androidx.fragment.app.ListFragment fragment;
    public final android.view.View view;
    public final int position;

    public ListFragmentClickListener(androidx.fragment.app.ListFragment fragment,
                                     android.view.View view, int position, int type) {
        this.type = type;
        this.fragment = fragment;
        this.view = view;
        this.position = position;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        switch (type) {
            case 0: // CalendarFragment
                // A type 0 listener must be built with a CalendarFragment, or this cast throws
                // ClassCastException.
                CalendarFragment.onPasswordConfirmed((CalendarFragment) fragment, view, position, dialog, which);
                break;
            default: // TrashBoxFragment
                ((TrashBoxFragment) fragment).verifyPassword(view, position, dialog, which);
                break;
        }
    }
}
