/*
 * Sets or changes a single password kept in the default SharedPreferences under PREFERENCE_PWD.
 * onResume reads the stored value into storedPassword and picks the screen mode: with none stored
 * it hides firstLayout and shows the set-password title, otherwise it shows the change title. On
 * OK, onClick trims the three inputs and checks them against that mode. It then either shows an
 * error toast and stays open, or saves the new password and closes, while cancel only closes. Each
 * resume also reports a screen view to Google Analytics.
 */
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
import com.evlavan.SmartNotepad.utils.Logger;

public class NotePwd extends Activity implements View.OnClickListener {

	LinearLayout firstLayout, secondLayout;
	TextView titleText1, titleText2;
	private EditText oldPwdInput, newPwdInput, confirmPwdInput;
	TextView cancelText, okText;
	SharedPreferences preferences;
	Context context;
	/**
	 * Read in onResume rather than onCreate, so it reflects the current preference each time the
	 * screen comes back. onClick relies on it already being set.
	 */
	String storedPassword;
	
	// Google Analytics
	GoogleAnalytics analytics;
	Tracker tracker;
	
	@Override
	public void onClick(View v) {
		int id = v.getId();

			if (id == R.id.text_ok) {
				
				// Inputs are trimmed, so surrounding spaces never count: "  abc " is compared and
				// stored as "abc".
				String oldPwd = oldPwdInput.getText().toString().trim();
				String newPwd = newPwdInput.getText().toString().trim();
				String confirmPwd = confirmPwdInput.getText().toString().trim();
				
				Logger.d("NotePwd", "SmartNotes", "oldPwd length : " + oldPwd.length());
				Logger.d("NotePwd", "SmartNotes", "newPwd length : " + newPwd.length());
				Logger.d("NotePwd", "SmartNotes", "confirmPwd length : " + confirmPwd.length());
				
				// With no stored password the old-password field is ignored, and only the new and
				// confirm fields must be non-empty and equal.
				if (storedPassword.equals("") && storedPassword.length() < 1){
					// 비밀번호가 등록되어있지 않은 경우
					if ((newPwd.equals("") && newPwd.length() < 1) || (confirmPwd.equals("") && confirmPwd.length() < 1)){
						Toast.makeText(getBaseContext(), getString(R.string.text_pwd_1), Toast.LENGTH_LONG).show();
						return;
					}
					
					if (!newPwd.equals(confirmPwd)){
						Toast.makeText(getBaseContext(), getString(R.string.text_pwd_2), Toast.LENGTH_LONG).show();
						return;
					}
				} else {
					// 비밀번화가 등록되어 있는 경우
					if ((oldPwd.equals("") && oldPwd.length() < 1) || (newPwd.equals("") && newPwd.length() < 1)||
							(confirmPwd.equals("") && confirmPwd.length() < 1)){
						Toast.makeText(getBaseContext(), getString(R.string.text_pwd_1), Toast.LENGTH_LONG).show();
						return;
					}
					// With a stored password, the old input must match it exactly before the new
					// pair is checked. This mismatch and a new/confirm mismatch both show the same
					// text_pwd_2 message.
					if (!storedPassword.equals(oldPwd)){
						Toast.makeText(getBaseContext(), getString(R.string.text_pwd_2), Toast.LENGTH_LONG).show();
						return;
					}

					if (!newPwd.equals(confirmPwd)){
						Toast.makeText(getBaseContext(), getString(R.string.text_pwd_2), Toast.LENGTH_LONG).show();
						return;
					}
				}
				
				// Reached only when every check above passed, since each failure returns early.
				Toast.makeText(getBaseContext(), getString(R.string.text_pwd_3), Toast.LENGTH_LONG).show();

				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("PREFERENCE_PWD", newPwd);
				editor.commit();
			}
			// This is not an else, so after a successful save on OK it also closes the screen.
			// Failed checks returned earlier and leave the screen open for another try.
			if (id == R.id.text_ok || id == R.id.text_no) {
				finish();
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d("NotePwd", "SmartNotes", "onCreate()");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_note_pwd);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		firstLayout = (LinearLayout) findViewById(R.id.linear1);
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
		tracker = analytics.newTracker(0); // R.xml.analytics_config is in no resource
	}
	
	
	@Override
	protected void onPause() {
		Logger.d("NotePwd", "SmartNotes", "onPause()");

		super.onPause();
	}

	@Override
	protected void onResume() {
		Logger.d("NotePwd", "SmartNotes", "onResume()");
		super.onResume();

		// The empty-string default means no password is stored, which selects the set-password
		// mode here and in onClick.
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
		Logger.d("NotePwd", "SmartNotes", "onResume()SmartNotes#NotePwd");
		// tracker is created in onCreate, which always runs before onResume.
		tracker.setScreenName("SmartNotes#NotePwd");
	    tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	
	@Override
	protected void onStart() {
		Logger.d("NotePwd", "SmartNotes", "onStart");
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		Logger.d("NotePwd", "SmartNotes", "onStop()");
		super.onStop();
	}
	
}
