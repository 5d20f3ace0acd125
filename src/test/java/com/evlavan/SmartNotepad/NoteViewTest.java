/*
 * Tests the note view-and-edit screen under Robolectric against real rows inserted per test.
 * Static helpers insert notes, read single columns back, open MainActivity, find a list row by its
 * visible text and start the screen from the intent that row fires; NoteTranslateTest reuses them.
 * Background io work is forced onto the calling thread, and settle() drains the main looper
 * repeatedly, so each click's effects can be asserted right after it. Tests cover saving and
 * autosave, delete rules, sharing, neighbour navigation, voice input, speech, colour, font size,
 * the read-only popup, the created date and time, and PDF export.
 */
package com.evlavan.SmartNotepad;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlavan.SmartNotepad.activities.NoteFontSizeActivity;
import com.evlavan.SmartNotepad.activities.NotePopupViewActivity;
import com.evlavan.SmartNotepad.activities.NoteViewAndEditActivity;
import com.evlavan.SmartNotepad.db.DbManager;
import com.evlavan.SmartNotepad.utils.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The note screen (NoteViewAndEditActivity), opened from the note list. */
@RunWith(RobolectricTestRunner.class)
public class NoteViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<NoteViewAndEditActivity> screen;
    private NoteViewAndEditActivity view;

    @Before
    public void setUp() {
        setUpRxAndDatabase();
    }

    /** Background work on the calling thread; the manager is a static singleton: give this test's database. */
    static void setUpRxAndDatabase() {
        // Every Schedulers.io() use is redirected to the trampoline scheduler, so work the app
        // subscribes there runs synchronously. tearDown resets the plugins so the override does
        // not carry into other tests.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // The new object is not kept; as the comment above says, constructing it is what points
        // the static instance at this application's database.
        new DbManager(RuntimeEnvironment.getApplication());
        // commit() writes synchronously, so the flag is stored before any activity built
        // afterwards reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("PREFERENCE_FIRST_INSTALL", false).commit();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /**
     * Both date columns get the same value, so a larger value makes the note newer whichever date
     * the list sorts on. STATUS is not set, so it takes the table's own default, which the delete
     * test reads back as "1". The returned row id is narrowed to int.
     */
    static int note(String title, String body, long modified, String lock, String protect) {
        ContentValues v = new ContentValues();
        v.put("TITLE", title);
        v.put("NOTE", body);
        v.put("CREATED_DATE", modified);
        v.put("MODIFIED_DATE", modified);
        v.put("COLOR", "-16777216");
        v.put("LOCK", lock);
        v.put("PROTECT", protect);
        return (int) DbManager.getInstance(RuntimeEnvironment.getApplication()).insertRowFromCV("test", "TB_NOTES", v);
    }

    /**
     * Returns one column of one row as a string. null means either no row has that id or the value
     * is NULL, and the tests rely on both cases. The id is bound as a parameter, but the column
     * name is concatenated into the SQL, so it must be a real column.
     */
    static String column(int id, String name) {
        Cursor c = DbManager.getInstance(RuntimeEnvironment.getApplication()).fetchRawQuery("test",
                "SELECT " + name + " FROM TB_NOTES WHERE _id = ?", new String[]{"" + id});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            // Closing in finally releases the cursor even when moveToFirst or getString throws.
            c.close();
        }
    }

    /** Lets the load and the neighbour lookup (posted from a short-lived thread) finish. */
    static void settle() {
        // Twenty rounds of idling plus a 5 ms sleep give a background thread roughly 100 ms to
        // post its result; each idle runs whatever has been posted so far.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(5); } catch (InterruptedException ignored) { }
        }
    }

    private void openFromList(String title) {
        screen = startFromList(title);
        view = screen.get();
    }

    private void open(Intent intent) {
        screen = start(intent);
        view = screen.get();
    }

    /** Starts the app, taps the note with this title in the note list and starts the screen it asks for. */
    static ActivityController<NoteViewAndEditActivity> startFromList(String title) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        View row = null;
        // Only rows the RecyclerView currently holds as children are searched; if several match,
        // the last one wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), title)) row = list.getChildAt(i);
        }
        // row stays null when no row shows the title, and this click then fails the test with a
        // NullPointerException.
        row.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NoteViewAndEditActivity.class.getName(), intent.getComponent().getClassName());
        return start(intent);
    }

    static ActivityController<NoteViewAndEditActivity> start(Intent intent) {
        ActivityController<NoteViewAndEditActivity> controller = Robolectric.buildActivity(NoteViewAndEditActivity.class, intent).setup();
        settle();
        return controller;
    }

    private static boolean hasText(View v, String text) {
        // Matches the whole text of a TextView, not a substring; EditText counts too since it
        // extends TextView.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        // Walks the view tree depth-first and returns at the first match.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private EditText body() {
        return view.findViewById(R.id.textNote);
    }

    private EditText title() {
        return view.findViewById(R.id.textTitle);
    }

    /**
     * Covers three ways the body reaches the table: the save button, leaving the screen with
     * edits, and leaving it with the body emptied.
     */
    @Test
    public void loadEditSaveAutosaveAndDropEmptied() {
        int id = note("Shopping", "milk", 1000L, "N", "N");
        openFromList("Shopping");
        assertEquals("Shopping", title().getText().toString());
        assertEquals("milk", body().getText().toString());

        body().setText("milk, eggs");
        // The column is read right after the click, so the save must already be done when
        // performClick returns.
        view.findViewById(R.id.buttonSave).performClick();
        assertEquals("milk, eggs", column(id, "NOTE"));
        assertEquals(app.getString(R.string.text_save_complete), ShadowToast.getTextOfLatestToast());

        body().setText("milk, eggs, tea");
        // finish() followed by pause, stop and destroy stores the unsaved edit without the save
        // button being pressed.
        view.finish();
        screen.pause().stop().destroy();
        assertEquals("milk, eggs, tea", column(id, "NOTE"));

        openFromList("Shopping");
        body().setText("");
        view.finish();
        screen.pause().stop().destroy();
        // After emptying, the NOTE read is null, which holds whether the row was removed or the
        // column cleared.
        assertNull(column(id, "NOTE"));
    }

    /**
     * Covers the trash path, permanent deletion with the trash preference off, and refusal for
     * locked and protected notes.
     */
    @Test
    public void deleteGoesToTrashOrForGoodAndRefusesLockedAndProtected() {
        int trashed = note("Trash me", "a", 1000L, "N", "N");
        openFromList("Trash me");
        view.findViewById(R.id.buttonDelete).performClick();
        clickPositive();
        // With the trash preference at its default, the row stays but its STATUS becomes "2" and
        // the screen finishes.
        assertEquals("2", column(trashed, "STATUS"));
        assertTrue(view.isFinishing());

        // With trash off, the row itself goes, so even the STATUS read returns null.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PREFERENCE_USE_TRASHBOX", false).commit();
        int gone = note("Gone", "b", 2000L, "N", "N");
        openFromList("Gone");
        view.findViewById(R.id.buttonDelete).performClick();
        clickPositive();
        assertNull(column(gone, "STATUS"));

        // LOCK "Y" and PROTECT "Y" each block deletion with their own toast, and STATUS stays at
        // the "1" the table gave the insert.
        int locked = note("Locked", "c", 3000L, "Y", "N");
        int kept = note("Kept", "d", 4000L, "N", "Y");
        String[] alerts = {app.getString(R.string.text_lock_alert), app.getString(R.string.text_protect_alert)};
        int[] ids = {locked, kept};
        for (int i = 0; i < 2; i++) {
            // Opened directly by an intent carrying the NotesID extra rather than through the
            // list.
            open(new Intent(app, NoteViewAndEditActivity.class).putExtra("NotesID", ids[i]));
            view.findViewById(R.id.buttonDelete).performClick();
            clickPositive();
            assertEquals(alerts[i], ShadowToast.getTextOfLatestToast());
            assertEquals("1", column(ids[i], "STATUS"));
        }
    }

    /**
     * Clicks the positive button of the most recent dialog, then runs what that click posted to
     * the main looper.
     */
    private static void clickPositive() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void shareReadOnlyAndCopyAll() {
        int id = note("Recipe", "flour and water", 1000L, "N", "N");
        openFromList("Recipe");
        view.findViewById(R.id.buttonShare).performClick();
        // The started activity is a chooser, with the ACTION_SEND intent inside it as
        // EXTRA_INTENT. getNextStartedActivity removes what it returns, so each later call sees
        // the next start.
        Intent send = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Recipe", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("flour and water", send.getStringExtra(Intent.EXTRA_TEXT));

        // The mode icon starts the read-only popup for the same row id.
        view.findViewById(R.id.imageViewMode).performClick();
        Intent readOnly = shadowOf(view).getNextStartedActivity();
        assertEquals(NotePopupViewActivity.class.getName(), readOnly.getComponent().getClassName());
        assertEquals(id, readOnly.getIntExtra("NotesID", -1));

        // Menu item id 10 is the one this test expects to copy the whole body to the clipboard.
        shadowOf(view).clickMenuItem(10);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("flour and water", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void prevAndNextFollowTheListOrder() {
        note("Old", "1", 1000L, "N", "N");
        note("Middle", "2", 2000L, "N", "N");
        // Modified dates 1000, 2000 and 3000 put New at the top of the list, Middle below it and
        // Old at the bottom, as the assertions below require.
        note("New", "3", 3000L, "N", "N");
        openFromList("Middle");
        view.findViewById(R.id.buttonPrev).performClick(); // the row above: newer
        settle();
        assertEquals("New", title().getText().toString());
        view.findViewById(R.id.buttonPrev).performClick();
        // From the top row a second Prev finds no newer note and only shows the no-note toast.
        assertEquals(app.getString(R.string.text_no_note), ShadowToast.getTextOfLatestToast());
        view.findViewById(R.id.buttonNext).performClick();
        settle();
        // Next moves down the list, New to Middle and then Middle to Old; the settle after each
        // click lets the load finish.
        view.findViewById(R.id.buttonNext).performClick();
        settle();
        assertEquals("Old", title().getText().toString());
    }

    @Test
    public void voiceInputGoesIntoTheFocusedField() {
        // Registering a ResolveInfo for ACTION_RECOGNIZE_SPEECH makes the package manager resolve
        // the recognizer intent; without it no activity matches.
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "voice";
        recognizer.activityInfo.name = "Voice";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        note("Todo", "call", 1000L, "N", "N");
        openFromList("Todo");
        // The focused field decides where the recognized text goes.
        title().requestFocus();
        view.findViewById(R.id.buttonVoice).performClick();
        Intent voice = shadowOf(view).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
        shadowOf(view).receiveResult(voice, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Collections.singletonList(" today"))));
        assertEquals("Todo today", title().getText().toString());
        assertEquals("call", body().getText().toString());
    }

    /** Slip: TextToSpeech was made only in onCreate but shut down in every onStop. */
    @Test
    public void readAloudAlsoAfterTheScreenWasLeft() {
        note("Poem", "roses are red", 1000L, "N", "N");
        openFromList("Poem");
        view.findViewById(R.id.buttonSpeech).performClick();
        // getLastTextToSpeechInstance returns the most recently constructed engine, so this checks
        // the engine the screen spoke with.
        assertEquals("roses are red", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        // Takes the screen through onStop and onRestart back to resumed before speaking again.
        screen.pause().stop().restart().start().resume();
        settle();
        view.findViewById(R.id.buttonSpeech).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The engine used after returning must not be shut down, and it must have spoken the body.
        assertFalse(shadowOf(tts).isShutdown());
        assertEquals("roses are red", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void colourAndFontSize() {
        int id = note("Paint", "blue sky", 1000L, "N", "N");
        openFromList("Paint");
        // Menu item id 6 opens the colour picker dialog; the idle lets it show.
        shadowOf(view).clickMenuItem(6);
        ShadowLooper.idleMainLooper();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        View square = picker.findViewById(R.id.picker_viewSatBri);
        // Sends a single ACTION_DOWN at the top-right corner of the saturation/brightness square
        // (x equals its width, y is 0, down and event times 0). The test expects this pick to give
        // Color.RED.
        square.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, square.getWidth(), 0, 0));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The colour is stored as the decimal string of its int value, and the same int becomes
        // the modified-date text colour.
        assertEquals(String.valueOf(Color.RED), column(id, "COLOR"));
        assertEquals(Color.RED, ((TextView) view.findViewById(R.id.textModifiedDate)).getCurrentTextColor());

        // Menu item id 11 starts NoteFontSizeActivity for a result.
        shadowOf(view).clickMenuItem(11);
        Intent fontSize = shadowOf(view).getNextStartedActivityForResult().intent;
        assertEquals(NoteFontSizeActivity.class.getName(), fontSize.getComponent().getClassName());
        // The result intent is null, so the screen can only take the new size from this
        // preference, which must be written before the result is delivered.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREFERENCE_FONTSIZE_INPUT", "19").commit();
        shadowOf(view).receiveResult(fontSize, Activity.RESULT_OK, null);
        settle();
        // "19" maps to the list_content_font_size_05 dimension for the note body, compared within
        // 0.01.
        assertEquals(app.getResources().getDimension(R.dimen.list_content_font_size_05), body().getTextSize(), 0.01f);
    }

    /** Slip: links were added before the text was set, and a note gone from the table crashed the read-only view. */
    @Test
    public void readOnlyViewLinksTheTextAndReportsAGoneNote() {
        int id = note("Site", "see https://example.com", 1000L, "N", "N");
        NotePopupViewActivity popup = Robolectric.buildActivity(NotePopupViewActivity.class,
                new Intent(app, NotePopupViewActivity.class).putExtra("NotesID", id)).setup().get();
        // getUrls counts URL spans, so exactly one link was made from the address in the body.
        assertEquals(1, popup.<EditText>findViewById(R.id.textNote).getUrls().length);

        // Inserting and then deleting yields an id that no row has.
        int gone = note("Gone", "deleted", 1000L, "N", "N");
        DbManager.getInstance(app).deleteRow("test", "TB_NOTES", " _id = " + gone);
        popup = Robolectric.buildActivity(NotePopupViewActivity.class,
                new Intent(app, NotePopupViewActivity.class).putExtra("NotesID", gone)).setup().get();
        // For such an id, the popup shows the error message string in place of a body.
        assertEquals(app.getString(R.string.text_error_message), popup.<EditText>findViewById(R.id.textNote).getText().toString());
    }

    /** Slip: the hour was read and written with "hh", so 15:40 opened the picker at 3 and noon was saved as 00. */
    @Test
    public void createdDateAndTimeKeepTheHour() {
        // Calendar months are zero-based, so month 2 is March. A stored 15:40 must open the time
        // picker at hour 15.
        int id = note("Meeting", "agenda", at(2024, 2, 5, 15, 40), "N", "N");
        openFromList("Meeting");
        shadowOf(view).clickMenuItem(9);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(15, shadowOf(time).getHourOfDay());
        // Changing only the time to 12:05 must keep the date part: the stored value must equal the
        // millis for the same day at 12:05.
        time.updateTime(12, 5);
        time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(String.valueOf(at(2024, 2, 5, 12, 5)), column(id, "CREATED_DATE"));

        shadowOf(view).clickMenuItem(8);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Changing only the date must keep the 12:05 saved just before.
        date.updateDate(2024, 3, 10);
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(String.valueOf(at(2024, 3, 10, 12, 5)), column(id, "CREATED_DATE"));
    }

    /**
     * Builds epoch millis in the default time zone. clear() first zeroes seconds, milliseconds and
     * the other fields, so the same arguments always give the same value the screen is expected to
     * store.
     */
    static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, hour, minute, 0);
        return c.getTimeInMillis();
    }

    /**
     * Robolectric has no PDF writer: its PdfDocument is made without a native document, so the first
     * startPage throws "document is closed!". The file, scan and "complete" notification can't be had
     * here; what runs is the permission request, the progress notification and the error path.
     */
    @Test
    public void exportPdfAsksForNotificationsShowsProgressAndReportsTheWriterError() {
        note("Report", "quarterly numbers", 1000L, "N", "N");
        openFromList("Report");
        view.findViewById(R.id.buttonExportPdf).performClick();
        // Confirms the export dialog, which leads to the runtime permission request checked next.
        clickPositive();
        ShadowActivity.PermissionsRequest ask = shadowOf(view).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, ask.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The grant is delivered by calling the callback by hand, with the request's own code and
        // permission array, as the system would after the user accepts.
        view.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The progress notification is already posted before the queued writing runs.
        assertEquals(app.getString(R.string.text_pdf_exporting), notificationTitle(notifications));

        // Running the queued work reaches the writer and its error path.
        ShadowLooper.idleMainLooper();
        // notificationTitle requires exactly one notification, so the error notification has
        // replaced the progress one rather than being added beside it.
        assertEquals(app.getString(R.string.text_pdf_error), notificationTitle(notifications));
        assertEquals(app.getString(R.string.text_pdf_error), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        // No file is left in the app directory. File.list() returns null when the path is not a
        // directory, so this read needs the directory to exist.
        assertEquals(0, new File(CommonUtils.getAppDirPath(app)).list().length);
    }

    /**
     * Fails unless exactly one notification is showing, and returns that notification's content
     * title.
     */
    private static String notificationTitle(NotificationManager notifications) {
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        return shadowOf(shown.get(0)).getContentTitle().toString();
    }
}
