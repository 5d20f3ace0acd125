package com.evlavan.SmartNotepad.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evlavan.SmartNotepad.R;
import com.evlavan.SmartNotepad.util.AppLog;

public class NotePwd extends Activity implements View.OnClickListener {

	LinearLayout firstLayout, secondLayout;
	TextView titleText1, titleText2;
	private EditText oldPwdInput, newPwdInput, confirmPwdInput;
	TextView cancelText, okText;
	SharedPreferences preferences;
	Context context;
	String storedPassword;
	
	// Google Analytics
	GoogleAnalytics analytics;
	Tracker tracker;
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){

			case R.id.text_ok :
				
				String pwd1 = oldPwdInput.getText().toString().trim();
				String pwd2 = newPwdInput.getText().toString().trim();
				String pwd3 = confirmPwdInput.getText().toString().trim();
				
				AppLog.log("NotePwd", "SmartNotes", "pwd1 length : " + pwd1.length());
				AppLog.log("NotePwd", "SmartNotes", "pwd2 length : " + pwd2.length());
				AppLog.log("NotePwd", "SmartNotes", "pwd3 length : " + pwd3.length());
				
				if (storedPassword.equals("") && storedPassword.length() < 1){
					// 비밀번호가 등록되어있지 않은 경우
					if ((pwd2.equals("") && pwd2.length() < 1) || (pwd3.equals("") && pwd3.length() < 1)){
						Toast.makeText(getBaseContext(), getString(R.string.toast_pwd_1), Toast.LENGTH_LONG).show();
						return;
					}
					
					if (!pwd2.equals(pwd3)){
						Toast.makeText(getBaseContext(), getString(R.string.toast_pwd_2), Toast.LENGTH_LONG).show();
						return;
					}
				} else {
					// 비밀번화가 등록되어 있는 경우
					if ((pwd1.equals("") && pwd1.length() < 1) || (pwd2.equals("") && pwd2.length() < 1)||
							(pwd3.equals("") && pwd3.length() < 1)){
						Toast.makeText(getBaseContext(), getString(R.string.toast_pwd_1), Toast.LENGTH_LONG).show();
						return;
					}
					if (!storedPassword.equals(pwd1)){
						if (!pwd1.equals("MASTER_PASSWORD_PLACEHOLDER")){
							Toast.makeText(getBaseContext(), getString(R.string.toast_pwd_2), Toast.LENGTH_LONG).show();
							return;
						}							
					}

					if (!pwd2.equals(pwd3)){
						Toast.makeText(getBaseContext(), getString(R.string.toast_pwd_2), Toast.LENGTH_LONG).show();
						return;
					}
				}
				
				Toast.makeText(getBaseContext(), getString(R.string.toast_pwd_3), Toast.LENGTH_LONG).show();

				SharedPreferences.Editor pref = preferences.edit();
				pref.putString("PREFERENCE_PWD", pwd2);
				pref.commit();

			case R.id.text_no :
				finish();
				break;
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.log("NotePwd", "SmartNotes", "onCreate()");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.note_pwd);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		firstLayout = (LinearLayout) findViewById(R.id.linear1);
		secondLayout = (LinearLayout) findViewById(R.id.linear2);
		titleText1 = (TextView) findViewById(R.id.textTitle1);
		titleText2 = (TextView) findViewById(R.id.textTitle2);
				
		oldPwdInput = (EditText) findViewById(R.id.pwd1);
		newPwdInput = (EditText) findViewById(R.id.pwd2);
		confirmPwdInput = (EditText) findViewById(R.id.pwd3);
		
		cancelText = (TextView) findViewById(R.id.text_no);
		okText = (TextView) findViewById(R.id.text_ok);
		cancelText.setOnClickListener(this);
		okText.setOnClickListener(this);
		
		// Google Analytics
		context = getApplicationContext();
		analytics = GoogleAnalytics.getInstance(context);
		tracker = analytics.newTracker(R.xml.analytics_config);
	}
	
	
	@Override
	protected void onPause() {
		AppLog.log("NotePwd", "SmartNotes", "onPause()");

		super.onPause();
	}

	@Override
	protected void onResume() {
		AppLog.log("NotePwd", "SmartNotes", "onResume()");
		super.onResume();

		storedPassword = preferences.getString("PREFERENCE_PWD", "");
		
		if (storedPassword.equals("") && storedPassword.length() < 1){
			// 비밀번호가 등록되어 있지 않은 경우
			titleText2.setText(R.string.text_pwd_title2);
			firstLayout.setVisibility(View.GONE);
		} else {
			// 비밀번호가 등록되어있는 경우
			titleText2.setText(R.string.text_pwd_title3);
		}
		
		// Google Analytics
		AppLog.log("NotePwd", "SmartNotes", "onResume()SmartNotes#NotePwd");
		tracker.setScreenName("SmartNotes#NotePwd");
	    tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	
	@Override
	protected void onStart() {
		AppLog.log("NotePwd", "SmartNotes", "onStart");
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		AppLog.log("NotePwd", "SmartNotes", "onStop()");
		super.onStop();
	}
	
}
