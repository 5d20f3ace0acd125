package com.evlavan.SmartNotepad.widget;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * {@link Service} that refreshes the widget each time it is started.
 */
public class WidgetUpdateService02 extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// do nothing
		return null;
	}

	/**
	 * Filled by WidgetProvider02.onUpdate before its alarm starts this service. onStart refreshes
	 * with the service itself, so a fresh process that has not called setWidgetState still
	 * refreshes.
	 */
	private static int[] appWidgetIds;
	private static Context context;

	private DateFormat timeFormat = SimpleDateFormat.getTimeInstance(
			DateFormat.MEDIUM, Locale.getDefault());

	public static void setWidgetState(Context context, int[] appWidgetIds) {
		WidgetUpdateService02.context = context;
		WidgetUpdateService02.appWidgetIds = appWidgetIds;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The time as a 24-hour HHmm int, only logged. For example 14:05 gives 1405 and 00:07
		// gives 7.
		SimpleDateFormat df = new SimpleDateFormat("HHmm", Locale.KOREA);
		int now = Integer.parseInt(df.format(new Date()));
		
		com.evlavan.SmartNotepad.utils.Logger.d("WidgetUpdateService02", "SmartNotepad", "Onstart: "+now+" ... "+timeFormat.format(new Date()));

		// invoke widget update
		WidgetProvider02.updateWidgets(this);
	}
}
