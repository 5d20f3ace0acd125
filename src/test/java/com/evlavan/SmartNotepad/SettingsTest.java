/*
 * Tests the settings screen reached from MainActivity's drawer and hosted alone in
 * AppSettingsActivity. It also covers the status-bar shortcut notification that screen controls,
 * the restore-defaults dialog, and the boot broadcast that posts the shortcut. Notifications are
 * read from the NotificationManager the app keeps in a static field, and setUp clears that manager
 * so each test starts with no shortcut posted.
 */
package com.evlavan.SmartNotepad;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MenuItem;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.evlavan.SmartNotepad.activities.AppSettingsActivity;
import com.evlavan.SmartNotepad.activities.RestoreDefaultsDialogActivity;
import com.evlavan.SmartNotepad.utils.SmartWhoNotificationManager;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings screen (drawer and AppSettingsActivity), status-bar shortcut, restore defaults, boot receiver. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        // Work the app puts on the io scheduler runs on the calling thread, so its effects can be
        // asserted right away.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // cancelAll removes any shortcut left by an earlier test that used the same static
        // manager.
        shortcuts().cancelAll();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /** The manager the app posts to (kept in a static field, so it may come from an earlier test's application). */
    private static NotificationManager shortcuts() {
        // ReflectionHelpers reads the static field by its name, so renaming that field in
        // SmartWhoNotificationManager breaks this lookup.
        return ReflectionHelpers.getStaticField(SmartWhoNotificationManager.class, "notificationManager");
    }

    private static PreferenceFragmentCompat openSettingsFromDrawer(MainActivity activity) {
        MenuItem item = activity.<NavigationView>findViewById(R.id.nav_view)
                .getMenu().findItem(R.id.left_main_menu_06);
        // The drawer item is selected by calling the listener directly. Idling then runs the
        // posted fragment work so the fragment can be found by its tag.
        activity.onNavigationItemSelected(item);
        ShadowLooper.idleMainLooper();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentByTag("AppSettingsFragment");
    }

    @Test
    public void statusBarSettingPostsAndRemovesShortcut() {
        PreferenceFragmentCompat settings = openSettingsFromDrawer(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The drawer-hosted screen has no "app_list" preference.
        assertNull(settings.findPreference("app_list"));
        ListPreference statusBar = settings.findPreference("PREFERENCE_STATUSBAR_INTEGRATION");

        // The value is set directly, without its dialog. "2" posts one notification on
        // "channel_shortcut" and creates that channel; "0" removes the notification.
        statusBar.setValue("2");
        assertEquals(1, shadowOf(shortcuts()).size());
        assertEquals("channel_shortcut", shadowOf(shortcuts()).getAllNotifications().get(0).getChannelId());
        assertNotNull(shortcuts().getNotificationChannel("channel_shortcut"));

        statusBar.setValue("0");
        assertEquals(0, shadowOf(shortcuts()).size());
    }

    @Test
    public void restoreDefaultsEntryPutsSettingsBack() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openSettingsFromDrawer(main).findPreference("restore_defaults").performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(RestoreDefaultsDialogActivity.class.getName(), started.getComponent().getClassName());

        // Non-default values are written just before OK, so the reset has something to change.
        prefs.edit().putString("PREFERENCE_STATUSBAR_INTEGRATION", "2").putBoolean("PREFERENCE_TOAST", false).commit();
        RestoreDefaultsDialogActivity dialog = Robolectric.buildActivity(RestoreDefaultsDialogActivity.class, started).setup().get();
        dialog.findViewById(R.id.btnOk).performClick();
        // OK puts the status-bar value back to "0" and the toast flag back to true, then closes
        // the dialog.
        assertEquals("0", prefs.getString("PREFERENCE_STATUSBAR_INTEGRATION", null));
        assertTrue(prefs.getBoolean("PREFERENCE_TOAST", false));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void bootPostsShortcutWhenSet() {
        prefs.edit().putString("PREFERENCE_STATUSBAR_INTEGRATION", "2").commit();
        // Robolectric delivers the broadcast through the main looper, which the idle then runs.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(1, shadowOf(shortcuts()).size());
    }

    /** Slip: the fragment cast its host to MainActivity outside the try, so this screen crashed. */
    @Test
    public void settingsActivityHostsSettingsScreen() {
        AppSettingsActivity activity = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentByTag("AppSettingsFragment");
        // The fragment reaches resumed in the standalone activity, and setting "2" there posts the
        // shortcut just as it does from the drawer.
        assertTrue(settings.isResumed());
        ((ListPreference) settings.findPreference("PREFERENCE_STATUSBAR_INTEGRATION")).setValue("2");
        assertEquals(1, shadowOf(shortcuts()).size());
        assertFalse(activity.isFinishing());
    }
}
