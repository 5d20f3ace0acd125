/*
 * Drives the translate screen the way a user reaches it. A note row is inserted with
 * NoteViewTest's helpers, the note screen is opened from the list, and its translate button is
 * pressed. The intent that button fires is used to build NoteTranslateActivity. The tests then
 * check the translated text, the daily use counter in default preferences, and the two save
 * choices: new note or overwrite.
 */
package com.evlavan.SmartNotepad;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import com.evlavan.SmartNotepad.activities.NoteTranslateActivity;
import com.evlavan.SmartNotepad.activities.NoteViewAndEditActivity;
import com.evlavan.SmartNotepad.utils.Common;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The translate screen, opened with the translate button of the note screen. */
@RunWith(RobolectricTestRunner.class)
public class NoteTranslateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private int id;
    private NoteTranslateActivity translate;

    @Before
    public void setUp() {
        NoteViewTest.setUpRxAndDatabase();
        // Keeps the row id so the intent's NotesID extra and later column reads can be checked
        // against it.
        id = NoteViewTest.note("Greeting", "good morning", 1000L, "N", "N");
        NoteViewAndEditActivity view = NoteViewTest.startFromList("Greeting").get();
        view.findViewById(R.id.buttonTranslate).performClick();
        Intent intent = shadowOf(view).getNextStartedActivity();
        assertEquals(NoteTranslateActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getIntExtra("NotesID", -1));
        // Built from the very intent the note screen fired, so the translate screen gets the same
        // extras a real start would deliver.
        translate = Robolectric.buildActivity(NoteTranslateActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private EditText field(int viewId) {
        return translate.findViewById(viewId);
    }

    @Test
    public void translateShowsTheResultAndCountsIt() {
        assertEquals("good morning", field(R.id.fromText).getText().toString());
        translate.findViewById(R.id.ButtonTranslate).performClick();
        // Runs whatever the click posted to the main looper before the output field is read.
        ShadowLooper.idleMainLooper();
        // In this environment the expected output equals the input text.
        assertEquals("good morning", field(R.id.toText).getText().toString());
        // The -1 default marks an absent key, so 1 means exactly one translation was counted.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getLong(Common.PREFERENCE_DAILY_USED_COUNT, -1));
    }

    @Test
    public void saveAsNewNoteOrOverwrite() {
        field(R.id.toText).setText("bonjour");
        translate.findViewById(R.id.ButtonSave).performClick();
        // Item 0 of the save dialog stores the output as a new row with the same title. The check
        // relies on that row getting the next row id after the original, whose body stays
        // unchanged.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("bonjour", NoteViewTest.column(id + 1, "NOTE"));
        assertEquals("Greeting", NoteViewTest.column(id + 1, "TITLE"));
        assertEquals("good morning", NoteViewTest.column(id, "NOTE"));

        translate.findViewById(R.id.ButtonSave).performClick();
        // Item 1 overwrites the original row's body instead and shows the save toast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("bonjour", NoteViewTest.column(id, "NOTE"));
        assertEquals(app.getString(R.string.text_save_complete), ShadowToast.getTextOfLatestToast());
    }
}
