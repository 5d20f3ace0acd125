/*
 * Lets the user pick a document with the system picker and copies it into the app's backup
 * directory, then reports the outcome on screen. onCreate reads the "file_kind" extra into
 * mFileKind. That value later decides both the picker's MIME filter and the substring the chosen
 * file's display name must contain. The OK button leads to performFileGet, and the picker's answer
 * arrives in onActivityResult. A returned URI goes to executeBackgroundTaskGetFile, which runs
 * writeFileContent on an IO thread and hands its string result to handleFileGetResult on the main
 * thread, while backgroundTaskGetFile keeps the subscription so onDestroy can dispose it.
 */
package com.evlavan.SmartNotepad.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;

import com.evlavan.SmartNotepad.R;
import com.evlavan.SmartNotepad.utils.Common;
import com.evlavan.SmartNotepad.utils.CommonUtils;
import com.evlavan.SmartNotepad.utils.CustomProgressDialog;
import com.evlavan.SmartNotepad.utils.DelayedProgressHelper;
import com.evlavan.SmartNotepad.utils.FirebaseAnalyticsManager;
import com.evlavan.SmartNotepad.utils.Logger;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class GetFileActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Both tags are passed to every Logger call in this class: the first names this screen and the
     * second the app.
     */
    private static final String LOG_TAG1 = "GetFileActivity";
    private static final String LOG_TAG2 = "SmartNotes";
    private Button btnOk;
    private Button btnClose;
    private TextView getFileMsg, customActionBarTitle;
    /**
     * mFileKind is only ever compared with "DB"; any other value, null included, takes the text
     * path. fileNameCheckString is reassigned on each copy attempt.
     */
    private String mFileKind, fileNameCheckString;
    private LinearLayout linearLinkClose;


    // 使用 Activity Result API 取得選取的檔案
    private final ActivityResultLauncher<Intent> activityResultLauncherGetFile =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    this::onActivityResult);

    /**
     * There are three outcomes. A null result means the stream could not be opened, the directory
     * could not be created, the path fell outside the directory, or the copy threw. The
     * "PatternNotFound" marker means the name was rejected. Any other value is the written path.
     */
    private void handleFileGetResult(String resultFileName) {
        // 處理文件儲存結果
        if(resultFileName != null) {
            // The rejected-name case and the null case both show red text, but with different
            // strings, so the user can tell a wrong file name from a failed copy.
            if("PatternNotFound".equals(resultFileName)){
                Logger.d(LOG_TAG1, LOG_TAG2, "onPostExecute - PatternNotFound");
                Toast.makeText(getApplicationContext(), getString(R.string.text_data_get_file_fail_full), Toast.LENGTH_SHORT).show();
                updateMessage(getString(R.string.text_data_get_file_fail_full), Color.RED);
            } else {
                Logger.d(LOG_TAG1, LOG_TAG2, "onPostExecute - Success: " + resultFileName);
                Toast.makeText(getApplicationContext(), getString(R.string.text_data_get_file_success), Toast.LENGTH_SHORT).show();
                // The success colour comes from resources through getColor, while both failure
                // branches use Color.RED directly.
                updateMessage(getString(R.string.text_data_get_file_success), getColor(R.color.colorSuccess));
            }
        } else {
            Logger.d(LOG_TAG1, LOG_TAG2, "onPostExecute - Failed");
            Toast.makeText(getApplicationContext(), getString(R.string.text_data_get_file_fail), Toast.LENGTH_SHORT).show();
            updateMessage(getString(R.string.text_data_get_file_fail), Color.RED);
        }
    }

    /**
     * Must run after setContentView, because findViewById finds nothing before the layout is set.
     * The OK button, the close button and the close link all route to onClick.
     */
    private void initViews() {
        btnOk = findViewById(R.id.btnOk);
        linearLinkClose = findViewById(R.id.linearLinkClose);
        getFileMsg = findViewById(R.id.GetFileMsg);
        btnOk.setOnClickListener(this);
        linearLinkClose.setOnClickListener(this);
        btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);
    }

    /**
     * Dismissal is skipped when the dialog is not showing. Any exception from dismiss is logged
     * rather than thrown, so the completion callback that calls this cannot crash the screen.
     */
    public static void hideProgressDialog(final CustomProgressDialog customProgressDialog) {
        if (customProgressDialog.isShowing()) {
            try {
                customProgressDialog.dismiss();
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }
    }

    /**
     * The finishing check happens when this is called, not when the helper is built, so a dialog
     * is not shown over an activity that is already closing. Failures from show are only logged.
     */
    public static void showProgressDialog(final GetFileActivity getFileActivity, final CustomProgressDialog customProgressDialog) {
        if (!getFileActivity.isFinishing()) {
            try {
                customProgressDialog.show();
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }
    }

    /**
     * messageTitle is only logged. The picker's answer does not come back as a return value; it
     * arrives later through activityResultLauncherGetFile in onActivityResult.
     */
    private void performFileGet(String messageTitle) {
        Logger.d(LOG_TAG1, LOG_TAG2, "performFileGet() - messageTitle: " + messageTitle);
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // setFlags replaces any flags already on the intent. The read grant lets the content
            // resolver open the returned URI in writeFileContent.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

            String[] mimeTypes;
            // Filter the selectable types by file kind
            if ("DB".equals(mFileKind)) {
                intent.setType("application/*");
                mimeTypes = new String[]{
                        "application/x-binary",
                        "application/octet-stream",
                        "application/vnd.sqlite3",
                        "application/x-sqlite3"
                };
            } else {
                // Every kind other than "DB", null included, is filtered to text documents.
                intent.setType("text/plain");
                mimeTypes = new String[]{
                        "text/*"
                };
            }

            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

            // When no app can handle the picker intent, the request is only logged and the
            // on-screen message stays as it was.
            if (intent.resolveActivity(getPackageManager()) != null) {
                activityResultLauncherGetFile.launch(intent);
            } else {
                Logger.d(LOG_TAG1, LOG_TAG2, "Unable to resolve Intent.ACTION_OPEN_DOCUMENT");
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    // 設定 ActionBar 的方法
    private void setupActionBar() {
        // getSupportActionBar returns null when the theme has no action bar. In that case none of
        // this styling runs and customActionBarTitle stays null.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);

            // 設置自定義標題檢視
            View customView = LayoutInflater.from(this).inflate(R.layout.actionbar_custom_title, null);
            actionBar.setCustomView(customView);

            customActionBarTitle = customView.findViewById(R.id.actionbar_title);
            customActionBarTitle.setText(getString(R.string.text_get_file));
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_appbar_3d));
            actionBar.setElevation(8f);
        }
    }

    private void setupBackPressedCallback() {
        // The callback is enabled from the start, so Back always just finishes this screen.
        // Passing this as the owner ties the callback's lifetime to the activity.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * getFileMsg is assigned in initViews, so this must only be called after onCreate has run.
     */
    private void updateMessage(final String message, final int textColor) {
        getFileMsg.setText(message);
        getFileMsg.setTextColor(textColor);
    }

    /**
     * Runs on the IO thread. It opens the URI, makes sure the backup directory exists, checks the
     * display name against fileNameCheckString, and then streams the bytes into a file of the same
     * name in that directory. For example, with mFileKind "DB" the name "SmartNotes_backup.db"
     * lowercases to contain "smartnotes" and is copied, while "notes.txt" gets the marker.
     * Try-with-resources closes the input stream on every path, early returns included.
     */
    @SuppressWarnings({"BooleanMethodIsAlwaysInverted", "DataFlowIssue"})
    private String writeFileContent(final Uri uri) throws IOException {
        Logger.d(LOG_TAG1, LOG_TAG2, "writeFileContent - uri: " + uri);
        try (InputStream docInput = getContentResolver().openInputStream(uri)) {
            if (docInput == null) {
                return null;
            }
            File dirToWrite = new File(Common.getAppDirPathBackup(getApplicationContext()));
            Logger.d(LOG_TAG1, LOG_TAG2, "writeFileContent - tempDir: " + dirToWrite);
            // An existing directory is reused. If mkdirs fails, nothing is written and the caller
            // shows the generic failure.
            if (!dirToWrite.exists()) {
                if (!dirToWrite.mkdirs()) {
                    return null;
                }
            }
            String fileName = getFileDisplayName(uri);
            Logger.d(LOG_TAG1, LOG_TAG2, "writeFileContent - fileName: " + fileName);

            // The test is a case-insensitive substring match, not a suffix check. For a text kind,
            // "a.txt.bak" passes because it contains ".txt".
            fileNameCheckString = "DB".equals(mFileKind)? "smartnotes" : ".txt";

            // A null display name counts as a rejected name, so it produces the marker rather than
            // null.
            if(fileName != null && fileName.toLowerCase().contains(fileNameCheckString)) {
                // The provider's display name is joined to the directory as it is. A name
                // containing ".." or separators could therefore resolve elsewhere, which is why
                // the canonical-path check follows before anything is opened for writing.
                final String filePathBackup = Common.getAppDirPathBackup(getApplicationContext()) + "/" + fileName;
                Logger.d(LOG_TAG1, LOG_TAG2, "writeFileContent - filePathBackup: " + filePathBackup);
                if (!isInsideDir(dirToWrite, new File(filePathBackup))) {
                    return null;
                }
                // 依 SDK 版本選擇輸出串流
                try (OutputStream contentOutputStream = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? Files.newOutputStream(Paths.get(filePathBackup))
                        : new FileOutputStream(filePathBackup)) {
                    // Copies in 1024-byte chunks until read returns -1 at end of stream. Both
                    // stream choices truncate the target, so an existing file with the same name
                    // is overwritten.
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = docInput.read(buf)) > 0) {
                        contentOutputStream.write(buf, 0, len);
                    }
                    contentOutputStream.flush();
                }
                // handleFileGetResult only logs this path; the user sees a generic success
                // message.
                return filePathBackup;
            } else {
                return "PatternNotFound";
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. The separator is
     * appended so that "/x/backup2/f" does not count as inside "/x/backup". The directory itself
     * fails the test, because its canonical path lacks the trailing separator.
     */
    private static boolean isInsideDir(final File dir, final File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The close button and the close link finish the screen, the same as Back and the up
        // arrow.
        if (id == R.id.btnOk) {
            String messageTitle = getString(R.string.text_get_file);
            performFileGet(messageTitle);
        } else if (id == R.id.btnClose || id == R.id.linearLinkClose) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate");
        super.onCreate(savedInstanceState);
        // 強制系統邊距：讓內容自動保留上方/側邊 insets
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        setContentView(R.layout.activity_get_file);
        // 設定 ActionBar
        setupActionBar();
        initViews();
        Intent intent = getIntent();
        // A missing extra leaves mFileKind null, which selects the text filter and the ".txt" name
        // check. It is set here, before any click can reach performFileGet.
        mFileKind = intent.getStringExtra("file_kind");
        Logger.i(LOG_TAG1, LOG_TAG2, "mFileKind: " + mFileKind);

        // 設置返回鍵處理方式
        setupBackPressedCallback();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning true lets the menu be shown, though nothing is inflated here.
        // onOptionsItemSelected still handles the home item and the close item id.
        return true;
    } // end of onCreateOptionsMenu

    /**
     * Holds the current copy subscription. Each new copy replaces it, and it is disposed either
     * after the result is handled or in onDestroy.
     */
    private Disposable backgroundTaskGetFile;

    // 在背景執行緒複製選取的檔案
    private void executeBackgroundTaskGetFile(Uri uri) {
        // The lambda cannot assign a local variable, so the result is passed out through this
        // one-element array. It stays null, a failure, unless writeFileContent returns.
        final String[] resultHolder = {null}; // 用來儲存結果

        try {
            Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTaskGetFile onPreExecute");

            // The dialog is created up front, and both helper callbacks share this same instance,
            // so the hide callback dismisses the dialog the show callback displayed.
            final CustomProgressDialog progressDialog = (CustomProgressDialog) CommonUtils.createCustomProgressDialog(GetFileActivity.this);

            // 創建並使用 DelayedProgressHelper
            DelayedProgressHelper progressHelper = new DelayedProgressHelper(
                    () -> showProgressDialog(this, progressDialog),
                    () -> hideProgressDialog(progressDialog),
                    Common.PROGRESS_DELAY_TIME // 延遲 600ms 顯示進度條
            );

            // 開始延遲顯示進度
            progressHelper.showDelayed();

            // fromCallable emits one value. The emitted false is ignored, and the real outcome
            // travels through resultHolder. Exceptions from writeFileContent are caught inside, so
            // they reach the consumer as a null result instead of an Rx error.
            backgroundTaskGetFile = Observable.fromCallable(() -> {
                        // 在背景執行
                        Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTaskGetFile doInBackground");
                        try {
                            // 儲存檔案
                            resultHolder[0] = writeFileContent(uri);
                        } catch (Exception e) {
                            Logger.e(LOG_TAG1, LOG_TAG2, e);
                        }
                        return false; // 返回結果物件
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            result -> {
                                // 更新 UI
                                handleFileGetResult(resultHolder[0]);
                                // 確保進度對話框被取消
                                progressHelper.dismiss();

                                // Disposing after the single value has been handled releases the
                                // subscription. The null check covers the field not yet being
                                // assigned.
                                if (backgroundTaskGetFile != null) {
                                    backgroundTaskGetFile.dispose();
                                }
                            }
                    );
        } catch (Exception e) {
            // Failures while setting up the dialog or the subscription are only logged, and the
            // on-screen message is left unchanged.
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    } // end of executeBackgroundTaskGetFile

    /**
     * Queries the content provider for the URI and reads DISPLAY_NAME from the first row; a null
     * or empty cursor yields null. The Range suppression silences the lint warning that
     * getColumnIndex can return -1.
     */
    @SuppressLint("Range")
    @Nullable
    private String getFileDisplayName(Uri uri) {
        Logger.d(LOG_TAG1, LOG_TAG2, "getFileDisplayName - uri: " + uri);
        String displayName = null;
        try (Cursor cursor = this.getContentResolver()
                .query(uri, null, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                displayName = cursor.getString(
                        cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                Logger.d(LOG_TAG1, LOG_TAG2, "getFileDisplayName - displayName: " + displayName);
            }
        }
        return displayName;
    }

    // 處理檔案選取結果
    private void onActivityResult(ActivityResult result) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onActivityResult - resultCode: " + result.getResultCode());
        // RESULT_OK with data carries the picked URI. RESULT_OK without data is shown as a
        // failure, and any other result code is shown as a user cancel.
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            Uri uri = result.getData().getData();
            Logger.d(LOG_TAG1, LOG_TAG2, "File uri found: " + uri);
            // 檔案選擇成功，執行背景任務
            executeBackgroundTaskGetFile(uri);
        } else if (result.getResultCode() == RESULT_OK) {
            Logger.d(LOG_TAG1, LOG_TAG2, "File uri not found");
            updateMessage(getString(R.string.text_data_failed), Color.RED);
        } else {
            Logger.d(LOG_TAG1, LOG_TAG2, "User cancelled file browsing");
            updateMessage(getString(R.string.text_data_cancel), Color.RED);
        }
    } // end of onActivityResult

    @Override
    public void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");
        // 清理資源
        if (backgroundTaskGetFile != null && !backgroundTaskGetFile.isDisposed()) {
            backgroundTaskGetFile.dispose();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Both the up arrow enabled in setupActionBar and the close menu item finish the screen.
        if (itemId == android.R.id.home ||
                itemId == R.id.action_close_menu) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // onPause, onStart and onStop only log before delegating to the superclass.
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");
        super.onPause();
    }

    @Override
    public void onResume() {
        // The screen view is logged on every resume, so coming back from the picker logs it again.
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
        super.onResume();

        // 使用 FirebaseAnalyticsManager 記錄畫面瀏覽
        FirebaseAnalyticsManager.getInstance(this).logScreenView(
                "NOTES_GetFileActivity",
                "NOTES_GetFileActivity"
        );
    } // end of onResume

    @Override
    public void onStart() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
        super.onStart();
    }

    @Override
    public void onStop() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");
        super.onStop();
    }
}
