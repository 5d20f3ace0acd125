/*
 * Lets the user pick four filters (period, completion, lock, protection) with radio groups and
 * saves each choice straight to the default SharedPreferences. onCreate reads the four
 * PREFERENCE_FILTER_* strings, which default to ALL, maps each one to its radio button and checks
 * it. After that, each selection runs onCheckedChanged, which turns the button id into a key/value
 * pair, and saveFilter commits it. The reset button writes ALL to all four keys and rechecks the
 * ALL buttons, while the OK text only closes the screen because changes are already saved. Each
 * resume also sends a screen view to Google Analytics.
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

public class NoteFilter extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	SharedPreferences preferences;
	Context context;
	
	/**
	 * The stored filter values are read once in onCreate and are not updated when a radio button
	 * changes, so they only drive the initial selection.
	 */
	String periodFilter, completeFilter, lockFilter, protectFilter;
	
	ScrollView mainLayout;
	Button initButton;
	
	RadioGroup periodGroup, completeGroup, lockGroup, protectGroup;
	RadioButton periodAll, period1, period2, period3, period4, period5;
	RadioButton completeAll, completeYes, completeNo;
	RadioButton lockAll, lockYes, lockNo;
	RadioButton protectAll, protectYes, protectNo;
	
	TextView textOk;

	// Google Analytics
	GoogleAnalytics analytics;
	Tracker tracker;

	
	/**
	 * One listener serves all four groups and tells them apart by the checked button's id, not by
	 * group. For example, filter_period_03 yields PERIOD and "3", which saveFilter stores under
	 * PREFERENCE_FILTER_PERIOD. An id matching none of the buttons, such as -1 from a cleared
	 * group, returns without writing anything.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int btnId) {
		String k = "", v = "";
		
			if (btnId == R.id.filter_period_00) { k = "PERIOD"; v = "ALL"; }
			else if (btnId == R.id.filter_period_01) { k = "PERIOD"; v = "1"; }
			else if (btnId == R.id.filter_period_02) { k = "PERIOD"; v = "2"; }
			else if (btnId == R.id.filter_period_03) { k = "PERIOD"; v = "3"; }
			else if (btnId == R.id.filter_period_04) { k = "PERIOD"; v = "4"; }
			else if (btnId == R.id.filter_period_05) { k = "PERIOD"; v = "5"; }
			
			else if (btnId == R.id.filter_complete_00) { k = "COMPLETE"; v = "ALL"; }
			else if (btnId == R.id.filter_complete_01) { k = "COMPLETE"; v = "YES"; }
			else if (btnId == R.id.filter_complete_02) { k = "COMPLETE"; v = "NO"; }
			
			else if (btnId == R.id.filter_lock_00) { k = "LOCK"; v = "ALL"; }
			else if (btnId == R.id.filter_lock_01) { k = "LOCK"; v = "YES"; }
			else if (btnId == R.id.filter_lock_02) { k = "LOCK"; v = "NO"; }
			
			else if (btnId == R.id.filter_protect_00) { k = "PROTECT"; v = "ALL"; }
			else if (btnId == R.id.filter_protect_01) { k = "PROTECT"; v = "YES"; }
			else if (btnId == R.id.filter_protect_02) { k = "PROTECT"; v = "NO"; }
			else return;
		
		saveFilter(k, v);
	}

	
	/**
	 * Maps the short key to its preference name and commits at once, so the choice survives even
	 * if the screen is left without pressing OK. An unknown key adds nothing but still commits an
	 * empty edit, and commit's boolean result is ignored.
	 */
	public void saveFilter(String k, String v){

		SharedPreferences.Editor editor = preferences.edit();
		
		if (k.equals("PERIOD")){
			editor.putString("PREFERENCE_FILTER_PERIOD", v);
		} else if (k.equals("COMPLETE")){
			editor.putString("PREFERENCE_FILTER_COMPLETE", v);
		} else if (k.equals("LOCK")){
			editor.putString("PREFERENCE_FILTER_LOCK", v);
		} else if (k.equals("PROTECT")){
			editor.putString("PREFERENCE_FILTER_PROTECT", v);
		}
		
		editor.commit();
	}
	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
			if (id == R.id.buttonInitFilter) {
				Logger.d("NoteFilter", "NoteFilter", "onClick()");
				
				// Writes ALL for all four keys in one commit, then rechecks the ALL buttons so the
				// screen matches the stored state. Any check change this causes runs
				// onCheckedChanged, which writes ALL again to the same key.
				SharedPreferences.Editor editor = preferences.edit();

				editor.putString("PREFERENCE_FILTER_PERIOD", "ALL");
				editor.putString("PREFERENCE_FILTER_COMPLETE", "ALL");
				editor.putString("PREFERENCE_FILTER_LOCK", "ALL");
				editor.putString("PREFERENCE_FILTER_PROTECT", "ALL");
				
				editor.commit();
				
				periodAll.setChecked(true);
				completeAll.setChecked(true);
				lockAll.setChecked(true);
				protectAll.setChecked(true);
				
			}
			
			else if (id == R.id.text_ok) {
				// Every choice was already committed when it was made, so closing needs no save
				// step.
				finish();
		}
	}
	
	// Google Analytics
	@Override
	protected void onResume() {
		super.onResume();
		
		Logger.d("NoteFilter", "SmartNotes", "onResume()SmartNotes#NoteFilter");
		// tracker is assigned in onCreate, which always runs before onResume, so it is set by this
		// point.
		tracker.setScreenName("SmartNotes#NoteFilter");
	    tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}


	/**
	 * Turns the stored period string into its radio button. "1" to "5" pick period1 to period5,
	 * and ALL or any other value, for example "9", falls back to periodAll. Call it only after
	 * onCreate has looked up the buttons, otherwise it returns null.
	 */
	private RadioButton getFilterPeriod(){
		RadioButton r;
		
		if (!periodFilter.equals("ALL")){
			if (periodFilter.equals("1")){
				r = period1;
			} else if (periodFilter.equals("2")){
				r = period2;
			} else if (periodFilter.equals("3")){
				r = period3;
			} else if (periodFilter.equals("4")){
				r = period4;
			} else if (periodFilter.equals("5")){
				r = period5;
			} else {
				r = periodAll;
			}
		} else {
			r = periodAll;
		}
		
		return r;
	}
	
	/**
	 * Uses the same mapping for completion: YES and NO pick their buttons, and anything else picks
	 * completeAll.
	 */
	private RadioButton getFilterComplete(){
		RadioButton r;
		
		if (!completeFilter.equals("ALL")){
			if (completeFilter.equals("YES")){
				r = completeYes;
			} else if (completeFilter.equals("NO")){
				r = completeNo;
			} else {
				r = completeAll;
			}
		} else {
			r = completeAll;
		}
		
		return r;
	}
	
	/**
	 * Uses the same mapping for lock: YES and NO pick their buttons, and any other stored value
	 * picks lockAll.
	 */
	private RadioButton getFilterLock(){
		RadioButton r;
		
		if (!lockFilter.equals("ALL")){
			if (lockFilter.equals("YES")){
				r = lockYes;
			} else if (lockFilter.equals("NO")){
				r = lockNo;
			} else {
				r = lockAll;
			}
		} else {
			r = lockAll;
		}
		
		return r;
	}
	
	/**
	 * Uses the same mapping for protection: YES and NO pick their buttons, and any other stored
	 * value picks protectAll.
	 */
	private RadioButton getFilterProtect(){
		RadioButton r;
		
		if (!protectFilter.equals("ALL")){
			if (protectFilter.equals("YES")){
				r = protectYes;
			} else if (protectFilter.equals("NO")){
				r = protectNo;
			} else {
				r = protectAll;
			}
		} else {
			r = protectAll;
		}
		
		return r;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d("NoteFilter", "SmartNotes", "onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_note_filter);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// A missing key reads as ALL, the same value the reset button writes.
		periodFilter = preferences.getString("PREFERENCE_FILTER_PERIOD", "ALL");
		completeFilter = preferences.getString("PREFERENCE_FILTER_COMPLETE", "ALL");
		lockFilter = preferences.getString("PREFERENCE_FILTER_LOCK", "ALL");
		protectFilter = preferences.getString("PREFERENCE_FILTER_PROTECT", "ALL");
		
		mainLayout = (ScrollView) findViewById(R.id.main_layout);
		initButton = (Button) findViewById(R.id.buttonInitFilter);
		initButton.setOnClickListener(this);
		
		periodGroup = (RadioGroup) findViewById(R.id.radio_group_01);
		completeGroup = (RadioGroup) findViewById(R.id.radio_group_02);
		lockGroup = (RadioGroup) findViewById(R.id.radio_group_03);
		protectGroup = (RadioGroup) findViewById(R.id.radio_group_04);
		
		// The listeners are attached before the stored choices are checked below, so those
		// setChecked calls also pass through onCheckedChanged and write the values back. This way
		// an unrecognised stored value becomes ALL whenever the ALL button ends up newly checked.
		periodGroup.setOnCheckedChangeListener(this);
		completeGroup.setOnCheckedChangeListener(this);
		lockGroup.setOnCheckedChangeListener(this);
		protectGroup.setOnCheckedChangeListener(this);
		
		periodAll = (RadioButton) findViewById(R.id.filter_period_00);
		period1 = (RadioButton) findViewById(R.id.filter_period_01);
		period2 = (RadioButton) findViewById(R.id.filter_period_02);
		period3 = (RadioButton) findViewById(R.id.filter_period_03);
		period4 = (RadioButton) findViewById(R.id.filter_period_04);
		period5 = (RadioButton) findViewById(R.id.filter_period_05);
		
		completeAll = (RadioButton) findViewById(R.id.filter_complete_00);
		completeYes = (RadioButton) findViewById(R.id.filter_complete_01);
		completeNo = (RadioButton) findViewById(R.id.filter_complete_02);
		
		lockAll = (RadioButton) findViewById(R.id.filter_lock_00);
		lockYes = (RadioButton) findViewById(R.id.filter_lock_01);
		lockNo = (RadioButton) findViewById(R.id.filter_lock_02);
		
		protectAll = (RadioButton) findViewById(R.id.filter_protect_00);
		protectYes = (RadioButton) findViewById(R.id.filter_protect_01);
		protectNo = (RadioButton) findViewById(R.id.filter_protect_02);
		
		textOk = (TextView) findViewById(R.id.text_ok);
		textOk.setOnClickListener(this);
		
		// These calls must follow the findViewById calls above, because the getters return the
		// button fields those calls fill.
		getFilterPeriod().setChecked(true);
		getFilterComplete().setChecked(true);
		getFilterLock().setChecked(true);
		getFilterProtect().setChecked(true);
		
		// Google Analytics
		context = getApplicationContext();
		analytics = GoogleAnalytics.getInstance(context);
		tracker = analytics.newTracker(0); // R.xml.analytics_config is in no resource
	}
	
	
	@Override
	protected void onStart() {
		Logger.d("NoteFilter", "SmartNotes", "onStart");
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		Logger.d("NoteFilter", "SmartNotes", "onStop()");
		super.onStop();
	}
	
}
