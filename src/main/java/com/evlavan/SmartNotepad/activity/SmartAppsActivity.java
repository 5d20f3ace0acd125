/*
 * Shows a screen of twelve tappable rows, each leading to another app or to a share action, and
 * reports a screen view to Google Analytics on every resume. onCreate inflates a layout and looks
 * up each row by resource name at run time, then registers the activity itself as the one click
 * listener for all rows. onClick tells the rows apart by comparing the clicked view with the
 * stored references, and hands off to AppLauncher or SmartAppsUtils. The tracker built in onCreate
 * is used in onResume, which the activity lifecycle calls after onCreate. The other lifecycle
 * callbacks only log.
 */
package com.evlavan.SmartNotepad.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evlavan.SmartNotepad.R;
import com.evlavan.SmartNotepad.utils.AppLauncher;
import com.evlavan.SmartNotepad.utils.Logger;
import com.evlavan.SmartNotepad.utils.SmartAppsUtils;

/**
 * Implementing OnClickListener lets this single instance serve as the listener for every row.
 */
public class SmartAppsActivity extends Activity implements View.OnClickListener{

	SharedPreferences preferences;
	Context appContext;

	/**
	 * Each row reference is assigned once in onCreate and matched by identity in onClick, so a new
	 * row must be both stored here and listed in onClick before tapping it does anything.
	 */
	LinearLayout currencyConverterLink;
	LinearLayout appManagerLink;
	LinearLayout fileManagerLink;
	LinearLayout notesLink;
	LinearLayout quickSettingsLink;
	LinearLayout translateFreeLink;
	LinearLayout smartCalculatorLink;
	LinearLayout smartCameraLink;
	LinearLayout dDayManagerLink;
	LinearLayout policeSirenLink;
	LinearLayout passwordManagerLink;
	LinearLayout appShareLink;

	GoogleAnalytics analytics;
	/**
	 * Created in onCreate and used in onResume; lifecycle order ensures it is set before the first
	 * screen view is sent.
	 */
	Tracker tracker;
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void onClick(View v) {
		// Matching is by reference, not by id, so only the exact LinearLayout instances found in
		// onCreate are recognised, and any other view falls through to the final else with no
		// effect. Example: tapping the "linearLinkNotes" row matches notesLink and calls
		// AppLauncher.openNotes with this activity as the context.
		if (v == currencyConverterLink) {
			AppLauncher.openCurrencyConverter(SmartAppsActivity.this);
		} else if (v == appManagerLink) {
			AppLauncher.openAppManager(SmartAppsActivity.this);
		} else if (v == fileManagerLink) {
			AppLauncher.openFileManager(SmartAppsActivity.this);
		} else if (v == notesLink) {
			AppLauncher.openNotes(SmartAppsActivity.this);
		} else if (v == quickSettingsLink) {
			AppLauncher.openQuickSettings(SmartAppsActivity.this);
		} else if (v == translateFreeLink) {
			AppLauncher.openTranslateFree(SmartAppsActivity.this);
		} else if (v == smartCalculatorLink) {
			AppLauncher.openSmartCalculator(SmartAppsActivity.this);
		} else if (v == smartCameraLink) {
			AppLauncher.openSmartCamera(SmartAppsActivity.this);
		} else if (v == dDayManagerLink) {
			AppLauncher.openDDayManager(SmartAppsActivity.this);
		} else if (v == policeSirenLink) {
			AppLauncher.openPoliceSiren(SmartAppsActivity.this);
		} else if (v == passwordManagerLink) {
			AppLauncher.openPasswordManager(SmartAppsActivity.this);
		} else if (v == appShareLink) {
			// The share row goes to SmartAppsUtils rather than AppLauncher; this return, like the
			// one in the else branch, only ends the method early since nothing follows the chain.
			SmartAppsUtils.linkAppShare(SmartAppsActivity.this);
			return;
		} else {
			return;
		}
	}
	
