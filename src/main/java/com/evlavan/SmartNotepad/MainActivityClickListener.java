/*
 * Routes a view click to one of four MainActivity handlers, chosen by the action number fixed at
 * construction, so one listener class can serve several buttons.
 */
package com.evlavan.SmartNotepad;

import android.view.View;

public final class MainActivityClickListener implements View.OnClickListener {
    // Selects which click handler of the activity is invoked
    public final int action;
    public final MainActivity activity;

    public MainActivityClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.activity.openAppInfo(view);
                return;
            case 1:
                this.activity.openAppSettings(view);
                return;
            case 2:
                this.activity.rateApp(view);
                return;
            // Every action outside 0 to 2, negative values included, falls through to the note
            // statistics handler.
            default:
                this.activity.showNoteStats(view);
                return;
        }
    }
}
