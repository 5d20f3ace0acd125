/*
 * Puts a string on the system clipboard as a plain-text clip labeled with the app_name string
 * resource, replacing the current primary clip. Any failure, including a null context or clipboard
 * service, is caught and logged instead of thrown.
 */
package com.evlavan.SmartNotepad.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.evlavan.SmartNotepad.R;

public class ClipboardSupport {
    private static final String LOG_TAG1 = "ClipboardSupport";
    private static final String LOG_TAG2 = "SmartNotes";

    public void copyToClipboard(Context context, String str){
        try {
            ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData data = ClipData.newPlainText(context.getResources().getString(R.string.app_name), str);
            manager.setPrimaryClip(data);
        } catch (Exception e){
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }
}
