/*
 * Builds an AlertDialog that picks a colour in HSV form. It has a vertical hue strip and a
 * saturation/value square, and touches on either one write into a shared three-element HSV array.
 * Each touch then moves a marker and refreshes the new-colour swatch and its "r | g | b" label,
 * while the old swatch and label keep the starting colour. Touch and button events arrive through
 * ColorPickerTouchListener and ColorPickerClickListener, which call the static on* bridges by
 * mode. The first marker placement waits for a one-shot layout callback, because it needs measured
 * view sizes.
 */
package com.evlavan.SmartNotepad.classes;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlavan.SmartNotepad.R;
import com.evlavan.SmartNotepad.utils.Logger;

public class ColorPickerDialog {
    private static final String LOG_TAG1 = "ColorPickerDialog";
    private static final String LOG_TAG2 = "SmartNotes";

    /**
     * May be null; every call site checks it before use.
     */
    final OnColorPickerListener listener;
    /**
     * The single source of the current colour: hue (0 to 360) at index 0, saturation and value (0
     * to 1) at indexes 1 and 2. Getters, touch handlers and marker placement all read or write it.
     */
    final float[] currentColorHsv = new float[3];
    final View viewHue;
    final ColorPickerView viewSatVal;
    final ImageView viewCursor;
    final View viewOldColor;
    final View viewNewColor;
    final ImageView viewTarget;
    final ViewGroup viewContainer;
    final TextView pickerCodeBefore;
    final TextView pickerCodeAfter;
    final AlertDialog dialog;

