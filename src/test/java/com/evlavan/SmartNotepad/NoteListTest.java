/*
 * Drives MainActivity and its NoteListFragment under Robolectric against notes inserted straight
 * into TB_NOTES. It then checks the adapter titles, dialogs, toasts, started intents, preferences
 * and columns that result. Helpers insert notes with default columns, start the screen and force a
 * RecyclerView layout so view holders exist. Other helpers wrap row clicks, long-press menu picks
 * and dialog confirmations, each followed by a drain of the main looper. setUp runs io-scheduled
 * RxJava work inline on the trampoline, and tearDown resets that. Notes inserted after start() are
 * followed by a refreshList call before the rows are read.
 */
package com.evlavan.SmartNotepad;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlavan.SmartNotepad.activities.NotePwdActivity;
import com.evlavan.SmartNotepad.activities.NoteStatsActivity;
import com.evlavan.SmartNotepad.activities.NoteViewAndEditActivity;
import com.evlavan.SmartNotepad.activities.WidgetPickerActivity;
import com.evlavan.SmartNotepad.adapters.NoteAdapter;
import com.evlavan.SmartNotepad.db.DbManager;
import com.evlavan.SmartNotepad.fragments.NoteListFragment;
import com.evlavan.SmartNotepad.utils.Common;
import com.evlavan.SmartNotepad.utils.CommonUtils;
import com.evlavan.SmartNotepad.utils.SmartWhoNotificationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The note list: loading with its preferences, search, quick add, open, long-press menu, multi-select, options menu. */
@RunWith(RobolectricTestRunner.class)
public class NoteListTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Set by start() and used by the helpers; null until a test calls it.
     */
    private MainActivity activity;
    private NoteListFragment list;

    @Before
    public void setUp() {
        // Any work scheduled on Schedulers.io() runs synchronously on the thread that subscribes
        // to it.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        new DbManager(app); // static singleton: give it this test's database
        prefs.edit().putBoolean("PREFERENCE_FIRST_INSTALL", false).commit();
    }

    @After
    public void tearDown() {
        // Puts RxJava's schedulers back so the override does not reach other test classes.
        RxJavaPlugins.reset();
    }

    /**
     * Defaults: NOTE is the title plus " text", both dates are set to time, colour is black,
     * STATUS is "1", and LOCK, PROTECT and COMPLETE are "N". columnValues must come as name/value
     * pairs that overwrite those defaults, for example note("beta", 3000, "COMPLETE", "Y"). The
     * return of insertRowFromCV is used by the tests as the note's _id.
     */
    private int note(String title, long time, String... columnValues) {
        ContentValues v = new ContentValues();
        v.put("TITLE", title);
        v.put("NOTE", title + " text");
        v.put("CREATED_DATE", time);
        v.put("MODIFIED_DATE", time);
        v.put("COLOR", String.valueOf(Color.BLACK));
        v.put("STATUS", "1");
        v.put("LOCK", "N");
        v.put("PROTECT", "N");
        v.put("COMPLETE", "N");
        for (int i = 0; i < columnValues.length; i += 2) {
            v.put(columnValues[i], columnValues[i + 1]);
        }
        return (int) DbManager.getInstance(app).insertRowFromCV("test", "TB_NOTES", v);
    }

    /**
     * Returns the literal "gone" when no row has this id, which the tests use to detect a removed
     * note.
     */
    private String column(int id, String name) {
        try (Cursor c = DbManager.getInstance(app).fetchRawQuery("test", "SELECT " + name + " FROM TB_NOTES WHERE _id = ?",
                new String[]{String.valueOf(id)})) {
            return c.moveToFirst() ? c.getString(0) : "gone";
        }
    }

    /**
     * Drains work that setup() queued on the main looper before looking up the fragment by its
     * tag.
     */
    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        list = (NoteListFragment) activity.getSupportFragmentManager().findFragmentByTag("NoteListFragment");
    }

    /**
     * RecyclerView binds no view holders until it is measured and laid out, so each call forces an
     * exact 1080 by 1920 pass before rows are looked up.
     */
    private RecyclerView recycler() {
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 1920);
        return recyclerView;
    }

    /**
     * Reads getData02() of every adapter item, which the assertions compare with the inserted
     * titles.
     */
    private List<String> titles() {
        NoteAdapter adapter = (NoteAdapter) recycler().getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            titles.add(adapter.getItem(i).getData02());
        }
        return titles;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so only
     * rows that fit in the 1920 pixel height can be used.
     */
    private View row(int position) {
        return recycler().findViewHolderForAdapterPosition(position).itemView;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the dialog that is latest after the pick. That is the follow-up confirmation when
     * the entry opens one; otherwise it is still the menu dialog.
     */
    private AlertDialog longPress(int position, int menuEntry) {
        row(position).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(menuEntry);
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * null means the dialog has no password field, so nothing is typed before the positive button
     * is pressed.
     */
    private void ok(AlertDialog dialog, String password) {
        if (password != null) {
            ((EditText) dialog.findViewById(R.id.confirm_password)).setText(password);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * A missing NotesID gives "-1"; the string form compares directly with String.valueOf of a
     * note id.
     */
    private String openedNoteId() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteViewAndEditActivity.class.getName(), intent.getComponent().getClassName());
        return String.valueOf(intent.getIntExtra("NotesID", -1));
    }

    /**
     * Performs the toolbar action by item id, the same path a tap takes, and then drains the
     * looper.
     */
    private void menu(int id) {
        activity.<Toolbar>findViewById(R.id.toolbar).getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listFollowsFilterSortViewAndFontSizePreferences() {
        note("gamma", 2000);
        note("beta", 3000, "COMPLETE", "Y");
        note("alpha", 1000);
        prefs.edit().putString("PREFERENCE_FILTER_COMPLETE", "NO").putString("PREFERENCE_NOTE_SORT", "4")
                .putString("PREFERENCE_VIEW_TYPE", "GRID").putString("PREFERENCE_FONTSIZE_OUTPUT", "19").commit();
        start();

        // beta is left out because COMPLETE is Y, leaving alpha then gamma in the order the test
        // expects for sort "4".
        assertEquals(Arrays.asList("alpha", "gamma"), titles());
        assertTrue(recycler().getLayoutManager() instanceof GridLayoutManager);
        // Row titles use the first size that CommonUtils.getFontSize returns for "19".
        assertEquals(CommonUtils.getFontSize(app, "19")[0], ((TextView) row(0).findViewById(R.id.textTitle)).getTextSize(), 0.01f);
        TextView title = activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title);
        // With a filter in force, the action bar title ends with the filter-mode text.
        assertTrue(title.getText().toString().endsWith(app.getString(R.string.text_filter_mode)));
    }

    @Test
    public void searchByButtonKeyboardAndAutocomplete() throws Exception {
        note("apple pie", 1000);
        note("banana", 2000);
        start();
        AutoCompleteTextView search = activity.findViewById(R.id.autoCompleteTextView);

        search.setText("apple");
        click(R.id.buttonSearch);
        assertEquals(Arrays.asList("apple pie"), titles());
        click(R.id.buttonShowAll);
        // Show all drops the search; with no sort set, the later-dated banana comes first.
        assertEquals(Arrays.asList("banana", "apple pie"), titles());

        search.setText("ban");
        // IME_ACTION_DONE on the field searches just as the button does.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("banana"), titles());

        // The suggestion adapter is set some time after start(), so this polls up to 100 times, 10
        // ms apart, draining the looper each time.
        for (int i = 0; i < 100 && search.getAdapter() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(search.getAdapter()); // the titles offered while typing
        search.setText("apple pie");
        // Picking suggestion 0 searches for the text now in the field.
        search.getOnItemClickListener().onItemClick(null, search, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("apple pie"), titles());
    }

    @Test
    public void quickAddSavesTypedOrSpokenTitle() {
        start();
        EditText quick = activity.findViewById(R.id.textQuickTitle);
        // With the quick title empty, Quick add only shows the request toast.
        click(R.id.buttonQuickAdd);
        assertEquals(app.getString(R.string.text_request_note), ShadowToast.getTextOfLatestToast());

        click(R.id.buttonQuickVoice);
        Intent voice = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
        // -1 is Activity.RESULT_OK.
        shadowOf(activity).receiveResult(voice, -1, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Milk\n and   eggs"))));
        // Spoken text goes into the field unchanged, newline and repeated spaces included.
        assertEquals("Milk\n and   eggs", quick.getText().toString());

        click(R.id.buttonQuickAdd);
        // On saving, the newline and runs of spaces collapse to single spaces, and the field is
        // cleared afterwards.
        assertEquals(Arrays.asList("Milk and eggs"), titles());
        assertEquals("", quick.getText().toString());
    }

    @Test
    public void openingLockedNoteAsksForPassword() {
        prefs.edit().putString("PREFERENCE_PWD", "1234").commit();
        int locked = note("locked", 1000, "LOCK", "Y");
        int open = note("open", 2000);
        start();

        // Row 0 is the later-dated open note and opens at once.
        row(0).performClick();
        assertEquals(String.valueOf(open), openedNoteId());

        // The locked note first asks for the password stored in PREFERENCE_PWD; a wrong one starts
        // nothing and the right one opens it.
        row(1).performClick();
        ok(ShadowAlertDialog.getLatestAlertDialog(), "0000");
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        row(1).performClick();
        ok(ShadowAlertDialog.getLatestAlertDialog(), "1234");
        assertEquals(String.valueOf(locked), openedNoteId());
    }

    @Test
    public void longPressMenuActsOnThePressedNote() {
        // Reports external storage as mounted so the backup entry can write its file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int id = note("plain", 1000);
        start();

        longPress(0, 0);
        assertEquals(String.valueOf(id), openedNoteId());
        longPress(0, 1);
        // The started intent carries the share intent in EXTRA_INTENT, as a chooser does, and its
        // text is the note body.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("plain text", share.getStringExtra(Intent.EXTRA_TEXT));
        longPress(0, 4);
        assertEquals("Y", column(id, "COMPLETE"));
        longPress(0, 6);
        // Entry 6 is expected to write exactly one .txt file in the app directory, named with the
        // title followed by an underscore.
        assertTrue(new File(Common.getAppDirPath(app)).list((dir, name) -> name.startsWith("plain_") && name.endsWith(".txt")).length == 1);

        // Entry 5 toggles protection. After the first press, delete (entry 2) is refused with the
        // protect toast. After the second press, with the trash box preference unset, delete sets
        // STATUS to "2" and keeps the row.
        longPress(0, 5);
        ok(longPress(0, 2), null);
        assertEquals(app.getString(R.string.text_protect_alert), ShadowToast.getTextOfLatestToast());
        longPress(0, 5);
        ok(longPress(0, 2), null);
        assertEquals("2", column(id, "STATUS"));

        // other is later-dated, so it becomes row 0 once the list is refreshed.
        int other = note("other", 2000);
        prefs.edit().putBoolean("PREFERENCE_USE_TRASHBOX", false).commit();
        list.refreshList("", "");
        ShadowLooper.idleMainLooper();
        // With no password stored yet, lock (entry 3) opens NotePwdActivity.
        longPress(0, 3);
        assertEquals(NotePwdActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        prefs.edit().putString("PREFERENCE_PWD", "1234").commit();
        // Once a password exists, entry 3 asks for it and locks the note; delete on a locked note
        // is refused with the lock toast.
        ok(longPress(0, 3), "1234");
        assertEquals("Y", column(other, "LOCK"));
        ok(longPress(0, 2), null);
        assertEquals(app.getString(R.string.text_lock_alert), ShadowToast.getTextOfLatestToast());
        // Entry 3 with the password unlocks the note again, and with the trash box off, delete
        // removes the row entirely.
        ok(longPress(0, 3), "1234");
        ok(longPress(0, 2), null);
        assertEquals("gone", column(other, "LOCK"));
    }

    /**
     * Taps each row's checkbox; positions follow the list order, newest first in these tests.
     */
    private void check(int... positions) {
        for (int position : positions) {
            row(position).findViewById(R.id.check01).performClick();
        }
    }

    /** Each action reloads the list, which clears the selection and puts the quick memo bar back. */
    @Test
    public void multiSelectActionsWorkOnTheCheckedNotes() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int first = note("first", 2000, "COLOR", String.valueOf(Color.RED));
        int second = note("second", 1000, "PROTECT", "Y");
        int third = note("third", 500);
        start();
        check(0, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.check_menu).getVisibility());

        click(R.id.buttonComplete);
        // Only the checked first and second notes become complete; the letters read first, second,
        // third.
        assertEquals("YYN", column(first, "COMPLETE") + column(second, "COMPLETE") + column(third, "COMPLETE"));
        assertEquals(View.GONE, activity.findViewById(R.id.check_menu).getVisibility());
        check(0, 1);
        click(R.id.buttonProtect);
        // first goes N to Y and second goes Y to N, so each checked note's protect flag is flipped
        // rather than set.
        assertEquals("YNN", column(first, "PROTECT") + column(second, "PROTECT") + column(third, "PROTECT"));
        check(0, 1);
        click(R.id.buttonBackup);
        // Backup writes one .txt file per checked note.
        assertEquals(2, new File(Common.getAppDirPath(app)).list((dir, name) -> name.endsWith(".txt")).length);
        check(0, 1);
        click(R.id.buttonColor);
        ok(ShadowAlertDialog.getLatestAlertDialog(), null);
        // Confirming the colour dialog without a pick gives both checked notes the same colour,
        // although they started red and black.
        assertEquals(column(first, "COLOR"), column(second, "COLOR"));
        assertEquals(View.GONE, activity.findViewById(R.id.check_menu).getVisibility());

        check(0, 1);
        click(R.id.buttonDelete);
        ok(ShadowAlertDialog.getLatestAlertDialog(), null);
        // With the trash box preference unset, delete sets STATUS 2 on the checked notes and
        // leaves third at 1.
        assertEquals("121", column(first, "STATUS") + column(second, "STATUS") + column(third, "STATUS"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.quick_memo).getVisibility());
        click(R.id.buttonComplete); // nothing is checked any more: the remaining note stays as it is
        assertEquals("N", column(third, "COMPLETE"));

        // Cancel clears a one-note selection and brings the quick memo bar back without acting on
        // it.
        check(0);
        click(R.id.buttonCancel);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.quick_memo).getVisibility());
    }

    @Test
    public void optionsMenuItemsDoTheirJobs() {
        note("one", 1000);
        start();
        // Reads the private static manager by reflection and clears it, so the count below only
        // sees what the menu actions post.
        NotificationManager manager = ReflectionHelpers.getStaticField(SmartWhoNotificationManager.class, "notificationManager");
        manager.cancelAll();

        menu(3); // select all
        assertEquals(View.VISIBLE, activity.findViewById(R.id.check_menu).getVisibility());
        menu(4); // deselect all
        assertEquals(View.GONE, activity.findViewById(R.id.check_menu).getVisibility());
        // After these three ids run, the test expects the trash box and auto backup off, status
        // bar integration at "2" and one notification posted.
        menu(1003);
        menu(1004);
        menu(1006);
        assertEquals(false, prefs.getBoolean("PREFERENCE_USE_TRASHBOX", true));
        assertEquals(false, prefs.getBoolean("PREFERENCE_AUTO_BACKUP", true));
        assertEquals("2", prefs.getString("PREFERENCE_STATUSBAR_INTEGRATION", "0"));
        assertEquals(1, shadowOf(manager).size());

        // Item 1011 is expected to switch to a grid and store "GRID".
        menu(1011);
        assertTrue(recycler().getLayoutManager() instanceof GridLayoutManager);
        assertEquals("GRID", prefs.getString("PREFERENCE_VIEW_TYPE", ""));

        // Items 1009, 1010 and 1008 are expected to start the widget picker, the statistics screen
        // and a chooser.
        menu(1009);
        assertEquals(WidgetPickerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu(1010);
        assertEquals(NoteStatsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu(1008);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void colourSortOpensTheTappedNote() {
        prefs.edit().putString("PREFERENCE_NOTE_SORT", "6").commit();
        note("blue", 2000, "COLOR", String.valueOf(Color.BLUE));
        int red = note("red", 1000, "COLOR", String.valueOf(Color.RED));
        start();

        // With sort "6", the older red note is listed first, and tapping row 0 must open its id,
        // so the click follows the sorted order.
        assertEquals(Arrays.asList("red", "blue"), titles());
        row(0).performClick();
        assertEquals(String.valueOf(red), openedNoteId());
    }

    /** Slip: the first load's end cancelled the second, whose progress dialog then stayed up. */
    @Test
    public void secondLoadRightAfterAnotherEndsWithoutProgressDialog() {
        note("apple pie", 1000);
        note("banana", 2000);
        start();
        // Two loads are started back to back, and the looper runs everything due within the next
        // second; the search result must show and no dialog may remain.
        list.refreshList("", "");
        list.refreshList("SEARCH", "apple");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("apple pie"), titles());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    /** Slip: a slash in the title pointed the backup file into a missing folder. */
    @Test
    public void backupOfTitleWithSlashIsWritten() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        note("in/out", 1000);
        start();
        longPress(0, 6);
        // A slash in the title becomes a space in the backup file name, which is expected to start
        // "in out_".
        assertEquals(1, new File(Common.getAppDirPath(app)).list((dir, name) -> name.startsWith("in out_")).length);
    }

    /** Slip: a row that had shown the empty-list placeholder stayed single-line for a note. */
    @Test
    public void noteTitleWrapsInRowThatShowedThePlaceholder() {
        start();
        // On an empty list, row 0 holds the placeholder, whose title is single-line.
        assertTrue(((TextView) row(0).findViewById(R.id.textTitle)).isSingleLine());
        note("a long title", 1000);
        list.refreshList("", "");
        ShadowLooper.idleMainLooper();
        // After a note is added and the list reloaded, the title at the same position must not be
        // single-line.
        assertEquals(false, ((TextView) row(0).findViewById(R.id.textTitle)).isSingleLine());
    }

    @Test
    public void loadErrorIsShownOnlyForTheFailedLoad() {
        note("one", 1000);
        start();
        // Renaming the table makes the next load fail; the expected toast carries the error text,
        // which names TB_NOTES.
        DbManager.getInstance(app).getGoodReadDatabase("test").execSQL("ALTER TABLE TB_NOTES RENAME TO TB_NOTES_AWAY");
        list.refreshList("", "");
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("TB_NOTES"));

        // After the table is restored and the toast log reset, a good load must show no toast.
        DbManager.getInstance(app).getGoodReadDatabase("test").execSQL("ALTER TABLE TB_NOTES_AWAY RENAME TO TB_NOTES");
        ShadowToast.reset();
        list.refreshList("", "");
        ShadowLooper.idleMainLooper();
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(Arrays.asList("one"), titles());
    }

    @Test
    public void aCursorStaysReadableWhileLaterReadsAndWritesShareTheConnection() {
        note("first", 1000);
        // The cursor is opened but not moved until after an insert and another query on the same
        // database.
        try (Cursor c = DbManager.getInstance(app).fetchRawQuery("test", "SELECT TITLE FROM TB_NOTES", null)) {
            note("second", 2000);
            // Uses _id 1 because SQLite gives the first row of an empty table rowid 1.
            assertEquals("first", column(1, "TITLE"));
            assertTrue(c.moveToFirst());
            assertEquals("first", c.getString(0));
        }
    }
}
