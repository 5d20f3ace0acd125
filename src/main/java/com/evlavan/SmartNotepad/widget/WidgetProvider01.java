/*
 * Keeps a home-screen widget showing up to three notes as tappable text rows. refreshWidgets gets
 * rows from fetchNotes, which filters and sorts them by the default shared preferences. It copies
 * the first rows into arrays and pushes one RemoteViews to every instance of this provider,
 * through an AppWidgetManager held in a static field. onReceive sends broadcast actions to the
 * lifecycle callbacks. onUpdate stores the manager, refreshes, passes the ids to
 * WidgetUpdateService01 and sets a repeating alarm that starts that service; onDisabled cancels
 * the alarm. A row with a note opens that note, and an empty row opens the component named by
 * Common.MAINCLASSNAME.
 */
package com.evlavan.SmartNotepad.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.evlavan.SmartNotepad.R;
import com.evlavan.SmartNotepad.activities.NoteViewAndEditActivity;
import com.evlavan.SmartNotepad.db.DbManager;
import com.evlavan.SmartNotepad.utils.Common;
import com.evlavan.SmartNotepad.utils.Logger;

import java.util.Calendar;

public class WidgetProvider01 extends AppWidgetProvider {
    /**
     * Shared by onUpdate, which stores the manager it receives, and refreshWidgets, which fills it
     * lazily. Being static, it lasts as long as the process does.
     */
    private static AppWidgetManager appWidgetManager;
    // TB_NOTES columns read by the widgets: 0 id, 1 title, 3 colour, 6 protect.
    static final String[] PROJECTION = { "_id", "TITLE", "CREATED_DATE", "COLOR", "NOTE", "LOCK", "PROTECT" };

