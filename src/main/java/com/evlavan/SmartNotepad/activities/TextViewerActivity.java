/*
 * Shows text from a view or send intent in a scrolling viewer and lets the user change the
 * decoding, resize the font, copy the text, save it as a note or export it to a file. onCreate
 * builds the action bar and views, then handleIntent either shows shared text directly or stores
 * fileUri and calls loadFileFromUri. loadFileFromUri reads every byte into rawFileData, guesses an
 * encoding with detectEncoding, decodes the bytes and hands the result to displayText; any failure
 * goes to showError, which picks the recovery buttons from ErrorType. rawFileData and
 * currentEncoding are shared state: changeEncoding re-decodes the same bytes, and saveContentToUri
 * re-encodes the displayed text with currentEncoding. The three result launchers are created as
 * fields because registerForActivityResult must be called before the activity reaches the started
 * state.
 */
package com.evlavan.SmartNotepad.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.evlavan.SmartNotepad.db.DbManager;
import com.evlavan.SmartNotepad.utils.FirebaseAnalyticsManager;
import com.evlavan.SmartNotepad.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

/**
 * TextViewerActivity: 텍스트/로그 파일 뷰어
 * ACTION_VIEW Intent를 처리하여 파일을 화면에 표시
 * Activity Result API 적용 - 권한 거부 복구 시나리오 지원
 */
