/*
 * Robolectric tests for importing calendar events as notes. A ContentProvider registered under the
 * calendar authority serves rows the test builds, MainActivity's calendar section opens
 * GoogleCalendarActivity from its options menu, and copies are checked by querying TB_NOTES
 * through DbManager. setUp grants READ_CALENDAR, registers the provider, empties its static rows
 * and marks first install done so no welcome note mixes into the titles. The tests cover copying
 * one event from its item menu, select all across rows not on screen, deselect all, and an empty
 * calendar.
 */
package com.evlavan.SmartNotepad;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.evlavan.SmartNotepad.activities.GoogleCalendarActivity;
import com.evlavan.SmartNotepad.db.DbManager;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Importing device calendar events into notes (calendar menu, GoogleCalendarActivity). */
@RunWith(RobolectricTestRunner.class)
public class GoogleCalendarTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Stand-in for the device's calendar provider: returns the events the test made, newest first. */
    public static class Events extends ContentProvider {
        /**
         * Static so the test and the provider instance Robolectric creates share the same list; it
         * outlives each test, hence the clear in setUp.
         */
        static final List<Object[]> rows = new ArrayList<>();
        /**
         * The cursor from the latest query, kept so a test can check whether the activity closed
         * it.
         */
        static Cursor last;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes the caller's projection as its columns while selection, arguments
            // and sort are ignored, so rows come back in the order events() added them; each row
            // has seven values and MatrixCursor.addRow throws if the projection has another count.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) cursor.addRow(row);
            return last = cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        new DbManager(app); // the manager is a static singleton: give this test's database
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PREFERENCE_FIRST_INSTALL", false).commit();
        // Granted up front so the activity can read the calendar without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        // com.android.calendar is CalendarContract's authority, so the app's calendar queries
        // reach Events.
        Robolectric.setupContentProvider(Events.class, "com.android.calendar");
        Events.rows.clear();
    }

    private void events(int n) {
        // Event 0 starts an hour before now and event i starts i days earlier, each lasting an
        // hour; event 2, for example, runs from 49 to 48 hours ago, so the rows are newest first.
        long start = System.currentTimeMillis() - 3600_000L;
        for (int i = 0; i < n; i++) {
            Events.rows.add(new Object[]{1, "Event " + i, "Room " + i, "About " + i, start - i * 86400_000L, start - i * 86400_000L + 3600_000L, null});
        }
    }

    /** MainActivity, drawer's calendar section, menu "Google calendar". */
    private GoogleCalendarActivity openImport() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Selecting the calendar section and idling lets its fragment commit, so its options menu
        // exists before the item is clicked.
        main.onNavigationItemSelected(main.<NavigationView>findViewById(R.id.nav_view).getMenu().findItem(R.id.left_main_menu_02));
        ShadowLooper.idleMainLooper();
        // Clicks the options item with id Menu.FIRST + 1; the assertion below confirms it started
        // GoogleCalendarActivity, which the test then builds from that intent.
        shadowOf(main).clickMenuItem(Menu.FIRST + 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GoogleCalendarActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GoogleCalendarActivity.class, intent).setup().get();
    }

    private List<String> noteTitles() {
        List<String> titles = new ArrayList<>();
        // Titles of every note, newest first; only notes made by the test exist, since first
        // install is marked done.
        Cursor c = DbManager.getInstance(app).fetchRawQuery("test", "select TITLE from TB_NOTES order by CREATED_DATE desc", null);
        while (c.moveToNext()) titles.add(c.getString(0));
        c.close();
        return titles;
    }

    private void confirmCopy(GoogleCalendarActivity act) {
        // The copy button opens a confirmation dialog whose positive button does the copy; the
        // idle lets posted work finish before notes are counted.
        act.findViewById(R.id.buttonSelectCopy).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listsEventsAndCopiesOneFromItsMenu() {
        events(2);
        GoogleCalendarActivity act = openImport();
        ListView list = act.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 shows Event 0, the first row the provider returns.
        assertEquals("Event 0", ((TextView) list.getChildAt(0).findViewById(R.id.textTitle)).getText().toString());

        // Clicking row 1 opens that event's item menu.
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // "Copy to notes"
        ShadowLooper.idleMainLooper();
        // Exactly one note: the header string, a space, then the event title.
        assertEquals(List.of(app.getString(R.string.text_gc_title_header) + " Event 1"), noteTitles());
    }

    /** Slip: select all reached only the rows on screen. */
    @Test
    public void selectAllCopiesEveryEventNotOnlyThoseOnScreen() {
        events(40);
        GoogleCalendarActivity act = openImport();
        // Robolectric lays the list out at screen size, so fewer than 40 row views exist while the
        // copy below must still reach all 40 events.
        assertTrue(((ListView) act.findViewById(android.R.id.list)).getChildCount() < 40);

        act.findViewById(R.id.buttonSelectAll).performClick();
        confirmCopy(act);
        assertEquals(40, noteTitles().size());
    }

    @Test
    public void deselectAllLeavesNothingToCopy() {
        events(40);
        GoogleCalendarActivity act = openImport();
        act.findViewById(R.id.buttonSelectAll).performClick();
        act.findViewById(R.id.buttonDeselectAll).performClick();
        act.findViewById(R.id.buttonSelectCopy).performClick();
        // With nothing selected no confirmation dialog appears and a toast says so instead.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(app.getString(R.string.text_no_select_calendar), ShadowToast.getTextOfLatestToast());
        assertEquals(0, noteTitles().size());
    }

    /** Slip: with no events the query stayed open, and select all took the placeholder row for an event. */
    @Test
    public void emptyCalendarClosesItsQueryAndHasNothingToSelect() {
        GoogleCalendarActivity act = openImport();
        // With no rows, the query's cursor is already closed once the screen is set up.
        assertTrue(Events.last.isClosed());
        act.findViewById(R.id.buttonSelectAll).performClick();
        act.findViewById(R.id.buttonSelectCopy).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(app.getString(R.string.text_no_select_calendar), ShadowToast.getTextOfLatestToast());
    }
}
