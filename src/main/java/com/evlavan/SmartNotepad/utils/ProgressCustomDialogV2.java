/*
 * Title-less Dialog that inflates progress_custom_dialog_v2 when it is first created and logs both
 * construction and creation.
 */
package com.evlavan.SmartNotepad.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;

import com.evlavan.SmartNotepad.R;

public class ProgressCustomDialogV2 extends Dialog {

	private final static String LOG_TAG1 = "ProgressCustomDialogV2";
	private final static String LOG_TAG2 = "SmartNotes";
	
	public ProgressCustomDialogV2(@NonNull Context context) {
		super(context);
		// The no-title request has to come before any content is set, and here the constructor
		// runs before onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Logger.d(LOG_TAG1, LOG_TAG2, "ProgressDialog()");		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");	
		super.onCreate(savedInstanceState);
		// The layout is inflated in onCreate, which runs when the dialog is first created or
		// shown.
		setContentView(R.layout.progress_custom_dialog_v2); 
	}

}
