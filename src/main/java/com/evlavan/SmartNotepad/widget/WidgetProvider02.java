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
import com.evlavan.SmartNotepad.db.DbManager;
import com.evlavan.SmartNotepad.utils.Common;
import com.evlavan.SmartNotepad.utils.Logger;

import java.util.Calendar;

/**
 * App widget provider that shows up to six notes from TB_NOTES in fixed text
 * slots. A repeating alarm that starts WidgetUpdateService02 drives the refresh.
 */
public class WidgetProvider02 extends AppWidgetProvider {
	/**
	 * Set by onUpdate, or by updateWidgets from its context when no onUpdate has run in this
	 * process yet.
	 */
	private static AppWidgetManager widgetManager = null;
	
	/**
	 * Builds one RemoteViews and pushes it by ComponentName, so every instance of this widget
	 * shows the same content. Any NullPointerException ends the refresh with no widget update.
	 */
	public static void updateWidgets(Context pContext) {
		Logger.i("WidgetProvider02", "SmartNotepad",
				"xmlViewParser()");
		try {
			Intent intent;

			// App의 특정 액티비티만을 강제적으로 viewing 하게 할 때..
			intent = new Intent();
			// This intent opens MainActivity and is bound to every empty slot. The per-note intents
			// below use their note id as request code, so they stay distinct PendingIntents.
			intent.putExtra("fromReach", "WIDGET");
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setAction("CLICK_RELOAD");
			intent.setComponent(new ComponentName(Common.PACKAGENAME,
					Common.MAINCLASSNAME));
			PendingIntent pendingIntent = PendingIntent.getActivity(pContext,
					0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			RemoteViews rv = new RemoteViews(pContext.getPackageName(),
					R.layout.widget_layout02);
			ComponentName comp = new ComponentName(pContext,
					WidgetProvider02.class);

			SharedPreferences mPref = PreferenceManager
					.getDefaultSharedPreferences(pContext);
			// Passed straight through as the query's sort order. With the default "created DESC"
			// the six slots hold the newest notes.
			String mSort = mPref.getString("PREFERENCE_WIDGET_SORT", "created DESC").replace("created", DbManager.CREATED_DATE).replace("modified", DbManager.MODIFIED_DATE);
			boolean preferenceWidgetViewLock = mPref.getBoolean(
					"PREFERENCE_WIDGET_VIEW_LOCK", true);
			boolean preferenceWidgetViewComplete = mPref.getBoolean(
					"PREFERENCE_WIDGET_VIEW_COMPLETE", true);
			boolean preferenceWidgetViewProtect = mPref.getBoolean(
					"PREFERENCE_WIDGET_VIEW_PROTECT", true);
			
			Logger.d("WidgetProvider02", "SmartNotepad",
					"preferenceWidgetViewLock : "+preferenceWidgetViewLock);
			Logger.d("WidgetProvider02", "SmartNotepad",
					"preferenceWidgetViewComplete : "+preferenceWidgetViewComplete);
			Logger.d("WidgetProvider02", "SmartNotepad",
					"preferenceWidgetViewProtect : "+preferenceWidgetViewProtect);

			// 잠금 모드가 아닌 것만 보여주고, 완료/보호 항목은 설정에 따라 걸러냄.
			String selection = "STATUS = ? AND lock = 'N' AND ";

			// When a flag is on, "is not null" accepts any value but still drops rows whose column
			// is NULL. Each fragment ends with "AND " or a space so the pieces join cleanly. With
			// all defaults the clause is "lock = 'N' AND complete is not null AND protect is not
			// null ".
			if (preferenceWidgetViewComplete) {
				selection += "complete is not null AND ";
			} else {
				selection += "complete = 'N' AND ";
			}
			if (preferenceWidgetViewProtect) {
				selection += "protect is not null ";
			} else {
				selection += "protect = 'N' ";
			}
			Logger.d("WidgetProvider02", "SmartNotepad",
					"selection : "+selection);
			
			// If the resolver returns a null cursor, getCount throws and the outer catch skips the
			// update.
			Cursor mCursor = DbManager.getInstance(pContext).fetchRowsFromParams("WidgetProvider02",
					DbManager.TB_NOTES, WidgetProvider01.PROJECTION, selection, new String[] { "1" }, null, null, mSort);
			
			// Caps the rows at six, one per text view. With 10 rows this gives 6; with 3 rows it
			// gives 3.
			int cursorLimit = 0;
			if(6 < mCursor.getCount()) {
				cursorLimit = 6;
			} else {
				cursorLimit = mCursor.getCount();
			}
			// Holds the uncapped count. Each slot check below is nRows > k with k < 6, which
			// implies k < cursorLimit, so id[k] was filled. Slot 1 is read unchecked.
			int nRows = mCursor.getCount();
			Logger.d("WidgetProvider02", "SmartNotepad",
					"mCursor.getCount() : "+mCursor.getCount());
			Integer[] id = new Integer[cursorLimit];
			String[] title = new String[cursorLimit];
			String[] color = new String[cursorLimit];
			String[] image = new String[cursorLimit];
			
			int n = 0;

			// Reads by position from WidgetProvider01.PROJECTION: 0 id, 1 title, 3 color, 6 image.
			// Reordering the projection shifts these. The break keeps n inside the arrays.
			while (mCursor.moveToNext()) {
				id[n] = mCursor.getInt(0);// 해당 타이틀에 대한 _id를 저장
				title[n] = mCursor.getString(1);
				color[n] = mCursor.getString(3);
				image[n] = mCursor.getString(6);
				n++;
				if (n == cursorLimit) {
					break;
				}
			}

			mCursor.close();

			// With zero rows, id[0] is out of the array and the catch gives slot 1 "Empty list!"
			// and the MainActivity intent.
			try {
				rv.setOnClickPendingIntent(R.id.widget_textview_01,
						WidgetProvider01.noteViewIntent(pContext, id[0]));
				
				// 현재는 글자만 색 적용
				try {
					// Colors are stored as a decimal signed ARGB int; "-16777216" is
					// 0xFF000000, equal to Color.BLACK. A null color throws and is caught
					// below, leaving the layout's text color while the title is still set.
					if (color[0].equals("-16777216")) { // 검정 글씨에 대해서는
						rv.setTextColor(R.id.widget_textview_01,
								Color.BLACK);
					} else {
						rv.setTextColor(R.id.widget_textview_01,
								Integer.parseInt(color[0]));
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				// Concatenation turns a null title into the text "null".
				rv.setTextViewText(R.id.widget_textview_01, ""+title[0]);// 타이블 값
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
				rv.setOnClickPendingIntent(R.id.widget_textview_01,
						pendingIntent);
				rv.setTextColor(R.id.widget_textview_01, Color.BLACK);
				rv.setTextViewText(R.id.widget_textview_01, "Empty list!");
			}

			// Slots 2–6 follow slot 1. When there are too few rows, each one is given empty text
			// and the MainActivity intent, because the RemoteViews is rebuilt from scratch on every
			// call.
			if (nRows > 1) {
				try {
					rv.setOnClickPendingIntent(R.id.widget_textview_02,
							WidgetProvider01.noteViewIntent(pContext, id[1]));
					
					// 현재는 글자만 색 적용
					try {
						if (color[1].equals("-16777216")) { // 검정 글씨에 대해서는
							rv.setTextColor(R.id.widget_textview_02,
									Color.BLACK);
						} else {
							rv.setTextColor(R.id.widget_textview_02,
									Integer.parseInt(color[1]));
						}
						
					} catch (NullPointerException e) {
						e.printStackTrace();
					}

					rv.setTextViewText(R.id.widget_textview_02, ""+title[1]);// 타이블 값
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			} else {
				rv.setOnClickPendingIntent(R.id.widget_textview_02,
						pendingIntent);
				rv.setTextViewText(R.id.widget_textview_02, "");
				
			}

			if (nRows > 2) {
				try {
					rv.setOnClickPendingIntent(R.id.widget_textview_03,
							WidgetProvider01.noteViewIntent(pContext, id[2]));
					
					// 현재는 글자만 색 적용
					try {
						if (color[2].equals("-16777216")) {
							rv.setTextColor(R.id.widget_textview_03,
									Color.BLACK);
						} else {
							rv.setTextColor(R.id.widget_textview_03,
									Integer.parseInt(color[2]));
						}
					
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					rv.setTextViewText(R.id.widget_textview_03, ""+title[2]);// 타이블 값
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			} else {
				rv.setOnClickPendingIntent(R.id.widget_textview_03,
						pendingIntent);
				rv.setTextViewText(R.id.widget_textview_03, "");
				
			}
			
			if (nRows > 3) {
				try {
					rv.setOnClickPendingIntent(R.id.widget_textview_04,
							WidgetProvider01.noteViewIntent(pContext, id[3]));
					
					// 현재는 글자만 색 적용
					try {
						if (color[3].equals("-16777216")) {
							rv.setTextColor(R.id.widget_textview_04,
									Color.BLACK);
						} else {
							rv.setTextColor(R.id.widget_textview_04,
									Integer.parseInt(color[3]));
						}
					
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					rv.setTextViewText(R.id.widget_textview_04, ""+title[3]);// 타이블 값
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			} else {
				rv.setOnClickPendingIntent(R.id.widget_textview_04,
						pendingIntent);
				rv.setTextViewText(R.id.widget_textview_04, "");
			}
			
			if (nRows > 4) {
				try {
					rv.setOnClickPendingIntent(R.id.widget_textview_05,
							WidgetProvider01.noteViewIntent(pContext, id[4]));
					
					// 현재는 글자만 색 적용
					try {
						if (color[4].equals("-16777216")) {
							rv.setTextColor(R.id.widget_textview_05,
									Color.BLACK);
						} else {
							rv.setTextColor(R.id.widget_textview_05,
									Integer.parseInt(color[4]));
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					rv.setTextViewText(R.id.widget_textview_05, ""+title[4]);// 타이블 값
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			} else {
				rv.setOnClickPendingIntent(R.id.widget_textview_05,
						pendingIntent);
				rv.setTextViewText(R.id.widget_textview_05, "");
			}
			
			if (nRows > 5) {
				try {
					rv.setOnClickPendingIntent(R.id.widget_textview_06,
							WidgetProvider01.noteViewIntent(pContext, id[5]));
					
					// 현재는 글자만 색 적용
					try {
						if (color[5].equals("-16777216")) {
							rv.setTextColor(R.id.widget_textview_06,
									Color.BLACK);
						} else {
							rv.setTextColor(R.id.widget_textview_06,
									Integer.parseInt(color[5]));
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					rv.setTextViewText(R.id.widget_textview_06, ""+title[5]);// 타이블 값
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			} else {
				rv.setOnClickPendingIntent(R.id.widget_textview_06,
						pendingIntent);
				rv.setTextViewText(R.id.widget_textview_06, "");
			}

			// Applies to all instances of this provider at once.
			if (widgetManager == null) {
				widgetManager = AppWidgetManager.getInstance(pContext);
			}
			widgetManager.updateAppWidget(widgetManager.getAppWidgetIds(comp), rv);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDisabled(Context pContext) {
		Logger.d("WidgetProvider02", "SmartNotepad",
				"onDisabled()");
		// The last instance is gone: stop the refresh alarm that onUpdate set.
		((AlarmManager) pContext.getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getService(pContext, 0,
				new Intent(pContext, WidgetUpdateService02.class), PendingIntent.FLAG_IMMUTABLE));
		// Sets MainActivity to enabled whether the widget is added or removed. DONT_KILL_APP keeps the
		// running process alive.
		pContext.getPackageManager().setComponentEnabledSetting(
				new ComponentName(Common.PACKAGENAME,
						Common.MAINCLASSNAME),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

	@Override
	public void onEnabled(Context pContext) {
		Logger.d("WidgetProvider02", "SmartNotepad",
				"onEnabled()");
		pContext.getPackageManager().setComponentEnabledSetting(
				new ComponentName(Common.PACKAGENAME,
						Common.MAINCLASSNAME),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

	@Override
	public void onReceive(Context pContext, Intent pIntent) {
		Logger.i("WidgetProvider02", "SmartNotepad",
				"onReceive()");

		// A broadcast with no action throws a NullPointerException at the equals call below.
		String action = pIntent.getAction();

		// The refresh runs synchronously on the receiver's thread after the toast is queued.
		if (action.equals("CLICK_RELOAD")) {
			Logger.i("WidgetProvider02", "SmartNotepad",
					"ACTION_CLICK_RELOAD");
			Toast.makeText(pContext, "Data Collecting", Toast.LENGTH_SHORT)
					.show();

			updateWidgets(pContext);

		} else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
			Logger.i("WidgetProvider02", "SmartNotepad",
					"ACTION_APPWIDGET_UPDATE");

			Bundle extras = pIntent.getExtras();

			if (extras != null) {
				int[] appWidgetIds = extras
						.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);

				// A missing or empty id array is ignored, so this path never passes null ids to
				// onUpdate.
				if ((appWidgetIds != null) && (appWidgetIds.length > 0)) {
					onUpdate(
							pContext,
							AppWidgetManager.getInstance(pContext),
							appWidgetIds);
				}
			}
		} else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			Logger.i("WidgetProvider02", "SmartNotepad",
					"ACTION_APPWIDGET_DELETED");

			// getExtras() is used unchecked. The INVALID_APPWIDGET_ID default makes a missing id a
			// no-op.
			int appWidgetId = pIntent.getExtras().getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);

			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				onDeleted(pContext, new int[] { appWidgetId });
			}
		} else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
			Logger.i("WidgetProvider02", "SmartNotepad",
					"ACTION_APPWIDGET_ENABLED");
			onEnabled(pContext);
		} else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
			Logger.i("WidgetProvider02", "SmartNotepad",
					"ACTION_APPWIDGET_DISABLED");
			onDisabled(pContext);
		} else {
			// Every other action goes to the base class dispatch.
			super.onReceive(pContext, pIntent);
		}
	}

	@Override
	public void onUpdate(Context pContext, AppWidgetManager pAppWidgetManager,
			int[] pAppWidgetIds) {
		Logger.d("WidgetProvider02", "SmartNotepad",
				"onUpdate()");
		super.onUpdate(pContext, pAppWidgetManager, pAppWidgetIds);

		Logger.i("WidgetProvider02", "SmartNotepad",
				"onUpdate");

		// Get all ids.
		if (pAppWidgetIds == null) {
			// Falls back to all ids registered for this provider when the caller passes none.
			pAppWidgetIds = pAppWidgetManager
					.getAppWidgetIds(new ComponentName(pContext,
							WidgetProvider02.class));
		}

		// If there are no widgets, do nothing!
		if (pAppWidgetIds == null) {
			Logger.i("WidgetProvider02", "SmartNotepad",
					"onUpdate appwidgetIds is null");
			return;
		}

		// Kept for later static calls to updateWidgets, which come from the service.
		widgetManager = pAppWidgetManager;
		updateWidgets(pContext);

		// The alarm starts the service with a plain intent, so the ids are handed over through
		// statics beforehand. The service refreshes with its own context.
		WidgetUpdateService02.setWidgetState(pContext,
				pAppWidgetIds);

		// set alarm
		Logger.i("WidgetProvider02", "SmartNotepad",
				"StartUpdate()");
		Intent serviceIntent = new Intent(pContext,
				WidgetUpdateService02.class);
		// The same intent, request code and flags give an equal PendingIntent each time.
		// setRepeating then replaces the earlier alarm instead of adding another.
		PendingIntent pendingIntent = PendingIntent.getService(pContext, 0,
				serviceIntent, PendingIntent.FLAG_IMMUTABLE);

		if (pendingIntent == null) {
			Logger.i("WidgetProvider02", "SmartNotepad",
					"pendingIntent is null");
		} else {
			Logger.i("WidgetProvider02", "SmartNotepad",
					"pendingIntent is not null");
		}
		// The first trigger is now, so the service runs at once and then every updateDelay ms. RTC
		// does not wake the device; alarms due during sleep fire on wake.
		Calendar calendar = Calendar.getInstance();

		AlarmManager alarmManager = (AlarmManager) pContext
				.getSystemService(Context.ALARM_SERVICE);

		// The interval is stored as a string of milliseconds: "600000" is 10 minutes. A
		// non-numeric value makes parseInt throw out of onUpdate.
		SharedPreferences mPref = PreferenceManager
				.getDefaultSharedPreferences(pContext);

		// default widget update interval is 10 minutes
		int updateDelay = Integer.parseInt(mPref.getString(
				"PREFERENCE_WIDGET_REFRESH_TIME", "600000"));

		// set Alarm Always repeat
		alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
				updateDelay, pendingIntent);
	}
}
