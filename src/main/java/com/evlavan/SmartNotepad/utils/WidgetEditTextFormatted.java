/*
 * An EditText that runs every edit through a FormattedInputFilter bound to this view, installed by
 * both constructors.
 */
package com.evlavan.SmartNotepad.utils;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

public class WidgetEditTextFormatted extends EditText{
   String formattedText = new String();
   private final InputFilter formatFilter = new FormattedInputFilter(this);

   public WidgetEditTextFormatted(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFilters();
   }

   public WidgetEditTextFormatted(Context context, AttributeSet attrs, int defStyle) {
       super(context, attrs, defStyle);
       initFilters();
   }

   private void initFilters() {
       // setFilters replaces the whole filter array, so filters set from XML such as
       // android:maxLength are dropped.
       this.setFilters(new InputFilter[]{formatFilter});
   }
}
