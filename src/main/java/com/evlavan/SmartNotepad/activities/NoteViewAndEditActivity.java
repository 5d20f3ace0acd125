/*
 * Shows one stored note for editing and acts on it: save, delete, share, move to a neighbouring
 * note, voice input, reading aloud, translation, recolouring, redating and PDF export. Each start
 * calls loadNote, which reads the row for noteId into fields on an io thread; showNote then fills
 * the editors on the main thread and posts a message whose handler looks up the neighbouring note
 * ids. Edits are written back by the save button and again in onPause, which also deletes a note
 * whose body is empty when the activity finishes. Most static methods take the activity as their
 * first argument and do the work for dialog, focus, launcher and load callbacks. noteDbId stays
 * null until a load finds the row, and the row writes address it.
 */
package com.evlavan.SmartNotepad.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Display;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;

import com.evlavan.SmartNotepad.R;
import com.evlavan.SmartNotepad.SwitchingResultConsumer;
import com.evlavan.SmartNotepad.db.DbManager;
import com.evlavan.SmartNotepad.classes.ColorPickerDialog;
import com.evlavan.SmartNotepad.utils.ClipboardSupport;
import com.evlavan.SmartNotepad.utils.Common;
import com.evlavan.SmartNotepad.utils.CommonUtils;
import com.evlavan.SmartNotepad.utils.CustomProgressDialog;
import com.evlavan.SmartNotepad.utils.DelayedProgressHelper;
import com.evlavan.SmartNotepad.utils.FirebaseAnalyticsManager;
import com.evlavan.SmartNotepad.utils.Logger;
import com.evlavan.SmartNotepad.utils.NotesUtils;
import com.evlavan.SmartNotepad.utils.PdfNotificationHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Implements OnInitListener so the TextToSpeech made in onStart reports back through onInit.
 * Implements OnClickListener so every button and modeImage registered in onCreate lands in
 * onClick, which branches on the view id.
 */
