/*
 * Shows a picker with three widget sizes and asks the launcher to pin the chosen one to the home
 * screen. Each item click maps to a type code (1 to 3), which getWidgetProvider turns into one of
 * three provider classes. requestPinWidget checks the OS version and launcher support, then sends
 * the pin request with a broadcast PendingIntent. The nested WidgetPinCallbackReceiver gets that
 * broadcast once the widget is placed and shows a confirmation. Below Android O, the screen shows
 * a warning and clicks only show a manual-add guide.
 */
package com.evlavan.SmartNotepad.activities;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evlavan.SmartNotepad.R;
import com.evlavan.SmartNotepad.utils.FirebaseAnalyticsManager;
import com.evlavan.SmartNotepad.utils.Logger;
import com.evlavan.SmartNotepad.widget.WidgetProvider01;
import com.evlavan.SmartNotepad.widget.WidgetProvider02;
import com.evlavan.SmartNotepad.widget.WidgetProvider03;

/**
 * WidgetPickerActivity - 위젯 선택 다이얼로그
 */
public class WidgetPickerActivity extends AppCompatActivity implements View.OnClickListener {

    // Local Variables
    private static final String LOG_TAG1 = "WidgetPickerActivity";
    private static final String LOG_TAG2 = "SmartNotes";

    // Widget types
    private static final int WIDGET_TYPE_SMALL = 1;
    private static final int WIDGET_TYPE_MEDIUM = 2;
    /**
     * The type code doubles as the callback's request code and its widget_type extra, so each size
     * gets its own PendingIntent.
     */
    private static final int WIDGET_TYPE_LARGE = 3;

    // MainUI
    private LinearLayout widgetItem01;
    private LinearLayout widgetItem02;
    private LinearLayout widgetItem03;
    private TextView textOsWarning;
    private TextView textClose;

    /********************************************************************************************************************
     * Event Handler
     ********************************************************************************************************************/
    @Override
    public void onClick(View view) {
        // Matches the clicked view's id to a widget type; the close text just finishes the
        // activity.
        int viewId = view.getId();
        if (viewId == R.id.widget_item_01) {
            requestPinWidget(WIDGET_TYPE_SMALL);
        } else if (viewId == R.id.widget_item_02) {
            requestPinWidget(WIDGET_TYPE_MEDIUM);
        } else if (viewId == R.id.widget_item_03) {
            requestPinWidget(WIDGET_TYPE_LARGE);
        } else if (viewId == R.id.text_close) {
            finish();
        }
    }

    /**********************************************************************************************************************
     * Life Cycle
     **********************************************************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate");
        super.onCreate(savedInstanceState);

        /***********************************************************************
         * Setting UI
         ***********************************************************************/
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature on the previous line has to come before setContentView, because
        // window features cannot be changed once content is set.
        setContentView(R.layout.activity_widget_picker);

