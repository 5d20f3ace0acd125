/*
 * Checks the home-screen widgets and the widget picker against notes inserted straight into
 * TB_NOTES. ShadowAppWidgetManager builds each widget through its provider, and getViewFor()
 * returns the drawn view, so slot text and taps can be checked. Taps fire the views' pending
 * intents, and the next started activity is read from the application shadow. Later tests reach
 * further into timers, alarms, the list service and the pin request. They reset provider and
 * service statics or trim the receivers Robolectric registered so the widgets behave as on a
 * device.
 */
package com.evlavan.SmartNotepad;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.evlavan.SmartNotepad.activities.NoteViewAndEditActivity;
import com.evlavan.SmartNotepad.activities.WidgetPickerActivity;
import com.evlavan.SmartNotepad.db.DbManager;
import com.evlavan.SmartNotepad.fragments.NoteListFragment;
import com.evlavan.SmartNotepad.utils.Common;
import com.evlavan.SmartNotepad.utils.NotesUtils;
import com.evlavan.SmartNotepad.widget.WidgetListService;
import com.evlavan.SmartNotepad.widget.WidgetProvider01;
import com.evlavan.SmartNotepad.widget.WidgetProvider02;
import com.evlavan.SmartNotepad.widget.WidgetProvider03;
import com.evlavan.SmartNotepad.widget.WidgetUpdateService01;
import com.evlavan.SmartNotepad.widget.WidgetUpdateService02;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Home-screen widgets, placed through AppWidgetManager, and the widget picker. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's view of the widget host: createWidget() returns a widget id, and getViewFor()
     * returns that widget's current view.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    @Before
    public void setUp() {
        new DbManager(app); // the manager is a static singleton: give this test's database
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PREFERENCE_FIRST_INSTALL", false).commit();
    }

    /** flags: L locked, C complete, P protected, T in the trash. */
    private int note(String title, long created, String flags) {
        // CREATED_DATE is also used as MODIFIED_DATE, so the created value alone decides order in
        // every sort. A trashed note gets STATUS "0", and any other note "1".
        ContentValues v = new ContentValues();
        v.put("TITLE", title);
        v.put("NOTE", title);
        v.put("CREATED_DATE", created);
        v.put("MODIFIED_DATE", created);
        v.put("COLOR", "-16777216");
        v.put("LOCK", flags.contains("L") ? "Y" : "N");
        v.put("COMPLETE", flags.contains("C") ? "Y" : "N");
        v.put("PROTECT", flags.contains("P") ? "Y" : "N");
        v.put("STATUS", flags.contains("T") ? "0" : "1");
        return (int) DbManager.getInstance(app).insertRowFromCV("test", "TB_NOTES", v);
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /**
     * Clicking runs the view's pending intent. Idling lets the started activity be recorded on the
     * application, and that activity is returned.
     */
    private Intent tap(View widget, int id) {
        widget.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * A widget tap must open the note editor with the note's id and mark the widget as the
     * referrer.
     */
    private static void assertOpens(int noteId, Intent intent) {
        assertEquals(NoteViewAndEditActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(noteId, intent.getIntExtra("NotesID", -1));
        assertEquals(Common.INTENT_REFER_VALUE_WIDGET, intent.getIntExtra(Common.INTENT_REFER, -1));
    }

    @Test
    public void widget01ShowsThreeNewestVisibleNotesAndOpensTheTappedOne() {
        note("oldest", 1000, "");
        int second = note("second", 2000, "");
        note("third", 3000, "C");
        note("newest", 4000, "P");
        note("locked", 5000, "L");
        note("trashed", 6000, "T");
        View widget = widgets.getViewFor(widgets.createWidget(WidgetProvider01.class, R.layout.widget_layout01));

        assertEquals("newest", text(widget, R.id.widget_textview_01));
        assertEquals("third", text(widget, R.id.widget_textview_02));
        assertEquals("second", text(widget, R.id.widget_textview_03));
        assertOpens(second, tap(widget, R.id.widget_textview_03));
    }

    @Test
    public void widget02FollowsTheWidgetPreferences() {
        // Oldest first, with complete and protected notes hidden. Locked is still left out, so
        // only a and b remain and the third slot is blank.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREFERENCE_WIDGET_SORT", "created ASC")
                .putBoolean("PREFERENCE_WIDGET_VIEW_COMPLETE", false).putBoolean("PREFERENCE_WIDGET_VIEW_PROTECT", false).commit();
        note("a", 1000, "");
        note("complete", 2000, "C");
        note("protected", 3000, "P");
        int b = note("b", 4000, "");
        note("locked", 5000, "L");
        View widget = widgets.getViewFor(widgets.createWidget(WidgetProvider02.class, R.layout.widget_layout02));

        assertEquals("a", text(widget, R.id.widget_textview_01));
        assertEquals("b", text(widget, R.id.widget_textview_02));
        assertEquals("", text(widget, R.id.widget_textview_03));
        assertOpens(b, tap(widget, R.id.widget_textview_02));
    }

    @Test
    public void widget03ListsNotesOpensTheTappedOneAndTheApp() {
        note("first", 1000, "");
        int second = note("second", 2000, "");
        note("locked", 3000, "L");
        View widget = widgets.getViewFor(widgets.createWidget(WidgetProvider03.class, R.layout.widget_layout_list));
        assertEquals(MainActivity.class.getName(), tap(widget, R.id.widget_header).getComponent().getClassName());

        // Builds the service's row factory as the host would. onDataSetChanged() loads the rows
        // before count or views are read.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(WidgetListService.class)
                .onGetViewFactory(new Intent(app, WidgetListService.class));
        rows.onDataSetChanged();
        // Two rows, since the locked note is left out. Row 0 is "second", so the list runs newest
        // first.
        assertEquals(2, rows.getCount());
        ListView list = widget.findViewById(R.id.widget_listview);
        RemoteViews item = rows.getViewAt(0);
        ReflectionHelpers.callInstanceMethod(item, "addFlags", ClassParameter.from(int.class, 2)); // the host marks collection items
        View row = item.apply(app, list);
        assertEquals("second", text(row, R.id.widget_item_title));
        // The host fills the list from the factory; a tap sends the widget's template with the row's fill-in.
        list.setAdapter(new ArrayAdapter<String>(app, 0, List.of("row")) {
            @Override public View getView(int position, View convertView, ViewGroup parent) { return row; }
        });
        // Measuring and laying out creates the child that the click needs.
        list.measure(500, 500);
        list.layout(0, 0, 500, 500);
        list.performItemClick(list.getChildAt(0), 0, rows.getItemId(0));
        ShadowLooper.idleMainLooper();
        assertOpens(second, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void widgetsRefreshWhenNotesChangeAndOnTheirTimer() {
        note("first", 1000, "");
        int id = widgets.createWidget(WidgetProvider01.class, R.layout.widget_layout01);
        // Robolectric also hands an explicit broadcast to every receiver whose filter matches (a device does not),
        // and WidgetProvider03 would draw its list over widget 01: leave only WidgetProvider01.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (!(w.broadcastReceiver instanceof WidgetProvider01)) app.unregisterReceiver(w.broadcastReceiver);
        }
        assertEquals("first", text(widgets.getViewFor(id), R.id.widget_textview_01));

        note("second", 2000, "");
        // A note change is expected to broadcast to the providers. Once the looper runs, the first
        // slot shows the new newest note.
        NotesUtils.refreshHomeScreenWidget(app);
        ShadowLooper.idleMainLooper();
        assertEquals("second", text(widgets.getViewFor(id), R.id.widget_textview_01));

        note("third", 3000, "");
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Reads the intent inside the next scheduled alarm's PendingIntent. It targets
        // WidgetUpdateService01, and running that service by hand stands in for the timer firing.
        Intent timer = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(WidgetUpdateService01.class.getName(), timer.getComponent().getClassName());
        // Starts the service with flags 0 and start id 1 after create(), as the system would.
        Robolectric.buildService(WidgetUpdateService01.class, timer).create().startCommand(0, 1);
        assertEquals("third", text(widgets.getViewFor(id), R.id.widget_textview_01));
    }

    @Test
    public void widgetsWithNoNotesSayTheListIsEmpty() {
        View widget01 = widgets.getViewFor(widgets.createWidget(WidgetProvider01.class, R.layout.widget_layout01));
        View widget02 = widgets.getViewFor(widgets.createWidget(WidgetProvider02.class, R.layout.widget_layout02));
        // With no notes, both widgets put "Empty list!" in the first slot. On widget 02, tapping
        // that slot opens the app.
        assertEquals("Empty list!", text(widget01, R.id.widget_textview_01));
        assertEquals("Empty list!", text(widget02, R.id.widget_textview_01));
        assertEquals(MainActivity.class.getName(), tap(widget02, R.id.widget_textview_01).getComponent().getClassName());
    }

    @Test
    public void timersRefreshAfterTheProcessRestartsAndStopWithTheLastWidget() {
        note("first", 1000, "");
        int id01 = widgets.createWidget(WidgetProvider01.class, R.layout.widget_layout01);
        int id02 = widgets.createWidget(WidgetProvider02.class, R.layout.widget_layout02);
        // A new process: the alarm starts the services before any widget update has run.
        ReflectionHelpers.setStaticField(WidgetProvider01.class, "appWidgetManager", null);
        ReflectionHelpers.setStaticField(WidgetProvider02.class, "widgetManager", null);
        ReflectionHelpers.setStaticField(WidgetUpdateService01.class, "context", null);
        ReflectionHelpers.setStaticField(WidgetUpdateService02.class, "context", null);
        note("second", 2000, "");
        Robolectric.buildService(WidgetUpdateService01.class).create().startCommand(0, 1);
        Robolectric.buildService(WidgetUpdateService02.class).create().startCommand(0, 1);
        assertEquals("second", text(widgets.getViewFor(id01), R.id.widget_textview_01));
        assertEquals("second", text(widgets.getViewFor(id02), R.id.widget_textview_01));

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Each provider keeps one alarm. Disabling both, with the disabled action, is expected to
        // cancel both alarms.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        new WidgetProvider01().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        new WidgetProvider02().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void pickerFromNoteListAsksToPinAndItsReceiverAnswers() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu item id is read from NoteListFragment's static field and clicked on the
        // activity that hosts the fragment.
        shadowOf(main).clickMenuItem(ReflectionHelpers.getStaticField(NoteListFragment.class, "MENU_ADD_WIDGET"));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WidgetPickerActivity.class.getName(), intent.getComponent().getClassName());
        WidgetPickerActivity picker = Robolectric.buildActivity(WidgetPickerActivity.class, intent).setup().get();

        // Without this, the shadow reports pinning as unsupported and the picker cannot ask to
        // pin.
        widgets.setRequestPinAppWidgetSupported(true);
        picker.findViewById(R.id.widget_item_03).performClick();
        ShadowLooper.idleMainLooper();
        // The pin request added exactly one WidgetProvider03 widget. The toast shows that the
        // request's answer reached the app.
        assertEquals(1, AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, WidgetProvider03.class)).length);
        assertEquals(app.getString(R.string.text_widget_added), ShadowToast.getTextOfLatestToast());
    }
}
