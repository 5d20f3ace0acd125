/*
 * Robolectric tests of the calendar fragment opened from the drawer. Notes are inserted straight
 * into TB_NOTES through the DbManager singleton before MainActivity is built. A worker thread
 * fills the grid, so every step that rebuilds it is followed by awaitGrid, which also refreshes
 * the cached cells list. Cells are then found by date and read through private fields with
 * ReflectionHelpers. Months are 0-based, as in java.util.Calendar, so (2024, 2) is March 2024.
 */
package com.evlavan.SmartNotepad;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Paint;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.evlavan.SmartNotepad.activities.NoteViewAndEditActivity;
import com.evlavan.SmartNotepad.db.DbManager;
import com.evlavan.SmartNotepad.fragments.CalendarFragment;
import com.evlavan.SmartNotepad.utils.CalendarSupport;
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
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Calendar section of the drawer: month grid, navigation, day list, opening notes. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private CalendarFragment calendar;
    /**
     * Cells of the grid last seen by awaitGrid, in row order; the list is empty until the first
     * grid appears.
     */
    private List<CalendarSupport> cells = new ArrayList<>();

    @Before
    public void setUp() {
        new DbManager(app); // the manager is a static singleton: give this test's database
        // Marks the app as already installed and stores "1234" as the password that the
        // locked-note test types.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("PREFERENCE_FIRST_INSTALL", false).putString("PREFERENCE_PWD", "1234").commit();
    }

    static long at(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // Noon on the given day keeps the time well inside that day; the milliseconds are left as
        // the clock had them.
        c.set(year, month, day, 12, 0, 0);
        return c.getTimeInMillis();
    }

    private int note(String title, long created, String lock) {
        ContentValues v = new ContentValues();
        v.put("TITLE", title);
        v.put("NOTE", title);
        v.put("CREATED_DATE", created);
        v.put("MODIFIED_DATE", created);
        // Decimal text of opaque black.
        v.put("COLOR", "-16777216");
        v.put("LOCK", lock);
        // Returns the new row id, which the tests compare with the NotesID extra of the note that
        // is opened.
        return (int) DbManager.getInstance(app).insertRowFromCV("test", "TB_NOTES", v);
    }

    private void openCalendar() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onNavigationItemSelected(activity.<NavigationView>findViewById(R.id.nav_view)
                .getMenu().findItem(R.id.left_main_menu_02));
        calendar = (CalendarFragment) activity.getSupportFragmentManager().findFragmentByTag("CalendarFragment");
        awaitGrid();
    }

    /** The grid is built from a message a worker thread posts; wait until a new grid is there. */
    private void awaitGrid() {
        // The first cell of the previous grid. A rebuilt grid holds new view objects, so a
        // different first cell shows that the rebuild has landed.
        CalendarSupport old = cells.isEmpty() ? null : cells.get(0);
        // Up to 300 rounds of idling plus a 10 ms sleep, about three seconds, before giving up.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            ViewGroup table = calendar.requireView().findViewById(R.id.tableLayout01);
            List<CalendarSupport> now = new ArrayList<>();
            for (int r = 0; r < table.getChildCount(); r++) {
                ViewGroup row = (ViewGroup) table.getChildAt(r);
                for (int c = 0; c < row.getChildCount(); c++) now.add((CalendarSupport) row.getChildAt(c));
            }
            // Compares references because the new grid may show the same month with equal dates.
            if (!now.isEmpty() && now.get(0) != old) {
                cells = now;
                return;
            }
            try { Thread.sleep(10); } catch (InterruptedException ignored) { }
        }
        throw new AssertionError("calendar grid not built");
    }

    private CalendarSupport cell(int year, int month, int day) {
        for (CalendarSupport c : cells) {
            if (c.getYear() == year && c.getMonth() == month && c.getDay() == day) return c;
        }
        throw new AssertionError("no cell " + year + "/" + month + "/" + day);
    }

    private static String count(CalendarSupport cell) {
        // The cell's subtitle holds its note count, or "" when the day has no notes.
        return ReflectionHelpers.getField(cell, "subtitle");
    }

    private static void tap(View cell) {
        // Sends only an ACTION_UP at (1, 1), which the cell is expected to treat as a tap.
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private String title() {
        return ((TextView) calendar.requireView().findViewById(R.id.textCalendarMonth)).getText().toString();
    }

    private List<String> listed() {
        List<String> titles = new ArrayList<>();
        // The adapter's items are the titles of the listed notes.
        for (int i = 0; i < calendar.getListAdapter().getCount(); i++) titles.add((String) calendar.getListAdapter().getItem(i));
        return titles;
    }

    @Test
    public void monthGridCountsNotesAndMarksTodayAndHolidays() {
        Calendar today = Calendar.getInstance();
        note("a", System.currentTimeMillis(), "N");
        note("b", System.currentTimeMillis(), "N");
        note("xmas", at(2025, 11, 25), "N");
        openCalendar();

        CalendarSupport todayCell = cell(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        assertTrue(todayCell.isToday);
        // Notes a and b were both created now.
        assertEquals("2", count(todayCell));

        // Month 11 is December 2025.
        calendar.navigateToMonth(2025, 11);
        awaitGrid();
        // Seven cells ahead of the days, plus five full weeks of 35 day cells.
        assertEquals(7 + 35, cells.size());
        assertEquals("1", count(cell(2025, 11, 25)));
        assertEquals("", count(cell(2025, 11, 24)));
        // The holiday's title paint is red, 0xFFD32F2F, while the ordinary 24th uses 0xFF053359.
        assertEquals(0xFFD32F2F, ((Paint) ReflectionHelpers.getField(cell(2025, 11, 25), "titlePaint")).getColor());
        assertEquals(0xFF053359, ((Paint) ReflectionHelpers.getField(cell(2025, 11, 24), "titlePaint")).getColor());
    }

    /**
     * Clicks a navigation button, waits for the new grid and moves the expected date the same way.
     * The title is the year, " / " and the 1-based two-digit month, for example "2024 / 03" for
     * March.
     */
    private void click(int button, int field, int amount, Calendar expected) {
        calendar.requireView().findViewById(button).performClick();
        awaitGrid();
        expected.add(field, amount);
        assertEquals(String.format(Locale.ENGLISH, "%d / %02d", expected.get(Calendar.YEAR), expected.get(Calendar.MONTH) + 1), title());
    }

    @Test
    public void prevNextMonthAndYearAndToday() {
        openCalendar();
        Calendar c = Calendar.getInstance();
        // The four steps go forward a month, back a year, back a month and forward a year, a net
        // change of zero, with each title checked along the way.
        click(R.id.btnCalendarNextMonth, Calendar.MONTH, 1, c);
        click(R.id.btnCalendarPrevYear, Calendar.YEAR, -1, c);
        click(R.id.btnCalendarPrevMonth, Calendar.MONTH, -1, c);
        click(R.id.btnCalendarNextYear, Calendar.YEAR, 1, c);

        shadowOf(activity).clickMenuItem(Menu.FIRST); // "Today"
        awaitGrid();
        Calendar now = Calendar.getInstance();
        assertEquals(String.format(Locale.ENGLISH, "%d / %02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1), title());
    }

    @Test
    public void tappingADayListsItsNotesAndOpensOne() {
        int first = note("first", at(2024, 2, 5), "N");
        note("second", at(2024, 2, 5) + 1000, "N");
        note("other day", at(2024, 2, 6), "N");
        openCalendar();
        calendar.navigateToMonth(2024, 2);
        awaitGrid();
        // Before any tap the list shows every note of the month, here all three.
        assertEquals(3, listed().size());

        tap(cell(2024, 2, 5));
        List<String> day = listed();
        // Tapping the 5th narrows the list to the two notes of that day.
        assertEquals(2, day.size());
        assertTrue(day.contains("first") && day.contains("second"));

        calendar.getListView().performItemClick(null, day.indexOf("first"), 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteViewAndEditActivity.class.getName(), opened.getComponent().getClassName());
        // The opened intent carries the row id that note() returned.
        assertEquals(first, opened.getIntExtra("NotesID", -1));
    }

    @Test
    public void lockedNoteOpensOnlyWithThePassword() {
        int locked = note("secret", at(2024, 2, 5), "Y");
        openCalendar();
        calendar.navigateToMonth(2024, 2);
        awaitGrid();

        // The locked note is the only one, at position 0, and clicking it asks for the password in
        // a dialog.
        calendar.getListView().performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.<EditText>findViewById(R.id.confirm_password).setText("0000");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // A wrong password starts nothing and shows the text_pwd_2 toast.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.text_pwd_2), ShadowToast.getTextOfLatestToast());

        calendar.getListView().performItemClick(null, 0, 0);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.<EditText>findViewById(R.id.confirm_password).setText("1234");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The stored "1234" opens the note with its id.
        assertEquals(locked, shadowOf(activity).getNextStartedActivity().getIntExtra("NotesID", -1));
    }

    /** Slip: the day counts took their milliseconds from the clock, so a month's first and last moments could drop out. */
    @Test
    public void notesAtTheMonthsFirstAndLastMomentAreCounted() {
        Calendar c = Calendar.getInstance();
        // 00:00:00.000 on 1 March 2024, the first instant of the month.
        c.set(2024, 2, 1, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        note("first", c.getTimeInMillis(), "N");
        // 23:59:59.999 on 31 March, its last instant.
        c.set(2024, 2, 31, 23, 59, 59);
        c.set(Calendar.MILLISECOND, 999);
        note("last", c.getTimeInMillis(), "N");
        openCalendar();
        calendar.navigateToMonth(2024, 2);
        awaitGrid();
        assertEquals("1", count(cell(2024, 2, 1)));
        assertEquals("1", count(cell(2024, 2, 31)));
    }

    /** Slip: the selected cell index was kept across months (six-week March 2024, then five-week April). */
    @Test
    public void tapAfterSixWeekMonthThenFiveWeekMonthDoesNotThrow() {
        openCalendar();
        calendar.navigateToMonth(2024, 2);
        awaitGrid();
        // March 2024 needs six week rows, so the grid has 7 + 42 cells.
        assertEquals(7 + 42, cells.size());
        tap(cells.get(cells.size() - 1)); // 6 April, last cell of the sixth week

        calendar.requireView().findViewById(R.id.btnCalendarNextMonth).performClick();
        awaitGrid();
        // April 2024 fits in five rows.
        assertEquals(7 + 35, cells.size());
        // Inserted after April's grid is built; the tap is still expected to list this note alone.
        note("april", at(2024, 3, 10), "N");
        tap(cell(2024, 3, 10));
        assertEquals(List.of("april"), listed());
    }
}
