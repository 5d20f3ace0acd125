package com.evlavan.SmartNotepad.activities;

import com.evlavan.SmartNotepad.fragments.NoteListFragment;
import com.evlavan.SmartNotepad.fragments.TrashBoxFragment;
import com.evlavan.SmartNotepad.utils.DelayedProgressHelper;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Passes a Boolean result and the shared progress helper to a load handler. Code 0 needs a
 * NoteViewAndEditActivity target, 1 a NoteListFragment, and any other code a TrashBoxFragment.
 */
public final class ProgressResultConsumer implements Consumer {
    public final int action;
    public final Object target;
    public final DelayedProgressHelper helper;

    public ProgressResultConsumer(Object obj, DelayedProgressHelper delayedProgressHelper, int i) {
        this.action = i;
        this.target = obj;
        this.helper = delayedProgressHelper;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.action) {
            case 0:
                NoteViewAndEditActivity.onLoadResult((NoteViewAndEditActivity) this.target, this.helper, (Boolean) obj);
                return;
            case 1:
                ((NoteListFragment) this.target).handleLoadFinished(this.helper, (Boolean) obj);
                return;
            default:
                ((TrashBoxFragment) this.target).onLoadFinishedTask(this.helper, (Boolean) obj);
                return;
        }
    }
}
