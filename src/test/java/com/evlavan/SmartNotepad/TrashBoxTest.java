/*
 * Drives the trash screen in Robolectric against a real database, so every step's effect can be
 * checked in TB_NOTES. Each test inserts rows with note(), opens MainActivity on the trash drawer
 * item with openTrash(), then works the list and its buttons through click(), confirm() and
 * reload(). Background loads run on the io scheduler swapped in by setUp(), and their results are
 * posted to the main looper. That is why every helper idles the looper and then lays the ListView
 * out again before rows are read or tapped.
 */
package com.evlavan.SmartNotepad;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import com.evlavan.SmartNotepad.activities.NotePopupViewActivity;
import com.evlavan.SmartNotepad.db.DbManager;
import com.evlavan.SmartNotepad.fragments.TrashBoxFragment;
import com.evlavan.SmartNotepad.utils.NotesUtils;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Trash section of the drawer: list, read-only view, restore and remove (all or selected). */
@RunWith(RobolectricTestRunner.class)
public class TrashBoxTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private TrashBoxFragment trash;

    @Before
    public void setUp() {
        // Replaces Schedulers.io() with the trampoline, so a load runs at once on the calling
        // thread. Only its posted result still waits for the main looper.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        new DbManager(app); // static singleton: give it this test's database
        // Marks the first install as done before any activity is built. commit() writes at once,
        // so MainActivity sees the value during setup().
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PREFERENCE_FIRST_INSTALL", false).commit();
    }

    @After
    public void tearDown() {
        // Removes the scheduler override so it cannot leak into the next test class.
        RxJavaPlugins.reset();
    }

    /**
     * Inserts one TB_NOTES row and returns its row id. STATUS "2" is what the tests treat as
     * trashed and "1" as active; PROTECT "Y" marks a note that selected-restore must skip.
     */
    private int note(String title, String status, String complete, String protect) {
        ContentValues v = new ContentValues();
        v.put("TITLE", title);
        v.put("NOTE", "text of " + title);
        v.put("CREATED_DATE", System.currentTimeMillis());
        v.put("MODIFIED_DATE", System.currentTimeMillis());
        v.put("COLOR", "-16777216");
        v.put("STATUS", status);
        v.put("COMPLETE", complete);
        v.put("PROTECT", protect);
        v.put("LOCK", "N");
        return (int) DbManager.getInstance(app).insertRowFromCV("test", "TB_NOTES", v);
    }

    /**
     * Reads STATUS back, or returns "gone" when no row is left. String.valueOf turns a null column
     * into the string "null" rather than null.
     */
    private String status(int id) {
        try (Cursor c = DbManager.getInstance(app).fetchRawQuery("test", "SELECT STATUS FROM TB_NOTES WHERE _id = ?",
                new String[]{String.valueOf(id)})) {
            return c.moveToFirst() ? String.valueOf(c.getString(0)) : "gone";
        }
    }

    private void openTrash() {
        // setup() runs the activity through create, start and resume, so the drawer and fragment
        // manager exist before the menu item is chosen.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onNavigationItemSelected(activity.<NavigationView>findViewById(R.id.nav_view)
                .getMenu().findItem(R.id.left_main_menu_04));
        // Runs the posted fragment transaction and the first list result, so the fragment can be
        // found by its tag.
        ShadowLooper.idleMainLooper();
        trash = (TrashBoxFragment) activity.getSupportFragmentManager().findFragmentByTag("TrashBoxFragment");
        layOut();
    }

    /**
     * A Robolectric ListView has no child views until it is measured and laid out. getChildAt()
     * and performItemClick() depend on this. The 1000 x 2000 box also caps how many rows get
     * views.
     */
    private void layOut() {
        ListView list = trash.getListView();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
    }

    private void reload(String mode, String query) {
        trash.refreshList(mode, query);
        ShadowLooper.idleMainLooper();
        layOut();
    }

    private int rows() {
        return trash.getListAdapter().getCount();
    }

    private void click(int id) {
        trash.requireView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Confirms the dialog that the last button opened, then relays out the list, whose rows
     * changed.
     */
    private void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        layOut();
    }

    @Test
    public void listViewRestoreAndRemove() {
        int plain = note("plain", "2", "N", "N");
        int kept = note("protected", "2", "N", "Y");
        int other = note("other", "2", "N", "N");
        int active = note("active", "1", "N", "N");
        openTrash();
        // Only the three STATUS "2" rows are listed; the active note stays out.
        assertEquals(3, rows());

        ListView list = trash.getListView();
        // The row order is not fixed here, so the position of "plain" is looked up first.
        int pos = trash.getListAdapter().getItem(0).equals("plain") ? 0
                : trash.getListAdapter().getItem(1).equals("plain") ? 1 : 2;
        list.performItemClick(list.getChildAt(pos), pos, pos);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(plain, view.getIntExtra("NotesID", -1));
        NotePopupViewActivity popup = Robolectric.buildActivity(NotePopupViewActivity.class, view).setup().get();
        EditText body = popup.findViewById(R.id.textNote);
        assertEquals("text of plain", body.getText().toString());
        // The popup shows the body but cannot be focused, so the trashed note opens read-only.
        assertFalse(body.isFocusable());

        click(R.id.buttonSelectAll);
        for (int i = 0; i < 3; i++) assertTrue(((CheckBox) list.getChildAt(i).findViewById(R.id.check01)).isChecked());
        click(R.id.buttonDeselectAll);
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.check01)).isChecked());

        click(R.id.buttonSelectAll);
        click(R.id.buttonRestoreItem); // protected note is skipped
        confirm();
        assertEquals("1", status(plain));
        assertEquals("1", status(other));
        assertEquals("2", status(kept));
        // Only the protected row is left, because selected-restore skips it.
        assertEquals(1, rows());

        // Restore-all also restores the protected note, which emptied the list into a single
        // placeholder row.
        click(R.id.buttonRestoreAll);
        confirm();
        assertEquals("1", status(kept));
        assertEquals(1, rows()); // the "trash is empty" row
        assertEquals("NULL", trash.getListAdapter().getItem(0));

        NotesUtils.processDeletion(app, true, "STATUS", "2", plain); // as the note list trashes
        NotesUtils.processDeletion(app, true, "STATUS", "2", active);
        // Both notes re-enter the trash through the same helper the note list uses, and reload()
        // picks them up.
        reload("", "");
        assertEquals(2, rows());
        list.getChildAt(0).<CheckBox>findViewById(R.id.check01).setChecked(true);
        click(R.id.buttonRemoveItem);
        confirm();
        assertEquals(1, rows());
        click(R.id.buttonRemoveAll);
        confirm();
        assertEquals("gone", status(plain));
        assertEquals("gone", status(active));
        // Remove-all deletes only trashed rows, so "other", restored earlier, survives.
        assertEquals("1", status(other));
    }

    @Test
    public void filtersAndSearchApplyToEveryTrashedNote() {
        note("done new", "2", "Y", "N");
        note("open new", "2", "N", "N");
        note("done old", null, "Y", "N");
        note("open old", null, "N", "N");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREFERENCE_FILTER_COMPLETE", "YES").commit();
        openTrash();
        assertEquals(2, rows());
        assertTrue(trash.getListAdapter().getItem(0).toString().startsWith("done"));
        assertTrue(trash.getListAdapter().getItem(1).toString().startsWith("done"));

        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("PREFERENCE_FILTER_COMPLETE").commit();
        reload("SEARCH", "old");
        assertEquals(2, rows());
        assertTrue(trash.getListAdapter().getItem(0).toString().endsWith("old"));
        assertTrue(trash.getListAdapter().getItem(1).toString().endsWith("old"));
    }

    @Test
    public void aLoadErrorIsReportedOnlyForThatLoad() {
        note("trashed", "2", "N", "N");
        // Renaming the table makes the trash query fail, and the toast is expected to carry the
        // database error naming TB_NOTES.
        DbManager.getInstance(app).getGoodReadDatabase("test").execSQL("ALTER TABLE TB_NOTES RENAME TO TB_NOTES_AWAY");
        openTrash();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("TB_NOTES"));

        DbManager.getInstance(app).getGoodReadDatabase("test").execSQL("ALTER TABLE TB_NOTES_AWAY RENAME TO TB_NOTES");
        ShadowToast.reset();
        // Once the table is back, a new load shows the row and raises no toast, so the earlier
        // error is not shown again.
        reload("", "");
        assertEquals(1, rows());
        assertEquals("trashed", trash.getListAdapter().getItem(0));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void selectAllAndDeselectAllCoverRowsNotLaidOut() {
        int[] ids = new int[40];
        for (int i = 0; i < ids.length; i++) ids[i] = note("note " + i, "2", "N", "N");
        openTrash();
        // Forty rows do not fit the 2000-pixel layout, so some rows have no view. Select and
        // deselect must act on the data rather than on visible checkboxes.
        assertTrue(trash.getListView().getChildCount() < rows());

        click(R.id.buttonSelectAll);
        click(R.id.buttonDeselectAll);
        click(R.id.buttonRemoveItem);
        // After deselect-all, nothing counts as selected, off-screen rows included, so
        // remove-selected only warns.
        assertEquals(app.getString(R.string.text_no_app_selected), ShadowToast.getTextOfLatestToast());

        click(R.id.buttonSelectAll);
        click(R.id.buttonRestoreItem);
        confirm();
        // Select-all followed by restore reaches every row, including those never laid out.
        for (int id : ids) assertEquals("1", status(id));
    }

    @Test
    public void aTapAndASecondRefreshDuringALoadKeepToWhatIsShown() {
        int first = note("first", "2", "N", "N");
        note("second", "2", "N", "N");
        openTrash();
        int pos = trash.getListAdapter().getItem(0).equals("first") ? 0 : 1;
        // A TestScheduler holds io work until triggerActions(), so a load can finish while its
        // result has not yet been shown.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        NotesUtils.processDeletion(app, true, "STATUS", "1", first); // restored meanwhile
        trash.refreshList("", "");
        trash.refreshList("", "");
        // Both refreshes have loaded the new data but not yet posted it to the list.
        io.triggerActions(); // loaded, not yet shown

        ListView list = trash.getListView();
        list.performItemClick(list.getChildAt(pos), pos, pos);
        // The tap still opens "first", the note in the row the user sees, not a note from the
        // pending data.
        assertEquals(first, shadowOf(activity).getNextStartedActivity().getIntExtra("NotesID", -1));

        // Showing the pending results leaves one row, and no dialog is left open by the
        // overlapping refreshes.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, rows());
        assertEquals("second", trash.getListAdapter().getItem(0));
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
