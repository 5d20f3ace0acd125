/*
 * Keeps the entry view and note URI given at construction. On click it compares the field's text
 * with NoteSearch's preferencePassword, then either starts the NoteView action on that URI or
 * shows a toast.
 */
package com.evlavan.SmartNotepad;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * OK of NoteSearch's password dialog: opens the note when the typed password matches the stored one.
 */
public class PasswordOkListener implements DialogInterface.OnClickListener {
    private final NoteSearch activity;
    private final View textEntryView;
    private final Uri noteUri;

    public PasswordOkListener(NoteSearch activity, View textEntryView, Uri noteUri) {
        this.activity = activity;
        this.textEntryView = textEntryView;
        this.noteUri = noteUri;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EditText editText = textEntryView.findViewById(R.id.confirm_password);
        // Only the typed text is trimmed, and the comparison is exact and case-sensitive.
        if (activity.preferencePassword.equals(editText.getText().toString().trim())) {
            // The note URI goes in as the intent's data.
            activity.startActivity(new Intent("com.evlavan.SmartNotepad.action.NoteView", noteUri));
        } else {
            Toast.makeText(activity, R.string.text_pwd_2, Toast.LENGTH_SHORT).show();
        }
    }
}
