/*
 * Reactive consumer that picks a handler by the kind fixed at construction. Kind 0 treats the
 * target as a MainActivity and the value as the Boolean auto-backup result.
 */
package com.evlavan.SmartNotepad;

import com.evlavan.SmartNotepad.activities.NoteViewAndEditActivity;
import com.evlavan.SmartNotepad.utils.DelayedProgressHelper;

import io.reactivex.rxjava3.functions.Consumer;

public final class SwitchingResultConsumer implements Consumer {
    // Selects which handler receives the emitted value
    public final int kind;
    public final Object target;

    public SwitchingResultConsumer(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // io.reactivex.rxjava3.functions.Consumer
    public final void accept(Object value) throws Throwable {
        switch (this.kind) {
            case 0:
                ((MainActivity) this.target).onAutoBackupFinished((Boolean) value);
                return;
            // Any kind other than 0 lands here, so the casts throw ClassCastException unless the
            // target is a DelayedProgressHelper and the value a Throwable.
            default:
                NoteViewAndEditActivity.handleProgressError((DelayedProgressHelper) this.target, (Throwable) value);
                return;
        }
    }
}