public class NoteViewAndEditActivity extends AppCompatActivity
        implements TextToSpeech.OnInitListener, View.OnClickListener {

    /**
     * Default shared preferences, read in onCreate and read again by onFontSizeResult for the
     * input font size.
     */
    SharedPreferences preferences;

    ImageView modeImage;
    int noteId;
    /**
     * Taken from the INTENT_REFER extra. A value of 2 makes back and home start the main class
     * named in Common after finishing; any other value only finishes.
     */
    int referrer;
    /**
     * Set to 1 by onCreate and at the end of each showNote pass, and to 2 by handleSpeechResult,
     * which tells showNote to leave the editors as they are.
     */
    int loadState;
    /**
     * Neighbour ids filled by messageHandler after each load and reset to 0 before each lookup. A
     * value not above 0 makes onClick show the no-note toast instead of loading.
     */
    int prevNoteId;
    int nextNoteId;
    /**
     * Parsed from sortPreference in showNote, falling back to 0. Above 3, the prev and next
     * buttons only show the no-support toast.
     */
    int sortOrder;
    int noteMode;

    /**
     * onCreate stamps startTime and onResume stamps endTime; their difference is only logged, as a
     * loading time in seconds.
     */
    long startTime;
    long endTime;

    /**
     * Either the created or the modified date of the loaded row, chosen by dateViewKind.
     * createdDate and modifiedDate keep both, in epoch milliseconds.
     */
    long displayDate;
    long createdDate;
    long modifiedDate;

    LayoutInflater inflater;
    View customTitleView;

    /**
     * Text of the stored COLOR column, parsed as an int colour; blank means black.
     */
    String colorString;
    String noteContent;
    /**
     * LOCK, PROTECT and COMPLETE values of the loaded note. showDeleteDialog copies the first two
     * into lockState and protectState.
     */
    String lockFlag;
    String protectFlag;
    String completeFlag;
    /**
     * Lock and protect values checked by deleteNote, where "N" means not set. The constructor
     * starts both at "N".
     */
    String protectState;
    String lockState;
    String dateLabel;
    /**
     * Holds the English display name of the locale language after onCreate, and the code from
     * CommonUtils.getLanguageCode after showNote. formatDate compares it with "ko" and "en".
     */
    String language;
    /**
     * Size preferences kept as strings. showNote maps fontSizeInput to the editor text sizes.
     */
    String fontSizeInput;
    String fontSizeOutput;
    /**
     * Note sort preference, passed to NotesUtils.getNoteNo and parsed into sortOrder.
     */
    String sortPreference;
    /**
     * "1" shows the created date on the date line; any other value shows the modified date.
     */
    String dateViewKind;

    /**
     * Gates only the confirmation and cancel toasts. Lock, protect, missing-title and missing-body
     * warnings are shown regardless.
     */
    boolean toastEnabled;
    /**
     * Handed to NotesUtils.processDeletion when a note is deleted.
     */
    boolean useTrashbox;

    /**
     * Parts of the created date, set by each load and updated by the picker listeners. They seed
     * the date and time pickers; month is zero-based and hour runs from 0 to 23.
     */
    int year;
    int month;
    int day;
    int hour;
    int minute;
    int second;

    private EditText titleEdit;
    private EditText noteEdit;
    Button deleteButton;
    Button shareButton;
    Button prevButton;
    Button nextButton;
    Button voiceButton;
    Button translateButton;
    Button saveButton;
    Button speechButton;
    Button exportPdfButton;

    TextView sizeInfoView;
    TextView modifiedDateView;
    LinearLayout titleBackground;

    Display display;
    Context appContext;
    ClipboardManager clipboardManager;
    /**
     * Carried across instance-state saves by onSaveInstanceState and the restore in onCreate.
     */
    private String origContent;
    private TextToSpeech tts;
    /**
     * Set by showMenuPopupNotesEdit. Each onMenuClickNotesEdit method dismisses it before acting.
     */
    private PopupWindow menuPopup;
    private LayoutInflater popupInflater;
    private View popupView;
    // Voice input goes into the field that had focus last (set by the two focus listeners)
    private EditText lastFocusedEditText;
    /**
     * The task of the most recent loadNote call. onLoadResult calls showNote on whatever task is
     * stored here when a load completes.
     */
    private LoadNoteTask loadNoteTask;
    /**
     * Set after a successful export and read by onOpenPdfClick.
     */
    private File lastPdfFile;

    // Code 0 font size, code 1 notification permission (Boolean result), code 2 voice input
    private final ActivityResultLauncher<Intent> fontSizeLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new NoteViewResultCallback(this, 0));
    /**
     * Registering in field initializers happens while the activity is constructed. The Activity
     * Result API requires registration before the activity reaches the started state.
     */
    private final ActivityResultLauncher<String> notificationPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), new NoteViewResultCallback(this, 1));
    private final ActivityResultLauncher<Intent> speechLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new NoteViewResultCallback(this, 2));
    /**
     * Built with the no-argument Handler constructor during construction, on the main thread where
     * activities are created. handleMessage therefore runs there, not on the thread that posts the
     * message.
     */
    private final Handler messageHandler =
            new Handler() {
                public void handleMessage(Message message){

                    // Only what 1, which showNote posts after each load, triggers the neighbour
                    // lookup.
                    if (message.what == 1) {

                        try {
                            // Reset
                            nextNoteId = 0;
                            prevNoteId = 0;

                            // set next and previous page number
                            nextNoteId = NotesUtils.getNoteNo(NoteViewAndEditActivity.this,
                                    "next", sortPreference, noteId);
                            // Uses the noteId of the load just shown, like the "next" lookup
                            // above. If either lookup throws, the ids keep what was reached, at
                            // worst 0 from the reset.
                            prevNoteId = NotesUtils.getNoteNo(NoteViewAndEditActivity.this,
                                    "prev", sortPreference, noteId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };

    /**
     * Static, so the size is shared by every instance. Refreshed in onCreate and
     * onConfigurationChanged.
     */
    static int screenWidth;
    static int screenHeight;

    String title;

    /**
     * Row id of the last note found by LoadNoteTask, and null until one is found. The save,
     * colour, date and delete writes all address this id.
     */
    Integer noteDbId;

    /**
     * Starts both delete-check states at "N" and both timing stamps at 0 before onCreate runs.
     */
    public NoteViewAndEditActivity() {
        protectState = "N";
        lockState = "N";
        startTime = 0;
        endTime = 0;
    }

    /**
     * Picks a pattern by language code and formats the epoch milliseconds with the default locale,
     * which supplies the day and month names and the am/pm marker of "a". Any code other than "ko"
     * or "en" gets the day-first dotted pattern.
     */
    private String formatDate(String language, long displayDate) {
        // Local Date information
        SimpleDateFormat sdfFormat;
        if (language.equals("ko")) {
            sdfFormat = new SimpleDateFormat(
                    "yyyy-MM-dd (EEEE) a h:mm:ss");
        } else if (language.equals("en")) {
            sdfFormat = new SimpleDateFormat(
                    "EEEE MMMM dd yyyy a h:mm:ss");
        } else {
            sdfFormat = new SimpleDateFormat(
                    "EEEE dd.MM.yyyy a h:mm:ss");
        }
        return sdfFormat.format(displayDate);
    }
    /**
     * Combines the picked date with the stored hour, minute and second. It parses the result in
     * the default time zone and writes it to CREATED_DATE of noteDbId.
     */
    private DatePickerDialog.OnDateSetListener mDateListener =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {

                    // DatePicker months are zero-based, so 1 is added for the M pattern. A picked
                    // monthOfYear of 0 becomes "1" in the string.
                    String dateObj = year + "/" + (monthOfYear + 1)
                            + "/" + dayOfMonth;

                    String timeObj = hour + ":" + minute + ":" + second;
                    String datetime = dateObj + " " + timeObj;

                    SimpleDateFormat simpleDate = new SimpleDateFormat(
                            "yyyy/M/d HH:mm:ss");

                    try {

                        // Parsing yields epoch milliseconds. A parse failure is printed by the
                        // catch, and nothing is written.
                        long dateLong =
                                simpleDate.parse(datetime).getTime() ;

                        boolean update = NotesUtils.updateNoteData(NoteViewAndEditActivity.this,
                                noteDbId, "CREATED_DATE",
                                dateLong + "");

                        // The fields and the date line change only when the update reports
                        // success, so the next picker opens at the stored value. month keeps the
                        // zero-based form the picker gave.
                        if (update) {
                            String textDate = formatDate(language, dateLong);
                            modifiedDateView.setText(dateLabel + textDate);
                            NoteViewAndEditActivity.this.year = year;
                            NoteViewAndEditActivity.this.month = monthOfYear;
                            NoteViewAndEditActivity.this.day = dayOfMonth;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
    /**
     * Works like mDateListener, but keeps the stored year, month, day and second and takes the
     * picked hour and minute.
     */
    private TimePickerDialog.OnTimeSetListener timeListener =
            new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay,
                              int timeMinute) {

            // month is stored zero-based
            String dateObj = year + "/" + (month + 1)
                    + "/" + day;

            // TimePicker reports hourOfDay from 0 to 23 even though the dialog is opened with a
            // 12-hour clock, which fits the HH pattern parsed below.
            String timeObj = hourOfDay + ":"
                    + timeMinute + ":" + second;
            String datetime = dateObj + " " + timeObj;

            SimpleDateFormat simpleDate = new SimpleDateFormat(
                    "yyyy/M/d HH:mm:ss");

            try {

                long time =
                        simpleDate.parse(datetime).getTime() ;

                boolean update = NotesUtils.updateNoteData(NoteViewAndEditActivity.this,
                        noteDbId, "CREATED_DATE",
                        time + "");

                if (update) {
                    String textDate = formatDate(language, time);
                    modifiedDateView.setText(dateLabel + textDate);
                    NoteViewAndEditActivity.this.hour = hourOfDay;
                    NoteViewAndEditActivity.this.minute = timeMinute;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };
     /**
      * Snapshots the loaded lock and protect values, then asks for confirmation. The OK and cancel
      * buttons use NoteViewDialogClickListener with codes 2 and 3.
      */
     private final void showDeleteDialog() {

        Logger.d("NoteViewAndEdit", "SmartNotes",
                "deleteNoteDialog()");

        protectState = protectFlag;
        lockState = lockFlag;

        new AlertDialog.Builder(this)
            .setIcon(R.mipmap.ic_launcher)
            .setTitle(R.string.text_delete_title)
            .setMessage(R.string.text_delete_detail)
            .setPositiveButton(android.R.string.ok,
                    new NoteViewDialogClickListener(this, 2))
            .setNegativeButton(android.R.string.cancel,
                    new NoteViewDialogClickListener(this, 3)).create().show();
    }
    /**
     * Deletes with the states captured when the dialog opened, not with values read at click time.
     */
    public static void onDeleteDialogClick(NoteViewAndEditActivity act, DialogInterface dialog, int id) {
        act.deleteNote(act.lockState, act.protectState);
    }
    /**
     * A locked note gets the lock alert first; protection is checked only when the lock value is
     * "N". Only when both are "N" is the note deleted and the activity finished.
     */
    private void deleteNote(String lockValue, String protectValue) {
                         // lockState && protectState
                            if (lockValue.equals("N")) {
                                if (!protectValue.equals("N")) {
                                    Toast.makeText(getBaseContext(),
                                            R.string.text_protect_alert,
                                            Toast.LENGTH_SHORT).show();
                                } else {

                                    // Status "2" is written through processDeletion together with
                                    // useTrashbox. refreshHomeScreenWidget runs before the activity
                                    // finishes.
                                    boolean progressSuccess =
                                            NotesUtils.processDeletion(NoteViewAndEditActivity.this,
                                                    useTrashbox, "STATUS", "2",
                                                    noteDbId);

                                    // The completion toast needs both the preference and a
                                    // successful deletion. The widget refresh and finish run even
                                    // if processDeletion reports failure.
                                    if (toastEnabled && progressSuccess) {
                                        Toast.makeText(
                                                NoteViewAndEditActivity.this,
                                                R.string
                                                        .text_process_complete,
                                                Toast.LENGTH_SHORT).show();
                                    }

                                    NotesUtils.refreshHomeScreenWidget(NoteViewAndEditActivity.this);
                                    finish();
                                }
                            } else {
                                Toast.makeText(getBaseContext(),
                                        R.string.text_lock_alert,
                                        Toast.LENGTH_SHORT).show();
                            }
    }
    /**
     * Shows the cancel toast only when toasts are enabled; nothing else changes.
     */
    public static void onDeleteCancelClick(NoteViewAndEditActivity act, DialogInterface dialog, int id) {
                            if (act.toastEnabled) {
                                Toast.makeText(act.getBaseContext(),
                                        R.string.text_cancel,
                                        Toast.LENGTH_SHORT).show();
                            }
    }
    /**
     * Asks a speech recognizer for free-form input; the result returns through speechLauncher to
     * onSpeechResult. A missing recognizer activity is caught and reported with a long toast.
     */
    private void startVoiceSearch() {

        try {
            Intent intent = new Intent(
                    RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                    getString(R.string.text_search_voice));
            speechLauncher.launch(intent);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Activity Not Found",
                    Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Opens NotePopupViewActivity for the same row id through CommonUtils.startActivitySafety.
     */
    private void openNoteView() {

        Intent intent = new Intent(this, NotePopupViewActivity.class);
        intent.putExtra("NotesID", noteDbId);
        CommonUtils.startActivitySafety(this, intent);
    }
    /**
     * Starts the picker at the stored colour, or at black when the stored text is blank or not a
     * number. On OK it writes COLOR to this note's row and recolours the date and size lines.
     */
    private void showColorPicker() {

        try {

            String storedColor = colorString;
            Integer initialColor = Color.BLACK;

            try {
                // A null colorString, as before any load, throws here and is caught, which leaves
                // black.
                if (!storedColor.equals("")) {
                    initialColor = Integer.parseInt(storedColor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            new ColorPickerDialog(NoteViewAndEditActivity.this,

            initialColor, new ColorPickerDialog.OnColorPickerListener() {

                @Override
                public void onCancel(ColorPickerDialog dialog) {

                }

                @Override
                public void onOk(ColorPickerDialog dialog, int color) {

                    Logger.d("NoteViewAndEdit", "SmartNotes",
                            "ColorPickerDialog COLOR_PREFERENCE_KEY (SAVE) : "
                                    + color);

                    // Only the COLOR column changes; the title, body and dates of the row stay as
                    // they are.
                    ContentValues values = new ContentValues();
                    values.put("COLOR", color);
                    DbManager database = null;

                    try {
                        database = new DbManager(NoteViewAndEditActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The update runs inside the log call, so the row is written even though only
                    // its return value is logged.
                    Logger.d(
                            "NoteViewAndEdit",
                            "SmartNotes",
                            "ColorPickerDialog update RETURN VALUE IS : "
                                    + database.updateRowFromCV("NoteViewAndEdit",
                                            "TB_NOTES", values,
                                            " _id = " + noteDbId));
                    // The view colours change whether or not the update succeeded.
                    modifiedDateView.setTextColor(color);
                    sizeInfoView.setTextColor(color);
                }

            }).show();
        } catch (CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
    /**
     * Feeds the launcher result into handleSpeechResult under code 1234, the only code that method
     * splices.
     */
    public static void onSpeechResult(NoteViewAndEditActivity act, ActivityResult result) {
        act.handleSpeechResult(1234, result.getResultCode(), result.getData());
    }
    /**
     * Splices the first recognized phrase into the target field at the cursor by joining the text
     * before the cursor, the phrase and the text after, then setting the result back. For example,
     * "Hello world" with the cursor at 6 and a result of "big " gives "Hello big world".
     */
    private void handleSpeechResult(int requestCode, int resultCode, Intent data)
    {
        // the field chosen by the focus listeners (body when none had focus yet)
        EditText noteEdit = lastFocusedEditText != null ? lastFocusedEditText : this.noteEdit;

        String voiceInput = null;

        // Request code 1234 is what onSpeechResult passes for the voice launcher of
        // startVoiceSearch. Only a successful result is spliced in.
        if (requestCode == 1234
                && resultCode == RESULT_OK) {
            // Only the first entry of the returned list is used; the others are ignored.
            ArrayList<String> matches = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            int cursorPosition;
            int textLenth;
            // getSelectionStart gives the start of any selection, so selected text stays in place
            // and the phrase is inserted before it.
            cursorPosition = noteEdit.getSelectionStart();
            Logger.d("NoteViewAndEdit", "SmartNotes", "cursorPosition :"
                    + cursorPosition);
            String textMessage = noteEdit.getText().toString();
            textLenth = textMessage.length();
            Logger.d("NoteViewAndEdit", "SmartNotes", "text length :"
                    + textLenth);
            String textBefore = textMessage.substring(0, cursorPosition);
            String textAfter = textMessage.substring(cursorPosition, textLenth);
            Logger.d("NoteViewAndEdit", "SmartNotes", "str1 : " + textBefore
                    + " - str2 : " + textAfter);
            voiceInput = matches.get(0);
            Logger.d("NoteViewAndEdit", "SmartNotes", "voiceInput :"
                    + voiceInput);
            int tmpLength = voiceInput.length();
            Logger.d("NoteViewAndEdit", "SmartNotes",
                    "voiceInput length :" + tmpLength);
            int newCursorPosition = cursorPosition + tmpLength;
            Logger.d("NoteViewAndEdit", "SmartNotes",
                    "newCursorPosition :" + newCursorPosition);
            voiceInput = textBefore + voiceInput + textAfter;
        } else {
            // A cancelled or failed recognition writes the current text back unchanged.
            voiceInput = noteEdit.getText().toString();
        }

        noteEdit.setText(voiceInput);
        // Set on both paths, so even after a cancelled recognition the next showNote leaves the
        // editors untouched.
        loadState = 2;
    }
    /**
     * When opened with INTENT_REFER 2, finishing is followed by starting the main class named by
     * Common.PACKAGENAME and Common.MAINCLASSNAME. Any failure still finishes.
     */
    @Override
    public void onBackPressed() {
        try {

            if (referrer == 2) {
                finish();
                Intent intent = new Intent();
                intent.setClassName(Common.PACKAGENAME, Common.MAINCLASSNAME);
                startActivity(intent);
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }
    // onClick
    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {

        // Holds the toast chosen by a branch and shown after its inner if chain. Branches that
        // load or save return before reaching it.
        Toast toast;

        int viewId = v.getId();

        // Both navigation buttons are refused with a toast for sort orders above 3. Otherwise a
        // neighbour id above 0 is loaded in this same activity, and the method returns before any
        // toast.
        if (viewId == R.id.buttonPrev) {
            if (sortOrder > 3) {
                toast = Toast.makeText(getApplication(),
                        R.string.text_no_support, Toast.LENGTH_SHORT);
            } else {
                if (nextNoteId > 0) {
                    Logger.d("NoteViewAndEdit", "NoteViewAndEdit",
                            "buttonPrev");
                    // Loads the id held in nextNoteId. loadNote replaces noteId, so the next
                    // neighbour lookup starts from this note.
                    loadNote(nextNoteId);
                    return;
                } else {
                    toast = Toast.makeText(getApplication(),
                            R.string.text_no_note, Toast.LENGTH_SHORT);
                }
            }
            toast.show();
        } else if (viewId == R.id.buttonNext) {
            if (sortOrder > 3) {
                toast = Toast.makeText(getApplication(),
                        R.string.text_no_support, Toast.LENGTH_SHORT);
            } else {
                if (prevNoteId > 0) {
                    Logger.d("NoteViewAndEdit", "NoteViewAndEdit",
                            "buttonNext");
                    loadNote(prevNoteId);
                    return;
                } else {
                    toast = Toast.makeText(getApplication(),
                            R.string.text_no_note, Toast.LENGTH_SHORT);
                }
            }
            toast.show();

        } else if (viewId == R.id.buttonVoice) {
            startVoiceSearch();

        } else if (viewId == R.id.buttonTranslate) {

            Intent intentTranslate = new Intent(this, NoteTranslateActivity.class);
            intentTranslate.putExtra("NotesID", noteDbId);
            Intent[] intents = { intentTranslate };
            CommonUtils.startActivitySafety(this, intents);

        } else if (viewId == R.id.buttonSpeech) {
            // Trimmed so a body of only whitespace counts as empty. The trimmed text is spoken
            // with QUEUE_FLUSH, which drops anything still queued.
            String value = noteEdit.getText().toString().trim();
            if (value.length() > 0) {
                tts.speak(value, TextToSpeech.QUEUE_FLUSH, null);
            } else {
                Toast.makeText(this, R.string.text_no_speech_data,
                        Toast.LENGTH_SHORT).show();
            }

        } else if (viewId == R.id.imageViewMode) {

            Intent intentView = new Intent(this, NotePopupViewActivity.class);
            intentView.putExtra("NotesID", noteDbId);
            Intent[] intents = { intentView };
            CommonUtils.startActivitySafety(this, intents);

        } else if (viewId == R.id.buttonExportPdf) {
            showExportPdfDialog();

        } else if (viewId == R.id.buttonSave) {

            // Saving needs a non-empty title and a non-empty body. The title is cut to 30
            // characters and cleaned before TITLE, NOTE and a fresh MODIFIED_DATE are written.
            DbManager database = null;

            try {
                database = new DbManager(this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String messageNote = noteEdit.getText().toString();
            int noteLength = messageNote.length();

            String messageTitle = titleEdit.getText().toString();
            int titleLength = messageTitle.length();

            if (titleLength > 0) {
                if (noteLength > 0) {
                    int noteLen = Math.min(30,
                            titleLength);
                    String noteTitle = messageTitle.substring(0, noteLen);
                    // Each single character matched by the alternation is replaced by one space,
                    // so "Plan: A/B" becomes "Plan  A B".
                    Pattern pattern = Pattern.compile(
                            "(?i)\\[~\\!|\\#|\\$|\\^|\\&|\\*|\\=|\\+|\\:|\\/|\\;|\\?|\\<|\\>|\\,|\\.|>\\s]+");
                    Matcher matcher = pattern.matcher(noteTitle);
                    noteTitle = matcher
                            .replaceAll(" ");

                    CharSequence text = getString(R.string.text_save_complete);

                    ContentValues values = new ContentValues();
                    values.put("TITLE", noteTitle);
                    values.put("NOTE", messageNote);
                    values.put("MODIFIED_DATE",
                            System.currentTimeMillis());

                    // As in the colour picker, the row is written while this log message is built.
                    Logger.d("NoteViewAndEdit", "SmartNotes",
                            "update RETURN VALUE IS : "
                                    + database.updateRowFromCV("NoteViewAndEdit",
                                            "TB_NOTES", values,
                                            " _id = " + noteDbId));

                    // The widget refresh runs before the optional toast, whether or not the update
                    // changed a row.
                    NotesUtils.refreshHomeScreenWidget(this);
                    if (toastEnabled) {
                        Toast.makeText(getBaseContext(), text,
                                Toast.LENGTH_SHORT).show();
                    }

                    return;

                } else {
                    toast = Toast.makeText(getBaseContext(),
                            getString(R.string.text_request_note),
                            Toast.LENGTH_SHORT);
                }
            } else {
                toast = Toast.makeText(getBaseContext(),
                        getString(R.string.text_request_title),
                        Toast.LENGTH_SHORT);
            }

            toast.show();

        } else if (viewId == R.id.buttonDelete) {
            Logger.d("NoteViewAndEdit", "NoteViewAndEdit", "buttonDelete");
            showDeleteDialog();

        } else if (viewId == R.id.buttonShare) {
            // Sends the current editor text, not the stored row, as plain text through a chooser.
            // The title goes in both the subject and the title extras.
            Logger.d("NoteViewAndEdit", "NoteViewAndEdit", "buttonBackup");
            try {

                // get value
                String mNoteContent = noteEdit.getText().toString();
                String mNoteTitle = titleEdit.getText().toString();

                // share
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, mNoteTitle);
                shareIntent.putExtra(Intent.EXTRA_TITLE, mNoteTitle);
                shareIntent.putExtra(Intent.EXTRA_TEXT, mNoteContent);
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, getString(
                        R.string.text_share)));
            } catch (CursorIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Refreshes the static screen size. Android calls this only for configuration changes the
     * activity is declared to handle itself.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        display = ((WindowManager) getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
    }
    /**
     * Reads preferences and intent extras, builds the custom action bar title, binds views and
     * listeners, and disables the voice button when no recognizer exists. No note is loaded here,
     * since onStart calls loadNote.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        startTime = System.currentTimeMillis();
        Logger.d("NoteViewAndEdit", "SmartNotes", "onCreate() mStart01");

        Logger.d("NoteViewAndEdit", "SmartNotes", "onCreate()");
        super.onCreate(savedInstanceState);

        popupInflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // get preference
        preferences = PreferenceManager.getDefaultSharedPreferences(
                this);

        // Defaults apply when a preference is absent: toasts on, both sizes "14", sort "0",
        // created date shown ("1") and trash box on.
        toastEnabled = preferences.getBoolean(
                "PREFERENCE_TOAST", true);

        fontSizeInput = preferences.getString(
                "PREFERENCE_FONTSIZE_INPUT",
                "14");

        fontSizeOutput = preferences.getString(
                "PREFERENCE_FONTSIZE_OUTPUT",
                "14");

        sortPreference = preferences.getString(
                "PREFERENCE_NOTE_SORT",
                "0");

        dateViewKind = preferences.getString(
                "PREFERENCE_DATE_VIEW_KIND",
                "1");

        useTrashbox = preferences.getBoolean(
                "PREFERENCE_USE_TRASHBOX", true);

        Logger.d("NoteViewAndEdit", "SmartNotes",
                "preferenceDateViewKind : " + dateViewKind);

        // This is the English display name of the locale language; showNote later replaces it with
        // a code from CommonUtils.getLanguageCode.
        language = this.getResources().getConfiguration()
                .locale.getDisplayLanguage(Locale.ENGLISH);

        // get size of deviced
        display = ((WindowManager) getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        try {

            Intent intent = getIntent();
            // A missing NotesID leaves noteId at 0, which showNote answers with the error title
            // and message.
            noteId = intent.getIntExtra("NotesID", 0);
            referrer = intent.getIntExtra("INTENT_REFER", 0);

            Logger.d("NoteViewAndEdit", "SmartNotes",
                    "onCreate() - mNotesNo, mRefer : "
                            + noteId + ", " + referrer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // set clip board
        clipboardManager = (ClipboardManager) getSystemService(
                Context.CLIPBOARD_SERVICE);

        setContentView(R.layout.activity_note_view_and_edit);

        // custom layout
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        inflater = LayoutInflater.from(this);
        customTitleView = inflater.inflate(R.layout.actionbar_custom_title, null);
        TextView tv = (TextView) customTitleView
                .findViewById(R.id.actionbar_title);
        tv.setText(R.string.subtitle_noteview);
        getSupportActionBar().setCustomView(customTitleView);

        titleEdit = (EditText) findViewById(R.id.textTitle);
        noteEdit = (EditText) findViewById(R.id.textNote);

        // These focus listeners feed lastFocusedEditText, the target for voice input.
        titleEdit.setOnFocusChangeListener(new NoteViewFocusListener(this, 0));
        noteEdit.setOnFocusChangeListener(new NoteViewFocusListener(this, 1));

        modifiedDateView = (TextView) findViewById(R.id.textModifiedDate);
        sizeInfoView = (TextView) findViewById(R.id.textSizeInfo);

        voiceButton = (Button) findViewById(R.id.buttonVoice);
        translateButton = (Button) findViewById(R.id.buttonTranslate);
        saveButton = (Button) findViewById(R.id.buttonSave);
        speechButton = (Button) findViewById(R.id.buttonSpeech);

        voiceButton.setOnClickListener(this);
        translateButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        speechButton.setOnClickListener(this);

        prevButton = (Button) findViewById(R.id.buttonPrev);
        deleteButton = (Button) findViewById(R.id.buttonDelete);
        shareButton = (Button) findViewById(R.id.buttonShare);
        nextButton = (Button) findViewById(R.id.buttonNext);
        modeImage = (ImageView) findViewById(R.id.imageViewMode);

        prevButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        modeImage.setOnClickListener(this);

        exportPdfButton = (Button) findViewById(R.id.buttonExportPdf);
        exportPdfButton.setOnClickListener(this);

        // When no activity answers ACTION_RECOGNIZE_SPEECH, the voice button is disabled and
        // relabelled before it can be pressed.
        PackageManager pManager = getPackageManager();
        List<ResolveInfo> activities = pManager.queryIntentActivities(
                new Intent(
                        RecognizerIntent.ACTION_RECOGNIZE_SPEECH),
                0);
        if (activities.size() == 0) {
            voiceButton.setEnabled(false);
            voiceButton.setText("No Support");
        }

        // Starts at 1 so the first showNote fills the editors.
        loadState = 1;

        // Only origContent is restored here; the note itself is reloaded from the database in
        // onStart.
        if (savedInstanceState != null) {
            Logger.d("NoteViewAndEdit", "SmartNotes",
                    "savedInstanceState != null");
            origContent = savedInstanceState.getString("origContent");
        }

        noteMode = 0;

        // Mirrors the title into the action bar title as it is typed.
        titleEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

                NoteViewAndEditActivity.this.getSupportActionBar().setTitle(s);
            }
        });

        // Shows the body's character count; getQuantityString picks the plural form for that count
        // in the current locale.
        noteEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

                int textSize01 = s.length();

                String text = getResources().getQuantityString(
                        R.plurals.numberOfChracters,
                        textSize01, textSize01);

                sizeInfoView.setText(text);
            }
        });

        appContext = getApplicationContext();
    }
    /**
     * The added item ids 6 to 11 are the cases handled in onOptionsItemSelected. The third
     * argument only orders them among the inflated items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.sub_main, menu);

        menu.add(0, 7, 3, CommonUtils.stringFirstUpper(
                getString(R.string.text_read_only)))
                .setIcon(R.drawable.ic_article_24px);

        menu.add(0, 6, 4, CommonUtils.stringFirstUpper(
                getString(R.string.text_color)))
                .setIcon(R.drawable.ic_palette_24px);

        menu.add(0, 8, 4,
                CommonUtils.stringFirstUpper(
                        getString(R.string.text_modify_date)))
                .setIcon(R.drawable.ic_date_range_24px);

        menu.add(0, 9, 4,
                CommonUtils.stringFirstUpper(
                        getString(R.string.text_modify_time)))
                .setIcon(R.drawable.ic_event_24px);

        menu.add(0, 10, 5,
                CommonUtils.stringFirstUpper(
                        getString(R.string.text_selectall_copy)))
                .setIcon(R.drawable.ic_content_copy_24px);

        menu.add(0, 11, 5,
                CommonUtils.stringFirstUpper(
                        getString(R.string.text_fontsize)))
                .setIcon(R.drawable.ic_format_size_24px);

        return true;
    }
    @Override
    protected void onDestroy() {

        Logger.d("NoteViewAndEdit", "SmartNotes", "onDestroy");
        try {
            if (noteEdit != null) {
                noteEdit = null;
            }

        } catch (Exception e) {
        }
        super.onDestroy();

    }
    /**
     * Enables the speech button only when setLanguage accepts US English. On failure or missing
     * language data, the button keeps the state it had.
     */
    @Override
    public void onInit(int status) {
        Logger.d("NoteViewAndEdit", "SmartNotes", "onInit");
        if (status == TextToSpeech.SUCCESS) {
            int result = tts.setLanguage(Locale.US);

            tts.isLanguageAvailable(Locale.ENGLISH);
            tts.isLanguageAvailable(Locale.UK);
            tts.isLanguageAvailable(Locale.FRANCE);
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Logger.d("NoteViewAndEdit", "SmartNotes",
                        "Language is not available.");
            } else {
                speechButton.setEnabled(true);
            }
        } else {
            // Initialization failed.
            Logger.d("NoteViewAndEdit", "SmartNotes",
                    "Could not initialize TextToSpeech.");
        }

    }
    /**
     * Each popup entry dismisses the popup first. If showMenuPopupNotesEdit has not run, menuPopup
     * is null, the dismiss throws, and the catch skips the action.
     */
    public void onMenuClickNotesEdit01(View v) {

        try {
            menuPopup.dismiss();
            openNoteView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void onMenuClickNotesEdit02(View v) {
        try {
            menuPopup.dismiss();
            showColorPicker();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Opens the date picker at the year, month and day taken from the created date; mDateListener
     * stores the choice.
     */
    public void onMenuClickNotesEdit03(View v) {

        try {
            menuPopup.dismiss();
            new DatePickerDialog(NoteViewAndEditActivity.this, mDateListener, year,
                    month, day).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void onMenuClickNotesEdit04(View v) {

        try {
            menuPopup.dismiss();
            new TimePickerDialog(NoteViewAndEditActivity.this,
                    timeListener, hour,
                    minute, false).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Only replaces the stored intent, noteId and referrer; nothing is loaded here. The new note
     * appears at the next loadNote, such as the one in onStart.
     */
    @Override
    public void onNewIntent(Intent intent) {

        setIntent(intent);

        try {
            Intent intent2 = this.getIntent();
            noteId = intent2.getIntExtra("NotesID", 0);
            referrer = intent2.getIntExtra("INTENT_REFER",
                    0);

            Logger.d("NoteViewAndEdit", "SmartNotes",
                    "onNewIntent() - mDbId : " + noteDbId);
            Logger.d("NoteViewAndEdit", "SmartNotes",
                    "onNewIntent() - mRefer : " + referrer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Each handled case except home breaks and then also reaches super; home returns true itself.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // R ids are not constants: the close item is handled as home
        switch (item.getItemId() == R.id.action_close_menu ? android.R.id.home : item.getItemId()) {
        case 7:
            openNoteView();
            break;

        // Copies the whole body through ClipboardSupport with the application context; an empty
        // body copies nothing.
        case 10:
            try {

                String mNoteContent = noteEdit.getText().toString();
                ClipboardSupport mCliboard = new ClipboardSupport();

                if (mNoteContent.length() > 0) {
                    mCliboard.copyToClipboard(appContext, mNoteContent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;

        case android.R.id.home:
        try {

            if (referrer == 2) {
                finish();
                Intent intent = new Intent();
                intent.setClassName(Common.PACKAGENAME, Common.MAINCLASSNAME);
                startActivity(intent);
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        return true;

        case 8:
            new DatePickerDialog(NoteViewAndEditActivity.this, mDateListener, year,
                    month, day).show();
            break;

        case 9:
            new TimePickerDialog(NoteViewAndEditActivity.this, timeListener, hour,
                    minute, false).show();
            break;

        case 6:

            showColorPicker();

            break;

        // Asks NoteFontSizeActivity to edit PREFERENCE_FONTSIZE_INPUT. onFontSizeResult applies
        // the new size when it returns.
        case 11:
            Intent intentFontSize = new Intent(this, NoteFontSizeActivity.class);
            intentFontSize.putExtra(NoteFontSizeActivity.EXTRA_PREFERENCE_KEY, "PREFERENCE_FONTSIZE_INPUT");
            fontSizeLauncher.launch(intentFontSize);
            break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Writes the editors back to the row on every pause, so leaving for another screen or app
     * keeps edits without the save button. Unlike the button, it does not touch MODIFIED_DATE.
     */
    @Override
    protected void onPause() {

        Logger.d("NoteViewAndEdit", "SmartNotes", "onPause()");

        try {

            // noteDbId is assigned only by LoadNoteTask. If no load has set it, unboxing it
            // throws and the outer catch skips the save.
            if (noteDbId > 0) {

                String noteText = noteEdit.getText().toString();
                int noteLength = noteText.length();

                String titleText = titleEdit.getText().toString();
                int titleLength = titleText.length();

                Logger.d("NoteViewAndEdit", "SmartNotes", "onPause Save : 1");
                DbManager database = null;

                try {
                    database = new DbManager(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // An empty body deletes the row only when the activity is finishing. An ordinary
                // pause saves even an empty note.
                if (isFinishing() && noteLength == 0) {
                    database.deleteRow("NoteViewAndEdit",
                            "TB_NOTES",
                            " _id = "
                                    + noteDbId);

                    Logger.d("NoteViewAndEdit", "SmartNotes",
                            "onPause Save : 2");
                } else {

                    Logger.d("NoteViewAndEdit", "SmartNotes",
                            "onPause Save : 3");

                    ContentValues values = new ContentValues();

                    String newTitle;

                    Logger.d("NoteViewAndEdit", "SmartNotes",
                            "onPause Save : 4");
                    Logger.d("NoteViewAndEdit", "SmartNotes",
                            "onPause Save : 5");
                    // untitled or blank title: build the title from the note
                    if (titleText.equals(
                            getString(android.R.string.untitled))
                            || titleText.equals("")
                            || titleLength < 1) {
                        // For example, a body of "Buy milk and eggs at the store today" is cut to
                        // its first 30 characters, "Buy milk and eggs at the store". Since the
                        // body is longer than 30, the next step cuts back to the last space,
                        // giving "Buy milk and eggs at the".
                        int noteLen = Math.min(
                                30,
                                noteLength);
                        newTitle = noteText.substring(0, noteLen);
                        Pattern pattern = Pattern.compile(
                                "(?i)\\[~\\!|\\#|\\$|\\^|\\&|\\*|\\=|\\+|\\:|\\/|\\;|\\?|\\<|\\>|\\,|\\.|>\\s]+");
                        Matcher matcher = pattern.matcher(newTitle);
                        newTitle = matcher
                                .replaceAll(" ");

                        // Cutting back to a space happens only when the body was truncated, so a
                        // word split at character 30 is dropped. The lastSpace above 0 check keeps
                        // a title with no space whole.
                        if (noteLength > 30) {
                            int lastSpace = newTitle
                                    .lastIndexOf(' ');
                            if (lastSpace > 0) {
                                newTitle = newTitle.substring(0, lastSpace);
                            }
                        }
                    } else {
                        // A real title is kept but limited to 30 characters and cleaned the same
                        // way, with no cut back to a word.
                        int noteLen = Math.min(
                                30,
                                titleLength);
                        newTitle = titleText.substring(0, noteLen);
                        Pattern pattern = Pattern.compile(
                                "(?i)\\[~\\!|\\#|\\$|\\^|\\&|\\*|\\=|\\+|\\:|\\/|\\;|\\?|\\<|\\>|\\,|\\.|>\\s]+");
                        Matcher matcher = pattern.matcher(newTitle);
                        newTitle = matcher
                                .replaceAll(" ");
                    }

                    values.put("TITLE", newTitle);
                    values.put("NOTE", noteText);

                    // As with the save button, the row is written while this log message is built.
                    Logger.d("NoteViewAndEdit", "SmartNotes",
                            "update RETURN VALUE IS : "
                                    + database.updateRowFromCV("NoteViewAndEdit",
                                            "TB_NOTES", values,
                                            " _id = " + noteDbId));

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    /**
     * Splits a load into a background read and a main-thread display. The two halves pass data
     * through the activity's fields, not through return values.
     */
    private class LoadNoteTask {

        private String errorMessage = null;
        /**
         * Created along with the task, so each load gets its own progress dialog; loadNote hands
         * it to DelayedProgressHelper.
         */
        private CustomProgressDialog progressDialog = (CustomProgressDialog)
                CommonUtils.createCustomProgressDialog(NoteViewAndEditActivity.this);
        /**
         * Reads the row whose _id equals noteId; the order of columns fixes the indexes used
         * below. It returns "" on every path, so the callable in loadNote always yields true.
         */
        protected String loadNoteInBackground(String... arg) {



            Cursor databaseCursor = null;

            try {
                String WhereClause = "_id = "
                        + noteId;

                Logger.d("NoteViewAndEdit", "SmartNotes",
                        "BackgroundJob whereClase : "
                                + WhereClause);

                String[] columns = { "_id", "TITLE",
                        "CREATED_DATE", "COLOR",
                        "NOTE", "LOCK",
                        "PROTECT", "COMPLETE",
                        "MODIFIED_DATE" };

                // Uses the shared DbManager instance, while the writes elsewhere construct a new
                // DbManager.
                databaseCursor = DbManager.getInstance(NoteViewAndEditActivity.this)
                        .fetchRowsFromParams("NoteViewAndEdit",
                                "TB_NOTES",
                                        columns, WhereClause, null, null,
                                        null, null);

                int totalCount = databaseCursor.getCount();

                Logger.d("NoteViewAndEdit",
                        "SmartNotes", "BackgroundJob mCursor.getCount() :"
                                + databaseCursor.getCount());

                if (databaseCursor != null) {
                    databaseCursor.moveToFirst();
                }
                // When no row matches, none of the fields change, so they keep the values of any
                // earlier load.
                if (totalCount > 0) {
                    noteDbId = databaseCursor.getInt(0);
                    title = databaseCursor.getString(1);

                    if (dateViewKind.equals("1")) {
                        displayDate = databaseCursor.getLong(2);
                    } else {
                        displayDate = databaseCursor.getLong(8);
                    }

                    colorString = databaseCursor.getString(3);
                    noteContent = databaseCursor.getString(4);
                    lockFlag = databaseCursor.getString(5);
                    protectFlag = databaseCursor.getString(6);
                    completeFlag = databaseCursor.getString(7);
                    createdDate = databaseCursor.getLong(2);
                    modifiedDate = databaseCursor.getLong(8);

                    String yearPattern = "yyyy";
                    String monthPattern = "MM";
                    String dayPattern = "dd";
                    String hourPattern = "HH";
                    String minutePattern = "mm";
                    String secondPattern = "ss";

                    // Each part gets its own formatter in the default time zone, the same zone the
                    // picker listeners parse in, so a read and re-save keeps the stored time.
                    SimpleDateFormat yyyy = new SimpleDateFormat(yearPattern);
                    SimpleDateFormat MM = new SimpleDateFormat(monthPattern);
                    SimpleDateFormat dd = new SimpleDateFormat(dayPattern);
                    SimpleDateFormat hh = new SimpleDateFormat(hourPattern);
                    SimpleDateFormat mm = new SimpleDateFormat(minutePattern);
                    SimpleDateFormat ss = new SimpleDateFormat(secondPattern);

                    // createdDate is split into fields that seed the date and time pickers. The
                    // month is made zero-based, as DatePickerDialog expects. The hour comes from
                    // the "HH" pattern, so it is in the 0 to 23 range the time picker expects.
                    year = Integer.parseInt(yyyy.format(createdDate));
                    month = Integer.parseInt(MM.format(createdDate)) -1;
                    day = Integer.parseInt(dd.format(createdDate));
                    hour = Integer.parseInt(hh.format(createdDate));
                    minute = Integer.parseInt(mm.format(createdDate));
                    second = Integer.parseInt(ss.format(createdDate));

                }

                if (databaseCursor != null) {
                    databaseCursor.close();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";

        }
        /**
         * Runs on the main thread after the background read. It dismisses the dialog, fills the
         * title, body, font sizes, date line and colours from the fields, then starts the
         * neighbour lookup.
         */
        protected void showNote(String result) {

            try {
                // The progress dialog is shown by loadNote and dismissed here. Failures to
                // dismiss are printed and ignored.
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (errorMessage == null) {

                    try {
                        // A sortPreference that is not a number falls back to sort order 0.
                        sortOrder = Integer.parseInt(sortPreference);
                    } catch (Exception e) {
                        e.printStackTrace();
                        sortOrder = Integer.parseInt("0");
                    }

                    // loadState 2 is set by handleSpeechResult after voice input. In that case the
                    // editor already holds the recognized text spliced into the note, so the
                    // stored title and content are not written over it. Either way, loadState goes
                    // back to 1 below.
                    if (loadState != 2) {
                        Logger.d("NoteViewAndEdit", "SmartNotes",
                                "onResume() 1");
                        // A noteId of 0 or below shows the error title and message instead of note
                        // data.
                        if (noteId > 0) {
                            Logger.d("NoteViewAndEdit", "SmartNotes",
                                    "onResume() 2");
                            titleEdit.setText(title);

                            // An empty stored title shows a fallback string resource as the window
                            // title.
                            if (title.length() > 0) {
                                NoteViewAndEditActivity.this.setTitle(title);
                            } else {
                                NoteViewAndEditActivity.this
                                        .setTitle(R.string.sub_menu_01);
                            }

                            // setTextKeepState keeps the current selection where the new text
                            // allows, which setText would reset.
                            noteEdit.setTextKeepState(noteContent);

                            String storedColor = "0";
                            try {
                                storedColor = colorString;

                            } catch (CursorIndexOutOfBoundsException e) {
                                e.printStackTrace();
                                storedColor = "-16777216";
                            }

                            // Black unless the stored text parses as an int; the parsed int is
                            // used directly as an ARGB colour.
                            Integer textColor = Color.BLACK;

                            try {
                                if (!storedColor.equals("")) {
                                    textColor = Integer.parseInt(storedColor);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {

                                // Maps the input size preference to a body size from dimens, plus
                                // a title size a few pixels larger. The title gets 8 more for "10"
                                // or "11", shrinking to 4 more for "18" or "19". Any other value,
                                // "15" included, gets the "14" sizes.
                                Float list_content_font_size_01 = 14f;
                                Float list_content_font_size_02 = 18f;

                                if (fontSizeInput.equals(
                                        "10") || fontSizeInput.equals("11")) {
                                    list_content_font_size_01 =
                                            getResources().getDimension(
                                                    R.dimen. list_content_font_size_01);
                                    list_content_font_size_02 =
                                            list_content_font_size_01 + 8f;
                                } else if (fontSizeInput.equals(
                                        "12") || fontSizeInput.equals("13")) {
                                    list_content_font_size_01 =
                                            getResources().getDimension(
                                                    R.dimen. list_content_font_size_02);
                                    list_content_font_size_02 =
                                            list_content_font_size_01 + 7f;
                                } else if (fontSizeInput.equals(
                                        "14")) {
                                    list_content_font_size_01 =
                                            getResources().getDimension(
                                                    R.dimen. list_content_font_size_03);
                                    list_content_font_size_02 =
                                            list_content_font_size_01 + 6f;
                                } else if (fontSizeInput.equals(
                                        "16") || fontSizeInput.equals("17")) {
                                    list_content_font_size_01 =
                                            getResources().getDimension(
                                                    R.dimen. list_content_font_size_04);
                                    list_content_font_size_02 =
                                            list_content_font_size_01 + 5f;
                                } else if (fontSizeInput.equals(
                                        "18") || fontSizeInput.equals("19")) {
                                    list_content_font_size_01 =
                                            getResources().getDimension(
                                                    R.dimen. list_content_font_size_05);
                                    list_content_font_size_02 =
                                            list_content_font_size_01 + 4f;
                                } else {
                                    list_content_font_size_01 =
                                            getResources().getDimension(
                                                    R.dimen. list_content_font_size_03);
                                    list_content_font_size_02 =
                                            list_content_font_size_01 + 6f;
                                }

                                Logger.d("NoteViewAndEdit",
                                        "SmartNotes",
                                        "onResume() list_content_font_size_01, list_content_font_size_02 :"
                                                + list_content_font_size_01
                                                + " - "
                                                + list_content_font_size_02);

                                // getDimension returns pixels, so both sizes are set in px units.
                                titleEdit.setTextSize(
                                        TypedValue.COMPLEX_UNIT_PX,
                                        list_content_font_size_02);
                                noteEdit.setTextSize(
                                        TypedValue.COMPLEX_UNIT_PX,
                                        list_content_font_size_01);
                            } catch (Exception e) {
                            }

                            language = CommonUtils.getLanguageCode(NoteViewAndEditActivity.this);

                            dateLabel = "";
                            // The label prefix marks which date is on the line, matching the
                            // column dateViewKind picked in loadNoteInBackground.
                            if (dateViewKind.equals("1")) {
                                dateLabel = "\u24d2 ";
                            } else {
                                dateLabel = "\u24dc ";
                            }

                            String textDate = formatDate(language, displayDate);
                            modifiedDateView.setText(dateLabel + textDate);

                            modifiedDateView.setTextColor(textColor);
                            sizeInfoView.setTextColor(textColor);

                        } else {
                            NoteViewAndEditActivity.this
                                    .setTitle(getText(
                                            R.string.text_error_title));
                            noteEdit.setText(
                                    getText(
                                            R.string.text_error_message));
                        }
                    }

                    // Reset even when the editors were skipped, so a later load after voice input
                    // fills them again.
                    loadState = 1;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The thread only posts what 1 to messageHandler, so the neighbour lookup itself
                // runs on the handler's thread after this method returns.
                Thread mThreadDetail = new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                Message messageHandle = messageHandler
                                        .obtainMessage();
                                messageHandle.what = 1;
                                messageHandler.sendMessage(messageHandle);
                            }
                        });
                mThreadDetail.start();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * Dismisses the helper, then finishes the load on act.loadNoteTask. If loads overlap, that is
     * the newest task; the loaded flag is not checked.
     */
    public static void onLoadResult(NoteViewAndEditActivity act, DelayedProgressHelper helper, Boolean loaded) {
        helper.dismiss();
        act.loadNoteTask.showNote("");
    }
    /**
     * A failed load only dismisses the helper and logs; the editors keep what they showed.
     */
    public static void handleProgressError(DelayedProgressHelper helper, Throwable throwable) {
        helper.dismiss();
        Logger.e("NoteViewAndEdit", "SmartNotes", "loadNote error : " + throwable);
    }
    // shows the load progress dialog once the helper's delay has passed
    public static void showLoadProgress(CustomProgressDialog progressDialog) {
            // Failures to show, such as an inflation error, are printed, and the load continues
            // without the dialog.
            try {
                progressDialog.show();
            } catch (InflateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    /**
     * Only logs timing and the screen view; nothing is loaded here.
     */
    @Override
    protected void onResume() {
        Logger.d("NoteViewAndEdit", "SmartNotes", "onResume()");
        super.onResume();

        endTime = System.currentTimeMillis();
        Logger.d("NoteViewAndEdit", "SmartNotes", "onResume() mEnd01");

        // startTime is set only in onCreate, so later resumes log the whole time since creation.
        // For example, 1500 ms logs "LOADING TIME : 1.5".
        double LOADING_TIME = (double) (endTime - startTime);
        String LOADING_TIME01 = "LOADING TIME : " + LOADING_TIME / 1000;
        Logger.d("NoteViewAndEdit", "SmartNotes", "onResume() "
                + LOADING_TIME01);

        /**
         * SEND GOOGLE ANALYTICS VISITOR INFO
         */

        Logger.d("NoteViewAndEdit", "SmartNotes",
                "onResume()SmartNotes#NoteViewAndEdit");
        // Reports this screen to analytics under the same name for both the screen and class
        // arguments.
        FirebaseAnalyticsManager.getInstance(this).logScreenView(
                "NOTES_NoteViewAndEditActivity", "NOTES_NoteViewAndEditActivity");
    }

    /**
     * Saves origContent for the restore in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Logger.i("NoteViewAndEdit", "SmartNotes",
                "onSaveInstanceState()");
        outState.putString("origContent", origContent);

    }

    /**
     * The load runs on every start, so returning from another activity reloads the row that
     * onPause has just written.
     */
    @Override
    protected void onStart() {
        Logger.d("NoteViewAndEdit", "SmartNotes", "onStart");
        super.onStart();
        // Made on every start, since onStop shuts it down. The speech button is enabled only in
        // onInit, and only when setLanguage accepts US English.
        tts = new TextToSpeech(this, this);
        loadNote(noteId);
    }

    /**
     * Shuts down the engine made in onStart while the activity is not visible.
     */
    @Override
    protected void onStop() {
        Logger.d("NoteViewAndEdit",
                "SmartNotes", "onStop()");

        if (tts != null) {
            tts.shutdown();

        }

        super.onStop();
    }
    /**
     * Builds a new focusable popup on each call, replacing menuPopup, and shows popupView as a
     * drop-down right below the anchor with zero offsets.
     */
    public void showMenuPopupNotesEdit(View v) {
        try {
            menuPopup = new PopupWindow(getApplicationContext());
            menuPopup.setTouchable(true);
            menuPopup.setFocusable(true);
            menuPopup.setOutsideTouchable(true);

            menuPopup.setTouchInterceptor(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        menuPopup.dismiss();
                        return true;
                    }
                    return false;
                }
            });

            menuPopup.setWidth(LayoutParams.WRAP_CONTENT);
            menuPopup.setHeight(LayoutParams.WRAP_CONTENT);
            // This call overrides the setOutsideTouchable(true) made above.
            menuPopup.setOutsideTouchable(false);
            menuPopup.setContentView(popupView);

            int marginX = 0;
            int marginY = 0;

            menuPopup.showAsDropDown(v, marginX, marginY);

            return;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * noteId is set before the task runs because the task's query reads it. A new task (with its
     * own progress dialog) is created on each call.
     */
    public void loadNote(int notesId) {
        noteId = notesId;
        try {
            final LoadNoteTask task = loadNoteTask = new LoadNoteTask();
            // The helper receives the task's own dialog, wrapped for showing and dismissing, with
            // Common.PROGRESS_DELAY_TIME as its delay.
            DelayedProgressHelper helper = new DelayedProgressHelper(
                    new ProgressDialogRunnable(task.progressDialog, 1),
                    task.progressDialog::dismiss, Common.PROGRESS_DELAY_TIME);
            helper.showDelayed();
            // The read runs on an io thread, and its result is observed on the main thread, where
            // the views may be touched.
            Observable.fromCallable(() -> task.loadNoteInBackground("get") != null)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ProgressResultConsumer(this, helper, 0),
                            new SwitchingResultConsumer(helper, 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Only gaining focus changes the target; losing focus keeps the last field.
     */
    public static void onTitleFocusChange(NoteViewAndEditActivity act, View v, boolean hasFocus) {
        if (hasFocus) {
            act.lastFocusedEditText = act.titleEdit;
        }
    }
    public static void onNoteFocusChange(NoteViewAndEditActivity act, View v, boolean hasFocus) {
        if (hasFocus) {
            act.lastFocusedEditText = act.noteEdit;
        }
    }
    // Back from NoteFontSizeActivity: read the new input size and show the note with it
    public static void onFontSizeResult(NoteViewAndEditActivity act, ActivityResult result) {
        // fontSizeInput is otherwise read only in onCreate, so it is refreshed here before the
        // reload. The result code is not checked, so a cancel also reloads.
        act.fontSizeInput = act.preferences.getString("PREFERENCE_FONTSIZE_INPUT", "14");
        act.loadNote(act.noteId);
    }

    /**
     * The message shows the title about to be exported; cancel only closes the dialog.
     */
    private void showExportPdfDialog() {
        new AlertDialog.Builder(this)
            .setIcon(R.mipmap.ic_launcher)
            .setTitle(R.string.text_export_pdf)
            .setMessage(titleEdit.getText().toString())
            .setPositiveButton(android.R.string.ok,
                    new NoteViewDialogClickListener(this, 0))
            .setNegativeButton(android.R.string.cancel, null).create().show();
    }
    // Export confirmed: on Android 13+ the notification permission is asked first
    public static void onExportPdfDialogClick(NoteViewAndEditActivity act, DialogInterface dialog, int which) {
        // Without permission, the export waits for the permission request, whose launcher was
        // registered with code 1.
        if (new PdfNotificationHelper(act).hasNotificationPermission()) {
            act.exportPdf();
        } else {
            act.notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
    }
    // The PDF is written either way; without the permission no notification is shown
    public static void onPermissionResult(NoteViewAndEditActivity act, Boolean granted) {
        act.exportPdf();
    }
    /**
     * Reads both editors on the main thread, where views may be read, before switching threads. It
     * then writes the file on an io thread and reports on the main thread.
     */
    private void exportPdf() {
        final String pdfTitle = titleEdit.getText().toString();
        final String pdfText = noteEdit.getText().toString();
        final PdfNotificationHelper pdfHelper = new PdfNotificationHelper(this);
        pdfHelper.showProgressNotification(pdfTitle);
        Observable.fromCallable(() -> writePdf(pdfTitle, pdfText))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pdfFile -> {
                    // Asks the media scanner to index the new file as application/pdf;
                    // MediaScanListener receives the completion.
                    MediaScannerConnection.scanFile(appContext, new String[]{pdfFile.getAbsolutePath()},
                            new String[]{"application/pdf"}, new MediaScanListener());
                    pdfHelper.showCompleteNotification(pdfTitle, pdfFile);
                    // Kept for onOpenPdfClick, which builds the viewer URI from it.
                    lastPdfFile = pdfFile;
                    // No dialog is shown once the activity is finishing; the notification still
                    // reports the file.
                    if (!isFinishing()) {
                        new AlertDialog.Builder(this)
                            .setTitle(R.string.text_pdf_saved)
                            .setMessage(pdfFile.getAbsolutePath())
                            .setPositiveButton(R.string.text_open_file,
                                    new NoteViewDialogClickListener(this, 1))
                            .setNegativeButton(android.R.string.cancel, null).create().show();
                    }
                }, throwable -> {
                    Logger.e("NoteViewAndEdit", "SmartNotes", "exportPdf error : " + throwable);
                    // String.valueOf turns a null message into the text "null" instead of
                    // throwing.
                    pdfHelper.showErrorNotification(String.valueOf(throwable.getMessage()));
                    Toast.makeText(appContext, R.string.text_pdf_error, Toast.LENGTH_SHORT).show();
                });
    }
    /**
     * A4 pages (595 x 842 pt) with 40 pt margins; title and body are laid out as one text and the
     * lines are cut into pages. The file goes to the app folder (CommonUtils.getAppDirPath).
     */
    private File writePdf(String pdfTitle, String pdfText) throws IOException {
        final int pageWidth = 595, pageHeight = 842, margin = 40;
        final int contentHeight = pageHeight - 2 * margin;
        // Text size 12 is in the PDF page's own units, where a page measures 595 by 842.
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(12);
        // The layout width is 595 - 80 = 515. The title is followed by a blank line, so even an
        // empty title and body give at least one line and one page.
        StaticLayout layout = new StaticLayout(pdfTitle + "\n\n" + pdfText, paint,
                pageWidth - 2 * margin, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);
        PdfDocument document = new PdfDocument();
        try {
            int firstLine = 0;
            int pageNumber = 1;
            while (firstLine < layout.getLineCount()) {
                // Each page starts at the top of firstLine; getLineForVertical finds the line at
                // the page's bottom edge, 762 below that top.
                int top = layout.getLineTop(firstLine);
                int lastLine = layout.getLineForVertical(top + contentHeight);
                if (layout.getLineBottom(lastLine) > top + contentHeight && lastLine > firstLine) {
                    lastLine--;
                }
                PdfDocument.Page page = document.startPage(
                        new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber++).create());
                // Shifting by margin - top draws the line at top against the top margin, and the
                // clip hides lines above firstLine and below lastLine.
                page.getCanvas().translate(margin, margin - top);
                page.getCanvas().clipRect(0, top, pageWidth - 2 * margin, layout.getLineBottom(lastLine));
                layout.draw(page.getCanvas());
                document.finishPage(page);
                firstLine = lastLine + 1;
            }
            // Named by the current time to the second. Locale.US keeps the digits in ASCII
            // whatever the device locale.
            File pdfFile = new File(CommonUtils.getAppDirPath(this), "SmartNotes_"
                    + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(System.currentTimeMillis()) + ".pdf");
            // The stream closes before the document, and the finally block closes the document
            // even if writing fails.
            try (FileOutputStream out = new FileOutputStream(pdfFile)) {
                document.writeTo(out);
            }
            return pdfFile;
        } finally {
            document.close();
        }
    }
    // "Open file" in the saved dialog: show the PDF in a viewer app
    public static void onOpenPdfClick(NoteViewAndEditActivity act, DialogInterface dialog, int which) {
        // Gives the viewer a FileProvider content URI with read access granted, since other apps
        // are not given the plain file path. The authority must match the provider declared for
        // the package; a null lastPdfFile or an unmatched path throws and is logged.
        try {
            Uri uri = FileProvider.getUriForFile(act, act.getPackageName() + ".fileprovider", act.lastPdfFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            act.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(act, R.string.text_no_pdf_viewer, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.e("NoteViewAndEdit", "SmartNotes", e);
        }
    }
    /**
     * Logs the path and URI it is given.
     */
    public static void onPdfScanCompleted(String path, Uri uri) {
        Logger.d("NoteViewAndEdit", "SmartNotes", "onPdfScanCompleted : " + path + " - " + uri);
    }
}
