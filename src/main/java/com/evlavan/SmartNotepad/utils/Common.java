/*
 * Holds the app's shared constants: preference keys with their defaults, intent extra names and
 * actions, about-screen and ad settings, limits and delays. It also has two helpers that choose a
 * storage directory by Android version. Everything is static, and the external storage paths are
 * computed once, when the class is first loaded.
 */
package com.evlavan.SmartNotepad.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Tells Android lint not to flag hardcoded storage paths anywhere in this class; the only external
 * path here is built from Environment at class load.
 */
@SuppressLint("SdCardPath")
public final class Common {
    //사용하지 않도록
    private Common(){
    }

    /**
     * LOG_TAG_STRING has the same value as the second tag that ClipboardSupport and CommonUtils
     * pass to Logger.
     */
    public static final String STAT_TAG = "NOTES_"; //statistic tag
    public static final String LOG_TAG_STRING = "SmartNotes";

    /**
     * A literal that has to be kept equal to the app's package by hand, since MAINCLASSNAME and
     * ACTION_NOTEIMPORT are built from it.
     */
    public static final String PACKAGENAME = "com.evlavan.SmartNotepad";
    /**
     * Works out to "com.evlavan.SmartNotepad.MainActivity", so renaming the package or the activity
     * changes it.
     */
    public static final String MAINCLASSNAME = PACKAGENAME + ".MainActivity";

    /**
     * Evaluated once, when Common is first loaded, so SDCARDSAVEDIR_NEW keeps the external storage
     * root of that moment. These three fields are package-private.
     */
    static final String SDCARDPATH_NEW = Environment.getExternalStorageDirectory().toString();
    static final String SDCARDSAVEDIR_NEW = SDCARDPATH_NEW + "/SmartNotes";
    /**
     * A bare folder name with no path, unlike SDCARDSAVEDIR_NEW, which is the full path ending in
     * the same name.
     */
    static final String SDCARDCUSTOMDIR_NEW = "SmartNotes";


    /**
     * A broadcast action string; sender and receiver only meet if both use exactly this text.
     */
    public static final String ACTION_UPDATE_STATUSBAR_INTEGRATION = "com.evlavan.SmartNotepad.UPDATE_STATUSBAR_INTEGRATION";
    /**
     * Works out to "com.evlavan.SmartNotepad.action.NoteAdd2".
     */
    public static final String ACTION_NOTEIMPORT = PACKAGENAME + ".action.NoteAdd2";

    /**
     * Each extra key's value is its own name, so a put and a get that use the same constant always
     * refer to the same extra.
     */
    public static final String INTENT_FILE_NAME = "INTENT_FILE_NAME";
    public static final String INTENT_KIND = "INTENT_KIND";
	public static final String INTENT_REFER = "INTENT_REFER";

    /**
     * The only referrer value defined here for INTENT_REFER.
     */
    public static final int INTENT_REFER_VALUE_WIDGET = 2;


	public static final String STORE_CODE = "S";
	public static final String TAG_NOTELISTFRAGMENT = "NoteListFragment";

	/**
	 * Status 0, the same number that PREFERENCE_STATUSBAR_INTEGRATION_DEFAULT holds as the string
	 * "0".
	 */
	public static final int STATUS_NO_INTEGRATION = 0;


    //자동 백업
    public static final String PREFERENCE_AUTO_BACKUP = "PREFERENCE_AUTO_BACKUP";
    public static final String PREFERENCE_FIRST_INSTALL = "PREFERENCE_FIRST_INSTALL";
    //비밀번호
    public static final String PREFERENCE_PWD = "PREFERENCE_PWD";
    public static final String PREFERENCE_FONTSIZE_INPUT = "PREFERENCE_FONTSIZE_INPUT";
    public static final String PREFERENCE_FONTSIZE_OUTPUT = "PREFERENCE_FONTSIZE_OUTPUT";
    public static final String PREFERENCE_VIEW_TYPE = "PREFERENCE_VIEW_TYPE";
    public static final String PREFERENCE_USE_TRASHBOX = "PREFERENCE_USE_TRASHBOX";
	public static final String PREFERENCE_STATUSBAR_INTEGRATION = "PREFERENCE_STATUSBAR_INTEGRATION";
    public static final String PREFERENCE_INVERSE_VIEW_COLOR = "PREFERENCE_INVERSE_VIEW_COLOR";
    public static final String PREFERENCE_VIBRATE = "PREFERENCE_VIBRATE";
    public static final String PREFERENCE_TOAST = "PREFERENCE_TOAST";
    public static final String PREFERENCE_SELECTLANG = "PREFERENCE_SELECTLANG";
    public static final String PREFERENCE_NOTE_SORT = "PREFERENCE_NOTE_SORT";
    public static final String PREFERENCE_FILTER_COMPLETE = "PREFERENCE_FILTER_COMPLETE";
    public static final String PREFERENCE_FILTER_LOCK = "PREFERENCE_FILTER_LOCK";
    public static final String PREFERENCE_FILTER_PERIOD = "PREFERENCE_FILTER_PERIOD";
    public static final String PREFERENCE_FILTER_PROTECT = "PREFERENCE_FILTER_PROTECT";
    public static final String PREFERENCE_DATE_VIEW_KIND = "PREFERENCE_DATE_VIEW_KIND";
    public static final String PREFERENCE_WIDGET_REFRESH_TIME = "PREFERENCE_WIDGET_REFRESH_TIME";
    public static final String PREFERENCE_WIDGET_SORT = "PREFERENCE_WIDGET_SORT";
    public static final String PREFERENCE_WIDGET_VIEW_LOCK = "PREFERENCE_WIDGET_VIEW_LOCK";
    public static final String PREFERENCE_WIDGET_VIEW_PROTECT = "PREFERENCE_WIDGET_VIEW_PROTECT";
    public static final String PREFERENCE_WIDGET_VIEW_COMPLETE = "PREFERENCE_WIDGET_VIEW_COMPLETE";

