package com.evlavan.SmartNotepad;

import android.net.Uri;

/**
 * The content URI of NotePadProvider's notes table (authority com.evlavan.SmartNotepad.NotePad).
 * Single notes are addressed with ContentUris.withAppendedId.
 */
public final class NotePadContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.evlavan.SmartNotepad.NotePad/notes");
}
