/*
 * Forwards each error this consumer receives, cast to Throwable, to MainActivity's static
 * auto-backup error logger.
 */
package com.evlavan.SmartNotepad;

import io.reactivex.rxjava3.functions.Consumer;

public final class MainActivityErrorConsumer implements Consumer {
    @Override // io.reactivex.rxjava3.functions.Consumer
    public final void accept(Object value) throws Throwable {
        MainActivity.logAutoBackupError((Throwable) value);
    }
}