        initViews();
        // Must follow initViews, because the check shows textOsWarning, which initViews looks up.
        checkOsVersion();
    }

    @Override
    public void onResume() {
        super.onResume();
        FirebaseAnalyticsManager.getInstance(this)
                .logScreenView("NOTES_WidgetPickerActivity", "NOTES_WidgetPickerActivity");
    }

    /************************************************************************************************************************
     * 초기화
     ************************************************************************************************************************/
    private void initViews() {
        widgetItem01 = findViewById(R.id.widget_item_01);
        widgetItem02 = findViewById(R.id.widget_item_02);
        widgetItem03 = findViewById(R.id.widget_item_03);

        widgetItem01.setOnClickListener(this);
        widgetItem02.setOnClickListener(this);
        widgetItem03.setOnClickListener(this);

        textOsWarning = findViewById(R.id.textOsWarning);

        textClose = findViewById(R.id.text_close);
        textClose.setOnClickListener(this);
    }

    /**************************************************************************************************************************
     * 기타
     **************************************************************************************************************************/
    private void checkOsVersion() {
        // Android O (API 26) 미만은 위젯 설치 불가
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // The warning is made visible only on older versions; on API 26 and above it keeps
            // whatever visibility the layout gives it.
            textOsWarning.setVisibility(View.VISIBLE);
        }
    }

    /**************************************************************************************************************************
     * 위젯 요청
     **************************************************************************************************************************/
    private void requestPinWidget(int widgetType) {
        Logger.d(LOG_TAG1, LOG_TAG2, "requestPinWidget() - type: " + widgetType);

        // Pinning from an app requires API 26, so older systems get the guide toast and no
        // request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Android O 미만: 수동 추가 안내
            showManualAddGuide();
            return;
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // A launcher can decline pinning entirely; in that case the user is told and no request is
        // made.
        if (!appWidgetManager.isRequestPinAppWidgetSupported()) {
            Toast.makeText(this, R.string.text_widget_pin_not_supported, Toast.LENGTH_LONG).show();
            return;
        }

        ComponentName widgetProvider = getWidgetProvider(widgetType);
        // Only types 1 to 3 map to a provider; any other value quietly stops the request.
        if (widgetProvider == null) {
            return;
        }

        // PendingIntent 생성 (위젯 추가 완료 시 콜백)
        Intent callbackIntent = new Intent(this, WidgetPinCallbackReceiver.class);
        // The receiver checks this exact action string, so the two copies must stay identical.
        callbackIntent.setAction("com.evlavan.SmartNotepad.WIDGET_PINNED");
        callbackIntent.putExtra("widget_type", widgetType);

        // FLAG_UPDATE_CURRENT replaces extras on an existing PendingIntent with the same request
        // code. From Android S a mutability flag is required, and mutable lets the system add its
        // own extras to the callback.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }

        PendingIntent successCallback = PendingIntent.getBroadcast(
                this,
                widgetType, // requestCode로 위젯 타입 구분
                callbackIntent,
                flags
        );

        // A true result only means the launcher accepted the request; whether the widget was
        // actually placed is known only when the callback broadcast reaches the receiver.
        boolean success = appWidgetManager.requestPinAppWidget(widgetProvider, null, successCallback);
        if (success) {
            Logger.d(LOG_TAG1, LOG_TAG2, "Widget pin request sent successfully");
            // 요청 성공 시 Toast로 안내 메시지 표시
            Toast.makeText(this, R.string.text_widget_pin_requested, Toast.LENGTH_SHORT).show();
        } else {
            Logger.w(LOG_TAG1, LOG_TAG2, "Widget pin request failed");
            Toast.makeText(this, R.string.text_widget_pin_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 위젯 타입에 해당하는 Provider ComponentName 반환
     */
    private ComponentName getWidgetProvider(int widgetType) {
        Class<?> providerClass;
        switch (widgetType) {
            case WIDGET_TYPE_SMALL:
                providerClass = WidgetProvider01.class;
                break;
            case WIDGET_TYPE_MEDIUM:
                providerClass = WidgetProvider02.class;
                break;
            case WIDGET_TYPE_LARGE:
                providerClass = WidgetProvider03.class;
                break;
            default:
                // Unknown types return null, which requestPinWidget treats as "do nothing".
                return null;
        }
        return new ComponentName(this, providerClass);
    }

    private void showManualAddGuide() {
        // Toast로 안내 메시지 표시
        String message = getString(R.string.text_widget_manual_guide);
        // A long toast, because the guide text is meant to be read before the user leaves the
        // screen.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**************************************************************************************************************************
     * 위젯 핀 성공 콜백 리시버
     **************************************************************************************************************************/
    public static class WidgetPinCallbackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions are ignored. widget_type reads 0 if the extra is missing, which
            // matches none of the type codes.
            if ("com.evlavan.SmartNotepad.WIDGET_PINNED".equals(intent.getAction())) {
                int widgetType = intent.getIntExtra("widget_type", 0);
                // The second tag here is the receiver name instead of LOG_TAG2, so these entries
                // do not appear under the shared tag.
                Logger.d(LOG_TAG1, "WidgetPinCallbackReceiver", "Widget pinned successfully - type: " + widgetType);

                // 위젯이 성공적으로 추가됨
                Toast.makeText(context, R.string.text_widget_added, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
