/*
 * Copies one file from the app's backup directory to a location the user chooses in the system
 * "create document" picker, then reports the outcome on screen. onCreate reads the file name from
 * the launching intent. The OK button runs performFilePut, which builds the source path and passes
 * it to launchFilePutIntent. That method opens the picker through the result launcher. The
 * picker's answer arrives in handleActivityResult, which hands the chosen document URI to
 * writeFileContent for the byte copy. The fileName field and the status TextView are the state
 * these steps share; each outcome ends in updateMessage.
 */
package com.evlavan.SmartNotepad.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;

import com.evlavan.SmartNotepad.R;
import com.evlavan.SmartNotepad.utils.Common;
import com.evlavan.SmartNotepad.utils.FirebaseAnalyticsManager;
import com.evlavan.SmartNotepad.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class PutFileActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Every Logger call in this class passes both tags together, the screen tag first and the app
     * tag second.
     */
    private static final String LOG_TAG1  = "PutFileActivity";
    private static final String LOG_TAG2  = "SmartNotes";
    private TextView            customActionBarTitle;
    /**
     * Set once in onCreate from the intent extra; performFilePut and writeFileContent each rebuild
     * the same backup-directory path from it, so the file offered in the picker is the one later
     * copied.
     */
    private String              fileName;
    private Button              btnClose, btnOk;
    private LinearLayout        linearLinkClose;
    private TextView            putFileName, putFileMsg;

    // 새로운 방식의 File Put을 위한 변수들
    private final ActivityResultLauncher<Intent> activityResultLauncherPutFile = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handleActivityResult);

    /**
     * Must run after setContentView, or the lookups return null; this activity is the click
     * listener for OK and both close views, and onClick tells them apart by id.
     */
    private void initViews()
    {
        btnOk = findViewById(R.id.btnOk);
        linearLinkClose = findViewById(R.id.linearLinkClose);
        putFileName = findViewById(R.id.PutFileName);
        putFileMsg = findViewById(R.id.PutFileMsg);
        btnOk.setOnClickListener(this);
        linearLinkClose.setOnClickListener(this);
        btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);
    }

    private void setupActionBar()
    {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            // 기본 제목 숨기기
            actionBar.setDisplayShowTitleEnabled(false);
            // The custom view replaces the hidden default title; the up arrow enabled below is
            // delivered to onOptionsItemSelected as android.R.id.home.
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);

            // 커스텀 타이틀 뷰 생성
            LayoutInflater inflater = LayoutInflater.from(this);
            View customTitleView = inflater.inflate(R.layout.actionbar_custom_title, null);
            actionBar.setCustomView(customTitleView);

            // 커스텀 타이틀 텍스트 설정
            customActionBarTitle = customTitleView.findViewById(R.id.actionbar_title);
            customActionBarTitle.setText(getString(R.string.text_put_file));

            // 배경과 그림자 설정
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_appbar_3d));
            actionBar.setElevation(8.0f);
        }
    }

    private void setupBackPressedCallback()
    {
        // 새로운 방식의 뒤로가기 처리
        OnBackPressedCallback callback = new OnBackPressedCallback(true)
        {
            @Override
            public void handleOnBackPressed()
            {
                finish();
            }
        };
        getOnBackPressedDispatcher()
                .addCallback(this, callback);
    }

    /**
     * Every status shown on this screen goes through here; color is an ARGB int, given either as a
     * literal or resolved from a color resource.
     */
    private void updateMessage(String message, int color)
    {
        putFileMsg.setText(message);
        putFileMsg.setTextColor(color);
    }

    private void launchFilePutIntent(Uri uri, String fileName)
    {
        Logger.d(LOG_TAG1, LOG_TAG2, "launchFilePutIntent() - uri: " + uri + ", fileName: " + fileName);
        try
        {
            // Create an Intent to put a file
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            // Filter to show only openable files
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Set MIME type
            intent.setType("application/*");
            // Set Initial file name
            intent.putExtra(Intent.EXTRA_TITLE, fileName);
            // Optional: Set the default directory
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // EXTRA_INITIAL_URI only exists from API 26, so older devices open the picker at
                // its own default location.
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
            }
            // Verify that the intent will resolve to an activity
            if (intent.resolveActivity(getPackageManager()) != null)
            {
                // Launch the intent with a result
                activityResultLauncherPutFile.launch(intent);
            }
            else
            {
                Logger.d(LOG_TAG1, LOG_TAG2, "Unable to resolve Intent.ACTION_CREATE_DOCUMENT");
            }
        }
        catch (Exception e)
        {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private void performFilePut()
    {
        try
        {
            Uri    uri;
            String filePath;
            // Create the File object using the file path provided
            File   defaultFile = new File(Common.getAppDirPathBackup(getApplicationContext()));
            // A missing intent extra leaves fileName null, and File(File, String) throws
            // NullPointerException for a null child; the catch below logs it and no picker opens.
            File   file        = new File(defaultFile, fileName);
            uri = Uri.fromFile(file);

            // Build Options
            filePath = file.toString();
            Logger.d(LOG_TAG1, LOG_TAG2, "performFilePut() - filePath: " + filePath);
            Logger.d(LOG_TAG1, LOG_TAG2, "performFilePut() - uri: " + uri);
            // The file's own URI is passed as the picker's starting location, and fileName becomes
            // the suggested title of the new document.
            launchFilePutIntent(uri, fileName);
        }
        catch (Exception e)
        {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    // 새로운 방식의 ActivityResult 처리 메서드
    public static void forwardActivityResult(PutFileActivity activity, ActivityResult result)
    {
        // Routes a result into the given instance through the same handling the launcher callback
        // uses.
        activity.handleActivityResult(result);
    }

    // 실제 결과 처리 로직
    private void handleActivityResult(ActivityResult result)
    {
        Logger.d(LOG_TAG1, LOG_TAG2, "onActivityResult - resultCode: " + result.getResultCode());

        // Any result code other than RESULT_OK is reported as a cancel, including the user backing
        // out of the picker.
        if (result.getResultCode() == Activity.RESULT_OK)
        {
            // Success
            if (result.getData() != null)
            {
                // This URI names the document the user just created, and writeFileContent writes
                // into it.
                Uri uri = result.getData()
                                .getData();
                Logger.d(LOG_TAG1, LOG_TAG2, "File uri found: " + uri);
                writeFileContent(uri);
            }
            else
            {
                Logger.d(LOG_TAG1, LOG_TAG2, "File uri not found");
                updateMessage(getString(R.string.text_data_failed), 0xFFFF9900);
            }
        }
        else
        {
            // Cancel
            Logger.d(LOG_TAG1, LOG_TAG2, "User cancelled file browsing");
            updateMessage(getString(R.string.text_data_cancel), 0xFFFF00FF);
        }
    }

    private void writeFileContent(Uri uri)
    {
        // Mode "w" opens the document for writing; try-with-resources closes the descriptor after
        // the block, which is after the streams are closed in the finally below.
        try (ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "w"))
        {
            if (pfd == null)
            {
                updateMessage(getString(R.string.text_data_failed), 0xFFFF0000);
                return;
            }

            FileOutputStream  fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
            InputStream inputStream;
            // Must match the path built in performFilePut; a missing source file throws here, and
            // the catch shows the failure message.
            String            filePath         = Common.getAppDirPathBackup(getApplicationContext()) + "/" + fileName;

            // FileInputStream is used to read data from the file
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                inputStream = Files.newInputStream(Paths.get(filePath));
            }
            else
            {
                inputStream = new FileInputStream(filePath);
            }

            // Copy the data from the file to the new document
            final byte[] buf = new byte[1024];
            int          len;

            try
            {
                // read returns -1 at end of stream; for a 2500-byte file the loop writes 1024,
                // 1024 and 452 bytes, then stops.
                while ((len = inputStream.read(buf)) > 0)
                {
                    fileOutputStream.write(buf, 0, len);
                }

                fileOutputStream.flush();
            }
            finally
            {
                // Close the streams, also when the copy throws. The output is closed before the
                // descriptor it wraps, so all bytes reach the document.
                fileOutputStream.close();
                inputStream.close();
            }

            // Reached only when the copy, flush and closes all succeed; any exception skips to the
            // catch and shows the failure message instead.
            updateMessage(getString(R.string.text_complete_successfully), getColor(R.color.colorSuccess));
        }
        catch (Exception e)
        {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            updateMessage(getString(R.string.text_data_failed), 0xFFFF0000);
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // OK starts the put flow; both close targets only finish, the same as back and the up
        // arrow.
        if (id == R.id.btnOk)
        {
            performFilePut();
        }
        else if (id == R.id.btnClose || id == R.id.linearLinkClose)
        {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate");
        super.onCreate(savedInstanceState);

        // 시스템 창 영역에 맞춰 레이아웃 배치
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);

        // The layout must be set before setupActionBar and initViews; initViews must run before
        // putFileName is used just below.
        setContentView(R.layout.activity_put_file);
        setupActionBar();
        initViews();
        Intent intent = getIntent();
        // Returns null when the caller gave no extra; the label then shows "null" and
        // performFilePut fails in its catch.
        fileName = intent.getStringExtra("INTENT_FILE_NAME");
        putFileName.setText("File : " + fileName);
        setupBackPressedCallback();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // No items are inflated here; returning true still lets the options menu be shown.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public void onDestroy()
    {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The up arrow and the close menu item both just finish, matching the close buttons.
        if (id == android.R.id.home || id == R.id.action_close_menu)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");
        super.onPause();
    }

    @Override
    public void onResume()
    {
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
        super.onResume();

        // Log screen view for analytics
        FirebaseAnalyticsManager.getInstance(this).logScreenView("NOTES_PutFileActivity", "NOTES_PutFileActivity");
    }

    @Override
    public void onStart()
    {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
        super.onStart();
    }

    @Override
    public void onStop()
    {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");
        super.onStop();
    }
}
