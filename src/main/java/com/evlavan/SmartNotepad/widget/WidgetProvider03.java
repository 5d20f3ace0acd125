/*
 * Sets up every instance of the list widget in one pass. It binds the list to WidgetListService
 * and names the view shown when there are no rows. It gives the header a click that opens the main
 * activity and gives the rows a click template. It then pushes the views and asks the list to
 * reload.
 */
package com.evlavan.SmartNotepad.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.evlavan.SmartNotepad.R;
import com.evlavan.SmartNotepad.activities.NoteViewAndEditActivity;
import com.evlavan.SmartNotepad.utils.Common;
import com.evlavan.SmartNotepad.utils.Logger;

/**
 * List widget: widget_listview shows the notes the widget preferences select, filled by
 * WidgetListService. A row opens its note, the header opens the app.
 */
public class WidgetProvider03 extends AppWidgetProvider {
    private static final String LOG_TAG1 = "WidgetProvider03";
    private static final String LOG_TAG2 = "SmartNotepad";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onUpdate()");
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_list);
        views.setRemoteAdapter(R.id.widget_listview, new Intent(context, WidgetListService.class));
        // widget_empty_view replaces the list whenever the factory's getCount is 0.
        views.setEmptyView(R.id.widget_listview, R.id.widget_empty_view);

        Intent mainIntent = new Intent();
        mainIntent.setComponent(new ComponentName(context, Common.MAINCLASSNAME));
        // The header intent takes no fill-ins, so it can be immutable. Both PendingIntents use
        // request code 0 but target different components, so they stay distinct.
        views.setOnClickPendingIntent(R.id.widget_header, PendingIntent.getActivity(context, 0, mainIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // Each row fills in "NotesID"; a template that takes fill-ins must be mutable.
        Intent noteIntent = new Intent(context, NoteViewAndEditActivity.class);
        noteIntent.putExtra(Common.INTENT_REFER, Common.INTENT_REFER_VALUE_WIDGET);
        views.setPendingIntentTemplate(R.id.widget_listview, PendingIntent.getActivity(context, 0, noteIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

        // The same RemoteViews go to every id passed in.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
        // Makes the host call the factory's onDataSetChanged again, so an update refreshes the
        // rows and not just the layout.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_listview);
    }
}