    // Opens the note in NoteViewAndEditActivity. The note id is the request code, so every row
    // keeps its own PendingIntent (extras are not part of Intent equality).
    static PendingIntent noteViewIntent(Context context, int noteId) {
        Intent intent = new Intent(context, NoteViewAndEditActivity.class);
        intent.putExtra("NotesID", noteId);
        intent.putExtra(Common.INTENT_REFER, Common.INTENT_REFER_VALUE_WIDGET);
        // FLAG_UPDATE_CURRENT writes this intent's extras into any matching PendingIntent. A row
        // that is reused for the same note therefore carries the current extras.
        return PendingIntent.getActivity(context, noteId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The notes the widgets show: not in the trash, not locked, complete and protected ones as the
     * widget preferences say, in the preferred order. Columns as in PROJECTION.
     */
    static Cursor fetchNotes(Context context) {
        String sortOrder;
        boolean preferenceWidgetViewLock;
        boolean preferenceWidgetViewComplete;
        boolean preferenceWidgetViewProtect;
        StringBuilder selection;
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored sort string uses the words created and modified in place of column names. The
        // default "created DESC" becomes DbManager.CREATED_DATE followed by " DESC". Any other
        // text in the preference reaches the ORDER BY unchanged.
        sortOrder = sPref.getString("PREFERENCE_WIDGET_SORT",
                "created DESC").replace("created", DbManager.CREATED_DATE).replace("modified", DbManager.MODIFIED_DATE);
        preferenceWidgetViewLock = sPref.getBoolean(
                "PREFERENCE_WIDGET_VIEW_LOCK", true);
        preferenceWidgetViewComplete = sPref.getBoolean(
                "PREFERENCE_WIDGET_VIEW_COMPLETE", true);
        preferenceWidgetViewProtect = sPref.getBoolean(
                "PREFERENCE_WIDGET_VIEW_PROTECT", true);
        Logger.d("WidgetProvider01", "SmartNotepad", "preferenceWidgetViewLock : "
                + preferenceWidgetViewLock);
        Logger.d("WidgetProvider01", "SmartNotepad",
                "preferenceWidgetViewComplete : "
                        + preferenceWidgetViewComplete);
        Logger.d("WidgetProvider01", "SmartNotepad",
                "preferenceWidgetViewProtect : "
                        + preferenceWidgetViewProtect);
        // Locked notes are never shown on the widget
        selection = new StringBuilder();
        // STATUS is bound to "1" from the selection arguments. Each branch below adds a clause,
        // and the trailing " AND " relies on that. With complete off and protect on, the result is
        // "STATUS = ? AND lock = 'N' AND complete = 'N' AND protect is not null ".
        selection.append("STATUS = ? AND lock = 'N' AND ");
        if (!preferenceWidgetViewComplete) {
            selection.append("complete = 'N' AND ");
        } else if (preferenceWidgetViewComplete) {
            // "is not null" keeps every row whose column has a value, so turning the preference on
            // shows completed and uncompleted notes alike.
            selection.append("complete is not null AND ");
        }
        if (!preferenceWidgetViewProtect) {
            selection.append("protect = 'N' ");
        } else if (preferenceWidgetViewProtect) {
            selection.append("protect is not null ");
        }
        Logger.d("WidgetProvider01", "SmartNotepad", "selection : "
                + selection);
        // The caller owns the returned cursor and must close it; refreshWidgets closes it once the
        // rows are copied.
        return DbManager.getInstance(context).fetchRowsFromParams("WidgetProvider01", DbManager.TB_NOTES,
                PROJECTION, selection.toString(), new String[] { "1" }, null, null,
                sortOrder);
    }

    /**
     * Uses the manager onUpdate stored, or the context's own when no onUpdate has run in this
     * process yet.
     */
    public static void refreshWidgets(Context context) {
        Logger.v("WidgetProvider01", "SmartNotepad", "xmlViewParser()");
        try {
            Cursor mCursor;
            int mCursorCount;
            Integer[] _ids;
            String[] titles;
            String[] colors;
            String[] protect;
            int i;
            // Fallback tap target for rows that have no note. It opens MainActivity with the
            // CLICK_RELOAD action.
            Intent mainIntent = new Intent();
            mainIntent.putExtra("fromReach", "WIDGET");
            mainIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            mainIntent.setAction("CLICK_RELOAD");
            mainIntent.setComponent(new ComponentName(Common.PACKAGENAME,
                    Common.MAINCLASSNAME));
            // Request code 0 and a fixed action give every empty row the same PendingIntent.
            PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0, mainIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout01);
            ComponentName thisWidget = new ComponentName(context, WidgetProvider01.class);
            int rowLimit;
            mCursor = fetchNotes(context);
            // Caps the rows shown at three. For example, 5 notes give 3 rows, 2 notes give 2 rows,
            // and 0 notes give zero-length arrays.
            if (3 < mCursor.getCount()) {
                rowLimit = 3;
            } else {
                rowLimit = mCursor.getCount();
            }
            // The full count decides whether rows 2 and 3 get filled; each is read only when the
            // count exceeds its index. With no rows, row 1's index 0 is out of the arrays and its
            // catch shows "Empty list!".
            mCursorCount = mCursor.getCount();
            Logger.d("WidgetProvider01", "SmartNotepad",
                    "mCursor.getCount() : " + mCursor.getCount());
            _ids = new Integer[rowLimit];
            titles = new String[rowLimit];
            colors = new String[rowLimit];
            protect = new String[rowLimit];
            i = 0;
            // Column indexes 0, 1, 3 and 6 follow the order of PROJECTION. Reordering
            // the projection changes what lands here.
            while (mCursor.moveToNext()) {
                _ids[i] = Integer.valueOf(mCursor.getInt(0));
                titles[i] = mCursor.getString(1);
                colors[i] = mCursor.getString(3);
                protect[i] = mCursor.getString(6);
                i++;
                if (i == rowLimit) {
                    break;
                }
            }
            // Closed before the views are built, because every value needed has already been
            // copied into the arrays.
            mCursor.close();
            try {
                // Each row uses its note id as request code, so the rows get separate
                // PendingIntents.
                updateViews.setOnClickPendingIntent(R.id.widget_textview_01,
                        noteViewIntent(context, _ids[0]));
                try {
                    // Colours are stored as decimal signed ARGB ints and parsed with
                    // Integer.parseInt. "-16777216" is 0xFF000000, opaque black. A null colour
                    // throws NullPointerException, which the inner catch takes, so the title is
                    // still set and the text colour stays as it was.
                    if (colors[0].equals("-16777216")) {
                        updateViews.setTextColor(R.id.widget_textview_01,
                                Color.BLACK);
                    } else {
                        updateViews.setTextColor(R.id.widget_textview_01,
                                Integer.parseInt(colors[0]));
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // String concatenation turns a null title into the text "null".
                updateViews.setTextViewText(R.id.widget_textview_01, ""
                        + titles[0]);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                // Reached when the cursor had no rows. The row then opens the main component and
                // shows a placeholder in black.
                updateViews.setOnClickPendingIntent(R.id.widget_textview_01, mainPendingIntent);
                updateViews.setTextColor(R.id.widget_textview_01, Color.BLACK);
                updateViews.setTextViewText(R.id.widget_textview_01, "Empty list!");
            }
            // A count above 1 means rowLimit is at least 2, so index 1 exists. The else branch
            // clears the row and points it at the main component, so a note from an earlier
            // refresh does not linger.
            if (mCursorCount > 1) {
                try {
                    updateViews.setOnClickPendingIntent(R.id.widget_textview_02,
                            noteViewIntent(context, _ids[1]));
                    try {
                        if (colors[1].equals("-16777216")) {
                            updateViews.setTextColor(R.id.widget_textview_02,
                                    Color.BLACK);
                        } else {
                            updateViews.setTextColor(R.id.widget_textview_02,
                                    Integer.parseInt(colors[1]));
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    updateViews.setTextViewText(R.id.widget_textview_02, ""
                            + titles[1]);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            } else {
                updateViews.setOnClickPendingIntent(R.id.widget_textview_02, mainPendingIntent);
                updateViews.setTextViewText(R.id.widget_textview_02, "");
            }
            // Same handling as row 2, needing at least three notes.
            if (mCursorCount > 2) {
                try {
                    updateViews.setOnClickPendingIntent(R.id.widget_textview_03,
                            noteViewIntent(context, _ids[2]));
                    try {
                        if (colors[2].equals("-16777216")) {
                            updateViews.setTextColor(R.id.widget_textview_03, Color.BLACK);
                        } else {
                            updateViews.setTextColor(R.id.widget_textview_03,
                                    Integer.parseInt(colors[2]));
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    updateViews.setTextViewText(R.id.widget_textview_03, "" + titles[2]);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            } else {
                updateViews.setOnClickPendingIntent(R.id.widget_textview_03, mainPendingIntent);
                updateViews.setTextViewText(R.id.widget_textview_03, "");
            }
            // A refresh can run before any onUpdate in this process, for example from
            // CLICK_RELOAD.
            if (appWidgetManager == null) {
                appWidgetManager = AppWidgetManager.getInstance(context);
            }
            // Sends to every instance id of this provider, so all instances get identical views
            // whatever ids onUpdate was given.
            appWidgetManager.updateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), updateViews);
        } catch (NullPointerException e) {
            // A NullPointerException anywhere above ends the refresh, and no views are sent.
            e.printStackTrace();
        }
    }

    @Override
    public void onDisabled(Context context) {
        Logger.d("WidgetProvider01", "SmartNotepad", "onDisabled()");
        // The last instance is gone: stop the refresh alarm that onUpdate set.
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getService(context, 0,
                new Intent(context, WidgetUpdateService01.class), PendingIntent.FLAG_IMMUTABLE));
        // Sets the main component enabled, as onEnabled does. DONT_KILL_APP keeps the running
        // process alive through the change.
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(Common.PACKAGENAME,
                Common.MAINCLASSNAME),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onEnabled(Context context) {
        Logger.d("WidgetProvider01", "SmartNotepad", "onEnabled()");
        // Makes sure the main component is enabled when an instance of this provider is first
        // added.
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(Common.PACKAGENAME,
                Common.MAINCLASSNAME),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.v("WidgetProvider01", "SmartNotepad", "onReceive()");
        String action = intent.getAction();
        if (action.equals("CLICK_RELOAD")) {
            Logger.v("WidgetProvider01", "SmartNotepad", "ACTION_CLICK_RELOAD");
            // The refresh runs at once on the thread that delivers the broadcast, and the toast
            // appears before the database query.
            Toast.makeText(context, "Data Collecting", Toast.LENGTH_SHORT)
                    .show();
            WidgetProvider01.refreshWidgets(context);
        } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            Logger.v("WidgetProvider01", "SmartNotepad",
                    "ACTION_APPWIDGET_UPDATE");
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                final int[] appWidgetIds = extras
                        .getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                if (appWidgetIds != null && appWidgetIds.length > 0) {
                    this.onUpdate(context,
                            AppWidgetManager.getInstance(context),
                            appWidgetIds);
                }
            }
        } else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            Logger.v("WidgetProvider01", "SmartNotepad",
                    "ACTION_APPWIDGET_DELETED");
            final Bundle extras = intent.getExtras();
            final int appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            // Only a single id from EXTRA_APPWIDGET_ID is forwarded; the default
            // INVALID_APPWIDGET_ID means nothing is deleted.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                this.onDeleted(context, new int[] { appWidgetId });
            }
        } else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
            Logger.v("WidgetProvider01", "SmartNotepad",
                    "ACTION_APPWIDGET_ENABLED");
            this.onEnabled(context);
        } else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
            Logger.v("WidgetProvider01", "SmartNotepad",
                    "ACTION_APPWIDGET_DISABLED");
            this.onDisabled(context);
        } else {
            // Any other action goes to AppWidgetProvider's own dispatch.
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context,
            AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        Logger.d("WidgetProvider01", "SmartNotepad", "onUpdate()");
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Logger.v("WidgetProvider01", "SmartNotepad", "onUpdate");
        // When no ids are given, all instances of this provider are looked up. If there are still
        // none, the method returns before storing the manager or setting the alarm.
        if (appWidgetIds == null) {
            appWidgetIds = appWidgetManager
                    .getAppWidgetIds(new ComponentName(context,
                            WidgetProvider01.class));
        }
        if (appWidgetIds == null) {
            Logger.v("WidgetProvider01", "SmartNotepad",
                    "onUpdate appwidgetIds is null");
            return;
        }
        // Stored before refreshWidgets so that the refresh uses the manager passed in here.
        WidgetProvider01.appWidgetManager = appWidgetManager;
        refreshWidgets(context);
        // The views are refreshed first; the ids then go to the service that the alarm below
        // starts.
        WidgetUpdateService01.setWidgetState(context, appWidgetIds);
        Logger.v("WidgetProvider01", "SmartNotepad", "StartUpdate()");
        // FLAG_IMMUTABLE alone reuses a matching existing PendingIntent. setRepeating with the same
        // PendingIntent replaces the earlier alarm, so repeated updates do not stack alarms.
        PendingIntent mPendingIntent = PendingIntent.getService(context, 0, new Intent(
                context, WidgetUpdateService01.class), PendingIntent.FLAG_IMMUTABLE);
        if (mPendingIntent == null) {
            Logger.v("WidgetProvider01", "SmartNotepad",
                    "pendingIntent is null");
        } else {
            Logger.v("WidgetProvider01", "SmartNotepad",
                    "pendingIntent is not null");
        }
        Calendar cal = Calendar.getInstance();
        AlarmManager mAlarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        SharedPreferences mSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        // The refresh period in milliseconds is stored as a string. The default 600000 is ten
        // minutes, and text that is not a number throws NumberFormatException here.
        int preferenceWidgetRefreshTime = Integer.parseInt(mSharedPreferences
                .getString("PREFERENCE_WIDGET_REFRESH_TIME", "600000"));
        // RTC follows wall-clock time and does not wake the device. The first trigger is now, so
        // the service starts at once and then again each period, for example every 600000 ms.
        mAlarmManager.setRepeating(AlarmManager.RTC,
                cal.getTimeInMillis(), preferenceWidgetRefreshTime,
                mPendingIntent);
    }
}
