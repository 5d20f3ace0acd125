/*
 * Robolectric tests for the drawer's text backup section. Files written to the app's files folder
 * appear as rows in ItemBackupFragment, and each row's dialog, the checkbox selections and the
 * buttons import, view, export, delete and restore them. Helpers open MainActivity on that section
 * and keep the fragment in a field, click a row or button and answer the dialog that follows, and
 * check which activity was started next. setUp reports external storage as mounted and marks first
 * install done so no welcome note is added.
 */
package com.evlavan.SmartNotepad;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.evlavan.SmartNotepad.activities.BackupGuideDialogActivity;
import com.evlavan.SmartNotepad.activities.GetFileActivity;
import com.evlavan.SmartNotepad.activities.NoteAddActivity;
import com.evlavan.SmartNotepad.activities.PutFileActivity;
import com.evlavan.SmartNotepad.db.DbManager;
import com.evlavan.SmartNotepad.fragments.ItemBackupFragment;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Text backup section of the drawer: the .txt files in the backup folder and what can be done with them. */
@RunWith(RobolectricTestRunner.class)
public class ItemBackupTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private ItemBackupFragment backup;

    @Before
    public void setUp() {
        new DbManager(app); // static singleton: give it this test's database
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a device
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PREFERENCE_FIRST_INSTALL", false).commit();
    }

    private File txt(String name, String text) throws IOException {
        // Written into the files folder, which is the folder this list shows in the tests.
        File f = new File(app.getFilesDir(), name);
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
        return f;
    }

    private void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onNavigationItemSelected(activity.<NavigationView>findViewById(R.id.nav_view)
                .getMenu().findItem(R.id.left_main_menu_03));
        ShadowLooper.idleMainLooper();
        // Found by the tag BackupFragment and kept so the helpers can reach its list and view.
        backup = (ItemBackupFragment) activity.getSupportFragmentManager().findFragmentByTag("BackupFragment");
    }

    private String row(int i) {
        // getData02 holds the file name, or the text of a placeholder row as the later asserts
        // show.
        return ((ItemBackupFragment.CustomObject) backup.getListAdapter().getItem(i)).getData02();
    }

    private void click(int id) {
        backup.requireView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private AlertDialog fileMenu(int row, int item) {
        // The view passed is null; only position and id are needed to open that row's file menu.
        backup.getListView().performItemClick(null, row, row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        ShadowLooper.idleMainLooper();
        // Returns the newest dialog, which after the view item is the preview dialog.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void check(int row) {
        // getView with a null convertView makes a new row view; the restore and delete below work
        // only if checking its box marks the row in the list's data, since this view is never on
        // screen.
        backup.getListView().getAdapter().getView(row, null, backup.getListView())
                .<CheckBox>findViewById(R.id.check01).setChecked(true);
    }

    private void positive() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private Intent next(Class<?> cls) {
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void listImportViewExportDeleteRestoreRemoveAllGetFileAndGuide() throws Exception {
        File a = txt("Shopping_2025_103030.txt", "milk\neggs\n");
        File b = txt("b.txt", "second\n");
        txt("ignored.db", "x");
        open();
        // Two rows: the .db file is not listed.
        assertEquals(2, backup.getListAdapter().getCount());
        // b.txt is row 0, so Shopping_2025_103030.txt is row 1.
        assertEquals("b.txt", row(0));

        fileMenu(1, 0); // import as a note
        // Import sends the file's text to NoteAddActivity as ACTION_SEND with EXTRA_TEXT.
        Intent add = next(NoteAddActivity.class);
        assertEquals(Intent.ACTION_SEND, add.getAction());
        assertEquals("milk\neggs\n", add.getStringExtra(Intent.EXTRA_TEXT));
        AlertDialog viewer = fileMenu(1, 2);
        assertEquals("milk\neggs\n", ((TextView) viewer.findViewById(R.id.preview_textview)).getText().toString());
        fileMenu(1, 3); // export
        // Export hands the file name to PutFileActivity under INTENT_FILE_NAME.
        assertEquals("Shopping_2025_103030.txt", next(PutFileActivity.class).getStringExtra("INTENT_FILE_NAME"));

        check(1);
        click(R.id.buttonSelRestore);
        positive();
        // Restore creates a note titled Shopping, from the file name Shopping_2025_103030.txt,
        // with STATUS 1 and the file's text.
        try (Cursor c = DbManager.getInstance(app).fetchRawQuery("test", "SELECT NOTE FROM TB_NOTES WHERE TITLE = ? AND STATUS = ?",
                new String[]{"Shopping", "1"})) {
            assertTrue(c.moveToFirst());
            assertEquals("milk\neggs\n", c.getString(0));
        }

        check(0);
        click(R.id.buttonSelDelete);
        positive();
        assertFalse(new File(app.getFilesDir(), "b.txt").exists());
        // Deleting b.txt leaves one row.
        assertEquals(1, backup.getListAdapter().getCount());
        txt("b.txt", "again\n");
        // onResume reloads the list, so the rewritten b.txt is row 0 again.
        backup.onResume();
        fileMenu(0, 1); // delete one
        assertFalse(new File(app.getFilesDir(), "b.txt").exists());

        click(R.id.buttonRemoveAll);
        positive();
        assertFalse(a.exists());
        // With no files left the list shows a single row whose data is NULL.
        assertEquals("NULL", row(0)); // "no backups" row

        click(R.id.buttonGetFile);
        // Getting a file opens GetFileActivity for the TXT kind.
        assertEquals("TXT", next(GetFileActivity.class).getStringExtra("file_kind"));
        click(R.id.ButtonGuide);
        BackupGuideDialogActivity guide = Robolectric.buildActivity(BackupGuideDialogActivity.class,
                next(BackupGuideDialogActivity.class)).setup().get();
        guide.findViewById(R.id.textCancel).performClick();
        assertTrue(guide.isFinishing());
    }

    /**
     * Storage goes unmounted after the list was built; reloading shows an unmounted row at
     * position 0, and clicking it must not open the menu of old.txt, the file that was at that
     * position.
     */
    @Test
    public void theUnmountedRowOpensNoFileOfTheOldListing() throws Exception {
        txt("old.txt", "old\n");
        open();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        backup.onResume();
        assertEquals("SDCARD UNMOUNT!", row(0));
        backup.getListView().performItemClick(null, 0, 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
