package com.evlavan.SmartNotepad.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.evlavan.SmartNotepad.R;

/**
 * Opens the developer's other apps for activity/SmartAppsActivity and activity/NoteAdd: the app when
 * it is installed, else its store page. The packages are those of SmartwhoAppIntroActivity.SMARTWHO_APPS;
 * the apps that list does not name are answered with "not supported".
 */
public class AppLauncher {

	public static void openCurrencyConverter(Context context) { open(context, "com.smartwho.SmartAllCurrencyConverter"); }
	public static void openAppManager(Context context) { open(context, "com.evlavan.SmartUninstaller"); }
	public static void openFileManager(Context context) { open(context, "com.smartwho.SmartFileManager"); }
	public static void openQuickSettings(Context context) { open(context, "com.smartwho.SmartQuickSettings"); }
	public static void openSmartCalculator(Context context) { open(context, "com.evlavan.SmartCalculator"); }
	public static void openDDayManager(Context context) { open(context, "com.smartwho.smartdday"); }
	public static void openPoliceSiren(Context context) { open(context, "com.evlavan.PoliceSiren"); }
	public static void openPasswordManager(Context context) { open(context, "com.smartwho.smartpassword"); }

	public static void openNotes(Context context) { notSupported(context); }
	public static void openTranslateFree(Context context) { notSupported(context); }
	public static void openSmartCamera(Context context) { notSupported(context); }
	public static void launchRemoteKeyboard(Context context) { notSupported(context); }

	private static void open(Context context, String packageName) {
		// Null when the package is absent or has no launcher activity, and that is what picks the
		// store route.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		}
		// Both routes get this flag because the Context may be an application or other
		// non-activity context, which cannot start an activity outside a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		SmartAppsUtils.startActivityUsingIntent(context, intent);
	}

	private static void notSupported(Context context) {
		Toast.makeText(context, R.string.text_not_supported, Toast.LENGTH_SHORT).show();
	}
}
