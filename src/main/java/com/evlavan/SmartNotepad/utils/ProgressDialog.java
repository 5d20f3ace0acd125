/*
 * Title-less AppCompatDialog that sets its progress_dialog layout in the constructor, right after
 * the no-title request that must come before setContentView.
 */
package com.evlavan.SmartNotepad.utils;

import android.content.Context;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.evlavan.SmartNotepad.R;

public class ProgressDialog extends AppCompatDialog {

	public ProgressDialog(@NonNull Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress_dialog);
	}
	
}
