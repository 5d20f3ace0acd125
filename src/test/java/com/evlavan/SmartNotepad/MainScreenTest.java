/*
 * Robolectric tests of MainActivity. Each drawer item and header button shows its screen or starts
 * its activity, back returns to the note list before finishing, the first start writes a single
 * welcome note, stopping writes an automatic database backup when its preference is on, and a
 * status-bar shortcut notification is posted when its preference asks for it. setUp makes RxJava
 * io work synchronous and points DbManager at this test's database, and tearDown restores the
 * schedulers. The first-install preference is left unset here, so the first start() in a test
 * writes the welcome note.
 */
package com.evlavan.SmartNotepad;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.evlavan.SmartNotepad.activities.NoteStatsActivity;
import com.evlavan.SmartNotepad.db.DbManager;
import com.evlavan.SmartNotepad.fragments.AppInfoFragment;
import com.evlavan.SmartNotepad.fragments.AppSettingsFragment;
import com.evlavan.SmartNotepad.fragments.CalendarFragment;
import com.evlavan.SmartNotepad.fragments.DbBackupFragment;
import com.evlavan.SmartNotepad.fragments.ItemBackupFragment;
import com.evlavan.SmartNotepad.fragments.NoteListFragment;
import com.evlavan.SmartNotepad.fragments.TrashBoxFragment;
import com.evlavan.SmartNotepad.utils.Common;
import com.evlavan.SmartNotepad.utils.SmartWhoNotificationManager;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity: drawer sections and title, header buttons, back, welcome note, auto DB backup, status-bar shortcut. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Default shared preferences of this test's application, read and written directly by the
     * tests.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        new DbManager(app); // static singleton: give it this test's database
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles so work posted to the main looper during start-up has run before any assertion.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static Menu drawer(MainActivity activity) {
        return activity.<NavigationView>findViewById(R.id.nav_view).getMenu();
    }

    private static Fragment shown(MainActivity activity) {
        // The fragment now in frame_container, where the drawer sections are shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static String title(MainActivity activity) {
        // The title lives in the action bar's custom view, not in its standard title.
        return ((TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title)).getText().toString();
    }

    private int notes() {
        // Counts every note, the welcome note included.
        try (Cursor c = DbManager.getInstance(app).fetchRawQuery("test", "SELECT count(*) FROM TB_NOTES", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void drawerOpensEachSectionUnderItsTitle() {
        MainActivity activity = start();
        String[] titles = app.getResources().getStringArray(R.array.nav_drawer_items);
        // ids, screens and titleIndex are parallel: entry i names a drawer item, the fragment it
        // must show and the index of its title in nav_drawer_items; the note list comes last, so
        // it too is opened from another section.
        int[] ids = {R.id.left_main_menu_02, R.id.left_main_menu_03, R.id.left_main_menu_04, R.id.left_main_menu_05,
                R.id.left_main_menu_06, R.id.left_main_menu_07, R.id.left_main_menu_01};
        Class<?>[] screens = {CalendarFragment.class, ItemBackupFragment.class, TrashBoxFragment.class, AppInfoFragment.class,
                AppSettingsFragment.class, DbBackupFragment.class, NoteListFragment.class};
        int[] titleIndex = {1, 2, 3, 4, 5, 6, 0};

        // The note list's title shows at start.
        assertEquals(titles[0], title(activity));
        for (int i = 0; i < ids.length; i++) {
            activity.onNavigationItemSelected(drawer(activity).findItem(ids[i]));
            ShadowLooper.idleMainLooper();
            assertEquals(screens[i], shown(activity).getClass());
            // startsWith allows further text after the section name in the title.
            assertTrue(title(activity).startsWith(titles[titleIndex[i]]));
        }
    }

    @Test
    public void headerButtonsOpenInfoSettingsRatingAndStats() {
        MainActivity activity = start();
        View header = activity.<NavigationView>findViewById(R.id.nav_view).getHeaderView(0);

        header.findViewById(R.id.imageInfo).performClick();
        assertEquals(AppInfoFragment.class, shown(activity).getClass());
        header.findViewById(R.id.imageSetting).performClick();
        assertEquals(AppSettingsFragment.class, shown(activity).getClass());

        header.findViewById(R.id.imageRating).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.evlavan.SmartNotepad", store.getDataString());

        header.findViewById(R.id.imageNoteStats).performClick();
        assertEquals(NoteStatsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // checkActivities(true) makes startActivity throw when no activity resolves the intent, as
        // on a device without a store app.
        shadowOf(app).checkActivities(true); // no store app can open the link: the tap must not crash
        header.findViewById(R.id.imageRating).performClick();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backReturnsToNoteListThenFinishes() {
        MainActivity activity = start();
        // The trash box is shown before back is pressed.
        activity.onNavigationItemSelected(drawer(activity).findItem(R.id.left_main_menu_04));

        // The first back returns to the note list and checks its drawer item instead of leaving.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(NoteListFragment.class, shown(activity).getClass());
        assertTrue(drawer(activity).getItem(0).isChecked());
        assertFalse(activity.isFinishing());

        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void welcomeNoteIsWrittenOnFirstStartOnly() {
        start();
        // The first start writes the welcome note and clears the first-install flag.
        assertEquals(1, notes());
        assertFalse(prefs.getBoolean("PREFERENCE_FIRST_INSTALL", true));

        // A second start sees the flag off, so the count stays at 1.
        start();
        assertEquals(1, notes());
        try (Cursor c = DbManager.getInstance(app).fetchRawQuery("test", "SELECT TITLE FROM TB_NOTES", null)) {
            c.moveToFirst();
            assertEquals(app.getString(R.string.sub_menu_05), c.getString(0));
        }
    }

    @Test
    public void stopWritesAutoBackupUnlessTurnedOff() {
        File backup = new File(Common.getAppDirPath(app), "AUTO_BACKUP_SmartNotes.db");
        // Turned off before the first stop, so the backup file must not exist afterwards.
        prefs.edit().putBoolean("PREFERENCE_AUTO_BACKUP", false).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().stop();
        assertFalse(backup.exists());

        prefs.edit().putBoolean("PREFERENCE_AUTO_BACKUP", true).commit();
        // restart and resume bring the activity back so it can stop again with the preference on;
        // the idle runs posted work so the file is written before its size is checked.
        controller.restart().resume().pause().stop();
        ShadowLooper.idleMainLooper();
        assertTrue(backup.length() > 0);
    }

    @Test
    public void statusBarShortcutIsPostedWhenItsPreferenceIsOn() {
        // Read from a static field of SmartWhoNotificationManager so the test sees the manager the
        // app posts to; cancelAll empties it of anything posted before.
        NotificationManager manager = ReflectionHelpers.getStaticField(SmartWhoNotificationManager.class, "notificationManager");
        manager.cancelAll();
        start();
        // With the preference unset, starting posts nothing.
        assertEquals(0, shadowOf(manager).size());

        // The value 2 stored here makes the next start post the shortcut.
        prefs.edit().putString("PREFERENCE_STATUSBAR_INTEGRATION", "2").commit();
        start();
        assertEquals(1, shadowOf(manager).size());
        Notification shortcut = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("channel_shortcut", shortcut.getChannelId());
        // FLAG_NO_CLEAR keeps the shortcut from being removed by the user's clear-all.
        assertEquals(Notification.FLAG_NO_CLEAR, shortcut.flags & Notification.FLAG_NO_CLEAR);
    }
}
