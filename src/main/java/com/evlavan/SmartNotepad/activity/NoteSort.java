/*
 * Lets the user choose one of six sort options with a single radio group and saves the choice as a
 * string "0" to "5" under PREFERENCE_NOTE_SORT. onCreate reads the stored value, which defaults to
 * "0", and checks its button. From then on each selection runs onCheckedChanged, which maps the
 * button id to its digit, and saveSort commits it. The reset button writes "0" and rechecks the
 * first option, while OK only closes because every change is already saved. Each resume reports a
 * screen view to Google Analytics.
 */
package com.evlavan.SmartNotepad.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evlavan.SmartNotepad.R;
import com.evlavan.SmartNotepad.utils.Logger;

public class NoteSort extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	SharedPreferences preferences;
	/**
	 * Read once in onCreate, it only drives the initial selection and is not updated on later
	 * changes.
	 */
	String sortOrder;
	Context context;
	
	ScrollView mainLayout;
	Button initButton;
	RadioGroup sortGroup;
	RadioButton sortOption0, sortOption1, sortOption2, sortOption3, sortOption4, sortOption5;
	TextView okText;
	
	// Google Analytics
	GoogleAnalytics analytics;
	Tracker tracker;
	
	
	/**
	 * Only the key SORT is written, and any other key commits an empty edit. Committing at once
	 * keeps the choice even if the screen is left without OK.
	 */
	public void saveSort(String k, String v){
		
		SharedPreferences.Editor editor = preferences.edit();

		if (k.equals("SORT")) editor.putString("PREFERENCE_NOTE_SORT", v);
		
		editor.commit();
	}
	
	/**
	 * Maps the checked button id to its digit, for example sort_04 gives "4". An unknown id, such
	 * as -1 from a cleared group, returns without saving.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int btnId) {
	
		String k = "", v = "";
		
			if (btnId == R.id.sort_00) { k = "SORT"; v = "0"; }
			else if (btnId == R.id.sort_01) { k = "SORT"; v = "1"; }
			else if (btnId == R.id.sort_02) { k = "SORT"; v = "2"; }
			else if (btnId == R.id.sort_03) { k = "SORT"; v = "3"; }
			else if (btnId == R.id.sort_04) { k = "SORT"; v = "4"; }
			else if (btnId == R.id.sort_05) { k = "SORT"; v = "5"; }
			else return;
		
		saveSort(k, v);
	}

	
	@Override
	public void onClick(View v) {
		int id = v.getId();
			if (id == R.id.buttonInitNoteSort) {
				Logger.d("NoteSort", "NoteSort", "onClick()");

				// Resets to "0", the same default onCreate uses. Checking sortOption0 afterwards
				// may run onCheckedChanged and write "0" again.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("PREFERENCE_NOTE_SORT", "0");
				editor.commit();

				sortOption0.setChecked(true);
				
			}
				
			else if (id == R.id.text_ok) {
				finish();
		}
	}

	// Google Analytics
	@Override
	protected void onResume() {
		super.onResume();
		
		Logger.d("NoteSort", "SmartNotes", "onResume()SmartNotes#NoteSort");
		// tracker comes from onCreate, which always runs before onResume.
		tracker.setScreenName("SmartNotes#NoteSort");
	    tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Stored "1" to "5" select their buttons, and "0" or any other value, for example "7", falls
	 * back to sortOption0. The buttons must be looked up first, or this returns null.
	 */
	private RadioButton getSortOption(){
		RadioButton r = sortOption0;
		
		if (!sortOrder.equals("0")){
			if (sortOrder.equals("1")){
				r = sortOption1;
			} else if (sortOrder.equals("2")){
				r = sortOption2;
			} else if (sortOrder.equals("3")){
				r = sortOption3;
			} else if (sortOrder.equals("4")){
				r = sortOption4;
			} else if (sortOrder.equals("5")){
				r = sortOption5;
			} else {
				r = sortOption0;
			}
		} else {
			r = sortOption0;
		}
		return r;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d("NoteSort", "SmartNotes", "onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_note_sort);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		sortOrder = preferences.getString("PREFERENCE_NOTE_SORT", "0");
				
		mainLayout = (ScrollView) findViewById(R.id.main_layout);
		initButton = (Button) findViewById(R.id.buttonInitNoteSort);
		initButton.setOnClickListener(this);

		sortGroup = (RadioGroup) findViewById(R.id.radio_group_01);
		// Attached before getSortOption's button is checked, so that initial check also goes
		// through onCheckedChanged. It re-saves the value whenever it changes the group's
		// selection.
		sortGroup.setOnCheckedChangeListener(this);
		
		sortOption0 = (RadioButton) findViewById(R.id.sort_00);
		sortOption1 = (RadioButton) findViewById(R.id.sort_01);
		sortOption2 = (RadioButton) findViewById(R.id.sort_02);
		sortOption3 = (RadioButton) findViewById(R.id.sort_03);
		sortOption4 = (RadioButton) findViewById(R.id.sort_04);
		sortOption5 = (RadioButton) findViewById(R.id.sort_05);
		
		okText = (TextView) findViewById(R.id.text_ok);
		okText.setOnClickListener(this);
		
		getSortOption().setChecked(true);
		
		// Google Analytics
		context = getApplicationContext();
		analytics = GoogleAnalytics.getInstance(context);
		tracker = analytics.newTracker(0); // R.xml.analytics_config is in no resource
	}
	
	
	@Override
	protected void onStart() {
		Logger.d("NoteSort", "SmartNotes", "onStart");
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		Logger.d("NoteSort", "SmartNotes", "onStop()");
		super.onStop();
	}
	
}
