/*
 * Passes a finished media scan's path and URI to the note view activity's static PDF scan handler.
 */
package com.evlavan.SmartNotepad.activities;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    @Override
    public final void onScanCompleted(String str, Uri uri) {
        NoteViewAndEditActivity.onPdfScanCompleted(str, uri);
    }
}
