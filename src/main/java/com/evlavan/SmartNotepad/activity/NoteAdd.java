/*
 * Runs the screen that creates one note. onCreate inserts a TB_NOTES row through
 * NotesUtils.initNotepad, seeding it from shared EXTRA_TEXT when launched by a share, and each
 * later step works on that row through the id in dbId. onResume reads the row back into the title
 * and body editors and applies the font size and date preferences. onPause, the save button and
 * the colour picker write edits, timestamps and colour to the same row and refresh the home screen
 * widget. Titles are derived by cutting text to 30 characters and turning punctuation into spaces,
 * and dbId and originalContent pass through the saved instance state so a recreated screen keeps
 * its row.
 */
package com.evlavan.SmartNotepad.activity;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evlavan.SmartNotepad.R;
import com.evlavan.SmartNotepad.db.DbManager;
import com.evlavan.SmartNotepad.classes.ColorPickerDialog;
import com.evlavan.SmartNotepad.utils.CommonUtils;
import com.evlavan.SmartNotepad.utils.Logger;
import com.evlavan.SmartNotepad.utils.NotesUtils;
import com.evlavan.SmartNotepad.utils.AppLauncher;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Editor for a new note. onCreate inserts a row straight away and keeps its id in dbId. onPause
 * writes the editors back to that row, or deletes the row when the editor finishes with both title
 * and body empty.
 */
public class NoteAdd extends AppCompatActivity implements View.OnClickListener {

    private String originalContent;              // the original contents of the note before the editor started
    /**
     * Every branch of onCreate sets this to 1, and the save paths rebuild TITLE only in that
     * state.
     */
    private int mState;
    private EditText titleEdit;
	private EditText noteEdit;
    long dbId;                     // database id of the note
    /**
     * Holds 2 while shared text waits to be put into the editors, and onResume resets it to 0 once
     * it has done so. It is not saved with the instance state, so a recreated screen starts at 0.
     */
    private int mSendMode;

	/**
	 * Request code passed with the speech recognition intent so its result can be told apart from
	 * other activity results.
	 */
	static final int RESULT_SPEECH = 1234;

    GoogleAnalytics analytics;
    Tracker tracker;
    LayoutInflater inflater;
    View actionBarView;

    SharedPreferences prefs;
    Context appContext;
    LinearLayout mainLayout;

    boolean toastEnabled;
    String fontSizeInput;
    String fontSizeOutput;
    String noteSort;
    String dateViewKind;
    boolean useTrashBox;
    /**
     * Set to 1 in onCreate and at the end of onResume; onResume reloads the row whenever it isn't
     * 2.
     */
    int resumeState;
    Button voiceButton, saveButton, colorButton;
    int counter;

    String lockedFlag = "N";
    String trashFlag = "N";

    String sendTitle, sendText;

    Display display;
    TextView sizeInfoView, modifiedDateView;
    LinearLayout titleBackground;

    /**
     * Static, so all instances share them and each onCreate overwrites them with the current
     * display size in pixels.
     */
    static int deviceWidth, deviceHeight;

    String languageName;

    /**
     * Starts the platform speech recognizer with a free-form language model and a prompt; when no
     * activity can take the intent, it shows a long toast instead of letting
     * ActivityNotFoundException escape.
     */
    private void startVoiceRecognition(){

        try{
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.text_search_voice));

