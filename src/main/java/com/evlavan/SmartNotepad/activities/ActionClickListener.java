/*
 * Routes a click to one of three handlers picked by the action code fixed at construction; target
 * and argument are untyped and cast inside each case, so a mismatched pairing fails with a
 * ClassCastException.
 */
package com.evlavan.SmartNotepad.activities;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;
    public final Object argument;

    public ActionClickListener(Object target, Object argument, int action) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                ((SmartwhoAppIntroActivity) this.target).launchApp((String) this.argument);
                return;
            case 1:
                ((SmartwhoAppIntroActivity) this.target).openMarket((String) this.argument);
                return;
            // Any code other than 0 or 1 runs the wrapped listener first, then dismisses the
            // Snackbar that holds it.
            default:
                ((View.OnClickListener) this.argument).onClick(view);
                ((Snackbar) this.target).dismiss();
                return;
        }
    }
}