    @SuppressLint("ClickableViewAccessibility")
    @SuppressWarnings("ConstantConditions")
    public ColorPickerDialog(
            final Context context,
            final int color,
            final OnColorPickerListener listener
    ){
        this.listener = listener;

        // Color.colorToHSV drops the alpha of the input, and Color.HSVToColor later yields an
        // opaque colour, so the result is always fully opaque.
        Color.colorToHSV(color, currentColorHsv);
        Logger.d(LOG_TAG1, LOG_TAG2, "ColorPickerDialog() currentColorHsv[0] : " + currentColorHsv[0]);
        Logger.d(LOG_TAG1, LOG_TAG2, "ColorPickerDialog() currentColorHsv[1] : " + currentColorHsv[1]);
        Logger.d(LOG_TAG1, LOG_TAG2, "ColorPickerDialog() currentColorHsv[2] : " + currentColorHsv[2]);

        // Inflated with no parent because the AlertDialog hosts the view through setView below.
        final View view = LayoutInflater.from(context).inflate(R.layout.activity_color_picker_dialog, null);

        viewHue = view.findViewById(R.id.picker_viewHue);
        viewSatVal = view.findViewById(R.id.picker_viewSatBri);
        viewCursor = view.findViewById(R.id.picker_cursor);
        viewOldColor = view.findViewById(R.id.picker_warnaLama);
        viewNewColor = view.findViewById(R.id.picker_warnaBaru);
        viewTarget = view.findViewById(R.id.picker_target);
        viewContainer = view.findViewById(R.id.picker_viewContainer);
        pickerCodeBefore = view.findViewById(R.id.pickerCodeBefore);
        pickerCodeAfter = view.findViewById(R.id.pickerCodeAfter);

        viewSatVal.setHue(getHue());
        viewOldColor.setBackgroundColor(color);
        viewNewColor.setBackgroundColor(color);
        String tempRGB = toRGB(color);
        pickerCodeBefore.setText(tempRGB);
        pickerCodeAfter.setText(tempRGB);

        // Mode 0 routes touches to the hue handler and mode 1 to the saturation/value handler.
        viewHue.setOnTouchListener(new ColorPickerTouchListener(this, 0));
        viewSatVal.setOnTouchListener(new ColorPickerTouchListener(this, 1));

        // OK (mode 0) reports onOk with the current colour. Cancel (mode 1) and the cancel
        // listener, which fires when the dialog is cancelled rather than closed by a button, both
        // report onCancel.
        dialog = new AlertDialog.Builder(context)
                .setPositiveButton(android.R.string.ok, new ColorPickerClickListener(this, 0))
                .setNegativeButton(android.R.string.cancel, new ColorPickerClickListener(this, 1))
                .setOnCancelListener(di -> {
                    if(this.listener != null)
                        this.listener.onCancel(this);
                })
                .create();
        dialog.setView(view, 0, 0, 0, 0);

        // Views are not measured yet at construction, so their sizes read as 0. Placement runs
        // after the first layout, and the listener removes itself so later layouts do not reset
        // the markers.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                moveCursor();
                moveTarget();
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * The static bridges let the listener classes reach the private handlers.
     */
    public static boolean onSatValTouch(ColorPickerDialog dialog, View view, MotionEvent event){
        return dialog.handleSatValTouch(view, event);
    }

    public static void onNegativeClick(ColorPickerDialog dialog, DialogInterface di, int which){
        dialog.handleNegativeClick(di, which);
    }

    public static boolean onHueTouch(ColorPickerDialog dialog, View view, MotionEvent event){
        return dialog.handleHueTouch(view, event);
    }

    public static void onPositiveClick(ColorPickerDialog dialog, DialogInterface di, int which){
        dialog.handlePositiveClick(di, which);
    }

    private int getColor(){
        Logger.d(LOG_TAG1, LOG_TAG2, "getColor() Color.HSVToColor(currentColorHsv) : " + Color.HSVToColor(currentColorHsv));
        return Color.HSVToColor(currentColorHsv);
    }

    private float getHue(){
        Logger.d(LOG_TAG1, LOG_TAG2, "getHue() currentColorHsv[0] : " + currentColorHsv[0]);
        return currentColorHsv[0];
    }

    private float getSat(){
        Logger.d(LOG_TAG1, LOG_TAG2, "getSat() currentColorHsv[1] : " + currentColorHsv[1]);
        return currentColorHsv[1];
    }

    private float getVal(){
        Logger.d(LOG_TAG1, LOG_TAG2, "getVal() currentColorHsv[2] : " + currentColorHsv[2]);
        return currentColorHsv[2];
    }

    @SuppressWarnings("UnusedReturnValue")
    private boolean handleHueTouch(View v, MotionEvent event){
        // Only down, move and up events change the colour; any other action, such as cancel, is
        // reported as not handled.
        if(event.getAction() != MotionEvent.ACTION_MOVE &&
                event.getAction() != MotionEvent.ACTION_DOWN &&
                event.getAction() != MotionEvent.ACTION_UP)
            return false;

        float y = event.getY();
        if(y < 0f)
            y = 0f;
        if(y > viewHue.getMeasuredHeight())
            y = viewHue.getMeasuredHeight() - 0.001f; // to avoid looping from end to start.
        // Top of the strip maps to 360 and bottom to 0. Example: with height 200 and y 50, hue =
        // 360 - 1.8 * 50 = 270.
        float hue = 360f - 360f / viewHue.getMeasuredHeight() * y;
        // A touch at y 0 gives 360, which is stored as 0 so hue stays in [0, 360).
        if(hue == 360f)
            hue = 0f;
        setHue(hue);

        // update view
        viewSatVal.setHue(getHue());
        moveCursor();

        viewNewColor.setBackgroundColor(getColor());
        pickerCodeAfter.setText(toRGB(Color.HSVToColor(currentColorHsv)));
        return true;
    }

    @SuppressWarnings("UnusedReturnValue")
    private boolean handleSatValTouch(View v, MotionEvent event){
        if(event.getAction() != MotionEvent.ACTION_MOVE &&
                event.getAction() != MotionEvent.ACTION_DOWN &&
                event.getAction() != MotionEvent.ACTION_UP)
            return false;

        float x = event.getX();
        float y = event.getY();

        // Clamps the touch to the square so saturation and value stay within 0 to 1.
        if(x < 0f)
            x = 0f;
        if(x > viewSatVal.getMeasuredWidth())
            x = viewSatVal.getMeasuredWidth();
        if(y < 0f)
            y = 0f;
        if(y > viewSatVal.getMeasuredHeight())
            y = viewSatVal.getMeasuredHeight();

        // Saturation rises left to right and value falls top to bottom. Example: in a 300 by 300
        // square, x 150 gives sat 0.5 and y 75 gives val 0.75.
        setSat(1f / viewSatVal.getMeasuredWidth() * x);
        setVal(1f - (1f / viewSatVal.getMeasuredHeight() * y));

        // update view
        moveTarget();
        viewNewColor.setBackgroundColor(getColor());
        pickerCodeAfter.setText(toRGB(Color.HSVToColor(currentColorHsv)));
        return true;
    }

    private void handlePositiveClick(DialogInterface dialog, int which){
        // The reported colour is rebuilt from the HSV array, not read from the swatch.
        if(listener != null)
            listener.onOk(this, getColor());
    }

    private void handleNegativeClick(DialogInterface dialog, int which){
        if(listener != null)
            listener.onCancel(this);
    }

    private void setHue(float hue){
        currentColorHsv[0] = hue;
    }

    private void setSat(float sat){
        currentColorHsv[1] = sat;
    }

    private void setVal(float val){
        currentColorHsv[2] = val;
    }

    public AlertDialog getDialog(){
        return this.dialog;
    }

    public void moveCursor(){
        // Inverse of the hue touch mapping. Hue 270 on a 200-pixel strip gives y = 200 - 150 = 50.
        // Hue 0 would give y = height, so it is moved to the top, where a touch at y 0 sets hue 0.
        float y = viewHue.getMeasuredHeight() - (getHue() * viewHue.getMeasuredHeight() / 360f);
        if(y == viewHue.getMeasuredHeight()) y = 0f;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewCursor.getLayoutParams();
        // Centres the cursor on the strip's left edge and on y. Container padding is subtracted so
        // the margins line up inside the padded container, and the int cast truncates toward zero.
        layoutParams.leftMargin = (int) (viewHue.getLeft() - viewCursor.getMeasuredWidth() / 2.0 - viewContainer.getPaddingLeft());
        layoutParams.topMargin = (int) (viewHue.getTop() + y - viewCursor.getMeasuredHeight() / 2.0 - viewContainer.getPaddingTop());
        viewCursor.setLayoutParams(layoutParams);
    }

    public void moveTarget(){
        // Example: sat 0.5 and val 0.75 in a 300 by 300 square give x 150 and y 75, the same point
        // a touch there would set.
        float x = getSat() * viewSatVal.getMeasuredWidth();
        float y = (1f - getVal()) * viewSatVal.getMeasuredHeight();

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewTarget.getLayoutParams();
        // Subtracting half the marker size centres the target on the chosen point.
        layoutParams.leftMargin = (int) (viewSatVal.getLeft() + x - viewTarget.getMeasuredWidth() / 2.0 - viewContainer.getPaddingLeft());
        layoutParams.topMargin = (int) (viewSatVal.getTop() + y - viewTarget.getMeasuredHeight() / 2.0 - viewContainer.getPaddingTop());
        viewTarget.setLayoutParams(layoutParams);
    }

    public void show(){
        dialog.show();
    }

    public String toRGB(int color){
        // Extracts the red, green and blue bytes and ignores alpha. Example: 0xFF336699 gives "51
        // | 102 | 153".
        float r = (color >> 16) & 0xFF;
        float g = (color >> 8) & 0xFF;
        float b = (color & 0xFF);
        try
        {
            return ((int)r + " | " + (int)g + " | " + (int)b);
        }
        catch (Exception exp)
        {
            Logger.e(LOG_TAG1, LOG_TAG2, exp);
            return "";
        }
    }


    /**
     * onOk receives the chosen opaque ARGB colour; onCancel comes from the Cancel button or from
     * cancelling the dialog.
     */
    public interface OnColorPickerListener{
        void onOk(ColorPickerDialog dialog, int color);
        void onCancel(ColorPickerDialog dialog);
    }
}
