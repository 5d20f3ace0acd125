/*
 * Shows a confirm or cancel screen that, on OK, overwrites a fixed list of keys in the default
 * SharedPreferences with fixed values, then closes. onCreate loads the preferences and wires both
 * buttons. onClick runs the reset only for OK, and finishes the activity either way.
 */
package com.evlavan.SmartNotepad.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.evlavan.SmartNotepad.R;
import com.evlavan.SmartNotepad.utils.FirebaseAnalyticsManager;
import com.evlavan.SmartNotepad.utils.Logger;

public class RestoreDefaultsDialogActivity extends AppCompatActivity implements View.OnClickListener
{
    private static final String LOG_TAG1 = "RestoreDefaultsDialogActivity";
    private static final String LOG_TAG2 = "SmartNotes";
    /**
     * Loaded in onCreate; clearAllAppUsageData reads it, so it must not run before onCreate.
     */
    SharedPreferences prefsDefault;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_defaults_dialog);
        prefsDefault = PreferenceManager.getDefaultSharedPreferences(this);
        getIntent();
        final Button btnOk = findViewById(R.id.btnOk);
        final Button btnCancel = findViewById(R.id.btnCancel);
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        final int id = v.getId();
        // OK resets and then finishes; Cancel finishes without touching any preference.
        if (id == R.id.btnOk)
        {
            // AppUsageData 초기화
            this.clearAllAppUsageData();
            finish();
        }
        else if (id == R.id.btnCancel)
        {
            finish();
        }
    }

    @Override
    public void onDestroy()
    {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");
        super.onPause();
    }

    @Override
    public void onResume()
    {
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
        super.onResume();

        // Log screen view for analytics
        FirebaseAnalyticsManager.getInstance(this).logScreenView("NOTES_RestoreDefaultsDialogActivity", "NOTES_RestoreDefaultsDialogActivity");
    }

    @Override
    public void onStart()
    {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart");
        super.onStart();
    }

    @Override
    public void onStop()
    {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");
        super.onStop();
    }

    /**
     * Writes fixed values for the listed keys instead of removing them; keys not listed here keep
     * their current values. Numeric-looking values are stored as strings, so readers must use
     * getString for those keys.
     */
    private void clearAllAppUsageData()
    {
        Logger.d(LOG_TAG1, LOG_TAG2, "clearAllAppUsageData()");
        try
        {
            SharedPreferences.Editor editor = prefsDefault.edit();
            editor.putString("PREFERENCE_DATE_VIEW_KIND", "1");
            editor.putBoolean("PREFERENCE_AUTO_BACKUP", true);
            editor.putString("PREFERENCE_STATUSBAR_INTEGRATION", "0");
            editor.putString("PREFERENCE_FONTSIZE_OUTPUT", "15");
            editor.putString("PREFERENCE_FONTSIZE_INPUT", "15");
            editor.putString("PREFERENCE_WIDGET_REFRESH_TIME", "600000");
            editor.putString("PREFERENCE_WIDGET_SORT", "created DESC");
            editor.putBoolean("PREFERENCE_WIDGET_VIEW_COMPLETE", true);
            editor.putBoolean("PREFERENCE_WIDGET_VIEW_PROTECT", true);
            editor.putString("PREFERENCE_NOTE_SORT", "0");
            editor.putBoolean("PREFERENCE_TOAST", true);
            editor.putString("PREFERENCE_FILTER_PERIOD", "ALL");
            editor.putString("PREFERENCE_FILTER_COMPLETE", "ALL");
            editor.putString("PREFERENCE_FILTER_LOCK", "ALL");
            editor.putString("PREFERENCE_FILTER_PROTECT", "ALL");
            editor.putBoolean("PREFERENCE_USE_TRASHBOX", true);
            editor.putString("PREFERENCE_VIEW_TYPE", "LIST");
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so other screens see the new values even though finish follows right
            // away.
            editor.apply(); // SDK_INT >= 9
            // The toast appears only when no exception was thrown; a failure is just logged, with
            // no message to the user.
            Toast.makeText(getBaseContext(), "Success!", Toast.LENGTH_LONG)
                    .show();
        }
        catch (Exception e)
        {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

}
