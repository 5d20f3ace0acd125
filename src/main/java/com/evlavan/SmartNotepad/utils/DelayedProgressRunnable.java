/*
 * Wraps a deferred call to DelayedProgressHelper as a Runnable: mode 0 passes the task to
 * showIfRequested, and any other mode value passes it to dismissIfActive.
 */
package com.evlavan.SmartNotepad.utils;

public final class DelayedProgressRunnable implements Runnable {
    public final int mode; // 0=show, otherwise dismiss
    public final Runnable task;
    public final DelayedProgressHelper helper;

    public DelayedProgressRunnable(DelayedProgressHelper helper, Runnable task, int mode) {
        this.mode = mode;
        this.helper = helper;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: this.helper.showIfRequested(this.task); break;
            default: this.helper.dismissIfActive(this.task); break;
        }
    }
}