public class TextViewerActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String LOG_TAG1 = "TextViewerActivity";
    private static final String LOG_TAG2 = "SmartNotes";

    /**
     * Holds the application context rather than the activity; saveAsNote passes it to
     * DbManager.getInstance.
     */
    private Context mContext;
    private SharedPreferences prefsDefault;

    /**
     * Read by loadPreferences; it only controls the toast that changeEncoding shows after a
     * switch.
     */
    private boolean preferenceToast;
    /**
     * Expected to be a string from "10" to "19"; applyFontSize matches it case by case, and any
     * other value takes the default branch.
     */
    private String preferenceFontsizeInput;

    private LinearLayout rootLayout;
    private LinearLayout errorLayout;  // 에러 시 표시할 레이아웃
    private TextView textPath;         // "textPath"에 파일명
    private TextView textViewer;
    private TextView textFileInfo;     // 파일 정보 (크기, 줄 수)
    private TextView textEncoding;     // 인코딩 표시

    // 에러 UI 요소들
    private TextView textError;         // 에러 메시지
    private TextView textErrorDetail;   // 에러 상세 설명
    private Button buttonRetry;         // 재시도 버튼
    private Button buttonOpenSettings;  // 설정 열기 버튼
    private Button buttonOpenWithOther; // 다른 앱으로 열기 버튼

    // 스크롤 뷰
    private ScrollView contentScrollView;

    // 커스텀 액션바 타이틀
    private TextView customActionBarTitle;

    // 현재 파일 정보
    private String fileName;
    private String filePath;
    private long fileSize;
    private Uri fileUri;
    /**
     * Set by both the shared-text path and loadFileFromUri, and cleared in onDestroy;
     * changeEncoding needs it because a decoded String cannot be turned back into the original
     * bytes.
     */
    private byte[] rawFileData;      // 원본 바이트 데이터 (인코딩 변경용)
    /**
     * Starts as UTF-8 and is replaced by detectEncoding or the encoding dialog; saveContentToUri
     * encodes with whatever value it holds at save time.
     */
    private String currentEncoding = "UTF-8";  // 현재 인코딩

    // 에러 타입 enum
    public enum ErrorType {
        /**
         * showError uses these values only to decide which buttons are visible; IO_ERROR and
         * GENERAL share the same layout.
         */
        GENERAL,        // 일반 읽기 오류
        PERMISSION,     // 권한 오류
        NOT_FOUND,      // 파일 없음
        IO_ERROR        // I/O 오류
    }

    // 지원하는 인코딩 목록
    private static final List<String> SUPPORTED_ENCODINGS = Arrays.asList(
            "UTF-8",
            "EUC-KR",
            "CP949",
            "ISO-8859-1",
            "UTF-16",
            "UTF-16BE",
            "UTF-16LE"
    );

    // ==================== Activity Result Launchers ====================

    /**
     * 파일 저장 위치 선택 결과 처리 (CreateDocument)
     */
    private final ActivityResultLauncher<Intent> saveFileLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onSaveLocationPicked
            );

    /**
     * 설정에서 돌아왔을 때 처리
     */
    private final ActivityResultLauncher<Intent> settingsLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onSettingsResult
            );

    /**
     * 글꼴 크기 설정 결과 처리
     */
    private final ActivityResultLauncher<Intent> fontSizeResultLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onFontSizeResult
            );

    /**
     * 저장 위치 선택 결과 처리
     */
    void onSaveLocationPicked(ActivityResult result) {
        // A cancelled picker, or a result with no data or no URI, ends here without a toast.
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            Uri uri = result.getData().getData();
            if (uri != null) {
                saveContentToUri(uri);
            }
        }
    }

    /**
     * 설정에서 돌아왔을 때 - 파일 다시 로드
     */
    void onSettingsResult(ActivityResult result) {
        // The result code is ignored because the settings screen does not report one; the file is
        // reloaded whenever a URI is known.
        if (fileUri != null) {
            // 권한 오류는 loadFileFromUri에서 처리됨
            loadFileFromUri(fileUri);
        }
    }

    /**
     * 글꼴 크기 설정 결과 처리
     */
    void onFontSizeResult(ActivityResult result) {
        // 글꼴 크기 변경 후 적용
        preferenceFontsizeInput = prefsDefault.getString("PREFERENCE_FONTSIZE_INPUT", "15");
        // The preference is read again before applying it because the font size screen may have
        // changed the stored value; onResume also repeats both steps.
        applyFontSize();
        Logger.d(LOG_TAG1, LOG_TAG2, "Font size updated: " + preferenceFontsizeInput);
    }

    // Back-press confirmation dialog: close the dialog and leave the viewer.
    public static void onBackPressedDialogClick(TextViewerActivity activity, android.content.DialogInterface dialog, int which) {
        // Dismisses first, then finishes the activity, so the dialog does not outlive its window.
        dialog.dismiss();
        activity.finish();
    }

    // ==================== Lifecycle ====================

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");

        // Called before super.onCreate so that the window lays content out inside the system bars
        // from the first layout pass.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);

        // Order matters after this point: setupActionBar must run before handleIntent so that
        // customActionBarTitle exists when extractFileInfo writes the file name, and initViews
        // must run before it because displayText and showError use the views and
        // contentScrollView.
        super.onCreate(savedInstanceState);

        // Initialize global variable: this Context
        mContext = getApplicationContext();

        // Set SharedPreferences
        prefsDefault = PreferenceManager.getDefaultSharedPreferences(this);

        // ContentView
        setContentView(R.layout.activity_text_viewer);

        // 커스텀 액션바 설정
        setupActionBar();

        // UI 초기화
        initViews();

        // 설정값 로드
        loadPreferences();

        // Intent 처리
        handleIntent(getIntent());
    }

    /**
     * Returning true shows the sub_main items; onOptionsItemSelected handles the close entry.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sub_main, menu);
        return true;
    }

    @Override
    public void onStart() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
        super.onStart();
    }

    @Override
    public void onResume() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
        // Preferences and font size are reloaded on every resume, so changes made on another
        // screen apply without reloading the file.
        super.onResume();

        // Analytics 수집
        FirebaseAnalyticsManager.getInstance(this)
                .logScreenView("NOTES_TextViewerActivity", "NOTES_TextViewerActivity");

        // 설정값 다시 로드
        loadPreferences();

        // 글꼴 크기 적용
        applyFontSize();
    }

    @Override
    public void onStop() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");
        // Drops the reference to what may be a large byte array once the activity is going away.
        rawFileData = null;
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest intent. handleIntent then
        // replaces the shown content, but fileUri changes only when the new intent carries a URI.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * 액션바 메뉴 클릭 이벤트 처리
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow and the close menu item both simply finish; no unsaved state is kept, so no
        // confirmation is asked.
        if (item.getItemId() == android.R.id.home || item.getItemId() == R.id.action_close_menu) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ==================== Setup ====================

    /**
     * 커스텀 액션바 설정
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // With no action bar, customActionBarTitle stays null, and extractFileInfo checks for that
        // before setting the title.
        if (actionBar == null) {
            return;
        }

        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with a null parent because the action bar attaches the custom view itself,
        // which is why InflateParams is suppressed on onCreate.
        View customView = inflater.inflate(R.layout.actionbar_custom_title, null);
        actionBar.setCustomView(customView);

        customActionBarTitle = customView.findViewById(R.id.actionbar_title);
        customActionBarTitle.setText(R.string.subtitle_textviewer);

        // The custom background and elevation replace the theme's defaults for this screen only.
        actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_appbar_3d));
        actionBar.setElevation(8f);
    }

    /**
     * UI 요소 초기화
     */
    private void initViews() {
        rootLayout = findViewById(R.id.rootLayout);
        errorLayout = findViewById(R.id.errorLayout);
        textPath = findViewById(R.id.textPath);
        textViewer = findViewById(R.id.textViewer);
        textFileInfo = findViewById(R.id.textFileInfo);
        textEncoding = findViewById(R.id.textEncoding);

        // 에러 UI 요소들
        textError = findViewById(R.id.textError);
        textErrorDetail = findViewById(R.id.textErrorDetail);
        buttonRetry = findViewById(R.id.buttonRetry);
        buttonOpenSettings = findViewById(R.id.buttonOpenSettings);
        buttonOpenWithOther = findViewById(R.id.buttonOpenWithOther);

        // 에러 버튼 클릭 리스너
        buttonRetry.setOnClickListener(this);
        buttonOpenSettings.setOnClickListener(this);
        buttonOpenWithOther.setOnClickListener(this);

        // 스크롤 뷰
        contentScrollView = (ScrollView) textViewer.getParent().getParent();

        // 하단 버튼들
        ImageButton buttonFontSize = findViewById(R.id.buttonFontSize);
        ImageButton buttonEncoding = findViewById(R.id.buttonEncoding);
        ImageButton buttonSave = findViewById(R.id.buttonSave);

        buttonFontSize.setOnClickListener(this);
        buttonEncoding.setOnClickListener(this);
        buttonSave.setOnClickListener(this);

        // 수평 스크롤 설정
        HorizontalScrollView hsv = findViewById(R.id.horizontalScrollView01);
        // Delayed by 300 ms so the toolbar row has been measured before it scrolls to its right
        // end; an immediate fullScroll would run before any width is known.
        hsv.postDelayed(() -> scrollHorizontallyToEnd(hsv), 300);

        // 복사 버튼
        ImageButton buttonCopyNote = findViewById(R.id.buttonCopy);
        buttonCopyNote.setOnClickListener(this);
    }

    /**
     * 설정값 로드
     */
    private void loadPreferences() {
        // Defaults apply when the keys have never been written: toasts are on and the font size is
        // "15".
        preferenceToast = prefsDefault.getBoolean("PREFERENCE_TOAST", true);
        preferenceFontsizeInput = prefsDefault.getString("PREFERENCE_FONTSIZE_INPUT", "15");
    }

    /**
     * Intent 처리
     */
    private void handleIntent(Intent intent) {
        // A null intent can arrive through onNewIntent or getIntent; it is shown as a general
        // error with retry, which does nothing useful until fileUri is set.
        if (intent == null) {
            showError(getString(R.string.text_file_not_found), "Intent is null", ErrorType.GENERAL);
            return;
        }

        Uri uri = intent.getData();
        String action = intent.getAction();

        Logger.d(LOG_TAG1, LOG_TAG2, "handleIntent() action: " + action + ", uri: " + uri);

        // Shared plain text is shown directly. fileUri is not touched, so retry and "open with"
        // still refer to any earlier file.
        if (Intent.ACTION_SEND.equals(action)) {
            String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (sharedText != null) {
                fileName = "shared_text.txt";
                // The text is stored as UTF-8 bytes so that changeEncoding and the size shown by
                // displayText work the same way as for files; filePath and fileUri are left as
                // they were.
                rawFileData = sharedText.getBytes(Charset.forName("UTF-8"));
                fileSize = rawFileData.length;
                currentEncoding = "UTF-8";
                displayText(sharedText, getString(R.string.text_shared_text), "UTF-8");
                return;
            }
            // When a send intent carries no text extra, the stream extra is used as the URI and
            // the normal file path follows.
            uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }

        if (uri == null) {
            showError(getString(R.string.text_file_not_found), "URI is null", ErrorType.GENERAL);
            return;
        }

        // fileUri is stored before loading so that retry, the return from settings and "open with"
        // all have a target even when loading fails.
        fileUri = uri;
        loadFileFromUri(uri);
    }

    /**
     * URI에서 파일 로드
     */
    private void loadFileFromUri(Uri uri) {
        Logger.d(LOG_TAG1, LOG_TAG2, "loadFileFromUri() uri: " + uri);

        // extractFileInfo handles its own query errors; everything thrown while reading lands in
        // the catches below, ordered from most specific to least, and FileNotFoundException must
        // come before IOException because it is a subclass of it.
        try {
            // 영구 권한 부여 시도 (실패할 수 있음)
            try {
                // This throws SecurityException when the URI carries no persistable grant, which
                // is common for one-time view intents; the read is still attempted with the
                // temporary grant.
                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (SecurityException e) {
                // takePersistableUriPermission 실패해도 파일 접근은 시도
                Logger.d(LOG_TAG1, LOG_TAG2, "takePersistableUriPermission not available");
            }

            // 파일 정보 추출
            extractFileInfo(uri);

            // 파일 읽기 - 바이트 데이터 저장 (인코딩 자동 감지)
            byte[] data = readBytesFromUri(uri);
            // Assigned before the empty check, so an empty file leaves rawFileData as a
            // zero-length array instead of null, and changeEncoding will accept it.
            rawFileData = data;

            // An empty file is reported through the error layout with retry, not shown as a blank
            // viewer.
            if (data == null || data.length == 0) {
                showError(getString(R.string.text_file_read_error),
                        getString(R.string.text_empty_file), ErrorType.GENERAL);
                return;
            }

            // 인코딩 자동 감지
            currentEncoding = detectEncoding(rawFileData);

            // 감지된 인코딩으로 텍스트 변환
            String text = new String(rawFileData, Charset.forName(currentEncoding));

            // 화면에 표시
            displayText(text, filePath != null ? filePath : fileName, currentEncoding);

        } catch (FileNotFoundException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            showError(getString(R.string.text_file_not_found),
                    getString(R.string.text_file_not_exist), ErrorType.NOT_FOUND);
        } catch (SecurityException e) {
            // 권한 거부 - 앱 설정으로 이동하는 옵션 제공
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            showError(getString(R.string.text_permission_denied),
                    getString(R.string.text_file_access_denied_detail), ErrorType.PERMISSION);
        } catch (IOException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            showError(getString(R.string.text_file_read_error),
                    e.getMessage(), ErrorType.IO_ERROR);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            // Any other failure, such as an unsupported charset name, falls back to a general
            // error showing the exception message, which may be null; showError turns null into an
            // empty detail.
            showError(getString(R.string.text_file_read_error),
                    e.getMessage(), ErrorType.GENERAL);
        }
    }

    /**
     * URI에서 바이트 데이터 읽기
     */
    private byte[] readBytesFromUri(Uri uri) throws IOException {
        // openInputStream may return null for some providers; that case becomes an IOException so
        // it reaches the IO_ERROR branch. Both streams are closed by try-with-resources.
        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
            if (inputStream == null) {
                throw new IOException("Cannot open input stream");
            }

            try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                // Reads in 8 KB chunks until read returns -1, so the whole file ends up in memory
                // as one array.
                byte[] buffer = new byte[8192];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    baos.write(buffer, 0, bytesRead);
                }
                return baos.toByteArray();
            }
        }
    }

    /**
     * 파일 정보 추출
     */
    private void extractFileInfo(Uri uri) {
        // The fields are reset on every call so values from a previously loaded file never carry
        // over into the new one.
        fileName = "Unknown";
        filePath = uri.toString();
        fileSize = 0;

        String scheme = uri.getScheme();

        if ("content".equals(scheme)) {
            // A null projection asks for all columns; DISPLAY_NAME and SIZE are then located by
            // index, and getColumnIndex returns -1 when a provider omits one.
            try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (nameIndex >= 0) {
                        fileName = cursor.getString(nameIndex);
                    }

                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    // SIZE may be present but null; in that case fileSize stays 0 and the info
                    // line shows "0 B".
                    if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) {
                        fileSize = cursor.getLong(sizeIndex);
                    }
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
            // For content URIs the shown path becomes the display name (or "Unknown"), not the URI
            // string. Schemes other than content and file keep the URI string as the path.
            filePath = fileName;
        } else if ("file".equals(scheme)) {
            String path = uri.getPath();
            if (path != null) {
                File file = new File(path);
                fileName = file.getName();
                filePath = path;
                // File.length returns 0 when the file is missing; the following read then fails
                // with FileNotFoundException.
                fileSize = file.length();
            }
        }

        // The title only changes when the action bar was set up; otherwise the file name appears
        // only in textPath.
        if (customActionBarTitle != null && fileName != null) {
            customActionBarTitle.setText(fileName);
        }
    }

    /**
     * 인코딩 자동 감지 (BOM 확인 + 패턴 분석)
     */
    private String detectEncoding(byte[] data) {
        // An empty or null array defaults to UTF-8; loadFileFromUri has already rejected empty
        // data, so this guard is for other callers.
        if (data == null || data.length == 0) {
            return "UTF-8";
        }

        // BOM 확인
        if (data.length >= 3 &&
                data[0] == (byte) 0xEF && data[1] == (byte) 0xBB && data[2] == (byte) 0xBF) {
            return "UTF-8";
        }

        // A UTF-16BE byte order mark (FE FF) is checked after the three-byte UTF-8 mark; the two
        // cannot overlap because their first bytes differ.
        if (data.length >= 2 &&
                data[0] == (byte) 0xFE && data[1] == (byte) 0xFF) {
            return "UTF-16BE";
        }

        // FF FE selects UTF-16LE. Files without a byte order mark never get a UTF-16 result; the
        // user must pick one from the dialog.
        if (data.length >= 2 &&
                data[0] == (byte) 0xFF && data[1] == (byte) 0xFE) {
            return "UTF-16LE";
        }

        // UTF-8 유효성 검사
        if (isValidUtf8(data)) {
            // Pure ASCII passes this check, so plain ASCII files are reported as UTF-8.
            return "UTF-8";
        }

        // 한글 EUC-KR 패턴 확인
        if (hasKoreanEucKrPattern(data)) {
            // EUC-KR is chosen only when the data is not valid UTF-8 and contains enough
            // Hangul-range byte pairs; anything else falls through to the UTF-8 default.
            return "EUC-KR";
        }

        // 기본값
        return "UTF-8";
    }

    /**
     * UTF-8 유효성 검사
     */
    private boolean isValidUtf8(byte[] data) {
        // Walks the bytes one sequence at a time, using the lead byte to decide the length.
        // Example: C3 A9 has lead C3, which masks to C0 and is at least C2, and A9 masks to 80 as
        // a continuation byte, so i advances by 2.
        int i = 0;
        while (i < data.length) {
            int b = data[i] & 0xFF;

            if (b <= 0x7F) {
                // ASCII
                i++;
            } else if ((b & 0xE0) == 0xC0) {
                // 2-byte sequence
                if (b < 0xC2) return false; // Overlong encoding
                // A multi-byte lead too close to the end of the array counts as invalid, so a file
                // cut off in the middle of a character fails the check.
                if (i + 1 >= data.length) return false;
                if ((data[i + 1] & 0xC0) != 0x80) return false;
                i += 2;
            } else if ((b & 0xF0) == 0xE0) {
                // 3-byte sequence
                if (i + 2 >= data.length) return false;
                if ((data[i + 1] & 0xC0) != 0x80) return false;
                if ((data[i + 2] & 0xC0) != 0x80) return false;
                i += 3;
            } else if ((b & 0xF8) == 0xF0) {
                // 4-byte sequence
                if (b > 0xF4) return false; // Too large
                // Lead bytes F5 to F7 were already rejected above, so only F0 to F4 reach this
                // length check.
                if (i + 3 >= data.length) return false;
                if ((data[i + 1] & 0xC0) != 0x80) return false;
                if ((data[i + 2] & 0xC0) != 0x80) return false;
                if ((data[i + 3] & 0xC0) != 0x80) return false;
                i += 4;
            } else {
                // Reached by stray continuation bytes (80 to BF) and by lead bytes F8 to FF; C0
                // and C1 were already rejected in the two-byte branch.
                return false;
            }
        }
        return true;
    }

    /**
     * 한글 EUC-KR 패턴 확인
     */
    private boolean hasKoreanEucKrPattern(byte[] data) {
        // Counts byte pairs whose first byte is B0 to C8 and whose second is A1 to FE; a matching
        // pair consumes two bytes, any other byte only one.
        int koreanCharCount = 0;
        int i = 0;
        // The bound data.length - 1 keeps data[i + 1] in range, so the final byte is never read as
        // the start of a pair.
        while (i < data.length - 1) {
            int b1 = data[i] & 0xFF;
            int b2 = data[i + 1] & 0xFF;

            // EUC-KR 범위 확인 (한글 등)
            if (b1 >= 0xB0 && b1 <= 0xC8 && b2 >= 0xA1 && b2 <= 0xFE) {
                koreanCharCount++;
                i += 2;
            } else {
                i++;
            }
        }
        // More than five pairs are required: six matching pairs return true, five return false, so
        // short mixed files fall back to UTF-8.
        return koreanCharCount > 5;
    }

    /**
     * 파일 크기 포맷팅
     */
    private String formatFileSize(long size) {
        // Uses 1024-based units with one decimal: 1023 gives "1023 B", 1536 gives "1.5 KB",
        // 1048576 gives "1.0 MB". String.format follows the default locale, so the decimal
        // separator can be a comma.
        if (size < 1024) {
            return size + " B";
        } else if (size < 1024 * 1024) {
            return String.format("%.1f KB", size / 1024.0);
        } else {
            return String.format("%.1f MB", size / (1024.0 * 1024.0));
        }
    }

    /**
     * 텍스트 화면에 표시
     */
    private void displayText(String text, String path, String encoding) {
        // Switching back to the content view here undoes whatever an earlier showError hid.
        errorLayout.setVisibility(View.GONE);
        contentScrollView.setVisibility(View.VISIBLE);

        textPath.setText(path);

        // The limit -1 keeps trailing empty strings, so "a\nb\n" counts as 3 lines and an empty
        // string counts as 1.
        int lineCount = text.split("\n", -1).length;
        textFileInfo.setText(getString(R.string.text_file_info_format,
                formatFileSize(fileSize), lineCount));

        // Shows the encoding name exactly as passed, either the detected one or "UTF-8" for shared
        // text.
        textEncoding.setText(encoding);
        textViewer.setText(text);

        // Reapplied on every display because the font preference may have changed since the last
        // call.
        applyFontSize();
    }

    /**
     * 글꼴 크기 적용
     */
    private void applyFontSize() {
        try {
            float textSize;
            float pathTextSize;

            // Even and odd settings share a dimension. The path label gets a fixed number of extra
            // pixels that shrinks as the step grows: "12" uses size_02 plus 3 px, and "18" uses
            // size_05 plus 0 px.
            switch (preferenceFontsizeInput) {
                case "10":
                case "11":
                    textSize = getResources().getDimension(R.dimen.list_content_font_size_01);
                    // 8 - 4 means the path label is 4 px larger than the content text at the
                    // smallest step.
                    pathTextSize = textSize + 8 - 4;
                    break;
                case "12":
                case "13":
                    textSize = getResources().getDimension(R.dimen.list_content_font_size_02);
                    pathTextSize = textSize + 7 - 4;
                    break;
                case "14":
                case "15":
                // The default shares the "14"/"15" branch, so an unexpected stored value renders
                // at the middle size instead of failing.
                default:
                    textSize = getResources().getDimension(R.dimen.list_content_font_size_03);
                    pathTextSize = textSize + 6 - 4;
                    break;
                case "16":
                case "17":
                    textSize = getResources().getDimension(R.dimen.list_content_font_size_04);
                    pathTextSize = textSize + 5 - 4;
                    break;
                case "18":
                case "19":
                    textSize = getResources().getDimension(R.dimen.list_content_font_size_05);
                    pathTextSize = textSize + 4 - 4;
                    break;
            }

            // COMPLEX_UNIT_PX is required because getDimension has already converted the dimension
            // to pixels; the default unit would scale it a second time.
            textPath.setTextSize(TypedValue.COMPLEX_UNIT_PX, pathTextSize);
            textViewer.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        } catch (Exception e) {
            // A missing resource or a null preference string (the switch throws on null) is only
            // logged, and the views keep their previous sizes.
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * 수평 스크롤 끝으로 이동
     */
    private static void scrollHorizontallyToEnd(HorizontalScrollView horizontalScrollView) {
        // FOCUS_RIGHT scrolls to the far end of the row.
        horizontalScrollView.fullScroll(View.FOCUS_RIGHT);
    }

    // ==================== 에러 처리 ====================

    /**
     * 에러 표시 (에러 타입에 따라 다른 버튼 표시)
     */
    private void showError(String title, String detail, ErrorType errorType) {
        // Hides the content and shows the error block; displayText reverses both visibilities.
        contentScrollView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);

        textError.setText(title);
        // A null detail, for example an exception without a message, becomes an empty line instead
        // of a stale earlier message.
        textErrorDetail.setText(detail != null ? detail : "");

        // 파일 정보 초기화
        textPath.setText(R.string.text_file_not_found);
        // Clears the size and encoding labels so they do not describe a file that failed to load.
        textFileInfo.setText("");
        textEncoding.setText("");

        // 에러 타입에 따라 버튼 표시 제어
        switch (errorType) {
            // Only a permission error offers the settings button, since granting access there can
            // make a retry succeed.
            case PERMISSION:
                // 권한 오류: 재시도 + 설정 열기 + 다른 앱으로 열기 표시
                buttonRetry.setVisibility(View.VISIBLE);
                buttonOpenSettings.setVisibility(View.VISIBLE);
                buttonOpenWithOther.setVisibility(View.VISIBLE);
                break;

            // Retry is hidden for a missing file because reloading the same URI would fail the
            // same way; "open with" stays visible for another app to try.
            case NOT_FOUND:
                // 파일 없음: 재시도 버튼 숨김, 다른 앱으로 열기 표시
                buttonRetry.setVisibility(View.GONE);
                buttonOpenSettings.setVisibility(View.GONE);
                buttonOpenWithOther.setVisibility(View.VISIBLE);
                break;

            case IO_ERROR:
            case GENERAL:
            default:
                // 일반 오류: 재시도 + 다른 앱으로 열기 표시
                buttonRetry.setVisibility(View.VISIBLE);
                buttonOpenSettings.setVisibility(View.GONE);
                buttonOpenWithOther.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 앱 설정 화면 열기 (권한 부여용)
     */
    private void openAppSettings() {
        try {
            // Opens this app's details page in system settings; it goes through settingsLauncher
            // so that onSettingsResult reloads the file when the user returns.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            settingsLauncher.launch(intent);  // Activity Result API 사용
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            // Devices without a handler for the settings intent end up here and show a toast
            // instead of crashing.
            Toast.makeText(this, R.string.text_cannot_open_settings, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 다른 앱으로 열기
     */
    private void openWithOtherApp() {
        // fileUri is null when only shared text was shown or the intent had no URI.
        if (fileUri == null) {
            Toast.makeText(this, R.string.text_file_not_found, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The type is always text/plain, whatever the actual file type.
            // FLAG_GRANT_READ_URI_PERMISSION passes this activity's read access to the chosen app.
            intent.setDataAndType(fileUri, "text/plain");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Intent chooser = Intent.createChooser(intent, getString(R.string.text_open_with));

            // 적절한 앱이 있는지 확인
            if (intent.resolveActivity(getPackageManager()) != null) {
                // The check above uses the inner intent, not the chooser; the chooser itself is
                // started only when at least one app resolves the inner intent.
                startActivity(chooser);
            } else {
                Toast.makeText(this, R.string.text_no_app_available, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            Toast.makeText(this, R.string.text_cannot_open_file, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 재시도
     */
    private void retryLoadFile() {
        // Retries the stored URI through the same path as the first load, so the same error
        // handling and encoding detection apply.
        if (fileUri != null) {
            loadFileFromUri(fileUri);
        } else {
            Toast.makeText(this, R.string.text_file_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    // ==================== 저장 기능 ====================

    /**
     * 저장 옵션 다이얼로그
     */
    private void showSaveOptionsDialog() {
        // Saves the text currently on screen, so it reflects the encoding the user chose, not the
        // original bytes.
        String text = textViewer.getText().toString();
        if (text.isEmpty()) {
            Toast.makeText(this, R.string.text_no_content_to_save, Toast.LENGTH_SHORT).show();
            return;
        }

        String[] options = {
                getString(R.string.text_save_as_note),
                getString(R.string.text_export_as_file)
        };

        new AlertDialog.Builder(this)
                .setTitle(R.string.text_save_options)
                .setItems(options, (dialog, which) -> {
                    // The index matches the options array: 0 saves a note, 1 exports a file.
                    if (which == 0) {
                        saveAsNote();
                    } else {
                        exportAsFile();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * 앱 내부 메모로 저장
     */
    private void saveAsNote() {
        String content = textViewer.getText().toString();
        if (content.isEmpty()) {
            Toast.makeText(this, R.string.text_no_content_to_save, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // 제목 생성: 파일명에서 확장자 제거
            String title;
            if (fileName != null) {
                // lastDot > 0 keeps names that start with a dot whole: "notes.txt" gives "notes",
                // "a.b.c" gives "a.b", and ".profile" stays ".profile".
                int lastDot = fileName.lastIndexOf('.');
                title = (lastDot > 0) ? fileName.substring(0, lastDot) : fileName;
            } else {
                title = getString(R.string.text_imported_text);
            }

            // 특수 문자 제거 및 길이 제한 (50자)
            title = title.replaceAll("[\\p{Cntrl}<>\\\\|^{}`]", " ");
            title = title.replaceAll("\\s+", " ").trim();
            // The cut to 50 characters happens after cleaning, and the trim removes a space left
            // at the cut.
            if (title.length() > 50) {
                title = title.substring(0, 50).trim();
            }

            // 데이터베이스에 저장
            ContentValues values = new ContentValues();
            // Keys are column names of TB_NOTES; the created and modified times are both taken at
            // save time.
            values.put("TITLE", title);
            values.put("NOTE", content);
            values.put("CREATED_DATE", System.currentTimeMillis());
            values.put("MODIFIED_DATE", System.currentTimeMillis());

            DbManager dbManager = DbManager.getInstance(mContext);
            if (dbManager != null) {
                long rowId = dbManager.insertRowFromCV(LOG_TAG1, "TB_NOTES", values);
                // Only a positive row id counts as success; any other value shows the failure
                // toast.
                if (rowId > 0) {
                    Toast.makeText(this, R.string.text_save_complete, Toast.LENGTH_SHORT).show();
                    Logger.d(LOG_TAG1, LOG_TAG2, "saveAsNote() rowId: " + rowId);
                } else {
                    Toast.makeText(this, R.string.text_save_failed, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            Toast.makeText(this, R.string.text_save_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 파일로 저장 (ACTION_CREATE_DOCUMENT) - Activity Result API 사용
     */
    private void exportAsFile() {
        // A missing or empty name becomes "exported_text.txt", and a name without a dot gets
        // ".txt": "notes" gives "notes.txt", while "app.log" stays unchanged.
        String suggestedName = (fileName != null && !fileName.isEmpty()) ? fileName : "exported_text.txt";
        if (!suggestedName.contains(".")) {
            suggestedName += ".txt";
        }

        // The system picker lets the user choose the destination; the chosen URI comes back
        // through onSaveLocationPicked to saveContentToUri.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TITLE, suggestedName);

        try {
            // Activity Result API 사용
            saveFileLauncher.launch(intent);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            Toast.makeText(this, R.string.text_save_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * URI로 파일 저장
     */
    private void saveContentToUri(Uri uri) {
        // Reads the text from the view at the moment the picker returns, so the file holds what is
        // displayed, not rawFileData.
        String content = textViewer.getText().toString();

        try (OutputStream outputStream = getContentResolver().openOutputStream(uri)) {
            if (outputStream == null) {
                throw new IOException("Cannot open output stream");
            }

            // 현재 인코딩으로 저장
            outputStream.write(content.getBytes(Charset.forName(currentEncoding)));
            outputStream.flush();

            Toast.makeText(this, R.string.text_save_complete, Toast.LENGTH_SHORT).show();
            Logger.d(LOG_TAG1, LOG_TAG2, "saveContentToUri() success: " + uri);

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            Toast.makeText(this, R.string.text_save_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 클립보드에 복사
     */
    private void copyContentToClipboard() {
        String text = textViewer.getText().toString();

        if (text.isEmpty()) {
            Toast.makeText(this, R.string.text_no_content_to_save, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // Placed inside the try because a missing service or a rejected clip should only be
            // logged.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", text);
            clipboard.setPrimaryClip(clip);

            // From Android 13 on, the system shows its own copy confirmation, so the toast is
            // shown only on older versions.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                Toast.makeText(this, "Copied", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    // ==================== 인코딩 변환 ====================

    /**
     * 인코딩 선택 다이얼로그 표시
     */
    private void showEncodingDialog() {
        Logger.d(LOG_TAG1, LOG_TAG2, "showEncodingDialog()");

        // Converted to an array because setSingleChoiceItems takes an array; the list order is the
        // order shown in the dialog.
        String[] encodingArray = SUPPORTED_ENCODINGS.toArray(new String[0]);

        // 현재 인코딩 선택 위치 찾기
        int selectedIndex = 0;
        // selectedIndex stays 0 (UTF-8) if currentEncoding matches no entry.
        for (int i = 0; i < encodingArray.length; i++) {
            if (encodingArray[i].equals(currentEncoding)) {
                selectedIndex = i;
                break;
            }
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.text_encoding)
                .setSingleChoiceItems(encodingArray, selectedIndex, (dialog, which) -> {
                    String selectedEncoding = encodingArray[which];
                    changeEncoding(selectedEncoding);
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * 인코딩 변경
     */
    void changeEncoding(String newEncoding) {
        // rawFileData is null until the first load or shared text; an empty loaded file leaves an
        // empty array, which passes this check.
        if (rawFileData == null) {
            Toast.makeText(this, R.string.text_file_not_loaded, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            currentEncoding = newEncoding;
            // A String built from a Charset replaces malformed input instead of throwing, so a
            // wrong choice shows replacement characters rather than an error.
            String text = new String(rawFileData, Charset.forName(newEncoding));

            // Only the text and the encoding label change; the size and line count from
            // displayText are left as they were, and the font size is not reapplied.
            textViewer.setText(text);
            textEncoding.setText(newEncoding);

            // The toast depends on the user's preference, read in loadPreferences.
            if (preferenceToast) {
                Toast.makeText(this, newEncoding, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            Toast.makeText(this, R.string.text_encoding_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 글꼴 크기 설정 Activity 열기
     */
    private void setNoteFontSize() {
        Logger.d(LOG_TAG1, LOG_TAG2, "setNoteFontSize()");
        // Passes the preference key, which onFontSizeResult reads back once the launched screen
        // returns.
        Intent intent = new Intent(this, NoteFontSizeActivity.class);
        intent.putExtra(NoteFontSizeActivity.EXTRA_PREFERENCE_KEY, "PREFERENCE_FONTSIZE_INPUT");
        fontSizeResultLauncher.launch(intent);
    }

    // ==================== Click Handler ====================

    @Override
    public void onClick(View v) {
        // The seven buttons registered in initViews all share this listener, so each one is told
        // apart by its view id.
        int id = v.getId();

        if (id == R.id.buttonFontSize) {
            setNoteFontSize();
        } else if (id == R.id.buttonEncoding) {
            showEncodingDialog();
        } else if (id == R.id.buttonSave) {
            showSaveOptionsDialog();
        } else if (id == R.id.buttonCopy) {
            copyContentToClipboard();
        } else if (id == R.id.buttonRetry) {
            retryLoadFile();
        } else if (id == R.id.buttonOpenSettings) {
            openAppSettings();
        } else if (id == R.id.buttonOpenWithOther) {
            openWithOtherApp();
        }
    }
}
