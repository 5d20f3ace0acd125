/*
 * Tests the small screens that MainActivity starts: filter, sort, font size, password and note
 * stats. Each test inserts notes directly, builds MainActivity, presses a button and builds the
 * target screen from the captured intent. It then checks the preferences the screen writes and
 * what the list or main screen shows afterwards. Results are handed back to MainActivity by hand
 * with receiveResult. Database work on the io scheduler runs synchronously, and the singleton
 * DbManager is pointed at the test's database before anything else runs.
 */
package com.evlavan.SmartNotepad;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlavan.SmartNotepad.activities.NoteFilterActivity;
import com.evlavan.SmartNotepad.activities.NoteFontSizeActivity;
import com.evlavan.SmartNotepad.activities.NotePwdActivity;
import com.evlavan.SmartNotepad.activities.NoteSortActivity;
import com.evlavan.SmartNotepad.activities.NoteStatsActivity;
import com.evlavan.SmartNotepad.adapters.NoteAdapter;
import com.evlavan.SmartNotepad.db.DbManager;
import com.evlavan.SmartNotepad.fragments.CalendarFragment;
import com.evlavan.SmartNotepad.utils.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The small screens the note list starts: filter, sort, font size, password, note stats (picking a month opens the calendar). */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        new DbManager(app); // static singleton: give it this test's database
        // Written with commit() so the flag is stored before MainActivity is built.
        prefs.edit().putBoolean("PREFERENCE_FIRST_INSTALL", false).commit();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /**
     * Inserts a note whose body equals its title, with both dates set to time, STATUS "1" and the
     * given COMPLETE value; the row id is not needed.
     */
    private void note(String title, long time, String complete) {
        ContentValues v = new ContentValues();
        v.put("TITLE", title);
        v.put("NOTE", title);
        v.put("CREATED_DATE", time);
        v.put("MODIFIED_DATE", time);
        v.put("COLOR", String.valueOf(Color.BLACK));
        v.put("STATUS", "1");
        v.put("COMPLETE", complete);
        DbManager.getInstance(app).insertRowFromCV("test", "TB_NOTES", v);
    }

    /** Starts the app, presses the list screen's button and starts the screen it asks for. */
    private <T extends Activity> T openFromList(int button, Class<T> screen) {
        // Kept in the field so recycler(), backToList and later asserts reach the same list
        // screen.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets the list's initial load post its results before the button is pressed.
        ShadowLooper.idleMainLooper();
        main.get().findViewById(button).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The target is built from the captured intent, so it gets the same extras a real start
        // would.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private RecyclerView recycler() {
        RecyclerView recyclerView = main.get().findViewById(R.id.recyclerView);
        // Measured and laid out by hand at exactly 1080 by 1920, so rows are created and bound and
        // findViewHolderForAdapterPosition can return a holder.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 1920);
        return recyclerView;
    }

    private void backToList() {
        // Pausing and resuming runs the list screen's resume path after the small screen has
        // finished, as returning to it would; the idle runs what that posts.
        main.pause().resume();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void filterScreenSavesChoiceAndListShowsIt() {
        note("done", 2000, "Y");
        note("open", 1000, "N");
        NoteFilterActivity filter = openFromList(R.id.buttonFilter, NoteFilterActivity.class);
        // filter_complete_02 stores "NO" and filter_period_03 stores "3", each written as soon as
        // it is clicked.
        click(filter, R.id.filter_complete_02);
        click(filter, R.id.filter_period_03);
        assertEquals("NO", prefs.getString("PREFERENCE_FILTER_COMPLETE", ""));
        assertEquals("3", prefs.getString("PREFERENCE_FILTER_PERIOD", ""));
        // The reset button puts the period back to "ALL"; the completion choice is then clicked
        // again before OK.
        click(filter, R.id.buttonInitFilter);
        assertEquals("ALL", prefs.getString("PREFERENCE_FILTER_PERIOD", ""));
        click(filter, R.id.filter_complete_02);
        click(filter, R.id.text_ok);
        assertTrue(filter.isFinishing());

        backToList();
        // Under the "NO" completion filter, only the note with COMPLETE "N" remains, so the
        // adapter holds one item whose getData02 is "open".
        assertEquals(1, recycler().getAdapter().getItemCount());
        assertEquals("open", ((NoteAdapter) recycler().getAdapter()).getItem(0).getData02());
    }

    @Test
    public void sortScreenSavesChoiceAndResets() {
        NoteSortActivity sort = openFromList(R.id.buttonSort, NoteSortActivity.class);
        // sort_07 stores "7" at once; the reset button stores "0" and checks sort_00 again.
        click(sort, R.id.sort_07);
        assertEquals("7", prefs.getString("PREFERENCE_NOTE_SORT", ""));
        click(sort, R.id.buttonInitNoteSort);
        assertEquals("0", prefs.getString("PREFERENCE_NOTE_SORT", ""));
        assertTrue(sort.<RadioButton>findViewById(R.id.sort_00).isChecked());
        click(sort, R.id.text_ok);
        assertTrue(sort.isFinishing());
    }

    @Test
    public void fontSizeScreenSavesSizeAndListUsesIt() {
        note("text", 1000, "N");
        NoteFontSizeActivity fontSize = openFromList(R.id.buttonFontSize, NoteFontSizeActivity.class);
        // fontsize_02 is checked before any size is picked in this test.
        assertTrue(fontSize.<RadioButton>findViewById(R.id.fontsize_02).isChecked());
        // fontsize_04 stores "19" and resizes the preview to list_font_size_05.
        click(fontSize, R.id.fontsize_04);
        assertEquals("19", prefs.getString("PREFERENCE_FONTSIZE_OUTPUT", ""));
        assertEquals(app.getResources().getDimension(R.dimen.list_font_size_05),
                fontSize.<TextView>findViewById(R.id.textPreview).getTextSize(), 0.01f);
        click(fontSize, R.id.text_ok);
        assertTrue(fontSize.isFinishing());

        // The list screen gets RESULT_CANCELED with no data and still shows the new size: the
        // first row's title matches the first value getFontSize returns for "19".
        shadowOf(main.get()).receiveResult(fontSize.getIntent(), Activity.RESULT_CANCELED, null);
        TextView title = recycler().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textTitle);
        assertEquals(CommonUtils.getFontSize(app, "19")[0], title.getTextSize(), 0.01f);
    }

    @Test
    public void passwordScreenSetsThenChangesThePassword() {
        // Built without extras. On this first start, the linear1 row is hidden.
        NotePwdActivity set = Robolectric.buildActivity(NotePwdActivity.class).setup().get();
        assertEquals(View.GONE, set.findViewById(R.id.linear1).getVisibility());
        set.<EditText>findViewById(R.id.pwd2).setText("1111");
        set.<EditText>findViewById(R.id.pwd3).setText("2222");
        // pwd2 "1111" and pwd3 "2222" differ, so OK shows the text_pwd_2 toast. Once pwd3 matches,
        // "1111" is stored and the screen finishes.
        click(set, R.id.text_ok);
        assertEquals(app.getString(R.string.text_pwd_2), ShadowToast.getTextOfLatestToast());
        set.<EditText>findViewById(R.id.pwd3).setText("1111");
        click(set, R.id.text_ok);
        assertEquals("1111", prefs.getString("PREFERENCE_PWD", ""));
        assertTrue(set.isFinishing());

        // A second start, now with a password stored, shows the change title text_pwd_title3.
        NotePwdActivity change = Robolectric.buildActivity(NotePwdActivity.class).setup().get();
        assertEquals(app.getString(R.string.text_pwd_title3), change.<TextView>findViewById(R.id.textTitle2).getText().toString());
        change.<EditText>findViewById(R.id.pwd1).setText("9999");
        change.<EditText>findViewById(R.id.pwd2).setText("3333");
        change.<EditText>findViewById(R.id.pwd3).setText("3333");
        // A wrong current password "9999" keeps the screen open; with the right "1111", the new
        // "3333" replaces the stored one.
        click(change, R.id.text_ok);
        assertFalse(change.isFinishing());
        change.<EditText>findViewById(R.id.pwd1).setText("1111");
        click(change, R.id.text_ok);
        assertEquals("3333", prefs.getString("PREFERENCE_PWD", ""));
    }

    @Test
    public void statsCountNotesPerMonthAndPickedMonthOpensCalendar() {
        // Calendar.getInstance keeps the current time of day; only the year, month and day are
        // set, which is all a per-month count needs.
        Calendar may2023 = Calendar.getInstance();
        may2023.set(2023, Calendar.MAY, 10);
        note("may note", may2023.getTimeInMillis(), "N");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        View headerStats = main.get().<com.google.android.material.navigation.NavigationView>findViewById(R.id.nav_view)
                .getHeaderView(0).findViewById(R.id.imageNoteStats);

        // The same checks run twice: once opening the stats screen through toolbar menu item 1010,
        // and once through the drawer header's stats image.
        for (Runnable open : new Runnable[]{
                () -> main.get().<Toolbar>findViewById(R.id.toolbar).getMenu().performIdentifierAction(1010, 0),
                headerStats::performClick}) {
            open.run();
            Intent intent = shadowOf(main.get()).getNextStartedActivity();
            NoteStatsActivity stats = Robolectric.buildActivity(NoteStatsActivity.class, intent).setup().get();
            // The total is formatted with 1, since this test inserts a single note.
            assertEquals(app.getString(R.string.text_total_notes, 1), stats.<TextView>findViewById(R.id.textTotalCount).getText().toString());
            ViewGroup months = stats.findViewById(R.id.statsContainer);
            // Child 0 of statsContainer shows the year; child 1 is clicked as the May row, which
            // finishes the screen with a result.
            assertEquals("2023", ((TextView) months.getChildAt(0).findViewById(R.id.textYear)).getText().toString());
            months.getChildAt(1).performClick();
            assertTrue(stats.isFinishing());

            // The stats screen's result code and intent are handed to MainActivity by hand, as the
            // system would do on return.
            shadowOf(main.get()).receiveResult(intent, shadowOf(stats).getResultCode(), shadowOf(stats).getResultIntent());
            ShadowLooper.idleMainLooper();
            // The picked month makes MainActivity show CalendarFragment with navigate_year 2023
            // and navigate_month Calendar.MAY.
            Fragment shown = main.get().getSupportFragmentManager().findFragmentById(R.id.frame_container);
            assertEquals(CalendarFragment.class, shown.getClass());
            assertEquals(2023, shown.requireArguments().getInt("navigate_year"));
            assertEquals(Calendar.MAY, shown.requireArguments().getInt("navigate_month"));
            // Selecting left_main_menu_01 and idling moves the main screen off the calendar before
            // the next route is tried.
            main.get().onNavigationItemSelected(main.get().<com.google.android.material.navigation.NavigationView>findViewById(R.id.nav_view)
                    .getMenu().findItem(R.id.left_main_menu_01));
            ShadowLooper.idleMainLooper();
        }
    }
}
