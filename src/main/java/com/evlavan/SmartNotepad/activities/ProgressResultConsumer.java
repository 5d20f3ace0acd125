/*
 * RxJava consumer that hands a Boolean load result, with the delayed progress helper stored at
 * construction, to the note view activity, note list fragment or trash fragment, chosen by the
 * action code. The emitted value is cast to Boolean in every case, so the upstream must emit
 * Booleans or the cast fails.
 */
package com.evlavan.SmartNotepad.activities;

import com.evlavan.SmartNotepad.fragments.NoteListFragment;
import com.evlavan.SmartNotepad.fragments.TrashBoxFragment;
import com.evlavan.SmartNotepad.utils.DelayedProgressHelper;

import io.reactivex.rxjava3.functions.Consumer;

public final class ProgressResultConsumer implements Consumer {
    public final int action;
    public final Object target;
    public final DelayedProgressHelper helper;

    public ProgressResultConsumer(Object target, DelayedProgressHelper delayedProgressHelper, int action) {
        this.action = action;
        this.target = target;
        this.helper = delayedProgressHelper;
    }

    @Override
    public final void accept(Object result) {
        switch (this.action) {
            case 0:
                NoteViewAndEditActivity.onLoadResult((NoteViewAndEditActivity) this.target, this.helper, (Boolean) result);
                return;
            case 1:
                ((NoteListFragment) this.target).handleLoadFinished(this.helper, (Boolean) result);
                return;
            default:
                ((TrashBoxFragment) this.target).onLoadFinishedTask(this.helper, (Boolean) result);
                return;
        }
    }
}
