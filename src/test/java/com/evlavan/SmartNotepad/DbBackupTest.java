/*
 * Robolectric tests of the backup fragment opened from the drawer. By default, Rx io work runs on
 * the calling thread and external storage reads as mounted, so each click, dialog confirmation or
 * menu action needs only an idle of the main looper afterwards. Two tests swap the io scheduler to
 * drive a real background thread and a run that ends after the screen is left. Backups are files
 * in the app's files directory. The fragment lists their names, or a placeholder row such as
 * "NULL" when there are none.
 */
package com.evlavan.SmartNotepad;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.evlavan.SmartNotepad.activities.GetFileActivity;
import com.evlavan.SmartNotepad.activities.PutFileActivity;
import com.evlavan.SmartNotepad.db.DbManager;
import com.evlavan.SmartNotepad.fragments.DbBackupFragment;
import com.evlavan.SmartNotepad.utils.NotesUtils;
import com.google.android.material.navigation.NavigationView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Database backup section of the drawer: back up, restore, export, get, delete, clear, auto-backup. */
@RunWith(RobolectricTestRunner.class)
public class DbBackupTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private DbBackupFragment backup;

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        new DbManager(app); // static singleton: give it this test's database
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a device
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PREFERENCE_FIRST_INSTALL", false).commit();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        // One test freezes the Joda clock, and restoring the system clock keeps later tests on
        // real time.
        DateTimeUtils.setCurrentMillisSystem();
    }

    private void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onNavigationItemSelected(activity.<NavigationView>findViewById(R.id.nav_view)
                .getMenu().findItem(R.id.left_main_menu_07));
        ShadowLooper.idleMainLooper();
        backup = (DbBackupFragment) activity.getSupportFragmentManager().findFragmentByTag("DbBackupFragment");
    }

    private String row(int i) {
        // getData02 of a list item is the text shown for it: a backup file name or a placeholder.
        return ((DbBackupFragment.CustomObject) backup.getListAdapter().getItem(i)).getData02();
    }

    private void click(int id) {
        backup.requireView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void menu(int id) {
        // Runs the toolbar's options item with the given id as if it were tapped.
        activity.<Toolbar>findViewById(R.id.toolbar).getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    private void positive() {
        // Confirms the most recent AlertDialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void fileMenu(int item) {
        ListView list = backup.getListView();
        // Every file action starts from the first row, whose dialog lists the actions: item 0
        // restores and item 1 exports.
        list.performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        ShadowLooper.idleMainLooper();
    }

    private int notes() {
        // Row count of TB_NOTES; try-with-resources closes the cursor.
        try (Cursor c = DbManager.getInstance(app).fetchRawQuery("test", "SELECT count(*) FROM TB_NOTES", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void backUpRestoreExportGetDeleteClearAndAutoBackup() {
        NotesUtils.initNotepad(app, "before", "kept");
        open();
        assertEquals("NULL", row(0)); // "no items" row

        click(R.id.ButtonBackupAll);
        positive();
        assertEquals(app.getString(R.string.text_complete_successfully), ShadowToast.getTextOfLatestToast());
        String name = row(0);
        // Name of the new backup, which starts with SmartNotes_ and ends with .db.
        assertTrue(name.startsWith("SmartNotes_") && name.endsWith(".db"));
        assertTrue(new File(app.getFilesDir(), name).length() > 0);

        NotesUtils.initNotepad(app, "after", "lost on restore");
        // Two notes now, but the backup was taken when there was only the first.
        assertEquals(2, notes());
        fileMenu(0); // restore
        positive();
        assertEquals(app.getString(R.string.text_complete_successfully), ShadowToast.getTextOfLatestToast());
        // Restoring the backup brings the table back to its single note, dropping the one added
        // after it.
        assertEquals(1, notes());

        fileMenu(1); // export
        Intent put = shadowOf(activity).getNextStartedActivity();
        assertEquals(PutFileActivity.class.getName(), put.getComponent().getClassName());
        // The export activity receives the file name of the selected backup.
        assertEquals(name, put.getStringExtra("INTENT_FILE_NAME"));

        menu(1009); // get file
        Intent get = shadowOf(activity).getNextStartedActivity();
        assertEquals(GetFileActivity.class.getName(), get.getComponent().getClassName());
        assertEquals("DB", get.getStringExtra("file_kind"));

        menu(7); // auto backup, on by default
        // The default here is true, so false proves the menu item toggled the setting.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("PREFERENCE_AUTO_BACKUP", true));

        // Checking a row's box through a freshly built adapter view is enough to show the footer
        // with the delete button.
        backup.getListView().getAdapter().getView(0, null, backup.getListView())
                .<CheckBox>findViewById(R.id.check01).setChecked(true);
        assertEquals(View.VISIBLE, backup.requireView().findViewById(R.id.app_footer).getVisibility());
        click(R.id.buttonSelDelete);
        positive();
        // Deleting removes the file, and the list falls back to the placeholder.
        assertFalse(new File(app.getFilesDir(), name).exists());
        assertEquals("NULL", row(0));

        click(R.id.ButtonBackupAll);
        positive();
        menu(2); // clear all
        positive();
        assertEquals("NULL", row(0));
        // After clear all, no .db file remains in the files directory.
        assertEquals(0, app.getFilesDir().list((d, n) -> n.endsWith(".db")).length);
    }

    /**
     * The counter is reset first so that only a toast from this confirmation ends the wait;
     * polling runs up to 500 times, about five seconds.
     */
    private String awaitToast() throws InterruptedException {
        ShadowToast.reset();
        positive();
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aFailedBackupSaysSoOnceAndTheNextOneSucceeds() throws Exception {
        // The backup runs on a real new thread, so its result toast arrives later and must be
        // waited for.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.newThread()); // a real background thread
        // With the Joda clock frozen, the name built here matches the name the backup will use.
        DateTimeUtils.setCurrentMillisFixed(DateTime.now().getMillis());
        File taken = new File(app.getFilesDir(), "SmartNotes_" + DateTime.now().toString("yyyyMMdd_HHmmss") + ".db");
        // A directory occupies the backup's path, so writing the file there fails.
        assertTrue(taken.mkdirs()); // the backup cannot be written there
        open();

        click(R.id.ButtonBackupAll);
        assertEquals("Backup Failed!", awaitToast());

        assertTrue(taken.delete());
        click(R.id.ButtonBackupAll);
        // With the directory gone, the same name is written as a file.
        assertEquals(app.getString(R.string.text_complete_successfully), awaitToast());
        assertTrue(taken.isFile());
    }

    @Test
    public void aBackupEndingAfterTheScreenIsLeftDoesNotCrash() {
        open();
        // TestScheduler holds the io work until triggerActions, so the backup finishes only after
        // the screen is left.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        List<Throwable> errors = new ArrayList<>();
        // Collects the errors Rx sends to its global handler; a crash-free run leaves the list
        // empty.
        RxJavaPlugins.setErrorHandler(errors::add);
        click(R.id.ButtonBackupAll);
        positive();
        // Switches the drawer to another section, replacing the backup fragment before the work
        // runs.
        activity.onNavigationItemSelected(activity.<NavigationView>findViewById(R.id.nav_view)
                .getMenu().findItem(R.id.left_main_menu_04));
        ShadowLooper.idleMainLooper();
        io.triggerActions();
        ShadowLooper.idleMainLooper();
        assertEquals(new ArrayList<>(), errors);
    }

    @Test
    public void theUnmountedRowOpensNoBackupOfTheOldListing() throws Exception {
        assertTrue(new File(app.getFilesDir(), "old.db").createNewFile());
        open();
        // The storage is unmounted after the list was built, and calling onResume makes the
        // fragment list again.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        backup.onResume();
        assertEquals("SDCARD UNMOUNT!", row(0));
        backup.getListView().performItemClick(null, 0, 0);
        // The placeholder row opens no file dialog even though old.db was listed before.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
