/*
 * Shows one row of TB_NOTES as a read-only popup and writes it back when the activity pauses.
 * onCreate reads the id from the "NotesID" extra, copies that row into the mDb fields and wires up
 * the views. onResume fills the views from those fields, using the font-size and date-kind
 * preferences. onPause saves the current title and text to the same row, or deletes the row when
 * the activity is finishing with empty text. voiceFlag links onActivityResult to the next onResume
 * so that text set from a speech result is not replaced by the copy loaded in onCreate.
 */
package com.evlavan.SmartNotepad.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.preference.PreferenceManager;

import com.evlavan.SmartNotepad.R;
import com.evlavan.SmartNotepad.db.DbManager;
import com.evlavan.SmartNotepad.utils.CommonUtils;
import com.evlavan.SmartNotepad.utils.FirebaseAnalyticsManager;
import com.evlavan.SmartNotepad.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * The View.OnClickListener contract is met by an empty onClick, so a view that gets this activity
 * as its listener does nothing when tapped.
 */
public class NotePopupViewActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Every Logger call passes LOG_TAG1 first and LOG_TAG2 second.
     */
    private static final String LOG_TAG2 = "SmartNotes";
    private static final String LOG_TAG1 = "NotePopupViewActivity";
    /**
     * Bundle key that carries mOriginalContent across activity recreation: written in
     * onSaveInstanceState and read back in onCreate.
     */
    private static final String ORIGINAL_CONTENT = "origContent";

    // google speak
    private static final int REQUEST_CODE = 1234;

    SharedPreferences prefsDefault;
    /**
     * Holds 1 normally; onActivityResult sets it to 2 so the onResume that follows skips refilling
     * the views, and onResume then puts it back to 1.
     */
    int voiceFlag;
    int cursorPosition;

    View abView;
    LayoutInflater inflator;
    private TextView customActionBarTitle;

    /**
     * Raw preference strings: font size defaults to "15" and date kind to "1". Date kind "1" means
     * created date; any other value means modified date.
     */
    String preferenceFontsizeInput;
    String preferenceDateViewKind;
    String preferenceNoteSort;

    TextView textModifiedDate;
    TextView textSizeInfo;
    private EditText textTitle;
    private EditText textNote;

    private String mOriginalContent;
    /**
     * Row id from the "NotesID" extra, or 0 when the extra is absent.
     */
    int mNotesNo;
    /**
     * Boxed so that null can mean no row was loaded; onPause and onResume both branch on that.
     */
    Integer mDbId;
    String mDbTitle;
    String mDbColor;
    String mDbNote;
    /**
     * Milliseconds read from CREATED_DATE or MODIFIED_DATE, depending on preferenceDateViewKind.
     */
    long mDbDate;

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");

        // Called before super.onCreate so that the content is laid out inside the system bars from
        // the first frame.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        super.onCreate(savedInstanceState);

        prefsDefault = PreferenceManager.getDefaultSharedPreferences(this);
        preferenceFontsizeInput = prefsDefault.getString("PREFERENCE_FONTSIZE_INPUT", "15");
        preferenceNoteSort = prefsDefault.getString("PREFERENCE_NOTE_SORT", "0");
        preferenceDateViewKind = prefsDefault.getString("PREFERENCE_DATE_VIEW_KIND", "1");

        Intent intent = getIntent();
        mNotesNo = intent.getIntExtra("NotesID", 0);
        Logger.d(LOG_TAG1, LOG_TAG2, "mNotesNo : " + mNotesNo);

        try{
            // mNotesNo is an int, so the concatenated clause can only hold digits and an optional
            // minus sign.
            String whereClase = "_id = " + mNotesNo;
            Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundJob whereClase : " + whereClase);

            // The cursor reads below use positions in this array: 0 id, 1 title, 2 created, 3
            // color, 4 note, 8 modified.
            String[] columns = new String[]{"_id", "TITLE",
                    "CREATED_DATE", "COLOR", "NOTE",
                    "LOCK", "PROTECT", "COMPLETE", "MODIFIED_DATE"};

            Cursor mCursor = DbManager.getInstance(this).fetchRowsFromParams(LOG_TAG1, "TB_NOTES",
                    columns, whereClase, null, null, null, null);
            int rowCount = mCursor.getCount();
            Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundJob mCursor.getCount() :" + mCursor.getCount());

            // mDbId stays null when no row matches. onResume then shows the error title and
            // message, and onPause skips both the update and the delete.
            mCursor.moveToFirst();
            if (rowCount > 0) {
                mDbId = mCursor.getInt(0);
                mDbTitle = mCursor.getString(1);
                // "1" picks CREATED_DATE at index 2 and any other value picks MODIFIED_DATE at
                // index 8. onResume tests the same preference to choose the Ⓒ or Ⓜ prefix, so the
                // two stay in step.
                if (preferenceDateViewKind.equals("1")) {
                    mDbDate = mCursor.getLong(2);
                }else{
                    mDbDate = mCursor.getLong(8);
                }
                mDbColor = mCursor.getString(3);
                mDbNote = mCursor.getString(4);
            } // if (rowCount > 0){

            mCursor.close();

        } catch(Exception e){
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        } // try


        // This must come before the findViewById calls below, which look up views in this layout.
        setContentView(R.layout.activity_note_popup_view);

        //Set ActionBar
        setupActionBar();

        inflator = LayoutInflater.from(this);
        // Inflated with a null root, so this view is not attached to any parent here.
        abView =  inflator.inflate(R.layout.actionbar_custom_title, null);

        textTitle = (EditText) findViewById(R.id.textTitle);
        textNote = (EditText) findViewById(R.id.textNote);
        textNote.setTextColor(Color.BLACK);

        // add link - 설정 하지 않는 자동 link 설정
        textNote.setAutoLinkMask(Linkify.ALL);
        // set focus
        textNote.setFocusableInTouchMode(false);
        textNote.setMovementMethod(LinkMovementMethod.getInstance());

        textTitle.setFocusable(false);
        textTitle.setClickable(false);

        textNote.setFocusable(false);
        textNote.setClickable(false);

        textModifiedDate = (TextView) findViewById(R.id.textModifiedDate);
        textSizeInfo =   (TextView) findViewById(R.id.textSizeInfo);

        voiceFlag = 1;

        // Restore state on rotation
        if (savedInstanceState != null) {
            Logger.d(LOG_TAG1, LOG_TAG2, "savedInstanceState != null");
            // Only mOriginalContent is restored here; the note fields are always reloaded from the
            // database above.
            mOriginalContent = savedInstanceState.getString(ORIGINAL_CONTENT);
        }
        cursorPosition = 0;

        // Mirrors every title change into the action bar. onResume's textTitle.setText(mDbTitle)
        // fires this watcher first, and onResume then sets the action bar title again, replacing
        // an empty title with sub_menu_01.
        textTitle.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setActionBarTitle(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Dont care about this.
            }
        });

        textNote.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts UTF-16 chars of the whole text and picks the plural form from that count;
                // for example, 1 uses the "one" form in English.
                String sizeInfo = getResources().getQuantityString(R.plurals.numberOfChracters, s.length(), s.length());
                textSizeInfo.setText( sizeInfo);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Dont care about this.
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.sub_main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy");

        try {
            if (textNote != null) {
                // Only drops the field's reference; onPause has already run by the time onDestroy
                // is called.
                textNote = null;
            }

        }catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);

        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The Up arrow, enabled in setupActionBar, and the close item both finish the activity.
        // The onPause that follows then sees isFinishing() true, so an empty note is deleted.
        if (id == android.R.id.home || id == R.id.action_close_menu)   {
            finish();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");

        // Nothing is saved or deleted when no row was loaded or the id is not positive.
        if (mDbId != null && mDbId > 0) {
            DbManager mManager = null;
            // Although the fields are not editable by hand, the note text can still change through
            // setText in onActivityResult, so it is read back here.
            String noteText = textNote.getText().toString();
            int textLength  = noteText.length();

            String strTitle = textTitle.getText().toString();

            Logger.d(LOG_TAG1, LOG_TAG2, "onPause Save : 1");

            try {
                mManager = new DbManager(this);
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);

            }

            // Deletion needs both conditions. For example, rotating or backgrounding with empty
            // text gives isFinishing() false, so the row is updated with an empty note instead of
            // deleted.
            if(isFinishing() && textLength == 0){
                // delete note data
                mManager.deleteRow(LOG_TAG1, "TB_NOTES", " _id = " + mDbId);
                Logger.d(LOG_TAG1, LOG_TAG2, "onPause Save : 2");

            }else{

                Logger.d(LOG_TAG1, LOG_TAG2, "onPause Save : 3");

                ContentValues updateValues = new ContentValues();
                Logger.d(LOG_TAG1, LOG_TAG2, "onPause Save : 4");

				/* Title => existing title (not untitled) =>  Title field*/
                // Title => if untitle or no title =>  Content 50자  CR/LF => 공백 설정

                Logger.d(LOG_TAG1, LOG_TAG2, "onPause Save : 5");

                // Title falls back to the note text when it is empty or equals the platform
                // "Untitled" string. For example, "Hello\nworld <b>" becomes "Hello world  b "
                // after replacement, then "Hello world b" after collapsing whitespace and
                // trimming.
                if (strTitle.equals(getString(android.R.string.untitled)) || strTitle.isEmpty()) {

                    // replace control characters and <>\|^{}` with spaces
                    strTitle = noteText.replaceAll("[\\p{Cntrl}<>\\\\|^{}`]"," ").replaceAll("\\s+"," ").trim();

                    // Cut to 50 chars, then trimmed again because the cut can end on a space.
                    if(strTitle.length() > 50) {
                        strTitle = strTitle.substring(0,50).trim();
                    }
                }
                else{
                    //strTitle is set
                    // replace control characters and <>\|^{}` with spaces
                    strTitle = strTitle.replaceAll("[\\p{Cntrl}<>\\\\|^{}`]"," ").replaceAll("\\s+"," ").trim();

                    if(strTitle.length() > 50) {
                        strTitle = strTitle.substring(0,50).trim();
                    }
                }

                updateValues.put("TITLE", strTitle);
                // The note body is stored as is; only the title is filtered.
                updateValues.put("NOTE", noteText);

                // The returned value is only logged; the update runs whether or not any row
                // matches.
                long rtn = mManager
                        .updateRowFromCV(LOG_TAG1, "TB_NOTES", updateValues, " _id = " + mDbId);

                Logger.d(LOG_TAG1, LOG_TAG2, "update RETURN VALUE IS : " + rtn);
            } // End of if
        }

        super.onPause();
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onResume() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
        super.onResume();

        FirebaseAnalyticsManager.getInstance(this).logScreenView("NOTES_NotePopupViewActivity", "NOTES_NotePopupViewActivity");


        // Skipped once after onActivityResult, so refilling from mDbNote cannot overwrite text
        // just set there.
        if (voiceFlag != 2) {
            Logger.d(LOG_TAG1, LOG_TAG2, "onResume 1");

            if (mDbId != null) {

                Logger.d(LOG_TAG1, LOG_TAG2, "onResume 2");

                float titleFontSize = 0;
                float noteFontSize = 0;
                textTitle.setText(mDbTitle);

                // An empty stored title shows sub_menu_01 in the action bar, while the title field
                // itself stays empty.
                if(mDbTitle.length() > 0){
                    setActionBarTitle(mDbTitle);
                }else{
                    setActionBarTitle(getString(R.string.sub_menu_01));
                }

                // setTextKeepState keeps the current selection where it can, instead of resetting
                // it as plain setText would.
                textNote.setTextKeepState(mDbNote);

                // get color
                int textColor = Color.BLACK;
                try {
                    String dbColor;
                    try {
                        dbColor = mDbColor;
                    } catch(CursorIndexOutOfBoundsException e) {
                        Logger.e(LOG_TAG1, LOG_TAG2, e);
                        dbColor = "-16777216";
                    }
                    // The color is a decimal int string. An empty string keeps Color.BLACK, and
                    // non-numeric text makes parseInt throw into the outer catch, which also
                    // leaves black. The color is applied only to the date and size labels, not to
                    // the note text.
                    if(!dbColor.isEmpty()){
                        textColor = Integer.parseInt(dbColor);
                    }
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);

                }

                // get font size
                try {

                    // Maps pairs of preference values to one dimen: 10/11 to _01 plus 8, 12/13 to
                    // _02 plus 7, 14/15 to _03 plus 6, 16/17 to _04 plus 5, 18/19 to _05 plus 4.
                    // Any other value gets the "15" sizes. getDimension returns pixels, so the
                    // added amounts are pixels too; for "15" the title is 6 px larger than the
                    // note.
                    switch (preferenceFontsizeInput)
                    {
                        case "10":
                            noteFontSize   = getResources().getDimension(R.dimen.list_content_font_size_01);
                            titleFontSize  = getResources().getDimension(R.dimen.list_content_font_size_01) + 8;
                            break;
                        case "11":
                            noteFontSize   = getResources().getDimension(R.dimen.list_content_font_size_01);
                            titleFontSize  = getResources().getDimension(R.dimen.list_content_font_size_01) + 8;
                            break;
                        case "12":
                            noteFontSize   = getResources().getDimension(R.dimen.list_content_font_size_02);
                            titleFontSize  = getResources().getDimension(R.dimen.list_content_font_size_02) + 7;
                            break;
                        case "13":
                            noteFontSize   = getResources().getDimension(R.dimen.list_content_font_size_02);
                            titleFontSize  = getResources().getDimension(R.dimen.list_content_font_size_02) + 7;
                            break;
                        case "14":
                            noteFontSize   = getResources().getDimension(R.dimen.list_content_font_size_03);
                            titleFontSize  = getResources().getDimension(R.dimen.list_content_font_size_03) + 6;
                            break;
                        case "15":
                            noteFontSize   = getResources().getDimension(R.dimen.list_content_font_size_03);
                            titleFontSize  = getResources().getDimension(R.dimen.list_content_font_size_03) + 6;
                            break;
                        case "16":
                            noteFontSize   = getResources().getDimension(R.dimen.list_content_font_size_04);
                            titleFontSize  = getResources().getDimension(R.dimen.list_content_font_size_04) + 5;
                            break;
                        case "17":
                            noteFontSize   = getResources().getDimension(R.dimen.list_content_font_size_04);
                            titleFontSize  = getResources().getDimension(R.dimen.list_content_font_size_04) + 5;
                            break;
                        case "18":
                            noteFontSize   = getResources().getDimension(R.dimen.list_content_font_size_05);
                            titleFontSize  = getResources().getDimension(R.dimen.list_content_font_size_05) + 4;
                            break;
                        case "19":
                            noteFontSize   = getResources().getDimension(R.dimen.list_content_font_size_05);
                            titleFontSize  = getResources().getDimension(R.dimen.list_content_font_size_05) + 4;
                            break;
                        default:
                            noteFontSize   = getResources().getDimension(R.dimen.list_content_font_size_03);
                            titleFontSize  = getResources().getDimension(R.dimen.list_content_font_size_03) + 6;
                            break;
                    }

                    Logger.d(LOG_TAG1, LOG_TAG2, "list_content_font_size_01, list_content_font_size_02 :"
                            + noteFontSize + " - " + titleFontSize);

                    // COMPLEX_UNIT_PX matches the pixel values from getDimension, so no second
                    // scaling happens.
                    textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleFontSize);
                    textNote.setTextSize(TypedValue.COMPLEX_UNIT_PX, noteFontSize);

                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);

                }

                String locale = CommonUtils.getLanguageCode(this);
                // DateFormat.format(Object) accepts a Number and treats it as epoch milliseconds,
                // so the boxed long is formatted directly.
                Long dateSetting = mDbDate;
                String dateKind;

                if (preferenceDateViewKind.equals("1")) {
                    dateKind = "Ⓒ ";
                }else{
                    dateKind = "Ⓜ ";
                }

                SimpleDateFormat fmtDate;

                // Only the pattern depends on the language code. Day and month names come from the
                // default locale, since no Locale is passed to SimpleDateFormat.
                if(locale.equals("ko")){
                    fmtDate = new SimpleDateFormat("yyyy-MM-dd (EEEE) a h:mm:ss");
                    textModifiedDate.setText(dateKind + fmtDate.format(dateSetting));
                }else if(locale.equals("en")){
                    fmtDate = new SimpleDateFormat("EEEE MMMM dd yyyy a h:mm:ss");
                    textModifiedDate.setText(dateKind + fmtDate.format(dateSetting));
                }else{
                    fmtDate = new SimpleDateFormat("EEEE dd.MM.yyyy a h:mm:ss");
                    textModifiedDate.setText(dateKind + fmtDate.format(dateSetting));
                }

                // set color
                textModifiedDate.setTextColor(textColor);
                textSizeInfo.setTextColor(textColor);

            } else {

                // Reached when onCreate found no row; the title field is left empty and the note
                // shows the error text.
                setActionBarTitle(getString(R.string.text_error_title));
                textNote.setText(getText(R.string.text_error_message));

            }// End of if

        }//if (voiceFlag != 2){

        // Reset after every onResume, so a value of 2 suppresses exactly one refill.
        voiceFlag = 1;

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        Logger.w(LOG_TAG1, LOG_TAG2, "onSaveInstanceState()");

        outState.putString(ORIGINAL_CONTENT, mOriginalContent);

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

    public void setActionBarTitle(String title){
        Logger.d(LOG_TAG1, LOG_TAG2, "setActionBarTitle() title : " + title);

        try {
            // Null until setupActionBar finds a support action bar, so calls made before that, or
            // when there is no action bar, change nothing.
            if (customActionBarTitle != null) {
                customActionBarTitle.setText(title);
            }
        } catch(CursorIndexOutOfBoundsException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }


    }

    private void setupActionBar() {

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // The built-in title is hidden and the custom view shows subtitle_noteview until
            // onResume replaces it with the note title.
            actionBar.setDisplayShowTitleEnabled(false);

            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            // set your desired layout
            LayoutInflater inflater = LayoutInflater.from(this);
            View customNav = inflater.inflate(R.layout.actionbar_custom_title, null);
            actionBar.setCustomView(customNav);


            customActionBarTitle = (TextView) customNav.findViewById(R.id.actionbar_title);
            customActionBarTitle.setText(getString(R.string.subtitle_noteview));

            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_appbar_3d));
            // ActionBar.setElevation takes pixels, so this is 8 px on every screen density.
            actionBar.setElevation(8);

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the speech result for REQUEST_CODE. The first match is inserted at the note's
        // selection start; for example, "abcd" with the cursor at 2 and the result "XY" gives
        // "abXYcd".
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            try {

                // Populate the wordsList with the String values the recognition engine thought it heard
                ArrayList<String> matches = data.getStringArrayListExtra(
                        RecognizerIntent.EXTRA_RESULTS);
                int cursorPositionINPUT;
                Logger.d(LOG_TAG1, LOG_TAG2, "cursorPosition :" + textNote.getSelectionStart());
                // getSelectionStart is -1 when the text has no selection; substring then throws,
                // the catch logs it, and the text and voiceFlag stay as they were.
                cursorPositionINPUT = textNote.getSelectionStart();

                Logger.d(LOG_TAG1, LOG_TAG2, "text length :" + textNote.getText().toString().length() );

                String text = textNote.getText().toString();
                int txtLength = text.length();
                String textBefore = text.substring(0, cursorPositionINPUT);
                String textAfter = text.substring(cursorPositionINPUT, txtLength);
                Logger.d(LOG_TAG1, LOG_TAG2, "str1 : " + textBefore + " - " + "str2 : " + textAfter );

                String voiceInput = matches.get(0);
                Logger.d(LOG_TAG1, LOG_TAG2, "voiceInput :" + voiceInput);
                Logger.d(LOG_TAG1, LOG_TAG2, "voiceInput length :" + voiceInput.length());
                Logger.d(LOG_TAG1, LOG_TAG2, "newCursorPosition :" + (cursorPositionINPUT + voiceInput.length()) );

                // send String
                String sendText = textBefore + voiceInput + textAfter;

                // setText moves the cursor, so a later insertion lands wherever the new selection
                // starts, not after "XY".
                textNote.setText(sendText);
                // onActivityResult runs before onResume, so this flag makes that onResume keep the
                // new text rather than reload mDbNote.
                voiceFlag = 2;

            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);

            }
        } else {
            // Any other result, including a cancel, also sets voiceFlag 2. Earlier inserted text
            // therefore survives the next onResume instead of being replaced by the copy loaded in
            // onCreate.
            String text = textNote.getText().toString();
            textNote.setText(text);
            voiceFlag = 2;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }



}
