package com.evlavan.SmartNotepad;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evlavan.SmartNotepad.utils.Logger;

/**
 * Edits the title of the note given by the intent URI. The title is written back in onPause, not
 * by the OK button.
 */
public class NoteTitleEdit extends Activity implements View.OnClickListener
{
	private static final String[] titleProjection = new String[] {
		"_id",
        "title"
	};

	private EditText titleEdit;
	private Cursor   titleCursor;
	private Uri      noteUri;

	/**
	 * This method is called by Android when the Activity is first started. It queries the
	 * note given by the incoming Intent and sets up the title field.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		Logger.d("NoteTitleEdit", "SmartNotepad", "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note_add);

		// Get the note URI from the intent that started this Activity
		noteUri = getIntent().getData();
		// If this returns null, onResume leaves the field empty and onPause saves nothing.
		titleCursor = managedQuery(noteUri, 
					  titleProjection, 
					  null, null, null);

		titleEdit = (EditText) findViewById(R.id.textTitle);
		findViewById(R.id.buttonSave).setOnClickListener(this);// Set up click listeners
	}


	@Override
	public void onClick(View v) 
	{
		Logger.d("NoteTitleEdit", "SmartNotepad", "onClick()");		
		// No save here; finishing triggers onPause, which writes the title.
		finish();
		Logger.d("NoteTitleEdit", "SmartNotepad", "finish()");  
	}

	/**
	 * This method is called when the Activity is about to lose focus. It saves the title
	 * to the provider.
	 */
	@Override
	protected void onPause() 
	{
		Logger.d("NoteTitleEdit", "SmartNotepad", "onPause()");		
		super.onPause();
		// The fields are not managed by the Cursor, so we have to save them ourselves.
		if (titleCursor != null) 
		{
			// Puts the title into the provider
			ContentValues values = new ContentValues();
			// Every pause writes the field's current text, even when unchanged or empty.
			values.put("title", titleEdit.getText().toString());
			getContentResolver().update(noteUri, values, null, null);
		}
	}   

	/**
	 * The method is called when the Activity becomes the topmost one in the system. It fills
	 * in the title field from the cursor.
	 */
	@Override
	protected void onResume() 
	{
		Logger.d("NoteTitleEdit", "SmartNotepad", "onResume()");
		super.onResume();
		if (titleCursor != null) 
		{
			titleCursor.moveToFirst();
			// Index 1 is "title" in titleProjection.
			titleEdit.setText(titleCursor.getString(1));
		}
	}

	//Analytics
	@Override
	protected void onStart() 
	{
		Logger.d("NoteTitleEdit", "SmartNotepad", "onStart");
		super.onStart();
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() 
	{
		Logger.d("NoteTitleEdit", "SmartNotepad", "onStop()");
		super.onStop();
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStop(this);
	}
}