            startActivityForResult(intent, RESULT_SPEECH);

        } catch(ActivityNotFoundException e){
            Toast.makeText(this, "Activity Not Found", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the colour picker at the default colour. OK stores the chosen colour in the COLOR
     * column of this note's row and tints the date and size labels to match, while Cancel changes
     * nothing.
     */
    protected void showColorPicker() {
        try {
            int defaultColor;
            String DEFAULT_NEWNOTE_COLOR = "";

            // An empty setting falls back to opaque black; any other value is parsed as a decimal
            // int.
            if(DEFAULT_NEWNOTE_COLOR.equals("")){
                defaultColor = 0xFF000000; // black
            } else {
                String tempColor = String.valueOf(DEFAULT_NEWNOTE_COLOR);
                defaultColor = Integer.parseInt(tempColor);
            }

            ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this, defaultColor,
                    new ColorPickerDialog.OnColorPickerListener() {
                        public void onOk(ColorPickerDialog dialog, int color) {
                            Logger.d("NoteAdd", "SmartNotes", "ColorPickerDialog COLOR_PREFERENCE_KEY (SAVE) : " + color);
                            ContentValues values = new ContentValues();
                            values.put("COLOR", color);
                            DbManager notesDatabase = null;
                            try {
                                notesDatabase = new DbManager(NoteAdd.this);
                            } catch(Exception e){
                                e.printStackTrace();
                            }
                            // The where clause is built by appending the numeric row id, so it
                            // targets only the row created in onCreate.
                            long rowId = notesDatabase.updateRowFromCV("NoteAdd", "TB_NOTES", values, " _id = " + dbId);
                            Logger.d("NoteAdd", "SmartNotes", "ColorPickerDialog update RETURN VALUE IS : " + rowId);
                            // Set the size info color as the new color
                            modifiedDateView.setTextColor(color);
                            sizeInfoView.setTextColor(color);
                        }

                        public void onCancel(ColorPickerDialog dialog) {}
                    });

            colorPickerDialog.show();

        } catch(CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

	@Override
    public void onClick(View view){

        int id = view.getId();

            if (id == R.id.buttonVoice) {
                startVoiceRecognition();
            }
            else if (id == R.id.buttonSave) {
                // This save uses only the body text. In state 1 it derives TITLE from the body's
                // first 30 characters and ignores titleEdit, whereas onPause prefers a filled
                // title field.
                String noteText = noteEdit.getText().toString();
                int noteTextLen = noteText.length();

                // Prepare the values that we want to update in the database.
                ContentValues values = new ContentValues();
                values.put("MODIFIED_DATE", System.currentTimeMillis());
                Logger.d("NoteAdd", "SmartNotes", "buttonSave : 1");
                if (mState == 1) {
                    // Set the title of the text
                    String specialChars = "(?i)\\[~\\!|\\#|\\$|\\^|\\&|\\*|\\=|\\+|\\:|\\/|\\;|\\?|\\<|\\>|\\,|\\.|>\\s]+";
                    // Math.min keeps substring in range for bodies shorter than 30 characters; an
                    // empty body yields an empty title.
                    String editedTitle = noteText.substring(0, Math.min(30, noteTextLen));
                    // The pattern is an alternation: each single # $ ^ & * = + : / ; ? < > , or .
                    // becomes one space, as does the run [~! while letters, digits and spaces
                    // stay.
                    String noSpecialEditedTitle = Pattern.compile(specialChars).matcher(editedTitle).replaceAll(" ");
                    Logger.d("NoteAdd", "SmartNotes", "buttonSave : 2");
                    if (noteTextLen > 30) {
                        // Only a body longer than 30 characters is cut back to its last space,
                        // dropping the word that may have been split. With no space after index 0,
                        // the full 30-character cut is kept.
                        int blankLoc = (noSpecialEditedTitle.lastIndexOf(" "));
                        if (blankLoc > 0) {
                            noSpecialEditedTitle = noSpecialEditedTitle.substring(0, blankLoc);
                        }
                    }
                    // trim removes the spaces left where leading or trailing punctuation was
                    // replaced.
                    values.put("TITLE", noSpecialEditedTitle.trim());
                }
                values.put("NOTE", noteText);
                DbManager notesDatabase = null;
                try{
                    notesDatabase = new DbManager(appContext);
                } catch(Exception e){
                    e.printStackTrace();
                }
                // Writes MODIFIED_DATE, NOTE and, in state 1, TITLE; CREATED_DATE is only written
                // by onPause.
                long rowId = notesDatabase.updateRowFromCV("NoteAdd", "TB_NOTES", values, " _id = " + dbId);
                Logger.d("NoteAdd", "SmartNotes", "update RETURN VALUE IS : " + rowId);

                NotesUtils.refreshHomeScreenWidget(appContext);

                // Make a toast indicating that the note has been saved.
                if(toastEnabled) {
                    CharSequence saveToastText = getString(R.string.text_save_complete);
                    Toast.makeText(getBaseContext(), saveToastText, Toast.LENGTH_SHORT).show();
                }

            }
            else if (id == R.id.buttonColor) {
                showColorPicker();
        }
	}

	/**
	 * Decides which row this screen edits before any view exists: a recreated screen reuses the
	 * saved dbId, a share seeds a new row from EXTRA_TEXT, and a plain launch inserts an empty
	 * row. It then builds the custom action bar, wires the buttons and text watchers, and creates
	 * the tracker that onResume uses.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
        Logger.d("NoteAdd", "SmartNotes", "onCreate()");

		super.onCreate(savedInstanceState);
        appContext = getApplicationContext();

        Intent intent = getIntent();
        final String action = intent.getAction();

		// A share (ACTION_SEND) or the app's own NoteAdd2 action creates the row from EXTRA_TEXT.
		// sendText is kept so the first onResume can also put it into the editor, and mSendMode 2
		// marks this case. A recreated editor goes on with the row it made before.
		if(savedInstanceState != null){
            mState = 1;
            // Reusing the saved id stops recreation, such as on rotation, from inserting a second
            // row for the same note.
            dbId = savedInstanceState.getLong("dbId");
		}
		else if(Intent.ACTION_SEND.equals(action) || "com.evlavan.SmartNotepad.action.NoteAdd2".equals(action)){
            // Set our default state
            mState = 1;
            mSendMode = 2;
            try{
                sendTitle = "";
                sendText = intent.getStringExtra(Intent.EXTRA_TEXT);
                Logger.d("NoteAdd", "SmartNotes", "sendTitle : " + sendTitle);
                Logger.d("NoteAdd", "SmartNotes", "sendText : " + sendText);
                // If reading the extra or inserting throws, the exception is only printed and dbId
                // keeps its default 0, which makes onResume and onPause skip all row work.
                dbId = NotesUtils.initNotepad(appContext, sendTitle, sendText);
            } catch(Exception e){
                e.printStackTrace();
            }
		}
		else{
            // Set our default state
            mState = 1;
            dbId = NotesUtils.initNotepad(appContext, "", "");
		}

        Logger.d("NoteAdd", "SmartNotes", "mDbId : " + dbId);

		setContentView(R.layout.activity_note_add);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

        inflater = LayoutInflater.from(this);
        // The inflated custom view shows the subtitle text in place of the built-in title, which
        // is turned off above.
        actionBarView = inflater.inflate(R.layout.actionbar_custom_title, null);
        TextView textView = (TextView) actionBarView.findViewById(R.id.actionbar_title);
        textView.setText(R.string.subtitle_noteadd);
		getSupportActionBar().setCustomView(actionBarView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setIcon(android.R.color.transparent);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_24px);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);

        // 1. get language
        languageName = getResources().getConfiguration().locale.getDisplayLanguage(Locale.ENGLISH);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();

        deviceWidth = display.getWidth();
        deviceHeight = display.getHeight();
        Logger.d("NoteAdd", "SmartNotes", "deviceWidth : " + deviceWidth);
        Logger.d("NoteAdd", "SmartNotes", "deviceHeight : " + deviceHeight);

        titleEdit = (EditText) findViewById(R.id.textTitle);
        noteEdit = (EditText) findViewById(R.id.textNote);

        modifiedDateView = (TextView) findViewById(R.id.textModifiedDate);
        sizeInfoView = (TextView) findViewById(R.id.textSizeInfo);

        voiceButton = (Button) findViewById(R.id.buttonVoice);
        saveButton = (Button) findViewById(R.id.buttonSave);
        colorButton = (Button) findViewById(R.id.buttonColor);
        voiceButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        PackageManager pm = getPackageManager();

        // Flag 0 applies no extra filtering. An empty list means no installed activity handles
        // speech recognition, so the voice button is disabled and relabelled.
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if(activities.size()==0){
            voiceButton.setEnabled(false);
            voiceButton.setText("No Support");
        }

        resumeState = 1;

        if(savedInstanceState != null){
        	Logger.d("NoteAdd", "SmartNotes", "savedInstanceState != null");
            // Restores the content captured on the first resume, so onResume keeps that value
            // rather than taking the current row text after recreation.
            originalContent = savedInstanceState.getString("origContent");
        }

        counter = 0;
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                final int len = s.length();

                // The action bar title follows the title field on each change, including changes
                // made by setText in onResume.
                getSupportActionBar().setTitle(s);
            }
        });

        noteEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                final int len = s.length();
                // len is used both to pick the quantity form of the plural resource and as the
                // number formatted into it.
                sizeInfoView.setText(getResources().getQuantityString(R.plurals.numberOfChracters, len, len));
            }
        });

        analytics = GoogleAnalytics.getInstance(appContext);
        tracker = analytics.newTracker(0); // R.xml.analytics_config is in no resource
	}

	/**
	 * Adds a single item with id 2 at order 3, which onOptionsItemSelected maps to the remote
	 * keyboard launcher.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu){

        menu.add(0, 2, 3, CommonUtils.stringFirstUpper("remote keyboard")); // R.string.menu_remote_keyboard and R.drawable.ic_menu_view are in no resource

        return true;
    }

	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putString("origContent", originalContent);
		outState.putLong("dbId", dbId);
	}

	/**
	 * Only logs and defers to the superclass; row cleanup happens in onPause.
	 */
	@Override
	protected void onDestroy(){
        Logger.d("NoteAdd", "SmartNotes", "onDestroy()");

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){

        int id = item.getItemId();
        // Item 2 launches the remote keyboard and still falls through to super, since only home
        // returns true here.
        if(id == 2){
            AppLauncher.launchRemoteKeyboard(appContext);
        }
        switch(item.getItemId()){
            case android.R.id.home:
                // Finishing makes the following onPause see isFinishing() as true, which is the
                // only case in which an empty new note's row is deleted.
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the editors to this note's row each time the screen leaves the foreground, so edits
	 * persist without pressing save. While dbId isn't positive, the database and widget are left
	 * alone.
	 */
	@Override
	protected void onPause(){
        Logger.d("NoteAdd", "SmartNotes", "onPause()");

        DbManager notesDatabase = null;
        if(0 < dbId ){
            final String noteText = noteEdit.getText().toString();
            final int noteTextLen = noteText.length();

            final String titleText = titleEdit.getText().toString();
            final int titleTextLen = titleText.length();
            Logger.d("NoteAdd", "SmartNotes", "onPause Save : 1" + " - length" + noteTextLen);

            try{
                notesDatabase = new DbManager(appContext);
            } catch(Exception e){
                e.printStackTrace();
            }

            // When the editor finishes with both fields empty, the row made in onCreate is deleted,
            // so an abandoned new note leaves nothing in TB_NOTES.
            if(noteTextLen < 1 && titleTextLen <1 && isFinishing()){
                notesDatabase.deleteRow("NoteAdd", "TB_NOTES", " _id = " + dbId);
                Logger.d("NoteAdd", "SmartNotes", "onPause Save : 2");
            }
            else{
                // When the screen is not finishing, as on rotation or going to the background, an
                // empty note is written back with empty NOTE and TITLE, so the row stays for the
                // resumed or recreated screen.
                Logger.d("NoteAdd", "SmartNotes", "onPause Save : 3");
                ContentValues values = new ContentValues();

                Logger.d("NoteAdd", "SmartNotes", "onPause Save : 4");
                // Both dates get the current time on every pause, so each save overwrites
                // CREATED_DATE as well.
                values.put("CREATED_DATE", System.currentTimeMillis());
                values.put("MODIFIED_DATE", System.currentTimeMillis());

                if(mState == 1){
                    // Set the title of the note
                    Logger.d("NoteAdd", "SmartNotes", "onPause Save : 5");
                    String specialChars = "(?i)\\[~\\!|\\#|\\$|\\^|\\&|\\*|\\=|\\+|\\:|\\/|\\;|\\?|\\<|\\>|\\,|\\.|>\\s]+";
                    String title;
                    // With no title, or the platform's "untitled" text, the title is built from
                    // the note body. It takes the first 30 characters and replaces each match of
                    // specialChars with a single space. If the body is longer than 30, the title is cut at
                    // the last space.
                    if(titleText.equals(getString(android.R.string.untitled)) || (titleText.equals("") && titleTextLen < 1)){
                        // Example: the 45-character body "Buy milk, eggs. Then call home tonight
                        // please" is cut to "Buy milk, eggs. Then call home", the comma and full
                        // stop become spaces, and the last space at index 25 gives the title "Buy
                        // milk  eggs  Then call".
                        String editedNote = noteText.substring(0, Math.min(30, noteTextLen));
                        String noSpecialEditedNote = Pattern.compile(specialChars).matcher(editedNote).replaceAll(" ");
                        title = noSpecialEditedNote;
                        if(noteTextLen > 30){
                            int blankLoc = (noSpecialEditedNote.lastIndexOf(" "));
                            if(blankLoc > 0){
                                title = noSpecialEditedNote.substring(0, blankLoc);
                            }
                        }
                    }
                    else{
                        // A typed title is limited to 30 characters and cleaned of the same
                        // punctuation, but it is not cut back to a space; a 40-character title
                        // keeps exactly its first 30 characters before trim.
                        String editedTitle = titleText.substring(0, Math.min(30, titleTextLen));
                        String noSpecialEditedTitle = Pattern.compile(specialChars).matcher(editedTitle).replaceAll(" ");
                        title =noSpecialEditedTitle;
                    }
                    values.put("TITLE", title.trim());
                }

                values.put("NOTE", noteText);

                Logger.d("NoteAdd", "SmartNotes", "update RETURN VALUE(rowid) IS : " + notesDatabase.updateRowFromCV("NoteAdd", "TB_NOTES", values, " _id = " + dbId));
            }
            // Runs after either the delete or the update.
            NotesUtils.refreshHomeScreenWidget(appContext);
        }
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
        Logger.d("NoteAdd", "SmartNotes", "onPrepareOptionsMenu()");

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Rereads the preferences, loads this note's row into the editors, sets their font sizes and
	 * the date label, and applies any pending shared text. It ends by putting the hint in an empty
	 * action bar title and sending a screen view.
	 */
	@Override
	protected void onResume(){
		super.onResume();

        Logger.d("NoteAdd", "SmartNotes", "onResume()");
        Logger.d("NoteAdd", "SmartNotes", "mState : " + mState);

        // Restore preferences
        toastEnabled = prefs.getBoolean("PREFERENCE_TOAST", true);

        fontSizeInput = prefs.getString("PREFERENCE_FONTSIZE_INPUT", "14");
        fontSizeOutput = prefs.getString("PREFERENCE_FONTSIZE_OUTPUT", "14");
        noteSort = prefs.getString("PREFERENCE_NOTE_SORT", "0");
        dateViewKind = prefs.getString("PREFERENCE_DATE_VIEW_KIND", "1");
        useTrashBox = prefs.getBoolean("PREFERENCE_USE_TRASHBOX", true);

        if(resumeState != 2){
            Logger.d("NoteAdd", "SmartNotes", "onResume 1");
            // Get note details from the database

            if(0 < dbId){
                Logger.d("NoteAdd", "SmartNotes", "onResume 2");
                String noteContent = "";
                String noteTitle = "";
                Long modifiedDate = (long) 0;

                try{
                    String whereClause = "_id = " + dbId;
                    Logger.d("NoteAdd", "SmartNotes", "onResume() whereClase : " + whereClause);

                    String[] columns = new String[] {"_id", "TITLE", "CREATED_DATE", "COLOR", "NOTE", "LOCK", "PROTECT", "COMPLETE", "MODIFIED_DATE"};

                    DbManager notesDatabase = DbManager.getInstance(appContext);
                    // TITLE is at index 1 and NOTE at index 4 of the columns array; the other
                    // columns are fetched but not read here.
                    Cursor cursor = notesDatabase.fetchRowsFromParams("NoteAdd", "TB_NOTES", columns, whereClause, null, null, null, null);

                    Logger.d("NoteAdd", "SmartNotes", "onResume() cursor.getCount() :" + cursor.getCount());

                    // The loop copies each matching row in turn, so the last one wins; with no
                    // match, the editors get empty strings.
                    cursor.moveToFirst();

                    while(!cursor.isAfterLast()){
                        try{

                            noteTitle = cursor.getString(1);
                            // The label shows the current time at resume, not the MODIFIED_DATE
                            // column.
                            modifiedDate = System.currentTimeMillis();
                            noteContent = cursor.getString(4);

                        } catch(Exception e){
                            e.printStackTrace();
                        }

                        cursor.moveToNext();
                    }
                    if(cursor != null)
                        cursor.close();
                } catch(IllegalArgumentException e){
                    e.printStackTrace();
                } catch(Exception e){
                    e.printStackTrace();
                }

                try{
                    titleEdit.setText(noteTitle);
                } catch(CursorIndexOutOfBoundsException e){
                    e.printStackTrace();
                }

                try{
                    // setTextKeepState replaces the body but keeps the current cursor position, so
                    // a reload on resume does not move the caret to the start.
                    noteEdit.setTextKeepState(noteContent);
                } catch(CursorIndexOutOfBoundsException e){
                    e.printStackTrace();
                    noteContent = "";
                }

                // Only the first load sets originalContent; later resumes, and a recreated screen
                // that restored it, keep that first value.
                if(originalContent == null){
                    Logger.d("NoteAdd", "SmartNotes", "mOriginalContent == null : here");
                    originalContent = noteContent;
                }

                // Text color
                Integer fontColor = "".equals("") ? 0xFF000000 : Integer.parseInt(""); // black
                Float rtNoteSize = Float.valueOf(14);
                Float rtTitleSize = Float.valueOf(18);

                try{
                    // Each preset maps to a dimension resource, and the title gets a fixed extra
                    // of 8 down to 4 pixels as the preset grows; "12", for example, gives
                    // font_size_02 for the body and that value plus 7 for the title. An unknown
                    // value falls back to the "14" preset.
                    if(fontSizeInput.equals("10")){
                        rtNoteSize = getResources().getDimension(R.dimen.list_content_font_size_01);
                        rtTitleSize = getResources().getDimension(R.dimen.list_content_font_size_01) + 8;
                    }
                    else if(fontSizeInput.equals("12")){
                        rtNoteSize = getResources().getDimension(R.dimen.list_content_font_size_02);
                        rtTitleSize = getResources().getDimension(R.dimen.list_content_font_size_02) + 7;
                    }
                    else if(fontSizeInput.equals("14")){
                        rtNoteSize = getResources().getDimension(R.dimen.list_content_font_size_03);
                        rtTitleSize = getResources().getDimension(R.dimen.list_content_font_size_03) + 6;
                    }
                    else if(fontSizeInput.equals("16")){
                        rtNoteSize = getResources().getDimension(R.dimen.list_content_font_size_04);
                        rtTitleSize = getResources().getDimension(R.dimen.list_content_font_size_04) + 5;
                    }
                    else if(fontSizeInput.equals("18")){
                        rtNoteSize = getResources().getDimension(R.dimen.list_content_font_size_05);
                        rtTitleSize = getResources().getDimension(R.dimen.list_content_font_size_05) + 4;
                    }
                    else{ // Default
                        rtNoteSize = getResources().getDimension(R.dimen.list_content_font_size_03);
                        rtTitleSize = getResources().getDimension(R.dimen.list_content_font_size_03) + 6;
                    }

                    Logger.d("NoteAdd", "SmartNotes", "list_content_font_size_01, list_content_font_size_02 :" + rtNoteSize + " - " + rtTitleSize);
                    // COMPLEX_UNIT_PX applies the sizes as raw pixels, since getDimension has
                    // already converted them from their resource units.
                    titleEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, rtTitleSize);
                    noteEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, rtNoteSize);

                } catch(Exception e){}
                SimpleDateFormat sdf;
                String dateString;
                String languageCode = CommonUtils.getLanguageCode(getApplicationContext());
                // The date pattern depends on the app's language code: Korean and English each
                // have their own order, and any other language uses day.month.year. Weekday and
                // month names come from the default locale, since no locale is passed.
                if(languageCode.equals("ko")){
                    sdf = new SimpleDateFormat("yyyy-MM-dd (EEEE) a h:mm:ss");
                } else if(languageCode.equals("en")){
                    sdf = new SimpleDateFormat("EEEE MMMM dd yyyy a h:mm:ss");
                }else {
                    sdf = new SimpleDateFormat("EEEE dd.MM.yyyy a h:mm:ss");
                }
                dateString = "\u24D0" + " " + sdf.format(modifiedDate);
                modifiedDateView.setText(dateString);
                modifiedDateView.setTextColor(fontColor);

                // if SEND MODE then open it
                if(mSendMode == 2 && sendText != null && sendText.length() > 0){
                    Logger.v("NoteAdd", "SmartNotes", "here sendText............");
                    titleEdit.setText(sendTitle);
                    noteEdit.setText(sendText);
                    mSendMode = 0;
                }
            }
        }
		resumeState = 1;

        // Check whether title is empty or not
        String titleStr = titleEdit.getText().toString();
        int titleStrLen = titleStr.length();
        // Loading an empty title through setText leaves the action bar title empty via the
        // watcher, so the hint string is shown in its place.
        if(titleStrLen < 1 ){
            getSupportActionBar().setTitle(R.string.text_hint_note_title);
        }

        Logger.d("NoteAdd", "SmartNotes", "onResume()SmartNotes#NoteAdd");
        // A screen view hit is sent on every resume, including returns from the speech recognizer.
        tracker.setScreenName("SmartNotes#NoteAdd");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
    protected void onStart() {
		Logger.d("NoteAdd", "SmartNotes", "onStart");
        super.onStart();
    }

	@Override
	protected void onStop(){
        Logger.d("NoteAdd", "SmartNotes", "onStop()");

		super.onStop();
	}

}
