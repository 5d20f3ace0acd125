/*
 * Edits one font-size preference, input or output depending on an Intent extra, using five radio
 * buttons and a preview. onCreate resolves the key from the Intent, reads the stored size string
 * and wires views and listeners. It then checks the button whose position matches that string in
 * the preference_fontsize_value array and sizes the preview from the dimension at the same
 * position. Each checked change saves the array value for the new position at once and resizes the
 * preview. Reset stores the default and returns to the middle button, and OK just closes.
 */
package com.evlavan.SmartNotepad.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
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
 * 폰트 사이즈 액티비티
 * - 입력/출력 폰트 사이즈 설정
 * - 실시간 미리보기 지원
 */
public class NoteFontSizeActivity extends AppCompatActivity
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private static final String LOG_TAG1 = "NoteFontSizeActivity";
    private static final String LOG_TAG2 = "SmartNotes";
    /**
     * Position 2 is the middle of the five buttons, values and preview dimensions. It is used
     * whenever a stored value or checked id can't be mapped to a position.
     */
    private static final int DEFAULT_INDEX = 2; // 기본값: 중간

    // Intent Extra Keys
    public static final String EXTRA_PREFERENCE_KEY = "extra_preference_key";

    // UI Views
    private TextView textPreview;
    private RadioGroup radioGroupFontSize;
    private RadioButton fontsize0, fontsize1, fontsize2, fontsize3, fontsize4;

    // Preferences
    private SharedPreferences prefsDefault;
    private String preferenceKey;
    private String preferenceDefaultValue;
    private String preferenceFontSize;

    // Font size options
    private String[] fontSizeValues;
    /**
     * Kept in step with fontsize_00 to fontsize_04 and with fontSizeValues, so position i in each
     * describes the same choice.
     */
    private static final int[] PREVIEW_DIMEN_IDS = {
            R.dimen.list_font_size_01,
            R.dimen.list_font_size_02,
            R.dimen.list_font_size_03,
            R.dimen.list_font_size_04,
            R.dimen.list_font_size_05
    };

    ///////////////////////////////////////////////////////////////////////////
    // Lifecycle Methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate");
        super.onCreate(savedInstanceState);

        // 1. Setup UI
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_note_font_size);

        // 2. Init data
        prefsDefault = PreferenceManager.getDefaultSharedPreferences(this);
        // Button positions become stored values through this array, so its order must match the
        // radio buttons.
        fontSizeValues = getResources().getStringArray(R.array.preference_fontsize_value);

        // 3. Load preference key from Intent
        loadPreferenceKey();

        // 4. Load preferences
        loadPreferences();

        // 5. Init view
        initViews();

        // 6. Apply to UI
        applyPreferencesToUI();
    }

    @Override
    public void onStart() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart");
        super.onStart();
    }

    /** 전면화면 */
    @Override
    public void onResume() {
        super.onResume();

        // Firebase Analytics - 화면 뷰 기록
        FirebaseAnalyticsManager.getInstance(this).logScreenView(
                "NOTES_NoteFontSizeActivity",
                "NOTES_NoteFontSizeActivity");
    }

    @Override
    public void onStop() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");
        super.onStop();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Init Data
    ///////////////////////////////////////////////////////////////////////////

    private void loadPreferenceKey() {
        Intent intent = getIntent();
        String extraKey = intent.getStringExtra(EXTRA_PREFERENCE_KEY);

        // Only an exact match selects the input key. A missing extra gives null, which fails
        // equals without an exception and selects the output key. Both keys use the same default.
        if ("PREFERENCE_FONTSIZE_INPUT".equals(extraKey)) {
            preferenceKey = "PREFERENCE_FONTSIZE_INPUT";
            preferenceDefaultValue = "15";
            Logger.d(LOG_TAG1, LOG_TAG2, "Using PREFERENCE_FONTSIZE_INPUT");
        } else {
            preferenceKey = "PREFERENCE_FONTSIZE_OUTPUT";
            preferenceDefaultValue = "15";
            Logger.d(LOG_TAG1, LOG_TAG2, "Using PREFERENCE_FONTSIZE_OUTPUT");
        }
    }

    private void loadPreferences() {
        preferenceFontSize = prefsDefault.getString(preferenceKey, preferenceDefaultValue);
    }

    private void initViews() {
        // Buttons
        Button fontsizeInitButton = findViewById(R.id.buttonInitFontSize);
        fontsizeInitButton.setOnClickListener(this);

        TextView textOk = findViewById(R.id.text_ok);
        textOk.setOnClickListener(this);

        // Preview
        textPreview = findViewById(R.id.textPreview);

        // RadioGroup
        radioGroupFontSize = findViewById(R.id.radio_group_fontsize);
        radioGroupFontSize.setOnCheckedChangeListener(this);

        // Radio buttons
        fontsize0 = findViewById(R.id.fontsize_00);
        fontsize1 = findViewById(R.id.fontsize_01);
        fontsize2 = findViewById(R.id.fontsize_02);
        fontsize3 = findViewById(R.id.fontsize_03);
        fontsize4 = findViewById(R.id.fontsize_04);
    }

    /**
     * Listeners are already attached, so a setChecked that changes the selection calls
     * onCheckedChanged and saves the array value for that position. Example: a stored string
     * absent from the array gives index 2, so fontsize_02 is checked and list_font_size_03 sizes
     * the preview. fontSizeValues[2] may then be written over the stored string.
     */
    private void applyPreferencesToUI() {
        // Find index of current font size
        int index = getFontSizeIndex(preferenceFontSize);

        switch (index) {
            case 0: fontsize0.setChecked(true); break;
            case 1: fontsize1.setChecked(true); break;
            case 2: fontsize2.setChecked(true); break;
            case 3: fontsize3.setChecked(true); break;
            case 4: fontsize4.setChecked(true); break;
            default: fontsize2.setChecked(true); break;
        }

        // Update preview
        updatePreview(index);
    }

    /**
     * Searches fontSizeValues in order by string equality and returns the first matching position.
     * Returns DEFAULT_INDEX when the array is null or holds no match.
     */
    private int getFontSizeIndex(String fontSize) {
        if (fontSizeValues == null) return DEFAULT_INDEX;

        for (int i = 0; i < fontSizeValues.length; i++) {
            if (fontSizeValues[i].equals(fontSize)) {
                return i;
            }
        }
        return DEFAULT_INDEX;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private Methods
    ///////////////////////////////////////////////////////////////////////////

    private void saveFontSize(String fontSize) {
        SharedPreferences.Editor editor = prefsDefault.edit();
        editor.putString(preferenceKey, fontSize);
        editor.apply();

        preferenceFontSize = fontSize;
        Logger.d(LOG_TAG1, LOG_TAG2, "Font size saved [" + preferenceKey + "]: " + fontSize);
    }

    private void resetFontSize() {
        Logger.i(LOG_TAG1, "NoteFontSizeActivity", "resetFontSize()");

        // Stores preferenceDefaultValue, not the array entry at DEFAULT_INDEX. If checking
        // fontsize2 below changes the selection, onCheckedChanged then stores fontSizeValues[2]
        // under the same key.
        saveFontSize(preferenceDefaultValue);

        // Update UI
        fontsize2.setChecked(true);
        updatePreview(DEFAULT_INDEX);
    }

    private void updatePreview(int index) {
        // getDimension returns pixels already scaled for screen density, so the size is set in
        // COMPLEX_UNIT_PX to avoid scaling it twice. An index outside 0 to 4, or a missing preview
        // view, leaves the text size unchanged.
        if (textPreview != null && index >= 0 && index < PREVIEW_DIMEN_IDS.length) {
            float size = getResources().getDimension(PREVIEW_DIMEN_IDS[index]);
            textPreview.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Listener Methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int index;
        String fontSize;

        if (checkedId == R.id.fontsize_00) {
            index = 0;
        } else if (checkedId == R.id.fontsize_01) {
            index = 1;
        } else if (checkedId == R.id.fontsize_02) {
            index = 2;
        } else if (checkedId == R.id.fontsize_03) {
            index = 3;
        } else if (checkedId == R.id.fontsize_04) {
            index = 4;
        } else {
            // Any other id, including -1 from a cleared group, is treated as the middle position.
            index = 2;
        }

        // Get font size value
        fontSize = (fontSizeValues != null && index < fontSizeValues.length)
                ? fontSizeValues[index] : preferenceDefaultValue;

        // fontSize falls back to preferenceDefaultValue when the array is null or has no entry at
        // index. For example, a three-entry array with index 4 saves the default, while the
        // preview still uses list_font_size_05.
        saveFontSize(fontSize);
        updatePreview(index);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == R.id.buttonInitFontSize) {
            resetFontSize();
        } else if (viewId == R.id.text_ok) {
            // Closes without setting a result; the chosen size is already stored.
            finish();
        }
    }
}
