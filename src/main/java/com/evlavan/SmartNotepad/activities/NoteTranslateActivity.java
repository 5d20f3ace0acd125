/*
 * Loads a note's title and body by id from TB_NOTES into the source field and translates that
 * text, or dictated text, into the language picked in the spinner. The result can be read aloud or
 * saved back to the notes table. translate() checks for empty text, a network connection and the
 * daily count, then runs the token lookup and the translation together on an io thread. Two
 * NoteTranslateConsumer instances receive the reply and the error on the main thread. The cached
 * token and the daily counter share the default SharedPreferences. The TextToSpeech engine lives
 * from onStart to onStop, and onDestroy disposes any pending translation.
 */
package com.evlavan.SmartNotepad.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.evlavan.SmartNotepad.R;
import com.evlavan.SmartNotepad.db.DbManager;
import com.evlavan.SmartNotepad.utils.Common;
import com.evlavan.SmartNotepad.utils.CommonUtils;
import com.evlavan.SmartNotepad.utils.FirebaseAnalyticsManager;
import com.evlavan.SmartNotepad.utils.Logger;
import com.evlavan.SmartNotepad.utils.NotesUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import translate.TranslationService;

/**
 * 노트 번역 화면
 * - NoteViewAndEditActivity에서 "NotesID"(int)로 시작, 노트 본문을 선택한 언어로 번역합니다.
 * - 번역 결과는 노트에 덮어쓰거나 새 노트로 저장합니다 (saveCommands: 0 새 노트, 1 덮어쓰기).
 * The online service is reached through translate.TranslationService; its access token is kept in
 * PREFERENCE_ACCESS_TOKEN(_TIME) and the translations of a day are counted against
 * Common.PREFERENCE_DAILY_LIMIT.
 */
public class NoteTranslateActivity extends AppCompatActivity implements View.OnClickListener, TextToSpeech.OnInitListener {
    private static final String LOG_TAG1 = "NoteTranslateActivity";
    private static final String LOG_TAG2 = "SmartNotes";

    // A stored access token is used for 9 minutes, then a new one is requested
    private static final long ACCESS_TOKEN_LIFETIME = 9 * 60 * 1000L;

    /**
     * Stays 0 when the "NotesID" extra is missing; onSaveDialogClick then saves a new note instead
     * of overwriting.
     */
    private int mNotesId;
    /**
     * Stays "" when no row matches or TITLE is null, and is used as the title of a note saved as
     * new.
     */
    private String mNoteTitle = "";

    private EditText fromText;
    private EditText toText;
    private Spinner selectLanguage;
    /**
     * Indexed by the spinner position in translate and speak, so it must have one entry per
     * displayed language name.
     */
    private String[] languageCodes;

    private SharedPreferences prefsDefault;
    private TextToSpeech tts;
    /**
     * Holds only the latest request; onDestroy disposes it so no reply is delivered to a destroyed
     * screen.
     */
    private Disposable translateDisposable;
    private final TranslationService translationService = new TranslationService();

