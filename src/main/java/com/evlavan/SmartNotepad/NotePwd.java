/*
 * Shows a screen that sets or changes the app password kept in default SharedPreferences under
 * "PREFERENCE_PWD". onResume reloads the stored value every time the screen appears. An empty
 * value means no password is set, which disables the old-password field and picks a different
 * title. Save checks the fields against that cached value, writes the new password and closes the
 * screen. Any failed check shows a toast and keeps the screen open, and Cancel closes it without
 * writing.
 */
package com.evlavan.SmartNotepad;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evlavan.SmartNotepad.utils.Logger;

public class NotePwd extends Activity implements View.OnClickListener {
    
	SharedPreferences prefs;
	TextView titleView1;
	TextView titleView2;
	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	Button saveButton;
	Button cancelButton;
	
	/**
	 * Holds the stored password as of the last onResume; onClick compares the fields against this
	 * copy.
	 */
	String password;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d("NotePwd", "SmartNotepad", "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_pwd);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
		titleView1 = (TextView)findViewById(R.id.textTitle2);
		titleView2 = (TextView)findViewById(R.id.textTitle2);
        oldPasswordEdit = (EditText)findViewById(R.id.pwd1);
        newPasswordEdit = (EditText)findViewById(R.id.pwd2);
        confirmPasswordEdit = (EditText)findViewById(R.id.pwd3);
        
        saveButton = (Button)findViewById(R.id.buttonSave);
        cancelButton = (Button)findViewById(R.id.buttonCancel);
        
        saveButton.setOnClickListener( this);
        cancelButton.setOnClickListener( this);
    }
	
	@Override
	protected void onPause()
	{
		Logger.d("NotePwd", "SmartNotepad", "onPause()");
		super.onPause();
	}
 
	@Override
	protected void onResume()
    {
		Logger.d("NotePwd", "SmartNotepad", "onResume()");
		super.onResume();
		password = prefs.getString("PREFERENCE_PWD", "");
		// The first test decides the branch: an empty stored string means no password has been
		// set.
		if( password.equals("") && password.length() <= 0)	{
			titleView2.setText(R.string.text_pwd_title2);
			oldPasswordEdit.setEnabled(false);
		}
		else	{
			titleView2.setText(R.string.text_pwd_title3);
		}
    }

	@Override
	protected void onStart() {
		Logger.d("NotePwd", "SmartNotepad", "onStart");
		super.onStart();
		// Start and stop are reported in pairs to the analytics tracker.
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		Logger.d("NotePwd", "SmartNotepad", "onStop()");
		super.onStop();
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onClick(View v) {

		String oldPwd;
		String newPwd;
		String confirmPwd;
		
		int id = v.getId();
		if (id == R.id.buttonSave) {
			
			// Input is trimmed, so a field holding only spaces counts as empty and surrounding
			// spaces are never stored.
			oldPwd = oldPasswordEdit.getText().toString().trim();
			newPwd = newPasswordEdit.getText().toString().trim();
			confirmPwd = confirmPasswordEdit.getText().toString().trim();
			
			Logger.d("NotePwd", "SmartNotepad", "oldPwd length : " + oldPwd.length());
			Logger.d("NotePwd", "SmartNotepad", "newPwd length : " + newPwd.length());
			Logger.d("NotePwd", "SmartNotepad", "confirmPwd length : " + confirmPwd.length());
			
			// First-time setup needs only the new and confirm fields to be filled and equal.
			if(password.equals("") && password.length() <= 0)	{
				if( newPwd.equals("") && newPwd.length() <= 0)	{
					Toast.makeText(
							getBaseContext(),
							getString(R.string.text_pwd_1),
							2000).show();
					return;
				}
				if( confirmPwd.equals("") && confirmPwd.length() <= 0)	{
					Toast.makeText(
							getBaseContext(),
							getString(R.string.text_pwd_1),
							2000).show();
					return;
				}
				
				if( newPwd.equals(confirmPwd))	{
					Toast.makeText(
							getBaseContext(),
							getString(R.string.text_pwd_3),
							2000).show();
					
					// commit writes the new password synchronously before finish closes the
					// screen.
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString( "PREFERENCE_PWD", newPwd);
					editor.commit(); 
				}
				else	{
					Toast.makeText(
							getBaseContext(),
							getString(R.string.text_pwd_2),
							2000).show();
					return;
				}
			}
			else	{
				// Changing an existing password needs all three fields, with the old one equal to
				// the stored value.
				if( oldPwd.equals("") && oldPwd.length() <= 0)	{
					Toast.makeText(
							getBaseContext(),
							getString(R.string.text_pwd_1),
							2000).show();
					return;
				}
				
				if( newPwd.equals("") && newPwd.length() <= 0)	{
					Toast.makeText(
							getBaseContext(),
							getString(R.string.text_pwd_1),
							2000).show();
					return;
				}
				if( confirmPwd.equals("") && confirmPwd.length() <= 0)	{
					Toast.makeText(
							getBaseContext(),
							getString(R.string.text_pwd_1),
							2000).show();
					return;
				}

				// Only the stored password unlocks the change
				if( password.equals(oldPwd))	{
				}
				else	{
					Toast.makeText(
							getBaseContext(),
							getString(R.string.text_pwd_2),
							2000).show();
					return;
				}
				if( newPwd.equals(confirmPwd))	{
					Toast.makeText(
							getBaseContext(),
							getString(R.string.text_pwd_3),
							2000).show();
					
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString( "PREFERENCE_PWD", newPwd);
					editor.commit(); 
				}
				else	{
					Toast.makeText(
							getBaseContext(),
							getString(R.string.text_pwd_2),
							2000).show();
					return;
				}
			}
		}
		else if (id == R.id.buttonCancel) {
		}
		else {
			// Clicks from any other view return without closing the screen.
			return;
		}
		// Reached only after a successful save or a cancel.
		finish();
	}
}
