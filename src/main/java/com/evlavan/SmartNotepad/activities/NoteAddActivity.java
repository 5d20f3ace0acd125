package com.evlavan.SmartNotepad.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.preference.PreferenceManager;

import com.evlavan.SmartNotepad.R;
import com.evlavan.SmartNotepad.classes.ColorPickerDialog;
import com.evlavan.SmartNotepad.db.DbManager;
import com.evlavan.SmartNotepad.utils.CommonUtils;
import com.evlavan.SmartNotepad.utils.FirebaseAnalyticsManager;
import com.evlavan.SmartNotepad.utils.Logger;
import com.evlavan.SmartNotepad.utils.NotesUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 노트 추가 화면을 담당하는 액티비티
 * - 제목/본문 편집, 색상 선택, 글씨 크기 변경, 음성 인식 입력을 지원합니다.
 */
public class NoteAddActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String LOG_TAG1 = "NoteAddActivity";
    private static final String LOG_TAG2 = "SmartNotes";

    // 음성 인식 입력으로 내용이 추가된 경우 onStart()에서
    // loadNoteData()가 호출되어 사용자가 추가한 텍스트가 덮어 쓰여지는 문제 방지를 위한 작업
    private int voiceFlag;

    // Note state values
    private static final int STATE_INSERT = 1;
    private static final int STATE_SEND = 2;

    // 노트 DB ID (SQLite DB 테이블 TB_NOTES의 _id 컬럼 값)
    private long mDbId;
    // State of note
    private int mState;
    private int mSendState;
    // Note contents
    private EditText textTitle;
    private EditText textNote;
    private String sendText;
    private String sendTitle;
    // Note modified date
    private TextView textModifiedDate;
    // Note character counter info
    private TextView textSizeInfo;
    // Custom ActionBar
    private TextView customActionBarTitle;

    // 음성 인식 입력한 텍스트를 포커스된 곳에 삽입하기 위한 작업
    private EditText lastFocusedEditText;

    // Settings variables
    private boolean preferenceToast;
    private String preferenceFontsizeInput;

    // Application context
    private Context mContext;

    // Default SharedPreferences
    private SharedPreferences prefsDefault;

    // Note contents original for check if changed
    private String mOriginalContent;

    private void applyFontSize() {
        try {
            float titleSize, noteSize;
            // Preference values "10" to "19" are paired into five dimension steps. The title gets
            // a pixel offset on top of the body size, shrinking from 8 to 4 as the size grows. Any
            // other value uses the "14"/"15" step, the same as the default "15". A null preference
            // throws in the switch and is only logged.
            switch (preferenceFontsizeInput) {
                case "10":
                case "11": // size list_content_font_size_01
                    // getDimension() returns pixels, so the size is set with COMPLEX_UNIT_PX and
                    // the offset is in pixels too.
                    titleSize = getResources().getDimension(R.dimen.list_content_font_size_01) + 8;
                    noteSize = getResources().getDimension(R.dimen.list_content_font_size_01);
                    textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
                    textNote.setTextSize(TypedValue.COMPLEX_UNIT_PX, noteSize);
                    break;
                case "12":
                case "13": // size list_content_font_size_02
                    titleSize = getResources().getDimension(R.dimen.list_content_font_size_02) + 7;
                    noteSize = getResources().getDimension(R.dimen.list_content_font_size_02);
                    textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
                    textNote.setTextSize(TypedValue.COMPLEX_UNIT_PX, noteSize);
                    break;
                case "14":
                case "15": // size list_content_font_size_03
                    titleSize = getResources().getDimension(R.dimen.list_content_font_size_03) + 6;
                    noteSize = getResources().getDimension(R.dimen.list_content_font_size_03);
                    textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
                    textNote.setTextSize(TypedValue.COMPLEX_UNIT_PX, noteSize);
                    break;
                case "16":
                case "17": // size list_content_font_size_04
                    titleSize = getResources().getDimension(R.dimen.list_content_font_size_04) + 5;
                    noteSize = getResources().getDimension(R.dimen.list_content_font_size_04);
                    textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
                    textNote.setTextSize(TypedValue.COMPLEX_UNIT_PX, noteSize);
                    break;
                case "18":
                case "19": // size list_content_font_size_05
                    titleSize = getResources().getDimension(R.dimen.list_content_font_size_05) + 4;
                    noteSize = getResources().getDimension(R.dimen.list_content_font_size_05);
                    textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
                    textNote.setTextSize(TypedValue.COMPLEX_UNIT_PX, noteSize);
                    break;
                default:
                    titleSize = getResources().getDimension(R.dimen.list_content_font_size_03) + 6;
                    noteSize = getResources().getDimension(R.dimen.list_content_font_size_03);
                    textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
                    textNote.setTextSize(TypedValue.COMPLEX_UNIT_PX, noteSize);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * generates the title from first 50 characters and replaces line separator with space
     *
     * @param title note title
     * @param text  note text, used when the title is empty or untitled
     * @return the generated title
     */
    private String createTitle(String title, String text) {

        // if note title is empty or untitled, build the title from the note text
        if (title.equals(getString(android.R.string.untitled)) || title.isEmpty()) {
            title = text;
        }

        // For example, "Buy milk\n\tand eggs" becomes "Buy milk and eggs".
        title = title.replaceAll("[\\p{Cntrl}<>\\\\|^{}`]", " ").replaceAll("\\s+", " ").trim();

        if (title.length() > 50) { // max title length is 50 chars
            title = title.substring(0, 50).trim();
        }

        return title;
    }

    private void deleteEmptyNote(DbManager noteDb) {
        try {
            noteDb.deleteRow(LOG_TAG1, "TB_NOTES", " _id = " + mDbId);
            Logger.d(LOG_TAG1, LOG_TAG2, "deleteEmptyNote() - 빈 노트 삭제됨");
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String formatDate(long dateInMilliseconds) {
        String dateFormat;
        String langCode = CommonUtils.getLanguageCode(getApplicationContext());
        // Day and month names follow the default locale of SimpleDateFormat; only the pattern
        // depends on the app language.
        if ("ko".equals(langCode)) {
            dateFormat = "yyyy-MM-dd (EEEE) a h:mm:ss";
        } else if ("en".equals(langCode)) {
            dateFormat = "EEEE MMMM dd yyyy a h:mm:ss";
        } else { // 유럽식 스타일로 default 적용
            // Any language other than "ko" and "en" uses this pattern.
            dateFormat = "EEEE dd.MM.yyyy a h:mm:ss";
        }
        return new SimpleDateFormat(dateFormat).format(dateInMilliseconds);
    }

    private void handleIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();

        // The custom NoteAdd2 action is handled the same as a share intent, with the title always
        // starting empty.
        if (Intent.ACTION_SEND.equals(action) || "com.evlavan.SmartNotepad.action.NoteAdd2".equals(action)) {

            // Set the state to insert
            mState = STATE_INSERT;
            mSendState = STATE_SEND;

            // Get data from intent
            try {
                sendTitle = "";
                sendText = intent.getStringExtra(Intent.EXTRA_TEXT);
                Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() sendTitle: " + sendTitle);
                Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() sendText: " + sendText);
                // The row is created with the shared text at once, so mDbId points to stored
                // content before the first load.
                mDbId = NotesUtils.initNotepad(mContext, sendTitle, sendText);
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }

        } else {

            // 앱 내에서 노트 초기 생성 시 - 신규 생성
            mState = STATE_INSERT;
            // An empty row is created now; onPause() deletes it again if it finishes with nothing typed.
            mDbId = NotesUtils.initNotepad(mContext, "", "");
        }
    }

    private void initViews() {
        // 노트 제목, 본문 입력창
        textTitle = (EditText) findViewById(R.id.textTitle);
        textNote = (EditText) findViewById(R.id.textNote);
        // Note last modified date
        textModifiedDate = (TextView) findViewById(R.id.textModifiedDate);
        // Edit note info text (character count)
        textSizeInfo = (TextView) findViewById(R.id.textSizeInfo);

        // Register the onClick listeners for the bottom bar buttons
        View buttonVoice = findViewById(R.id.buttonVoice);
        View buttonColor = findViewById(R.id.buttonColor);
        View buttonFontSize = findViewById(R.id.buttonFontSize);
        View buttonSave = findViewById(R.id.buttonSave);

        buttonVoice.setOnClickListener(this);
        buttonColor.setOnClickListener(this);
        buttonFontSize.setOnClickListener(this);
        buttonSave.setOnClickListener(this);

        // 첫 진입 시 음성 입력 대상은 노트 본문 입력창
        lastFocusedEditText = textNote;
    }

    public static void onNoteFocusChanged(NoteAddActivity activity, View v, boolean hasFocus) {
        activity.handleNoteFocusChanged(v, hasFocus);
    }

    private void handleFontSizeResult(ActivityResult result) {
        // Get back values from subActivity
        preferenceFontsizeInput = prefsDefault.getString("PREFERENCE_FONTSIZE_INPUT", "15");
        applyFontSize();
    }

    private void handleSpeechResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            try {
                Intent voiceIntent = result.getData();
                if (voiceIntent != null) {
                    // 음성 인식 결과를 ArrayList 변수에 할당
                    ArrayList<String> text = voiceIntent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // 첫 번째 인식 결과 문자열 추출
                    if (text != null && !text.isEmpty()) {
                        // Only the first recognition result is used, and the others are ignored.
                        String newText = text.get(0);
                        // 사용자가 마지막으로 작업한 EditText가 널이면 디폴트로 textNote
                        EditText editText = lastFocusedEditText != null ? lastFocusedEditText : textNote;
                        // (EditText) 현재 포커스된 위치 정보 얻어오기
                        int selStart = Math.max(editText.getSelectionStart(), 0);
                        // (EditText) 기존 텍스트 백업
                        String originalText = editText.getText().toString();
                        // (EditText) 음성 인식 텍스트 삽입
                        String updatedText = originalText.substring(0, selStart) + newText + originalText.substring(selStart);
                        // (EditText) 백업한 기존 텍스트 + 음성 인식 텍스트 합친 결과 갱신
                        editText.setText(updatedText);
                        // (EditText) 음성 인식할 때 입력한 문자열 길이만큼 포커스 위치 이동
                        int newSelStart = selStart + newText.length();
                        // setText() moves the cursor, so it is placed right after the inserted
                        // text. In the example that is 6 + 4 = 10.
                        editText.setSelection(newSelStart);

                        // Setting 2 makes the next onStart() skip loadNoteData(), so the
                        // recognized text is not replaced by the stored copy. onStart() then puts
                        // it back to 1, so only one reload is skipped.
                        voiceFlag = 2;
                    }
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }
    }

    public static void onSpeechResult(NoteAddActivity activity, ActivityResult result) {
        activity.handleSpeechResult(result);
    }

    public static void onTitleFocusChanged(NoteAddActivity activity, View v, boolean hasFocus) {
        activity.handleTitleFocusChanged(v, hasFocus);
    }

    private void handleTitleFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            lastFocusedEditText = textTitle;
        }
    }

    private void handleNoteFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            lastFocusedEditText = textNote;
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void loadNoteData() {
        Logger.d(LOG_TAG1, LOG_TAG2, "loadNoteData()");

        String titleStr = "";
        String contentStr = "";

        // 현재 시간 (수정 시간 표시용)
        long dateInMilliseconds = System.currentTimeMillis();

        try {
            String sortOrder = null;
            String selection = "_id = " + mDbId;
            String[] projection = new String[]{"_id", "TITLE",
                    "CREATED_DATE", "COLOR", "NOTE",
                    "LOCK", "PROTECT", "COMPLETE",
                    "MODIFIED_DATE"};

            DbManager noteDb = DbManager.getInstance(mContext);
            Cursor cursor = noteDb.fetchRowsFromParams(LOG_TAG1, "TB_NOTES", projection, selection, null, null, null, sortOrder);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                try {
                    // The indexes 1 and 4 follow the projection order (TITLE, NOTE), so reordering
                    // the projection changes what is read. If no row matches, both values stay "".
                    titleStr = cursor.getString(1);
                    contentStr = cursor.getString(4);
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
                cursor.moveToNext();
            }
            cursor.close();

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        try { // try to catch CursorIndexOutOfBoundsException
            textTitle.setText(titleStr);
        } catch (CursorIndexOutOfBoundsException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        try { // try to catch CursorIndexOutOfBoundsException
            textNote.setTextKeepState(contentStr);
        } catch (CursorIndexOutOfBoundsException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        // Only the first loaded body is kept; later reloads in onStart() leave it unchanged.
        if (mOriginalContent == null) {
            mOriginalContent = contentStr;
        }

        // Apply the font size preference to the text
        applyFontSize();

        // Define the display time of the note
        String stringDate = formatDate(dateInMilliseconds);

        // Load info text back
        textModifiedDate.setText("ⓐ " + stringDate);
        // 노트 수정 시간 글자 색상 검은색
        textModifiedDate.setTextColor(Color.BLACK);

        // The first load after a share puts the shared text into the body and clears the title;
        // later loads keep what the row holds. Shared text that is null or empty leaves the loaded
        // values in place.
        if (mSendState == STATE_SEND) {
            if (sendText != null && !sendText.isEmpty()) {
                Logger.w(LOG_TAG1, LOG_TAG2, "loadNoteData() sendText...");
                textTitle.setText(sendTitle);
                textNote.setText(sendText);
            }
            mSendState = STATE_INSERT;
        }
    }

    private void loadPreferences() {
        // SharedPreferences 읽기
        preferenceToast = prefsDefault.getBoolean("PREFERENCE_TOAST", true);
        preferenceFontsizeInput = prefsDefault.getString("PREFERENCE_FONTSIZE_INPUT", "15");
    }

    public static void onFontSizeResult(NoteAddActivity activity, ActivityResult result) {
        activity.handleFontSizeResult(result);
    }

    public static TextView getCustomActionBarTitle(NoteAddActivity activity) {
        return activity.customActionBarTitle;
    }

    public static long getDbId(NoteAddActivity activity) {
        return activity.mDbId;
    }

    public static TextView getTextModifiedDate(NoteAddActivity activity) {
        return activity.textModifiedDate;
    }

    public static TextView getTextSizeInfo(NoteAddActivity activity) {
        return activity.textSizeInfo;
    }

    private void saveNoteManually() {
        // get note-text from Edittext
        String noteText = textNote.getText().toString();

        // Update note to modified date and title
        ContentValues cv = new ContentValues();
        cv.put("MODIFIED_DATE", System.currentTimeMillis());
        // mState is set to STATE_INSERT on both paths of handleIntent(). The title column is
        // therefore always rebuilt from the body here, and the title field is ignored.
        if (mState == STATE_INSERT) {
            String title = noteText;
            // replace all line separator with space in title text
            title = title.replaceAll("[\\p{Cntrl}<>\\\\|^{}`]", " ").replaceAll("\\s+", " ").trim();
            // The text is cut to 50 characters and then trimmed, so a cut that ends in a space
            // gives 49 characters or fewer.
            if (title.length() > 50) { // max title length is 50 chars
                title = title.substring(0, 50).trim();
            }
            cv.put("TITLE", title.trim());
        }
        cv.put("NOTE", noteText);
        DbManager noteDb = null;
        // Open database connection...
        try {
            noteDb = new DbManager(mContext);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        if (noteDb != null) {
            long rowid = noteDb.updateRowFromCV(LOG_TAG1, "TB_NOTES", cv, " _id = " + mDbId);
            Logger.d(LOG_TAG1, LOG_TAG2, "saveNoteManually() rowid: " + rowid);
        }

        // The widget is refreshed after the write so it shows the saved text.
        NotesUtils.refreshHomeScreenWidget(mContext);

        // 옵션 값이 true 일 경우 저장 완료 토스트 표시
        if (preferenceToast) {
            Toast.makeText(getBaseContext(), getString(R.string.text_save_complete), Toast.LENGTH_SHORT).show();
        }
    }

    private void saveOrDeleteNote() {
        String noteText = textNote.getText().toString();
        String titleText = textTitle.getText().toString();
        int noteLength = noteText.length();
        int titleLength = titleText.length();
        Logger.d(LOG_TAG1, LOG_TAG2, "saveOrDeleteNote() noteLength: " + noteLength + ", titleLength: " + titleLength);

        // Open database connection...
        DbManager noteDb = null;
        try {
            noteDb = new DbManager(mContext);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        if (noteDb != null) { // 디비 연결됐으면...
            // Only a zero length counts as empty, so a title or body of spaces alone is still
            // saved.
            if (noteLength < 1 && titleLength < 1 && isFinishing()) { // 노트 제목 + 본문 내용 둘 다 비어 있을 때...
                deleteEmptyNote(noteDb);
            } else {
                updateNote(noteDb, noteText, titleText);
            }
        }
    }

    private void setNoteFontSize() {
        Intent intent = new Intent(this, NoteFontSizeActivity.class);
        // This key must match the one read in loadPreferences() and handleFontSizeResult().
        intent.putExtra(NoteFontSizeActivity.EXTRA_PREFERENCE_KEY, "PREFERENCE_FONTSIZE_INPUT");
        fontSizeResultLauncher.launch(intent);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        // 액션바 타이틀 숨기기
        actionBar.setDisplayShowTitleEnabled(false);
        // 커스텀 액션바 사용
        actionBar.setDisplayShowCustomEnabled(true);
        // 액션바 좌측 뒤로가기 버튼 표시
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        // 레이아웃 (actionbar_custom_title.xml)을 커스텀 액션바로 설정
        View mCustomView = LayoutInflater.from(this).inflate(R.layout.actionbar_custom_title, null);
        actionBar.setCustomView(mCustomView);
        // 레이아웃에 있는 텍스트뷰
        customActionBarTitle = (TextView) mCustomView.findViewById(R.id.actionbar_title);
        customActionBarTitle.setText(getString(R.string.subtitle_noteadd));
        // 액션바 배경 설정
        actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_appbar_3d));
        actionBar.setElevation(8.0F);
    }

    private void setupFocusListeners() {
        // The index tells the dispatcher which field it serves: 0 for the title, 1 for the body.
        textTitle.setOnFocusChangeListener(new FocusChangeDispatcher(this, 0));
        textNote.setOnFocusChangeListener(new FocusChangeDispatcher(this, 1));
    }

    private void setupTextWatchers() {
        textTitle.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 타이틀 변경될 때마다 제목 변경
                if (NoteAddActivity.getCustomActionBarTitle(NoteAddActivity.this) != null) {
                    NoteAddActivity.getCustomActionBarTitle(NoteAddActivity.this).setText(s);
                }
            }
        });

        textNote.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 노트 본문 내용이 변경될 때마다 글자수 카운팅한 결과 출력
                String newTextSize = getResources().getQuantityString(R.plurals.numberOfChracters, s.length(), s.length());
                NoteAddActivity.getTextSizeInfo(NoteAddActivity.this).setText(newTextSize);
            }
        });
    }

    private void showColorPickerDialog() {
        try {
            // initialColor is the initially-selected color to be shown in the rectangle on the left of the arrow.
            // for example, 0xff000000 is black, 0xff0000ff is blue. Please be aware of the initial 0xff which is the alpha.
            int initialColor = Color.BLACK;
            ColorPickerDialog dialog = new ColorPickerDialog(this, initialColor, new ColorPickerDialog.OnColorPickerListener() {

                // this allows the user to select a color
                @Override
                public void onOk(ColorPickerDialog dialog, int color) {
                    Logger.d(LOG_TAG1, LOG_TAG2, "ColorPickerDialog color: " + color);

                    ContentValues cv = new ContentValues();
                    // The chosen color is stored in the row, but on screen only the date and
                    // character count texts take it.
                    cv.put("COLOR", color);
                    DbManager noteDb = null;
                    // Open database connection...
                    try {
                        noteDb = new DbManager(NoteAddActivity.this);
                    } catch (Exception e) {
                        Logger.e(LOG_TAG1, LOG_TAG2, e);
                    }
                    if (noteDb != null) {
                        noteDb.updateRowFromCV(LOG_TAG1, "TB_NOTES", cv, " _id = " + getDbId(NoteAddActivity.this));
                    }
                    // (TextView)노트 작성/수정 시간 표시 텍스트 색 선택한 색으로 변경
                    getTextModifiedDate(NoteAddActivity.this).setTextColor(color);
                    // (TextView)본문 텍스트 글자 수 표시 텍스트 색 선택한 색으로 변경
                    getTextSizeInfo(NoteAddActivity.this).setTextColor(color);
                }

                @Override
                public void onCancel(ColorPickerDialog dialog) {
                    // cancel was selected by the user
                }
            });

            dialog.show();
        } catch (CursorIndexOutOfBoundsException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * Launchers must be registered while the activity is being constructed, before it reaches
     * STARTED, so they stay field initializers rather than being created in onClick. The second
     * argument is 1 here and 0 for the font size launcher.
     */
    private final ActivityResultLauncher<Intent> activityResultLauncherSTT = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new NoteAddResultCallback(this, 1)
    );

    private final ActivityResultLauncher<Intent> fontSizeResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new NoteAddResultCallback(this, 0)
    );

    private void startVoiceRecognitionActivity() {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.text_search_voice));
            activityResultLauncherSTT.launch(intent);
        } catch (ActivityNotFoundException e) {
            // Shown when no app on the device handles speech recognition.
            Toast.makeText(NoteAddActivity.this, "Activity Not Found", Toast.LENGTH_LONG).show();
        }
    }

    private void updateActionBarTitle() {
        // 빈 노트에 진입 시, ActionBar title에 text_hint_note_title 값을 넣어줌
        if (textTitle.getText().toString().length() < 1) {
            if (customActionBarTitle != null) {
                customActionBarTitle.setText(R.string.text_hint_note_title);
            }
        }
    }

    private void updateNote(DbManager noteDb, String noteText, String titleText) {
        Logger.d(LOG_TAG1, LOG_TAG2, "updateNote()");

        // Update note to modified date
        ContentValues cv = new ContentValues();
        // Both date columns get the current time on every save.
        cv.put("CREATED_DATE", System.currentTimeMillis());
        cv.put("MODIFIED_DATE", System.currentTimeMillis());
        // Outside STATE_INSERT the TITLE column is left as stored.
        if (mState == STATE_INSERT) {
            String title = createTitle(titleText, noteText);
            cv.put("TITLE", title.trim());
        }
        cv.put("NOTE", noteText);
        try {
            long rowid = noteDb.updateRowFromCV(LOG_TAG1, "TB_NOTES", cv, " _id = " + mDbId);
            Logger.d(LOG_TAG1, LOG_TAG2, "updateNote() rowid: " + rowid);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 화면 터치 시 포커스 제거
        View view = getCurrentFocus();
        if (view != null) {
            Rect outRect = new Rect();
            view.getGlobalVisibleRect(outRect);

            // A touch outside the focused view hides the keyboard and clears focus. The event
            // still goes to super, so a tapped field can take focus afterwards.
            if (!outRect.contains((int) event.getX(), (int) event.getY())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                view.clearFocus();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.buttonSave) {
            saveNoteManually();
        } else if (viewId == R.id.buttonColor) {
            showColorPickerDialog();
        } else if (viewId == R.id.buttonVoice) {
            startVoiceRecognitionActivity();
        } else if (viewId == R.id.buttonFontSize) {
            setNoteFontSize();
        }
    }

    private static final String ORIGINAL_CONTENT = "origContent";
    private static final String DB_ID = "dbId";

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle icicle) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");

        // 시스템 바 영역을 피해 콘텐츠 배치
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        super.onCreate(icicle);

        mContext = getApplicationContext();

        // This runs before setContentView() so that the note row exists and mDbId is set before
        // any view or onStart() uses it. It needs mContext, which is assigned just above. A
        // recreated screen (e.g. after rotation) keeps the row it made first instead.
        if (icicle != null && icicle.getLong(DB_ID) > 0) {
            mState = STATE_INSERT;
            mDbId = icicle.getLong(DB_ID);
        } else {
            handleIntent();
        }
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() mDbId: " + mDbId);

        setContentView(R.layout.activity_note_add);

        setupActionBar();
        initViews();
        setupTextWatchers();
        setupFocusListeners();

        // This must be assigned before onStart(), where loadPreferences() reads it.
        prefsDefault = PreferenceManager.getDefaultSharedPreferences(this);

        if (icicle != null) {
            mOriginalContent = icicle.getString(ORIGINAL_CONTENT);
        }

        // 음성 인식 입력 변수 초기화
        voiceFlag = 1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish(); // 이 activity를 종료하고 이전 화면으로 돌아가기 위한 작업
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");

        // The row was created in handleIntent(), so every pause writes the current text back to
        // it. A note whose title and body are both empty is deleted instead when the screen
        // finishes, so leaving a blank note keeps no row.
        if (mDbId > 0) {
            saveOrDeleteNote();
            NotesUtils.refreshHomeScreenWidget(mContext);
        }

        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
        FirebaseAnalyticsManager.getInstance(this).logScreenView("NOTES_NoteAddActivity", "NOTES_NoteAddActivity");
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onStart() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
        super.onStart();

        // Preferences are loaded before loadNoteData() because applyFontSize() reads
        // preferenceFontsizeInput.
        loadPreferences();

        // 음성 인식 입력 시 loadNoteData() 메소드 호출 생략 (사용자가 추가한 텍스트 안지워지도록)
        if (voiceFlag != 2) {
            // 기존 작업 중이던 작업 불러오는 기능
            if (mDbId > 0) {
                loadNoteData();
            }
        }

        // 음성 인식 입력 변수 원복 작업
        voiceFlag = 1;

        // 빈 노트에 진입 시, ActionBar title에 text_hint_note_title 값을 넣어줌
        updateActionBarTitle();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(DB_ID, mDbId);
    }

    @Override
    public void onStop() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");
        super.onStop();
    }
}
