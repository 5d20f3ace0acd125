package com.evlavan.SmartNotepad.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evlavan.SmartNotepad.R;

public class SmartAppsUtils {

	private final static String LOG_TAG1 = "SmartAppsUtils";
	private final static String LOG_TAG2 = "SmartNotes";

	/**
	 * Recommend this app to others
	 * Share your opinion and recommend this App to your friends.
	 * @param context
	 */
	public static void linkAppShare(Context context) {
		
		Logger.e(LOG_TAG1, LOG_TAG2, "linkAppShare() - Common.STORE_CODE:" + Common.STORE_CODE);
		
		try {	
			
			// Message layout is "[ " + app name + " ]", a blank line, the recommendation text,
			// then the package name with no separator.
			StringBuilder strBuild = new StringBuilder();
			strBuild.append("[ ");
			strBuild.append(context.getString(R.string.app_name));
			strBuild.append(" ]");
			strBuild.append("\n\n");
			strBuild.append(context.getString(R.string.text_app_recom_11));
			strBuild.append(context.getPackageName());
			String msg = strBuild.toString();
	
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(android.content.Intent.EXTRA_TEXT, msg); 
			intent.setType("text/plain");
			// Any launch failure, such as no app handling text/plain, is logged and swallowed.
			context.startActivity(Intent.createChooser(intent, context.getString(R.string.text_menu_share)));
			
		} catch(Exception e) {
			Logger.e(LOG_TAG1, LOG_TAG2, e);
		}
		
	}
	
	/**
	 * Controlling activity launch routines within the app
	 * @param context
	 * @param intent
	 */
	public static void startActivityUsingIntent(Context context, Intent intent) {
		
		Logger.e(LOG_TAG1, LOG_TAG2, "CommonUtils > startActivityOrMarket()");
  		
		try {
  			// Launch exceptions, such as ActivityNotFoundException, are caught here, so callers
  			// never see them.
  			context.startActivity(intent);
	    } catch(Exception e) {
	    	Logger.e(LOG_TAG1, LOG_TAG2, e);
	    }

  	}
	
	/**
	 * Provides links to the Store where the app was downloaded for update guidance.
	 * @param context
	 */
	public static void linkCheckForUpdates(Context context) {
		
		Logger.e(LOG_TAG1, LOG_TAG2, "linkCheckForUpdates() - Common.STORE_CODE:" + Common.STORE_CODE);

		final String storeUrl = "https://apps.samsung.com/appquery/appDetail.as?appId=" + context.getPackageName();
		Uri uri = Uri.parse(storeUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// NEW_TASK allows this launch from a non-activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivityUsingIntent(context, intent);
		
	}
	
}
