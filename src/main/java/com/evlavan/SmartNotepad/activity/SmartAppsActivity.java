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
import com.evlavan.SmartNotepad.util.AppLauncher;
import com.evlavan.SmartNotepad.util.AppLog;

public class SmartAppsActivity extends Activity implements View.OnClickListener{

	SharedPreferences preferences;
	Context appContext;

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
	Tracker tracker;
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.linearLinkCurrencyConverter:
			AppLauncher.openCurrencyConverter(SmartAppsActivity.this);
			break;
		case R.id.linearLinkAppManager:
			AppLauncher.openAppManager(SmartAppsActivity.this);
			break;
		case R.id.linearLinkFileManager:
			AppLauncher.openFileManager(SmartAppsActivity.this);
			break;
		case R.id.linearLinkNotes:
			AppLauncher.openNotes(SmartAppsActivity.this);
			break;
		case R.id.linearLinkQuickSettings:
			AppLauncher.openQuickSettings(SmartAppsActivity.this);
			break;
		case R.id.linearLinkTranslateFree:
			AppLauncher.openTranslateFree(SmartAppsActivity.this);
			break;
		case R.id.linearLinkSmartCalculator:
			AppLauncher.openSmartCalculator(SmartAppsActivity.this);
			break;
		case R.id.linearLinkSmartCamera:
			AppLauncher.openSmartCamera(SmartAppsActivity.this);
			break;
		case R.id.linearLinkDDayManager:
			AppLauncher.openDDayManager(SmartAppsActivity.this);
			break;
		case R.id.linearLinkPoliceSiren:
			AppLauncher.openPoliceSiren(SmartAppsActivity.this);
			break;
		case R.id.linearLinkPasswordManager:
			AppLauncher.openPasswordManager(SmartAppsActivity.this);
			break;
		case R.id.linearLinkAppShare:
			AppLauncher.shareApp(SmartAppsActivity.this);
			return;
		default:
			return;
		}
		
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.log("SmartAppsActivity", "SmartNotes", "onCreate");

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		appContext = this.getApplicationContext();

		setContentView(R.layout.smart_apps);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		currencyConverterLink = (LinearLayout)findViewById(R.id.linearLinkCurrencyConverter);
		appManagerLink = (LinearLayout)findViewById(R.id.linearLinkAppManager);
		fileManagerLink = (LinearLayout)findViewById(R.id.linearLinkFileManager);
		notesLink = (LinearLayout)findViewById(R.id.linearLinkNotes);
		quickSettingsLink = (LinearLayout)findViewById(R.id.linearLinkQuickSettings);
		translateFreeLink = (LinearLayout)findViewById(R.id.linearLinkTranslateFree);
		smartCalculatorLink = (LinearLayout)findViewById(R.id.linearLinkSmartCalculator);
		smartCameraLink = (LinearLayout)findViewById(R.id.linearLinkSmartCamera);
		dDayManagerLink = (LinearLayout)findViewById(R.id.linearLinkDDayManager);
		policeSirenLink = (LinearLayout)findViewById(R.id.linearLinkPoliceSiren);
		passwordManagerLink = (LinearLayout)findViewById(R.id.linearLinkPasswordManager);
		appShareLink = (LinearLayout)findViewById(R.id.linearLinkAppShare);
		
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
		tracker = analytics.newTracker(R.xml.analytics_config);
		/** Google Analytics*/
	}

	@Override
	protected void onDestroy() {
		AppLog.log("SmartAppsActivity", "SmartNotes", "onDestroy()");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		AppLog.log("SmartAppsActivity", "SmartNotes", "onPause()");
		super.onPause();
	}

	@Override
	protected void onResume() {
		AppLog.log("SmartAppsActivity", "SmartNotes", "onResume()");
		super.onResume();

		/** Google Analytics */
		AppLog.log("SmartAppsActivity", "SmartNotes", "onResume()SmartNotes#SmartAppsActivity");
		// Set the screen name
		tracker.setScreenName("SmartNotes#SmartAppsActivity");
		// Send a screen view
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		/** Google Analytics*/
	}

	@Override
	protected void onStart() {
		AppLog.log("SmartAppsActivity", "SmartNotes", "onStart()");
		super.onStart();
	}

	@Override
	protected void onStop() {
		AppLog.log("SmartAppsActivity", "SmartNotes", "onStop()");
		super.onStop();
	}
}
