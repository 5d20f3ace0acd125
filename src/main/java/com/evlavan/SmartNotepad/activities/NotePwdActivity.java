/*
 * Lets the user set or change a password kept in the default shared preferences under
 * PREFERENCE_PWD. onResume reads the stored value into preferencePwd and adapts the screen: with
 * nothing stored it shows the first-time title and hides linear1; otherwise it shows the change
 * title. Tapping text_ok checks the three trimmed fields against that cached value and saves on
 * success, while text_no closes without saving. onClick reads preferencePwd, which only onResume
 * sets, so it relies on the normal lifecycle having run onResume first.
 */
package com.evlavan.SmartNotepad.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.evlavan.SmartNotepad.R;
import com.evlavan.SmartNotepad.utils.FirebaseAnalyticsManager;
import com.evlavan.SmartNotepad.utils.Logger;

public class NotePwdActivity extends AppCompatActivity implements View.OnClickListener {
	private static final String LOG_TAG1 = "NotePwdActivity";
	private static final String LOG_TAG2 = "SmartNotes";
  
	SharedPreferences prefsDefault;

    String preferencePwd;

    LinearLayout linear1;

    TextView textTitle2;

    private EditText textPwd1;
    private EditText textPwd2;
    private EditText textPwd3;

    TextView text_no;
    TextView text_ok;
    
    @Override
    public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.text_ok) {
				// Inputs are trimmed, so surrounding spaces never become part of the stored
				// password, and a field holding only spaces counts as empty.
				String pwd1 = textPwd1.getText().toString().trim();
				String pwd2 = textPwd2.getText().toString().trim();
				String pwd3 = textPwd3.getText().toString().trim();
				
				// Only lengths are logged, never the typed contents.
				Logger.d(LOG_TAG1, LOG_TAG2, "pwd1 length : " + pwd1.length());
				Logger.d(LOG_TAG1, LOG_TAG2, "pwd2 length : " + pwd2.length());
				Logger.d(LOG_TAG1, LOG_TAG2, "pwd3 length : " + pwd3.length());
				
				// An empty cached value means nothing was stored, because onResume reads with a
				// default of "". In this branch pwd1 is never read.
				if( preferencePwd.isEmpty() ) {
					// 비밀번호를 저장한적이 없어서 초기에 요청하는 상태
					if (pwd2.isEmpty()) {
						Toast.makeText(getBaseContext(), getString(R.string.text_pwd_1), Toast.LENGTH_LONG).show();
					} else if (pwd3.isEmpty()) {
						Toast.makeText(getBaseContext(), getString(R.string.text_pwd_1), Toast.LENGTH_LONG).show();
					} else if (pwd2.equals(pwd3)) {
						Toast.makeText(getBaseContext(), getString(R.string.text_pwd_3), Toast.LENGTH_LONG).show();
						
						// shared preference에 저장
						SharedPreferences.Editor editor = prefsDefault.edit();
			  			// apply() writes in the background, so finish() right after does not wait
			  			// for the disk write.
			  			editor.putString("PREFERENCE_PWD",pwd2).apply();
						
						finish();
					} else {
						Toast.makeText(getBaseContext(), getString(R.string.text_pwd_2), Toast.LENGTH_LONG).show();
					}
				} else {
					// 비밀번호를 저장한적이 있는 상태
					if (pwd1.isEmpty()) {
						Toast.makeText(getBaseContext(), getString(R.string.text_pwd_1), Toast.LENGTH_LONG).show();
					} else if (pwd2.isEmpty()) {
						Toast.makeText(getBaseContext(), getString(R.string.text_pwd_1), Toast.LENGTH_LONG).show();
					} else if (pwd3.isEmpty()) {
						Toast.makeText(getBaseContext(), getString(R.string.text_pwd_1), Toast.LENGTH_LONG).show();
					} else if ( !preferencePwd.equals(pwd1) ) {
						Toast.makeText(getBaseContext(), getString(R.string.text_pwd_2), Toast.LENGTH_LONG).show();
					} else if (pwd2.equals(pwd3)) {
						Toast.makeText(getBaseContext(), getString(R.string.text_pwd_3), Toast.LENGTH_LONG).show();
						  
						// shared preference에 저장
						SharedPreferences.Editor editor = prefsDefault.edit();
			  			editor.putString("PREFERENCE_PWD",pwd2).apply();
			  			
						finish();
					} else {
						Toast.makeText(getBaseContext(), getString(R.string.text_pwd_2), Toast.LENGTH_LONG).show();
					}
				}
		} else if (id == R.id.text_no) {
		    	// Cancelling leaves the stored preference untouched.
		    	finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
	
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must be called before setContentView adds content, so this order
		// cannot be swapped.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_note_pwd);
		
		prefsDefault = PreferenceManager.getDefaultSharedPreferences(this);
		
		linear1 = (LinearLayout)findViewById(R.id.linear1);
		
		// title
		textTitle2 = (TextView)findViewById(R.id.textTitle2);

		// EditText
		textPwd1 = (EditText)findViewById(R.id.pwd1);
		textPwd2 = (EditText)findViewById(R.id.pwd2);
		textPwd3 = (EditText)findViewById(R.id.pwd3);
		
		text_no = (TextView)findViewById(R.id.text_no);
		text_ok = (TextView)findViewById(R.id.text_ok);
		
		text_no.setOnClickListener(this);
		text_ok.setOnClickListener(this);
	}
	
	@Override
	public void onPause() {
		Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");
	  
		super.onPause();
	}
	
	@Override
	public void onResume() {
		Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");

		super.onResume();

		// Firebase Analytics - Screen View
		FirebaseAnalyticsManager.getInstance(this)
			.logScreenView("NOTES_NotePwdActivity", "NOTES_NotePwdActivity");
		
		// The value is re-read on every resume, so onClick always compares against the latest
		// saved password.
		preferencePwd = prefsDefault.getString("PREFERENCE_PWD","");
		Logger.d(LOG_TAG1, LOG_TAG2, "onResume() - preferencePwd set : " + !preferencePwd.isEmpty());
		
		if( preferencePwd.isEmpty() ) {
			// 패스워드를 저장한적이 없어서 1번째 패스워드 입력창 숨기기
			textTitle2.setText(R.string.text_pwd_title2);

			linear1.setVisibility(View.GONE);
		} else {
			textTitle2.setText(R.string.text_pwd_title3);
		}
	}
	
	@Override
	public void onStart() {
	    Logger.d(LOG_TAG1, LOG_TAG2, "onStart");	  
	    super.onStart();
	}
	   
	@Override
	public void onStop() {
	    Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");	
	    super.onStop();
	}
  
}
