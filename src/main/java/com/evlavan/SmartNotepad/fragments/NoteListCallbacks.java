/*
 * Routes note list events from NoteAdapter, namely clicks, long clicks and selection-count
 * changes, to NoteListFragment. It also serves as the callback for activity-result launchers. The
 * integer type affects only activity results, where it picks the static NoteListFragment handler.
 * The other three events always go to the same fragment methods, whatever the type.
 */
package com.evlavan.SmartNotepad.fragments;

import com.evlavan.SmartNotepad.classes.NoteListCustomObject;

/**
 * Callback adapter that forwards NoteAdapter and activity-result events
 * to NoteListFragment.
 * 
 * Activity results are dispatched by type:
 *   2 → onNoteStatsResult
 *   3 → onFontSizeResult
 *   other → onVoiceResult
 */
public final class NoteListCallbacks implements
        com.evlavan.SmartNotepad.adapters.NoteAdapter.OnItemLongClickListener,
        com.evlavan.SmartNotepad.adapters.NoteAdapter.OnSelectionChangedListener,
        androidx.activity.result.ActivityResultCallback,
        com.evlavan.SmartNotepad.adapters.NoteAdapter.OnItemClickListener {

    /**
     * Read only in onActivityResult. Item clicks and selection changes ignore it.
     */
    public final int type;

    public final NoteListFragment fragment;

    public NoteListCallbacks(NoteListFragment fragment, int type) {
        this.type = type;

        this.fragment = fragment;
    }

    @Override
    public void onItemClick(int position, NoteListCustomObject item) {
        fragment.noteItemClicked(position, item);
    }

    @Override
    public void onItemLongClick(int position, NoteListCustomObject item) {
        fragment.noteItemLongClicked(position, item);
    }

    @Override
    public void onActivityResult(Object result) {
        // Type 2 and type 3 have their own handlers; 0, 1 and any other value go to onVoiceResult.
        switch (type) {
            case 2:
                // ActivityResultCallback is used raw, so the result arrives as Object and is cast.
                // This listener therefore suits only launchers whose result type is
                // ActivityResult.
                NoteListFragment.onNoteStatsResult(fragment, (androidx.activity.result.ActivityResult) result);
                break;
            case 3:
                NoteListFragment.onFontSizeResult(fragment, (androidx.activity.result.ActivityResult) result);
                break;
            default:
                NoteListFragment.onVoiceResult(fragment, (androidx.activity.result.ActivityResult) result);
                break;
        }
    }

    @Override
    public void onSelectionChanged(int selectedCount) {
        // Passes on the count that NoteAdapter reports after a selection change.
        fragment.selectionChanged(selectedCount);
    }
}
