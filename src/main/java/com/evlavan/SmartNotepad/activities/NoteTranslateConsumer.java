/*
 * Serves as an RxJava consumer for the translation activity: action 0 takes the emitted value as
 * the translated String, any other code takes it as a Throwable, so one instance fits the success
 * callback and another the error callback.
 */
package com.evlavan.SmartNotepad.activities;

import io.reactivex.rxjava3.functions.Consumer;

public final class NoteTranslateConsumer implements Consumer {
    public final int action;
    public final NoteTranslateActivity activity;

    public NoteTranslateConsumer(NoteTranslateActivity noteTranslateActivity, int action) {
        this.action = action;
        this.activity = noteTranslateActivity;
    }

    @Override
    public final void accept(Object result) {
        switch (this.action) {
            case 0:
                NoteTranslateActivity.onTranslationResult(this.activity, (String) result);
                return;
            default:
                NoteTranslateActivity.onTranslationError(this.activity, (Throwable) result);
                return;
        }
    }
}
