/*
 * Refreshes a status-bar notification from the stored integration preference when certain
 * broadcasts arrive. After device boot, it sends the notification only when the stored value is
 * zero or higher. On the app's own update action, it sends the notification with whatever value is
 * stored. Both paths read the same preference string, which defaults to "0", and parse it as an
 * integer.
 */
package com.evlavan.SmartNotepad.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.evlavan.SmartNotepad.utils.Common;
import com.evlavan.SmartNotepad.utils.Logger;
import com.evlavan.SmartNotepad.utils.SmartWhoNotificationManager;

public class StatusBarReceiver extends BroadcastReceiver {
    private final static String LOG_TAG1 = "StatusBarReceiver";
    private final static String LOG_TAG2 = "SmartNotes";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onReceive()");

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // The action may be null, for example on an explicit broadcast; because equals is called
        // on the constant, both checks then return false and nothing happens.
        String action = intent.getAction();

        // 스마트폰의 Boot가 다 올라왔을 때,
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            // parseInt throws NumberFormatException if the stored string is not a plain integer,
            // and onReceive then ends with that exception.
            int statusBarIntegration = Integer.parseInt(sharedPreferences.getString("PREFERENCE_STATUSBAR_INTEGRATION", "0"));
            if (statusBarIntegration >= 0) {
                SmartWhoNotificationManager.sendNotificationForNotiLink(context, statusBarIntegration);
            }
        } else if (Common.ACTION_UPDATE_STATUSBAR_INTEGRATION.equals(action)) {
            int statusBarIntegration = Integer.parseInt(sharedPreferences.getString("PREFERENCE_STATUSBAR_INTEGRATION", "0"));
            SmartWhoNotificationManager.sendNotificationForNotiLink(context, statusBarIntegration);
        }
    }
}
