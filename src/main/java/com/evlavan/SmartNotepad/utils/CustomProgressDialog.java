package com.evlavan.SmartNotepad.utils;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.evlavan.SmartNotepad.R;

public class CustomProgressDialog extends Dialog {

    private ProgressBar progressBar;
    private ObjectAnimator animator;

    public CustomProgressDialog(@NonNull Context context) {
        super(context);
        // Must run before setContentView in onCreate, because window features cannot be requested
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_progress_dialog);

        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        progressBar = findViewById(R.id.loadingSpinner);

        // One full turn every 500 ms, restarting without end until stopAnimation or onStop cancels it.
        animator = ObjectAnimator.ofFloat(progressBar, "rotation", 0f, 360f);
        animator.setDuration(500);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.RESTART);

    }

    // Each show starts the turn here, also for a dialog shown again after a dismiss, which gets no
    // second onCreate.
    @Override
    protected void onStart() {
        super.onStart();
        animator.start();
    }

    // Dismissing stops the turn, whether or not the caller called stopAnimation.
    @Override
    protected void onStop() {
        super.onStop();
        stopAnimation();
    }

    /**
     * Does nothing before onCreate, since the animator only exists after it runs.
     */
    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }
}
