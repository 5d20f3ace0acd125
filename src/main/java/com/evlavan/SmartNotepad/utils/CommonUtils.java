/*
 * Static helpers used across the app. They launch an activity without crashing, title-case a word,
 * build three kinds of cancelable progress dialog with a transparent window, and resolve a storage
 * folder. They also push refreshes to three home-screen widget providers, check connectivity, and
 * map a font-size setting and the device locale to values. The methods share no state, and each
 * takes a Context. Most of them catch their own exceptions and log them or show a toast; the
 * storage, widget and network methods do not.
 */
package com.evlavan.SmartNotepad.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;

import com.evlavan.SmartNotepad.R;
import com.evlavan.SmartNotepad.widget.WidgetProvider01;
import com.evlavan.SmartNotepad.widget.WidgetProvider02;
import com.evlavan.SmartNotepad.widget.WidgetProvider03;

import java.io.File;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class CommonUtils {
    /**
     * Public, although no method here needs an instance.
     */
    public CommonUtils(){
    }

    private static final String LOG_TAG1 = "CommonUtils";
    private static final String LOG_TAG2 = "SmartNotes";

    /**
     * Only intent[0] is launched, and any further intents are ignored; with no intent passed, the
     * index error lands in the second catch. ActivityNotFoundException, thrown when nothing
     * handles the intent, shows the code1 toast and any other failure shows code2, so the caller
     * never sees an exception.
     */
    public static void startActivitySafety(Context context, Intent... intent){
        Logger.d(LOG_TAG1, LOG_TAG2, "CommonUtils > startActivitySafety()");
        try {
            context.startActivity(intent[0]);
        } catch(ActivityNotFoundException e){
            Toast.makeText(context, "Not found Activity! - code1", Toast.LENGTH_SHORT).show();
        } catch(Exception e1){
            Toast.makeText(context, "Not found Activity! - code2", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Upper-cases the first character and lower-cases the rest, using the device locale; for
     * example "hELLO" gives "Hello". On an empty string the substring call throws and the empty
     * input comes back unchanged. On null, the caught exception leaves null as the result.
     */
    public static String stringFirstUpper(String str) {
        String newString = str;
        try {
            newString = str.toLowerCase().substring(0, 1);
            newString = newString.toUpperCase();
            newString = newString + str.toLowerCase().substring(1);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        return newString;
    }

    /**
     * Cancelable so Back dismisses it, which stops the spinner through
     * CustomProgressDialog.onStop. That dialog's onCreate also sets the transparent background;
     * the catch here covers a null window.
     */
    public static Dialog createCustomProgressDialog(Context context) {
        Dialog dialog;
        dialog = new CustomProgressDialog(context);
        dialog.setCancelable(true);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        return dialog;
    }

    // 앱 전용 저장소 경로 반환
    public static String getAppDirPath(Context context) {
        // Differs from Common.getAppDirPath: this one uses a SmartNotepad subfolder of the
        // app-specific external files directory, whatever the API level.
        File base = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable. In that case, or
        // when the subfolder cannot be created, the internal storage path is used instead.
        if (base != null) {
            File dir = new File(base, "SmartNotepad");
            boolean ok = dir.exists();
            if (!ok) ok = dir.mkdirs();
            if (ok) {
                return dir.getAbsolutePath();
            }
        }
        // 폴백: 내부 저장소 경로
        return getInternalAppDirPath(context);
    }

    // 폴백: 내부 저장소 기반 경로
    private static String getInternalAppDirPath(Context context){
        File dir = new File(context.getFilesDir(), "SmartNotepad");
        if(!dir.exists()) dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Refreshes every placed WidgetProvider01 widget in two steps. First it marks the collection
     * view with id android.R.id.list as changed on each widget, so its list data is fetched again.
     * Then it sends an ACTION_APPWIDGET_UPDATE broadcast to that provider with the same ids. With
     * no widget placed, both steps get an empty array.
     */
    public static void updateWidget01(Context context){
        // An explicit intent to the provider class, so only that provider receives the broadcast.
        Intent intentWidget01 = new Intent(context.getApplicationContext(), WidgetProvider01.class);
        intentWidget01.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        AppWidgetManager appWidgetManager;
        appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds;
        widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider01.class));
        appWidgetManager.notifyAppWidgetViewDataChanged(widgetIds, android.R.id.list);
        intentWidget01.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        context.sendBroadcast(intentWidget01);
    }

    /**
     * Same two steps as updateWidget01, for WidgetProvider02. The three methods differ only in the
     * provider class, so a change to one has to be repeated in the others to keep them alike.
     */
    public static void updateWidget02(Context context){
        Intent intentWidget02 = new Intent(context.getApplicationContext(), WidgetProvider02.class);
        intentWidget02.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        AppWidgetManager appWidgetManager;
        appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds;
        widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider02.class));
        appWidgetManager.notifyAppWidgetViewDataChanged(widgetIds, android.R.id.list);
        intentWidget02.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        context.sendBroadcast(intentWidget02);
    }

    /**
     * Same as updateWidget01, for WidgetProvider03.
     */
    public static void updateWidget03(Context context){
        Intent intentWidget03 = new Intent(context.getApplicationContext(), WidgetProvider03.class);
        intentWidget03.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        AppWidgetManager appWidgetManager;
        appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds;
        widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider03.class));
        appWidgetManager.notifyAppWidgetViewDataChanged(widgetIds, android.R.id.list);
        intentWidget03.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        context.sendBroadcast(intentWidget03);
    }

    /**
     * 인터넷 연결 상태 체크
     * @param context 앱 패키지의 Context
     * @return 인터넷이 연결되어 있는지 여부
     */
    @SuppressLint("NewApi")
    public static Boolean checkNetworkStatus(Context context) {
        // Returns true only when an active network exists and its capabilities include Wi-Fi,
        // cellular, Ethernet or Bluetooth transport. With no active network, or with null
        // capabilities, it returns false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // (API Level 23+) 활성화된 어떤 네트워크이든 있는지 확인
        Network activeNetwork = cm.getActiveNetwork();
        if(activeNetwork == null) return false;
        // Can be null for a network the system no longer knows, which the null check below turns
        // into false.
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(activeNetwork);
        // Wi-Fi, Cellular, Ethernet, Bluetooth 중 하나로 연결되어 있으면 true
        return capabilities != null && (
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)     ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
        );
    }

    /**
     * Same pattern as createCustomProgressDialog(context), but it builds a ProgressDialog instance.
     */
    public static AppCompatDialog createTransparentProgressDialog(Context context){
        AppCompatDialog dialog;
        // ProgressDialog is not imported, so it resolves to the class of that name in this
        // package, not android.app.ProgressDialog; it has to be an AppCompatDialog for this
        // assignment to compile.
        dialog = new ProgressDialog(context);
        dialog.setCancelable(true);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        return dialog;
    }

    public static Dialog createTransparentProgressDialogV2(Context context){
        Dialog dialog;
        // Same setup as the other two builders, with ProgressCustomDialogV2, returned as a plain
        // Dialog.
        dialog = new ProgressCustomDialogV2(context);
        dialog.setCancelable(true);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        return dialog;
    }

    // 글자크기 관련 2개 설정
    public static Float[] getFontSize(Context context, String strFontSize){
        //Font size
        //fontSz[0] : main
        //fontSz[1] : other(hint)
        Float[] fontSz = new Float[] { 14f, 10f };
        // Settings pair up onto five dimension tiers: "10" and "11" go to tier 01, "12" and "13"
        // to 02, "14" and "15" to 03, "16" and "17" to 04, "18" and "19" to 05, and any other
        // string to 03. getDimension returns pixels for the current display density. A null
        // setting makes the switch throw, which is caught, so the fallback {14f, 10f} is returned.
        try {
            switch (strFontSize) {
                case "10":
                    fontSz[0] = context.getResources().getDimension(R.dimen.list_font_size_01);
                    fontSz[1] = context.getResources().getDimension(R.dimen.list_font_size2_01);
                    break;
                case "11":
                    fontSz[0] = context.getResources().getDimension(R.dimen.list_font_size_01);
                    fontSz[1] = context.getResources().getDimension(R.dimen.list_font_size2_01);
                    break;
                case "12":
                    fontSz[0] = context.getResources().getDimension(R.dimen.list_font_size_02);
                    fontSz[1] = context.getResources().getDimension(R.dimen.list_font_size2_02);
                    break;
                case "13":
                    fontSz[0] = context.getResources().getDimension(R.dimen.list_font_size_02);
                    fontSz[1] = context.getResources().getDimension(R.dimen.list_font_size2_02);
                    break;
                case "14":
                    fontSz[0] = context.getResources().getDimension(R.dimen.list_font_size_03);
                    fontSz[1] = context.getResources().getDimension(R.dimen.list_font_size2_03);
                    break;
                case "15":
                    fontSz[0] = context.getResources().getDimension(R.dimen.list_font_size_03);
                    fontSz[1] = context.getResources().getDimension(R.dimen.list_font_size2_03);
                    break;
                case "16":
                    fontSz[0] = context.getResources().getDimension(R.dimen.list_font_size_04);
                    fontSz[1] = context.getResources().getDimension(R.dimen.list_font_size2_04);
                    break;
                case "17":
                    fontSz[0] = context.getResources().getDimension(R.dimen.list_font_size_04);
                    fontSz[1] = context.getResources().getDimension(R.dimen.list_font_size2_04);
                    break;
                case "18":
                    fontSz[0] = context.getResources().getDimension(R.dimen.list_font_size_05);
                    fontSz[1] = context.getResources().getDimension(R.dimen.list_font_size2_05);
                    break;
                case "19":
                    fontSz[0] = context.getResources().getDimension(R.dimen.list_font_size_05);
                    fontSz[1] = context.getResources().getDimension(R.dimen.list_font_size2_05);
                    break;
                default:
                    fontSz[0] = context.getResources().getDimension(R.dimen.list_font_size_03);
                    fontSz[1] = context.getResources().getDimension(R.dimen.list_font_size2_03);
                    break;
            }
        }catch(Exception e){
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        return fontSz;
    }

    public static String getLanguageCode(Context context){
        String strLang = "en";
        try {
            // Takes the first locale of the resource configuration; getLocales needs API 24. It
            // lower-cases with Locale.US so the result does not follow device-specific case rules,
            // and any failure leaves "en".
            strLang = context.getResources().getConfiguration().getLocales().get(0).getLanguage().toLowerCase(Locale.US);
        }catch(Exception e){
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        return strLang;
    }

}