    //프리퍼런스 디폴트값
    public static final boolean PREFERENCE_AUTO_BACKUP_DEFAULT = true;
    public static final boolean PREFERENCE_FIRST_INSTALL_DEFAULT = true;

    /**
     * Font size defaults are strings; CommonUtils.getFontSize maps "15" to its third size tier, as
     * it does "14".
     */
    public static final String PREFERENCE_FONTSIZE_INPUT_DEFAULT = "15";
    public static final String PREFERENCE_FONTSIZE_OUTPUT_DEFAULT = "15";
    public static final String PREFERENCE_VIEW_TYPE_DEFAULT = "LIST";
    public static final String PREFERENCE_NOTE_SORT_DEFAULT = "0";
    public static final String PREFERENCE_FILTER_COMPLETE_DEFAULT = "ALL";
    public static final String PREFERENCE_FILTER_LOCK_DEFAULT = "ALL";
    public static final String PREFERENCE_FILTER_PERIOD_DEFAULT = "ALL";
    public static final String PREFERENCE_FILTER_PROTECT_DEFAULT = "ALL";
    public static final String PREFERENCE_DATE_VIEW_KIND_DEFAULT = "1";
    public static final boolean PREFERENCE_USE_TRASHBOX_DEFAULT = true;
    public static final String PREFERENCE_STATUSBAR_INTEGRATION_DEFAULT = "0";
    /**
     * Given in milliseconds: 600000 / 1000 / 60 = 10 minutes, kept as a string that has to be
     * parsed before use as a number.
     */
    public static final String PREFERENCE_WIDGET_REFRESH_TIME_DEFAULT = "600000";	//10분
    /**
     * Has the form of an SQL ordering clause: the created column, newest first.
     */
    public static final String PREFERENCE_WIDGET_SORT_DEFAULT = "created DESC";
    public static final boolean PREFERENCE_WIDGET_VIEW_LOCK_DEFAULT = true;
    public static final boolean PREFERENCE_WIDGET_VIEW_PROTECT_DEFAULT = true;
    public static final boolean PREFERENCE_WIDGET_VIEW_COMPLETE_DEFAULT = true;
    public static final boolean PREFERENCE_VIBRATE_DEFAULT = true;
	public static final boolean PREFERENCE_TOAST_DEFAULT = true;


    //스토어별
	public static final String ABOUT_DEVELOPER = "Sample Studio";
	public static final String ABOUT_MY_APPS = "https://play.google.com/store/apps/developer?id=SampleStudio";
	/**
	 * Uses the market: scheme rather than https, so it opens only if an app on the device handles
	 * that scheme. Launching it through CommonUtils.startActivitySafety turns a missing handler
	 * into a toast instead of an ActivityNotFoundException.
	 */
	public static final String ABOUT_APP_UPDATE = "market://details?id=com.evlavan.SmartNotepad";

	public static final String ABOUT_APP_UPDATE_GALAXY = "https://apps.samsung.com/appquery/appDetail.as?appId=com.evlavan.SmartNotepad";

	//구글
	public static final String CLIENTID_ADMOB = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    /**
     * Both flags are compile-time constants, so every check on them is fixed when the app is
     * built, and changing one needs a rebuild.
     */
    public static final boolean TEST_ADMOB = false;
    public static final boolean USE_ADMOB = true;
	public static final String TEST_DEVICEID_ADMOB00 = "B3EEABB8EE11C2BE770B684D95219ECB"; //AVD device
	public static final String TEST_DEVICEID_ADMOB01 = "6CD061E344B93F66A30FC2F8F618F507"; //갤럭시 S9
    public static final String TEST_DEVICEID_ADMOB02 = "0A7561A52E39A0474CBF9D39943AD2D4"; //갤럭시 S9+
    public static final String TEST_DEVICEID_ADMOB03 = "FB06403C41E4301A65BD177A634988F8"; //갤럭시 S9+

