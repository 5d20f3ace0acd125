/*
 * Groups references to the views of one note list row in public, mutable fields that the calling
 * code fills in and reads.
 */
package com.evlavan.SmartNotepad.classes;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NoteListViewHolder {
    public View colorIndicator;
    public CheckBox check01;
    public TextView textTitle;
    public TextView textDate;
    public LinearLayout listBackgroundColor;
    public ImageView image01;
    public ImageView image02;
}
