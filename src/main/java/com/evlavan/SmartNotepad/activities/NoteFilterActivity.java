/*
 * Lets the user pick four note-list filters (period, completion, lock, protection) and saves each
 * choice to the default SharedPreferences as soon as a radio button changes. onCreate reads the
 * stored strings, wires the views and listeners, then checks the matching buttons. From then on,
 * onCheckedChanged maps each checked button id to a key and value and writes it through
 * saveFilter. The reset button writes ALL to all four keys and checks each All button. The OK text
 * only closes the screen, because nothing is held back for a final save.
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

/**
 * The activity is its own click and checked-change listener for both buttons and all four groups.
 * The checked-change handler ignores which group fired and dispatches on the checked button id
 * alone, so every id must be unique across the four groups. An id that matches no branch, such as
 * the -1 a cleared group reports, saves nothing.
 */
public class NoteFilterActivity extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private static final String LOG_TAG1 = "NoteFilterActivity";
    private static final String LOG_TAG2 = "SmartNotes";

    /* UI Views */
    private RadioGroup radioGroupPeriod, radioGroupComplete, radioGroupLock, radioGroupProtect;
    private RadioButton filterPeriodAll, filterPeriod1, filterPeriod2, filterPeriod3, filterPeriod4, filterPeriod5;
    private RadioButton filterCompleteAll, filterCompleteYes, filterCompleteNo;
    private RadioButton filterLockAll, filterLockYes, filterLockNo;
    private RadioButton filterProtectAll, filterProtectYes, filterProtectNo;

    // SharedPreference
    private SharedPreferences prefsDefault;
    /**
     * These four values are read once in onCreate and hold ALL, 1 to 5, YES, NO or any other
     * stored string. They are not updated when the user changes a selection; that change goes
     * straight to prefsDefault instead.
     */
    private String preferenceFilterPeriod;
    private String preferenceFilterComplete;
    private String preferenceFilterLock;
    private String preferenceFilterProtect;

    ///////////////////////////////////////////////////////////////////////////
    // Lifecycle Methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate");
        super.onCreate(savedInstanceState);

        // 1. Initialize state settings
        requestWindowFeature(Window.FEATURE_NO_TITLE); // Must be called before setContentView

        // 2. Setup content view
        setContentView(R.layout.activity_note_filter);

        // 3. Init data
        prefsDefault = PreferenceManager.getDefaultSharedPreferences(this);

        // 4. Load Preferences
        loadPreferences();

        // 5. Setup views
        initViews();

        // 6. Apply Preferences
        applyPreferencesToUI();
    }

    /** 액티비티 시작 */
    @Override
    public void onStart() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart");
        super.onStart();
    }

    /** 전면화면 */
    @Override
    public void onResume() {
        // The screen view below is logged on every resume, not only on first creation, so coming
        // back to this screen counts again.
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
        super.onResume();

        // Firebase Analytics - 화면 뷰 기록
        FirebaseAnalyticsManager.getInstance(this).logScreenView(
                "NOTES_NoteFilterActivity",
                "NOTES_NoteFilterActivity");
    }

    @Override
    public void onStop() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");
        super.onStop();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Init Data
    ///////////////////////////////////////////////////////////////////////////

    private void loadPreferences() {
        // Each key falls back to ALL when it is absent, so on a first run every group shows its
        // All button checked.
        preferenceFilterPeriod = prefsDefault.getString("PREFERENCE_FILTER_PERIOD", "ALL");
        preferenceFilterComplete = prefsDefault.getString("PREFERENCE_FILTER_COMPLETE", "ALL");
        preferenceFilterLock = prefsDefault.getString("PREFERENCE_FILTER_LOCK", "ALL");
        preferenceFilterProtect = prefsDefault.getString("PREFERENCE_FILTER_PROTECT", "ALL");
    }

    /**
     * Needs initViews to have run first, since it dereferences the button fields. Any value
     * outside the listed cases, for example a stored period of "7", falls to default and checks
     * the All button. The group listeners are already attached, so each setChecked that changes a
     * group's selection runs onCheckedChanged and writes that value back. An unknown value is
     * therefore stored as ALL.
     */
    private void applyPreferencesToUI() {
        // 기간 필터
        switch (preferenceFilterPeriod) {
            case "1": filterPeriod1.setChecked(true); break;
            case "2": filterPeriod2.setChecked(true); break;
            case "3": filterPeriod3.setChecked(true); break;
            case "4": filterPeriod4.setChecked(true); break;
            case "5": filterPeriod5.setChecked(true); break;
            default: filterPeriodAll.setChecked(true); break;
        }

        // 완료 필터
        switch (preferenceFilterComplete) {
            case "YES": filterCompleteYes.setChecked(true); break;
            case "NO": filterCompleteNo.setChecked(true); break;
            default: filterCompleteAll.setChecked(true); break;
        }

        // 잠금 필터
        switch (preferenceFilterLock) {
            case "YES": filterLockYes.setChecked(true); break;
            case "NO": filterLockNo.setChecked(true); break;
            default: filterLockAll.setChecked(true); break;
        }

        // 보호 필터
        switch (preferenceFilterProtect) {
            case "YES": filterProtectYes.setChecked(true); break;
            case "NO": filterProtectNo.setChecked(true); break;
            default: filterProtectAll.setChecked(true); break;
        }
    }

    /**
     * Looks up every view in activity_note_filter and registers this activity as the listener. The
     * RadioGroup fields are used only here, to attach the checked-change listener.
     */
    private void initViews() {
        // Buttons
        Button filterInitButton = (Button) findViewById(R.id.buttonInitFilter);
        filterInitButton.setOnClickListener(this);

        TextView textOk = findViewById(R.id.text_ok);
        textOk.setOnClickListener(this);

        // RadioGroups
        radioGroupPeriod = (RadioGroup) findViewById(R.id.radio_group_01);
        radioGroupComplete = (RadioGroup) findViewById(R.id.radio_group_02);
        radioGroupLock = (RadioGroup) findViewById(R.id.radio_group_03);
        radioGroupProtect = (RadioGroup) findViewById(R.id.radio_group_04);

        radioGroupPeriod.setOnCheckedChangeListener(this);
        radioGroupComplete.setOnCheckedChangeListener(this);
        radioGroupLock.setOnCheckedChangeListener(this);
        radioGroupProtect.setOnCheckedChangeListener(this);

        // Radio buttons - Period
        filterPeriodAll = (RadioButton) findViewById(R.id.filter_period_00);
        filterPeriod1 = (RadioButton) findViewById(R.id.filter_period_01);
        filterPeriod2 = (RadioButton) findViewById(R.id.filter_period_02);
        filterPeriod3 = (RadioButton) findViewById(R.id.filter_period_03);
        filterPeriod4 = (RadioButton) findViewById(R.id.filter_period_04);
        filterPeriod5 = (RadioButton) findViewById(R.id.filter_period_05);

        // Radio buttons - Complete
        filterCompleteAll = (RadioButton) findViewById(R.id.filter_complete_00);
        filterCompleteYes = (RadioButton) findViewById(R.id.filter_complete_01);
        filterCompleteNo = (RadioButton) findViewById(R.id.filter_complete_02);

        // Radio buttons - Lock
        filterLockAll = (RadioButton) findViewById(R.id.filter_lock_00);
        filterLockYes = (RadioButton) findViewById(R.id.filter_lock_01);
        filterLockNo = (RadioButton) findViewById(R.id.filter_lock_02);

        // Radio buttons - Protect
        filterProtectAll = (RadioButton) findViewById(R.id.filter_protect_00);
        filterProtectYes = (RadioButton) findViewById(R.id.filter_protect_01);
        filterProtectNo = (RadioButton) findViewById(R.id.filter_protect_02);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private Methods
    ///////////////////////////////////////////////////////////////////////////

    private void saveFilter(String preferenceKey, String value) {
        // apply updates the in-memory preferences at once and writes to disk in the background. A
        // reader in the same process therefore sees the new value as soon as this returns.
        SharedPreferences.Editor editor = prefsDefault.edit();
        editor.putString(preferenceKey, value);
        editor.apply();
    }

    /**
     * All four keys go through one editor and a single apply. Each setChecked that follows fires
     * onCheckedChanged when it changes a selection, which saves ALL for that key a second time.
     * Groups already on All fire nothing.
     */
    private void resetFilters() {
        Logger.i(LOG_TAG1, "NoteFilterActivity", "resetFilters()");

        SharedPreferences.Editor editor = prefsDefault.edit();
        editor.putString("PREFERENCE_FILTER_PERIOD", "ALL");
        editor.putString("PREFERENCE_FILTER_COMPLETE", "ALL");
        editor.putString("PREFERENCE_FILTER_LOCK", "ALL");
        editor.putString("PREFERENCE_FILTER_PROTECT", "ALL");
        editor.apply();

        // UI 업데이트
        filterPeriodAll.setChecked(true);
        filterCompleteAll.setChecked(true);
        filterLockAll.setChecked(true);
        filterProtectAll.setChecked(true);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Listener Methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // 기간 필터
        if (checkedId == R.id.filter_period_00) saveFilter("PREFERENCE_FILTER_PERIOD", "ALL");
        else if (checkedId == R.id.filter_period_01) saveFilter("PREFERENCE_FILTER_PERIOD", "1");
        else if (checkedId == R.id.filter_period_02) saveFilter("PREFERENCE_FILTER_PERIOD", "2");
        else if (checkedId == R.id.filter_period_03) saveFilter("PREFERENCE_FILTER_PERIOD", "3");
        else if (checkedId == R.id.filter_period_04) saveFilter("PREFERENCE_FILTER_PERIOD", "4");
        else if (checkedId == R.id.filter_period_05) saveFilter("PREFERENCE_FILTER_PERIOD", "5");

            // 완료 필터
        else if (checkedId == R.id.filter_complete_00) saveFilter("PREFERENCE_FILTER_COMPLETE", "ALL");
        else if (checkedId == R.id.filter_complete_01) saveFilter("PREFERENCE_FILTER_COMPLETE", "YES");
        else if (checkedId == R.id.filter_complete_02) saveFilter("PREFERENCE_FILTER_COMPLETE", "NO");

            // 잠금 필터
        else if (checkedId == R.id.filter_lock_00) saveFilter("PREFERENCE_FILTER_LOCK", "ALL");
        else if (checkedId == R.id.filter_lock_01) saveFilter("PREFERENCE_FILTER_LOCK", "YES");
        else if (checkedId == R.id.filter_lock_02) saveFilter("PREFERENCE_FILTER_LOCK", "NO");

            // 보호 필터
        else if (checkedId == R.id.filter_protect_00) saveFilter("PREFERENCE_FILTER_PROTECT", "ALL");
        else if (checkedId == R.id.filter_protect_01) saveFilter("PREFERENCE_FILTER_PROTECT", "YES");
        else if (checkedId == R.id.filter_protect_02) saveFilter("PREFERENCE_FILTER_PROTECT", "NO");
    }

    /**
     * Dispatches on the clicked view id; any other id does nothing.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == R.id.buttonInitFilter) {
            resetFilters();
        } else if (viewId == R.id.text_ok) {
            // Closes without setting a result, since onCheckedChanged has already written every
            // selection.
            finish();
        }
    }
}
