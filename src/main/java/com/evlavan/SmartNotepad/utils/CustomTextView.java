/*
 * All three constructors forward to the matching AppCompatTextView constructor and then call init.
 * Code placed in init therefore runs whichever way the view is created, from XML or from code.
 */
package com.evlavan.SmartNotepad.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomTextView extends AppCompatTextView {
    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
    }
}
