/*
 * Draws a square whose colour at each point is the current hue scaled by two gradients: white to
 * hue from left to right, and white to black from top to bottom. setHue changes only the hue and
 * invalidates, so the next onDraw rebuilds both gradients at the measured size.
 */
package com.evlavan.SmartNotepad.classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

// Saturation (left to right) / brightness (top to bottom) square of ColorPickerDialog for the current hue.
public class ColorPickerView extends View {
    private final Paint paint = new Paint();
    /**
     * HSV triple whose saturation and value stay 1, so HSVToColor gives the pure hue for the right
     * edge.
     */
    private final float[] color = {1f, 1f, 1f};

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Shader val = new LinearGradient(0f, 0f, 0f, getMeasuredHeight(), Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        Shader sat = new LinearGradient(0f, 0f, getMeasuredWidth(), 0f, Color.WHITE, Color.HSVToColor(color), Shader.TileMode.CLAMP);
        // MULTIPLY of the two gradients makes the top-left white, the top-right the pure hue and
        // the bottom edge black.
        paint.setShader(new ComposeShader(val, sat, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(0f, 0f, getMeasuredWidth(), getMeasuredHeight(), paint);
    }

    public void setHue(float hue) {
        color[0] = hue;
        invalidate();
    }
}