	// The layout smart_apps and the linearLink* ids are in no resource, so they are looked up by name.
	private View findViewByName(String name) {
		// getIdentifier turns the name into its generated int id at run time and returns 0 when no
		// id of that name exists in the package.
		return findViewById(getResources().getIdentifier(name, "id", getPackageName()));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d("SmartAppsActivity", "SmartNotes", "onCreate");

		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		appContext = this.getApplicationContext();

		// The layout is also resolved by name, with the same getIdentifier lookup as
		// findViewByName but under the "layout" type.
		setContentView(getResources().getIdentifier("smart_apps", "layout", getPackageName()));
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		currencyConverterLink = (LinearLayout)findViewByName("linearLinkCurrencyConverter");
		appManagerLink = (LinearLayout)findViewByName("linearLinkAppManager");
		fileManagerLink = (LinearLayout)findViewByName("linearLinkFileManager");
		notesLink = (LinearLayout)findViewByName("linearLinkNotes");
		quickSettingsLink = (LinearLayout)findViewByName("linearLinkQuickSettings");
		translateFreeLink = (LinearLayout)findViewByName("linearLinkTranslateFree");
		smartCalculatorLink = (LinearLayout)findViewByName("linearLinkSmartCalculator");
		smartCameraLink = (LinearLayout)findViewByName("linearLinkSmartCamera");
		dDayManagerLink = (LinearLayout)findViewByName("linearLinkDDayManager");
		policeSirenLink = (LinearLayout)findViewByName("linearLinkPoliceSiren");
		passwordManagerLink = (LinearLayout)findViewByName("linearLinkPasswordManager");
		appShareLink = (LinearLayout)findViewByName("linearLinkAppShare");
		
		// All rows share this activity as listener; onClick dispatches on which row was pressed.
		currencyConverterLink.setOnClickListener(this);
		appManagerLink.setOnClickListener(this);
		fileManagerLink.setOnClickListener(this);
		notesLink.setOnClickListener(this);
		quickSettingsLink.setOnClickListener(this);
		translateFreeLink.setOnClickListener(this);
		smartCalculatorLink.setOnClickListener(this);
		smartCameraLink.setOnClickListener(this);
		dDayManagerLink.setOnClickListener(this);
		policeSirenLink.setOnClickListener(this);
		passwordManagerLink.setOnClickListener(this);
		appShareLink.setOnClickListener(this);

		/** Google Analytics */
		// Instantiate the GoogleAnalytics singleton for your application.
		analytics = GoogleAnalytics.getInstance(appContext);
		// Create a tracker from the analytics_config XML resource
		tracker = analytics.newTracker(0); // R.xml.analytics_config is in no resource
		/** Google Analytics*/
	}

	/**
	 * Like onPause, onStart and onStop, this only logs the callback before delegating to the
	 * superclass.
	 */
	@Override
	protected void onDestroy() {
		Logger.d("SmartAppsActivity", "SmartNotes", "onDestroy()");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Logger.d("SmartAppsActivity", "SmartNotes", "onPause()");
		super.onPause();
	}

	/**
	 * Besides logging, sets the screen name and sends a screen-view hit each time the activity
	 * resumes, so coming back from a launched app counts as another view.
	 */
	@Override
	protected void onResume() {
		Logger.d("SmartAppsActivity", "SmartNotes", "onResume()");
		super.onResume();

		/** Google Analytics */
		Logger.d("SmartAppsActivity", "SmartNotes", "onResume()SmartNotes#SmartAppsActivity");
		// Set the screen name
		tracker.setScreenName("SmartNotes#SmartAppsActivity");
		// Send a screen view
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		/** Google Analytics*/
	}

	@Override
	protected void onStart() {
		Logger.d("SmartAppsActivity", "SmartNotes", "onStart()");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Logger.d("SmartAppsActivity", "SmartNotes", "onStop()");
		super.onStop();
	}
}