    /**
     * Registered as a field initializer because AndroidX requires launchers to be registered
     * before the activity reaches STARTED.
     */
    private final ActivityResultLauncher<Intent> speechLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::handleSpeechResult);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_translate);
        setupActionBar();

        prefsDefault = PreferenceManager.getDefaultSharedPreferences(this);
        mNotesId = getIntent().getIntExtra("NotesID", 0);

        fromText = (EditText) findViewById(R.id.fromText);
        toText = (EditText) findViewById(R.id.toText);
        selectLanguage = (Spinner) findViewById(R.id.selectLanguage);

        // 언어 목록: language_name (표시) / language_code (번역 요청), 같은 순서
        languageCodes = getResources().getStringArray(R.array.language_code);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.language_name,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        selectLanguage.setAdapter(adapter);
        // The device language is the first choice when it is in the list
        int deviceLanguage = Arrays.asList(languageCodes).indexOf(CommonUtils.getLanguageCode(this));
        if (deviceLanguage >= 0) {
            selectLanguage.setSelection(deviceLanguage);
        }

        findViewById(R.id.ButtonTranslate).setOnClickListener(this);
        findViewById(R.id.ButtonSave).setOnClickListener(this);
        findViewById(R.id.ButtonSpeak).setOnClickListener(this);
        findViewById(R.id.ButtonVoice).setOnClickListener(this);
        findViewById(R.id.ButtonReset).setOnClickListener(this);

        // Runs after the views are found, since it writes into fromText.
        loadNote();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Without an action bar the custom title is skipped and the rest of onCreate still runs.
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        View mCustomView = LayoutInflater.from(this).inflate(R.layout.actionbar_custom_title, null);
        actionBar.setCustomView(mCustomView);
        ((TextView) mCustomView.findViewById(R.id.actionbar_title)).setText(getString(R.string.subtitle_translate));
        actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_appbar_3d));
    }

    // 번역할 노트 (제목, 본문) 읽기
    private void loadNote() {
        Cursor cursor = null;
        try {
            // The id goes in as a selection argument, and the projection order fixes index 0 as
            // TITLE and index 1 as NOTE.
            cursor = DbManager.getInstance(this).fetchRowsFromParams(LOG_TAG1, "TB_NOTES",
                    new String[]{"TITLE", "NOTE"}, "_id = ?", new String[]{String.valueOf(mNotesId)},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                mNoteTitle = cursor.getString(0) != null ? cursor.getString(0) : "";
                fromText.setText(cursor.getString(1));
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ButtonTranslate) {
            translate();
        } else if (viewId == R.id.ButtonSave) {
            showSaveDialog();
        } else if (viewId == R.id.ButtonSpeak) {
            speak();
        } else if (viewId == R.id.ButtonVoice) {
            startVoiceRecognition();
        } else if (viewId == R.id.ButtonReset) {
            // Clears both fields only; the stored note and the daily counter are unchanged.
            fromText.setText("");
            toText.setText("");
        }
    }

    private void translate() {
        // The trimmed text is what gets sent, so whitespace-only input shows the no-data toast.
        final String text = fromText.getText().toString().trim();
        if (text.isEmpty()) {
            Toast.makeText(this, R.string.text_no_data, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!CommonUtils.checkNetworkStatus(this)) {
            Toast.makeText(this, R.string.text_translation_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // The limit is checked before the request, but the counter grows only in
        // onTranslationResult, so failed requests never use up the quota.
        if (getDailyUsedCount() >= Common.PREFERENCE_DAILY_LIMIT) {
            Toast.makeText(this, R.string.text_daily_limit_error, Toast.LENGTH_SHORT).show();
            return;
        }
        final String toLanguage = languageCodes[selectLanguage.getSelectedItemPosition()];

        // 토큰 요청과 번역은 백그라운드, 결과는 메인 스레드 (NoteTranslateConsumer 0: 결과, 1: 오류)
        translateDisposable = Observable.fromCallable(() -> translationService.translate(getAccessToken(), text, toLanguage))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NoteTranslateConsumer(this, 0), new NoteTranslateConsumer(this, 1));
    }

    /**
     * The stored token is used while it is younger than ACCESS_TOKEN_LIFETIME; otherwise a new one
     * is requested and stored with its time. Runs off the main thread.
     */
    private String getAccessToken() throws IOException {
        String token = prefsDefault.getString(Common.PREFERENCE_ACCESS_TOKEN, Common.PREFERENCE_ACCESS_TOKEN_DEFAULT);
        long tokenTime = prefsDefault.getLong(Common.PREFERENCE_ACCESS_TOKEN_TIME, Common.PREFERENCE_ACCESS_TOKEN_TIME_DEFAULT);
        long now = System.currentTimeMillis();
        // A token saved 540000 ms ago is still reused, while one saved 540001 ms ago is not; an
        // empty token always forces a request.
        if (token.isEmpty() || now - tokenTime > ACCESS_TOKEN_LIFETIME) {
            token = translationService.requestAccessToken();
            // apply updates the in-memory values at once and writes them to disk in the
            // background.
            prefsDefault.edit()
                    .putString(Common.PREFERENCE_ACCESS_TOKEN, token)
                    .putLong(Common.PREFERENCE_ACCESS_TOKEN_TIME, now)
                    .apply();
        }
        return token;
    }

    /**
     * Translations made today. The day is stored as yyyyMMdd; on another day the count starts at 0.
     */
    private long getDailyUsedCount() {
        // Formatting with Locale.US keeps the digits ASCII, so parseLong can read the day as an
        // eight-digit number.
        long today = Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
        // Any stored day other than today, including the default, resets the count.
        if (prefsDefault.getLong(Common.PREFERENCE_DAILY_USED_DATE, Common.PREFERENCE_DAILY_USED_DATE_DEFAULT) != today) {
            prefsDefault.edit()
                    .putLong(Common.PREFERENCE_DAILY_USED_DATE, today)
                    .putLong(Common.PREFERENCE_DAILY_USED_COUNT, Common.PREFERENCE_DAILY_USED_COUNT_DEFAULT)
                    .apply();
            // The reset value is returned directly instead of being read back from the
            // asynchronous write.
            return Common.PREFERENCE_DAILY_USED_COUNT_DEFAULT;
        }
        return prefsDefault.getLong(Common.PREFERENCE_DAILY_USED_COUNT, Common.PREFERENCE_DAILY_USED_COUNT_DEFAULT);
    }

    public static void onTranslationResult(NoteTranslateActivity act, String translated) {
        // The counter is read through getDailyUsedCount, so a reply arriving after midnight resets
        // it and then counts this translation as 1; otherwise a count of 4 becomes 5.
        act.toText.setText(translated);
        act.prefsDefault.edit()
                .putLong(Common.PREFERENCE_DAILY_USED_COUNT, act.getDailyUsedCount() + 1)
                .apply();
    }

    public static void onTranslationError(NoteTranslateActivity act, Throwable throwable) {
        // The counter is left unchanged, and the toast shows the throwable's message after the
        // error text.
        Logger.e(LOG_TAG1, LOG_TAG2, "onTranslationError : " + throwable);
        Toast.makeText(act, act.getString(R.string.text_translation_error) + ": " + throwable.getMessage(),
                Toast.LENGTH_LONG).show();
    }

    private void showSaveDialog() {
        String translated = toText.getText().toString();
        // A blank result shows a toast and no dialog opens.
        if (translated.trim().isEmpty()) {
            Toast.makeText(this, R.string.text_no_content_to_save, Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.text_save_title)
                .setItems(R.array.saveCommands, new DialogClickDispatcher(this, translated, 1))
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }

    /**
     * saveCommands item 0 saves the text as a new note with the same title; item 1 overwrites the
     * body of the note this screen was opened with (a new note when there is none).
     */
    public static void onSaveDialogClick(NoteTranslateActivity act, String translated, DialogInterface dialog, int which) {
        boolean saved;
        if (which == 1 && act.mNotesId > 0) {
            // The && short-circuits, so MODIFIED_DATE is written only if the NOTE update
            // succeeded.
            saved = NotesUtils.updateNoteData(act, act.mNotesId, "NOTE", translated)
                    && NotesUtils.updateNoteData(act, act.mNotesId, "MODIFIED_DATE", String.valueOf(System.currentTimeMillis()));
        } else {
            // Counts as saved only when initNotepad returns a positive value.
            saved = NotesUtils.initNotepad(act, act.mNoteTitle, translated) > 0;
        }
        // The widget is refreshed whether or not the save succeeded.
        NotesUtils.refreshHomeScreenWidget(act);
        Toast.makeText(act, saved ? R.string.text_save_complete : R.string.text_save_failed, Toast.LENGTH_SHORT).show();
    }

    // 번역 결과 읽기 (선택한 언어)
    private void speak() {
        String value = toText.getText().toString().trim();
        if (value.isEmpty()) {
            Toast.makeText(this, R.string.text_no_speech_data, Toast.LENGTH_SHORT).show();
            return;
        }
        // The language is set before each speak, so it follows the spinner's current choice and
        // not the one used for the translation.
        int result = tts.setLanguage(Locale.forLanguageTag(languageCodes[selectLanguage.getSelectedItemPosition()]));
        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            Toast.makeText(this, R.string.text_no_support, Toast.LENGTH_SHORT).show();
            return;
        }
        // QUEUE_FLUSH drops anything still queued or being spoken.
        tts.speak(value, TextToSpeech.QUEUE_FLUSH, null);
    }

    @Override
    public void onInit(int status) {
        // The status is only logged, and speak relies on setLanguage's result alone.
        Logger.d(LOG_TAG1, LOG_TAG2, "onInit : " + status);
    }

    private void startVoiceRecognition() {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.text_search_voice));
            speechLauncher.launch(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.text_no_support, Toast.LENGTH_SHORT).show();
        }
    }

    // 음성 인식 결과를 원문 입력창의 커서 위치에 삽입
    private void handleSpeechResult(ActivityResult result) {
        // A cancelled recognizer or a missing result Intent leaves the source text unchanged.
        if (result.getResultCode() != RESULT_OK || result.getData() == null) {
            return;
        }
        ArrayList<String> matches = result.getData().getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        if (matches != null && !matches.isEmpty()) {
            // getSelectionStart is -1 when the field has no cursor, so it is clamped to 0; with
            // "abc" and no cursor, "XY" gives "XYabc".
            int selStart = Math.max(fromText.getSelectionStart(), 0);
            // Only the first match is inserted, and the existing text stays around it.
            fromText.getText().insert(selStart, matches.get(0));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.sub_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow and the sub_main close item both simply finish.
        if (id == android.R.id.home || id == R.id.action_close_menu) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // made again on every start, since onStop shuts it down
        if (tts == null) {
            // The null check keeps a second engine from being created while one is still alive.
            tts = new TextToSpeech(this, this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen view is logged on every resume.
        FirebaseAnalyticsManager.getInstance(this).logScreenView("NOTES_NoteTranslateActivity", "NOTES_NoteTranslateActivity");
    }

    @Override
    protected void onStop() {
        if (tts != null) {
            // Set to null after shutdown so the next onStart builds a new engine.
            tts.shutdown();
            tts = null;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The check avoids disposing twice; a completed request is already disposed.
        if (translateDisposable != null && !translateDisposable.isDisposed()) {
            translateDisposable.dispose();
        }
        super.onDestroy();
    }
}
