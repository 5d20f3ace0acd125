/*
 * Lets the user pick one of eight note sort modes, kept as a string "0" to "7" under
 * PREFERENCE_NOTE_SORT in the default shared preferences. onCreate loads the stored value, binds
 * the views and then checks the matching radio button, so applyPreferencesToUI depends on both
 * earlier steps. The radio group listener saves each selection at once, so there is no separate
 * save step and the OK view only closes the screen. The reset button stores "0" and checks the
 * first option.
 */
package com.evlavan.SmartNotepad.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.evlavan.SmartNotepad.R;
import com.evlavan.SmartNotepad.utils.FirebaseAnalyticsManager;
import com.evlavan.SmartNotepad.utils.Logger;

public class NoteSortActivity extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private static final String LOG_TAG1 = "NoteSortActivity";
	private static final String LOG_TAG2 = "SmartNotes";

	private SharedPreferences prefsDefault;
	
	// 프리퍼런스
	private String preferenceNoteSort;

	// UI
	private RadioGroup radioGroupSort;
	/**
	 * sort0 to sort7 line up with the stored values "0" to "7".
	 */
	private RadioButton sort0;
	private RadioButton sort1;
	private RadioButton sort2;
	private RadioButton sort3;
	private RadioButton sort4;
	private RadioButton sort5;
	private RadioButton sort6;
	private RadioButton sort7;

	//------------------------------------------------------------------
	// Override 메서드
	//------------------------------------------------------------------
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// buttonInitNoteSort resets to the default order. text_ok only closes, because every
		// choice has already been saved.
		if (id == R.id.buttonInitNoteSort) {
				resetSort();
		} else if (id == R.id.text_ok) {
				finish();
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each radio id is mapped to its position as a string. A checked id not listed here writes
		// nothing.
		if( checkedId == R.id.sort_00 ) {
			saveSort("0");
		} else if( checkedId == R.id.sort_01 ) {
			saveSort("1");
		} else if( checkedId == R.id.sort_02 ) {
			saveSort("2");
		} else if( checkedId == R.id.sort_03 ) {
			saveSort("3");
		} else if( checkedId == R.id.sort_04 ) {
			saveSort("4");
		} else if( checkedId == R.id.sort_05 ) {
			saveSort("5");
		} else if( checkedId == R.id.sort_06 ) {
			saveSort("6");
		} else if( checkedId == R.id.sort_07 ) {
			saveSort("7");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d(LOG_TAG1, LOG_TAG2, "onCreate");	

		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_note_sort);
		
		prefsDefault = PreferenceManager.getDefaultSharedPreferences(this);

		// The listener is attached in initViews before applyPreferencesToUI checks a button, so
		// that check can fire onCheckedChanged and write the same value back.
		loadPreferences();

		initViews();

		applyPreferencesToUI();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		FirebaseAnalyticsManager.getInstance(this)
			.logScreenView("NOTES_NoteSortActivity", "NOTES_NoteSortActivity");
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

	//------------------------------------------------------------------
	// Private 메서드
	//------------------------------------------------------------------

	/**
	 * 프리퍼런스로부터 초기값을 가져온다.
	 */
	private void loadPreferences() {
		// 노트 정렬 방법
		preferenceNoteSort = prefsDefault.getString("PREFERENCE_NOTE_SORT", "0");
	}

	/**
	 * 뷰를 초기화한다.
	 */
	private void initViews() {
		((Button) findViewById(R.id.buttonInitNoteSort)).setOnClickListener(this);
		((TextView) findViewById(R.id.text_ok)).setOnClickListener(this);

		radioGroupSort = (RadioGroup) findViewById(R.id.radio_group_01);
		// From here on, any checked change in the group is saved to preferences at once.
		radioGroupSort.setOnCheckedChangeListener(this);

		sort0 = (RadioButton) findViewById(R.id.sort_00);
		sort1 = (RadioButton) findViewById(R.id.sort_01);
		sort2 = (RadioButton) findViewById(R.id.sort_02);
		sort3 = (RadioButton) findViewById(R.id.sort_03);
		sort4 = (RadioButton) findViewById(R.id.sort_04);
		sort5 = (RadioButton) findViewById(R.id.sort_05);
		sort6 = (RadioButton) findViewById(R.id.sort_06);
		sort7 = (RadioButton) findViewById(R.id.sort_07);
	}

	/**
	 * 저장된 프리퍼런스 값이 반영되도록 UI를 설정한다.
	 */
	private void applyPreferencesToUI() {
		// The default case handles "0" and any unknown stored value, selecting sort0. If that
		// selection fires the listener, the unknown value is replaced by "0".
		switch (preferenceNoteSort) {
			case "1":
				sort1.setChecked(true);
				break;
			case "2":
				sort2.setChecked(true);
				break;
			case "3":
				sort3.setChecked(true);
				break;
			case "4":
				sort4.setChecked(true);
				break;
			case "5":
				sort5.setChecked(true);
				break;
			case "6":
				sort6.setChecked(true);
				break;
			case "7":
				sort7.setChecked(true);
				break;
			default:
				sort0.setChecked(true);
				break;
		}
	}

	/**
	 * 정렬 값을 프리퍼런스에 저장한다.
	 *
	 * @param value 프리퍼런스로 저장할 정렬 값
	 */
	private void saveSort(String value) {
		// apply() saves in the background. Each call replaces the previous PREFERENCE_NOTE_SORT
		// value.
		SharedPreferences.Editor editor = prefsDefault.edit();
		
		editor.putString("PREFERENCE_NOTE_SORT", value).apply();
	}

	/**
	 * 모든 노트의 정렬 상태를 초기화한다.
	 */
	private void resetSort() {
		Logger.i(LOG_TAG1, LOG_TAG1,"resetSort()");

		// Saves directly instead of relying on the listener, because if sort0 is already checked,
		// setChecked fires no change event and nothing else would write "0".
		saveSort("0");
		sort0.setChecked(true);
	}
}
