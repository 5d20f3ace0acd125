/*
 * Supplies the rows of a collection widget. onGetViewFactory hands out a NotesFactory, and the
 * host calls its onDataSetChanged to reload three parallel lists from WidgetProvider01.fetchNotes.
 * The host then asks getCount and getViewAt for each position. Each row shows a note's title in
 * the note's colour and carries the note's id as a fill-in for the click template the provider
 * set.
 */
package com.evlavan.SmartNotepad.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.evlavan.SmartNotepad.R;
import com.evlavan.SmartNotepad.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of WidgetProvider03: the notes the widget preferences select, as WidgetProvider01 and 02
 * pick them (never locked or in the trash; complete and protected as set; sorted as set).
 */
public class WidgetListService extends RemoteViewsService {
    private static final String LOG_TAG1 = "WidgetListService";
    private static final String LOG_TAG2 = "SmartNotepad";

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new NotesFactory(getApplicationContext());
    }

    static class NotesFactory implements RemoteViewsFactory {
        private final Context context;
        /**
         * ids, titles and colors are filled row by row from one cursor, so index i in each list
         * describes the same note.
         */
        private final List<Integer> ids = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();
        private final List<String> colors = new ArrayList<>();

        NotesFactory(Context context) {
            this.context = context;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
            Logger.d(LOG_TAG1, LOG_TAG2, "onDataSetChanged()");
            // Emptied first so a reload never appends to the previous rows; if the query throws,
            // only the rows read before the error remain.
            ids.clear();
            titles.clear();
            colors.clear();
            try {
                Cursor cursor = WidgetProvider01.fetchNotes(context);
                while (cursor.moveToNext()) {
                    ids.add(cursor.getInt(0));
                    titles.add(cursor.getString(1));
                    // Column 3 of the fetched cursor holds the colour text; columns 0 and 1 hold
                    // the id and the title.
                    colors.add(cursor.getString(3));
                }
                cursor.close();
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public int getCount() {
            return ids.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_list_item);
            rv.setTextViewText(R.id.widget_item_title, titles.get(position));
            try {
                // The colour is stored as the decimal text of an ARGB int, so "-16777216" parses
                // to 0xFF000000, opaque black; text that does not parse leaves the layout's colour
                // and is only logged.
                rv.setTextColor(R.id.widget_item_title, Integer.parseInt(colors.get(position)));
            } catch (NumberFormatException e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
            Intent fillInIntent = new Intent();
            // Merged into the template intent that WidgetProvider03 sets on the list, so
            // NoteViewAndEditActivity receives this note's id.
            fillInIntent.putExtra("NotesID", ids.get(position).intValue());
            rv.setOnClickFillInIntent(R.id.widget_item_container, fillInIntent);
            return rv;
        }

        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            return ids.get(position);
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
