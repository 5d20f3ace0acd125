/*
 * Swaps a button's background between two drawable resources while it is touched: pressed on down,
 * normal on up or cancel. Both ids stay 0 until setBackgroundResources is called.
 */
package com.evlavan.SmartNotepad.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class CustomButton extends Button {

	int normalBackground;
	int pressedBackground;

	 public CustomButton(Context context) {
		 super(context);
	 }
	 public CustomButton(Context context, AttributeSet attrs) {
		 super(context, attrs);
	 }

	 public final void setBackgroundResources(int normalBackground, int pressedBackground) {
		 this.normalBackground = normalBackground;
		 this.pressedBackground = pressedBackground;
		 this.setBackgroundResource(this.normalBackground);
	 }

	 /**
	  * super runs first so normal click handling still happens; returning true keeps the rest of
	  * the gesture coming to this method.
	  */
	 public boolean onTouchEvent(MotionEvent event) {
		 super.onTouchEvent(event);
		 switch(event.getAction())
		 {
			 case MotionEvent.ACTION_DOWN:
				 this.setBackgroundResource(this.pressedBackground);
				 break;
			 case MotionEvent.ACTION_UP:
				 this.setBackgroundResource(this.normalBackground);
				 break;
			 case MotionEvent.ACTION_CANCEL:
				 this.setBackgroundResource(this.normalBackground);
				 break;
		 }
		 invalidate();
		 return true;
	 }
}
