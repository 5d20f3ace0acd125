/*
 * Turns a File into a file-scheme Uri with Uri.fromFile.
 */
package com.evlavan.SmartNotepad.utils;

import android.net.Uri;

import java.io.File;

public class FileUtils {
    public static Uri getUri(File file) {
        return Uri.fromFile(file);
    }
}