    public static final String TEST_DEVICEID_ADMOB05 = "236C5C541367056BCF429E6253D590D3"; //갤럭시 S9
    public static final String TEST_DEVICEID_ADMOB06 = "C89398A6F92BC6B9D73651BB9AB542EE"; //갤럭시 S9
    public static final String TEST_DEVICEID_ADMOB07 = "F259CF282D6480AD23D549617FEE8941"; //LG V20
    public static final String TEST_DEVICEID_ADMOB08 = "0134AEAE81377471316D691697E3B46C"; //아이폰7 Plus
    public static final String TEST_DEVICEID_ADMOB09 = "47FD005E78D0DAEACAD83F3882C6E08A"; //갤럭시 S9+
    public static final String TEST_DEVICEID_ADMOB10 = "4BBA5FB8AE9B102E57965DF2E02F38BB"; //갤럭시 S9+
    public static final String TEST_DEVICEID_ADMOB11 = "A94480CFF47CC671A1482483143742D9"; //Samsung Galaxy S10+
    public static final String TEST_DEVICEID_ADMOB12 = "C12BC7C75DC5D59E91F6D0EECD125CDD"; //Samsung Galaxy S10+
    public static final String TEST_DEVICEID_ADMOB13 = "FA251503CBBD1F97008785ECE2A5A0A2"; //Samsung Galaxy S20+
    public static final String TEST_DEVICEID_ADMOB14 = "14F2246398912E702AEB86DDB9F01CEB"; //Samsung Galaxy Z Fold3


    public static final int NOTE_TITLE_MAX_LENGTH = 50;

	/**
	 * The main screen's delay of 1200 is double the general 600.
	 */
	public static final int PROGRESS_DELAY_TIME = 600;
    public static final int PROGRESS_DELAY_TIME_FOR_MAIN = 1200;


	/**
	 * Wrapped in a new ArrayList, so the list's contents can still change at run time even though
	 * the field is final. It holds fourteen IDs, while ADMOB_TEST_DEVICE_IDS_EMUL below holds only
	 * the first.
	 */
	public static final List<String> ADMOB_TEST_DEVICE_IDS = new ArrayList<>(Arrays.asList(
			TEST_DEVICEID_ADMOB00,
			TEST_DEVICEID_ADMOB01,
			TEST_DEVICEID_ADMOB02,
			TEST_DEVICEID_ADMOB03,
            TEST_DEVICEID_ADMOB05,
            TEST_DEVICEID_ADMOB06,
            TEST_DEVICEID_ADMOB07,
            TEST_DEVICEID_ADMOB08,
            TEST_DEVICEID_ADMOB09,
            TEST_DEVICEID_ADMOB10,
            TEST_DEVICEID_ADMOB11,
            TEST_DEVICEID_ADMOB12,
            TEST_DEVICEID_ADMOB13,
			TEST_DEVICEID_ADMOB14
			));
	public static final List<String> ADMOB_TEST_DEVICE_IDS_EMUL = new ArrayList<>(Collections.singletonList(
			TEST_DEVICEID_ADMOB00
			));

	/**
	 * This time default and the daily count and date defaults are longs of 0, so these settings
	 * are read and written as long values.
	 */
	public static final long PREFERENCE_ACCESS_TOKEN_TIME_DEFAULT = 0;
	public static final String PREFERENCE_ACCESS_TOKEN = "PREFERENCE_ACCESS_TOKEN";

	public static final String PREFERENCE_ACCESS_TOKEN_TIME = "PREFERENCE_ACCESS_TOKEN_TIME";
	public static final String PREFERENCE_ACCESS_TOKEN_DEFAULT = "";

	public static final String PREFERENCE_DAILY_USED_COUNT = "PREFERENCE_DAILY_USED_COUNT";
	public static final long PREFERENCE_DAILY_USED_COUNT_DEFAULT = 0;

	public static final String PREFERENCE_DAILY_USED_DATE = "PREFERENCE_DAILY_USED_DATE";
	public static final long PREFERENCE_DAILY_USED_DATE_DEFAULT = 0;

	/**
	 * A long, like PREFERENCE_DAILY_USED_COUNT, so the two compare without conversion.
	 */
	public static final long PREFERENCE_DAILY_LIMIT = 2500;

	/**
	 * A compile-time false, so code guarded by it stays off in every build until it is changed
	 * here.
	 */
	public static final boolean bIsDebug = false;

	/**
	 * On Android 10 (API 29) and later, returns the app's internal files directory. Before that,
	 * it returns the SmartNotes folder under the external storage root captured at class load.
	 * Neither folder is created here.
	 */
	public static String getAppDirPath(Context context) {
        String strReturn = Common.SDCARDSAVEDIR_NEW;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            strReturn = context.getFilesDir().toString();
        }
        return strReturn;
    }

    /**
     * The same logic as getAppDirPath, so backups and app files resolve to one directory; changing
     * only one of the two methods makes them diverge.
     */
    public static String getAppDirPathBackup(Context context) {
        String strReturn = Common.SDCARDSAVEDIR_NEW; //android 10 미만만
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            strReturn = context.getFilesDir().toString();
        }
        return strReturn;
    }

}
