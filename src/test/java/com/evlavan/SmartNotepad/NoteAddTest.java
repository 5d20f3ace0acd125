/*
 * Drives NoteAddActivity under Robolectric and then reads back the TB_NOTES row it wrote through
 * DbManager. Each test builds the activity with a controller, edits its fields and walks it
 * through lifecycle steps. It then queries the row whose id NoteAddActivity.getDbId reports. setUp
 * moves RxJava's io scheduler onto the trampoline and tearDown undoes that. The tests expect the
 * row to exist, with an empty NOTE, as soon as the activity is set up, and to be deleted when an
 * empty note is left.
 */
package com.evlavan.SmartNotepad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.speech.RecognizerIntent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.evlavan.SmartNotepad.activities.NoteAddActivity;
import com.evlavan.SmartNotepad.activities.NoteFontSizeActivity;
import com.evlavan.SmartNotepad.db.DbManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** NoteAddActivity: writing, saving, autosave, empty note dropped, voice, colour, font size, shared text. */
@RunWith(RobolectricTestRunner.class)
public class NoteAddTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Same default preferences file the app reads, so a value written here before an action is
     * what that action sees.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        // Trampoline runs each task scheduled on Schedulers.io() at once on the subscribing
        // thread, so that work has finished by the next test line and no waiting is needed.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        new DbManager(app); // static singleton: give it this test's database
        // Written before any activity is built, so every screen starts with the first-install flag
        // already false.
        prefs.edit().putBoolean("PREFERENCE_FIRST_INSTALL", false).commit();
    }

    @After
    public void tearDown() {
        // Restores RxJava's default schedulers so the trampoline override does not leak into other
        // test classes in the same JVM.
        RxJavaPlugins.reset();
    }

    /**
     * The column name is pasted into the SQL, while the note id comes from getDbId and is bound as
     * an argument. Returns the literal "gone" when no row matches, so a deleted row can be told
     * apart from an empty value such as "".
     */
    private String column(NoteAddActivity activity, String name) {
        try (Cursor c = DbManager.getInstance(app).fetchRawQuery("test", "SELECT " + name + " FROM TB_NOTES WHERE _id = ?",
                new String[]{String.valueOf(NoteAddActivity.getDbId(activity))})) {
            return c.moveToFirst() ? c.getString(0) : "gone";
        }
    }

    private static EditText field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * finish() comes first so the pause, stop and destroy that follow run with isFinishing() true,
     * as when the user backs out of the screen.
     */
    private static void leave(ActivityController<NoteAddActivity> controller) {
        controller.get().finish();
        controller.pause().stop().destroy();
    }

    @Test
    public void newNoteFromMainScreenIsWrittenAndSaved() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs tasks that setup() left on the main looper before the toolbar menu is used.
        ShadowLooper.idleMainLooper();
        main.<Toolbar>findViewById(R.id.toolbar).getMenu().performIdentifierAction(R.id.action_write, 0);
        // Robolectric records started intents without launching them, so the intent from the write
        // action is replayed into a new controller.
        NoteAddActivity activity = Robolectric.buildActivity(NoteAddActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView title = activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title);
        // With no title typed, the action bar shows the title hint.
        assertEquals(app.getString(R.string.text_hint_note_title), title.getText().toString());

        field(activity, R.id.textTitle).setText("Plan");
        field(activity, R.id.textNote).setText("step one");
        // The action bar title follows the title field as it is typed.
        assertEquals("Plan", title.getText().toString());
        // "step one" has 8 characters, so the counter uses the plural form for quantity 8 with 8
        // formatted into it.
        assertEquals(app.getResources().getQuantityString(R.plurals.numberOfChracters, 8, 8),
                activity.<TextView>findViewById(R.id.textSizeInfo).getText().toString());

        // Save stores the body and shows the toast while the screen stays open.
        activity.findViewById(R.id.buttonSave).performClick();
        assertEquals(app.getString(R.string.text_save_complete), ShadowToast.getTextOfLatestToast());
        assertEquals("step one", column(activity, "NOTE"));
    }

    @Test
    public void leavingSavesTheNoteAndDropsAnEmptyOne() {
        ActivityController<NoteAddActivity> written = Robolectric.buildActivity(NoteAddActivity.class).setup();
        field(written.get(), R.id.textTitle).setText("Groceries");
        field(written.get(), R.id.textNote).setText("milk");
        leave(written);
        assertEquals("Groceries", column(written.get(), "TITLE"));
        assertEquals("milk", column(written.get(), "NOTE"));

        // A note that was never written in still has a row while it is open; leaving it deletes
        // that row, so column() gives "gone".
        ActivityController<NoteAddActivity> empty = Robolectric.buildActivity(NoteAddActivity.class).setup();
        assertEquals("", column(empty.get(), "NOTE"));
        leave(empty);
        assertEquals("gone", column(empty.get(), "NOTE"));
    }

    @Test
    public void voiceInputGoesIntoTheFocusedField() {
        ActivityController<NoteAddActivity> controller = Robolectric.buildActivity(NoteAddActivity.class).setup();
        NoteAddActivity activity = controller.get();
        // Focus decides which field receives the recognised speech; here it is the title.
        field(activity, R.id.textTitle).requestFocus();
        activity.findViewById(R.id.buttonVoice).performClick();
        Intent voice = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());

        // The result is delivered while the activity is stopped, before restart and resume, and
        // must still reach the title field.
        controller.pause().stop();
        shadowOf(activity).receiveResult(voice, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Collections.singletonList("call mum"))));
        controller.restart().resume();
        assertEquals("call mum", field(activity, R.id.textTitle).getText().toString());
        // Only the focused field gets the text, so the body stays empty.
        assertEquals("", field(activity, R.id.textNote).getText().toString());
    }

    @Test
    public void colourAndFontSizeApplyToTheNote() {
        NoteAddActivity activity = Robolectric.buildActivity(NoteAddActivity.class).setup().get();
        // The row is set to red straight in the database, so pressing OK in the dialog without
        // picking a colour is seen to store black.
        ContentValues red = new ContentValues();
        red.put("COLOR", Color.RED);
        DbManager.getInstance(app).updateRowFromCV("test", "TB_NOTES", red, " _id = " + NoteAddActivity.getDbId(activity));

        activity.findViewById(R.id.buttonColor).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains main-looper tasks queued by the button before the row is read.
        ShadowLooper.idleMainLooper();
        assertEquals(String.valueOf(Color.BLACK), column(activity, "COLOR"));

        activity.findViewById(R.id.buttonFontSize).performClick();
        Intent fontSize = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteFontSizeActivity.class.getName(), fontSize.getComponent().getClassName());
        assertEquals("PREFERENCE_FONTSIZE_INPUT", fontSize.getStringExtra(NoteFontSizeActivity.EXTRA_PREFERENCE_KEY));
        // The size is written as if the font screen had saved it, and then a cancelled result
        // comes back. The note text must still take the size that the test expects for "19",
        // whatever the result code.
        prefs.edit().putString("PREFERENCE_FONTSIZE_INPUT", "19").commit();
        shadowOf(activity).receiveResult(fontSize, Activity.RESULT_CANCELED, null);
        assertEquals(app.getResources().getDimension(R.dimen.list_content_font_size_05),
                field(activity, R.id.textNote).getTextSize(), 0.01f);
    }

    @Test
    public void sharedTextAndNoteAdd2ActionOpenANoteWithTheTextOnce() {
        // setPackage limits resolution to this app, so the manifest lookup only sees its
        // activities.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_TEXT, "shared words");
        Intent import2 = new Intent("com.evlavan.SmartNotepad.action.NoteAdd2").setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_TEXT, "imported words");
        // The same checks run for a plain-text share and for the NoteAdd2 action.
        for (Intent intent : new Intent[]{send, import2}) {
            // Checks that the manifest routes the intent to NoteAddActivity before the activity is
            // built with that intent directly.
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
            boolean resolved = false;
            for (ResolveInfo info : found) {
                resolved |= NoteAddActivity.class.getName().equals(info.activityInfo.name);
            }
            assertTrue(resolved);

            ActivityController<NoteAddActivity> controller = Robolectric.buildActivity(NoteAddActivity.class, intent).setup();
            String text = intent.getStringExtra(Intent.EXTRA_TEXT);
            // The shared EXTRA_TEXT becomes the body.
            assertEquals(text, field(controller.get(), R.id.textNote).getText().toString());
            field(controller.get(), R.id.textTitle).setText("Article");
            field(controller.get(), R.id.textNote).append("\nmine");
            controller.pause().stop().restart().resume(); // back from the font size screen
            assertEquals("Article", field(controller.get(), R.id.textTitle).getText().toString());
            leave(controller);
            // NOTE holds the shared text once, followed by the appended line, so the stop and
            // restart did not insert it a second time.
            assertEquals(text + "\nmine", column(controller.get(), "NOTE"));
            assertEquals("Article", column(controller.get(), "TITLE"));
        }
    }

    @Test
    public void rotatingWhileWritingKeepsOneNote() {
        ActivityController<NoteAddActivity> controller = Robolectric.buildActivity(NoteAddActivity.class).setup();
        field(controller.get(), R.id.textNote).setText("draft");
        // recreate() destroys the activity and builds a new one, as a configuration change does.
        controller.recreate();
        field(controller.get(), R.id.textNote).append(" two");
        leave(controller);
        // Rows whose body starts with "draft" are counted; exactly one means the rebuilt activity
        // kept writing to the same row instead of inserting another.
        try (Cursor c = DbManager.getInstance(app).fetchRawQuery("test", "SELECT _id FROM TB_NOTES WHERE NOTE LIKE ?",
                new String[]{"draft%"})) {
            assertEquals(1, c.getCount());
        }
        // controller.get() is now the new instance, so its getDbId must point at the row written
        // before recreation.
        assertEquals("draft two", column(controller.get(), "NOTE"));
    }

    @Test
    public void textTypedAfterAPauseOfAnEmptyNoteIsKept() {
        ActivityController<NoteAddActivity> controller = Robolectric.buildActivity(NoteAddActivity.class).setup();
        // The screen pauses and resumes while the note is still empty; text typed afterwards must
        // still end up in NOTE on leaving.
        controller.get().findViewById(R.id.buttonFontSize).performClick();
        controller.pause().stop().restart().resume();

        field(controller.get(), R.id.textNote).setText("typed after the font size screen");
        leave(controller);
        assertEquals("typed after the font size screen", column(controller.get(), "NOTE"));
    }
}
