/*
 * Robolectric tests for moving text and backup files between this app and others. A document
 * picker is registered on the shadow package manager, and documents are files in the cache folder
 * served as FileProvider content uris. Each pick is answered by feeding RESULT_OK back to the
 * activity that asked for it. Assertions then read the files the activity wrote, the text its
 * views show, notes stored through DbManager, and the clipboard. setUp must run before any
 * activity is built, since it makes RxJava io work synchronous, points DbManager at this test's
 * database and clears FileProvider's static path cache; tearDown restores the schedulers.
 */
package com.evlavan.SmartNotepad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.evlavan.SmartNotepad.activities.GetFileActivity;
import com.evlavan.SmartNotepad.activities.NoteFontSizeActivity;
import com.evlavan.SmartNotepad.activities.PutFileActivity;
import com.evlavan.SmartNotepad.activities.TextViewerActivity;
import com.evlavan.SmartNotepad.db.DbManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Files to and from other apps: GetFileActivity, PutFileActivity and TextViewerActivity. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    /**
     * Robolectric makes a fresh application for each test, with its own files and cache folders,
     * which is why the static caches below must be reset.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Work scheduled on Schedulers.io() runs on the calling thread, so a click that reads or
        // writes a file on io has finished before the next assertion.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        new DbManager(app); // static singleton: give it this test's database
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear(); // paths of an earlier test
        // Marks the app as already installed; MainScreenTest shows a first start writes a welcome
        // note, so with this flag the notes table holds only what a test adds.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PREFERENCE_FIRST_INSTALL", false).commit();
    }

    @After
    public void tearDown() {
        // Puts back the default schedulers so the trampoline handler does not carry into other
        // test classes.
        RxJavaPlugins.reset();
    }

    /** The host's document picker (DocumentsUI on a device). */
    private void picker(String action) throws Exception {
        // Registers a picker component in the platform's DocumentsUI package, so an intent with
        // this action resolves to an activity as it would on a device.
        ComponentName ui = new ComponentName("com.android.documentsui", "Picker");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(ui);
        IntentFilter filter = new IntentFilter(action);
        // The filter takes the DEFAULT and OPENABLE categories and any MIME type, so it matches
        // whatever type the activity puts on its open or create intent.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_OPENABLE);
        filter.addDataType("*/*");
        pm.addIntentFilterForActivity(ui, filter);
    }

    /** A document another app offers: a content uri with a display name. */
    private Uri document(String name, String text) throws Exception {
        // The file lives in the cache folder; tests later read the same file back to see what an
        // activity wrote through its uri.
        File f = new File(app.getCacheDir(), name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // FileProvider reports the file name as the document's display name, so an activity that
        // names its copy from the uri sees memo.txt rather than a path.
        return FileProvider.getUriForFile(app, "com.evlavan.SmartNotepad.fileprovider", f);
    }

    private static String read(File f) throws Exception {
        // Reads the whole file as UTF-8, so a file written in another charset shows up as
        // different characters here.
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Answers the picker the activity started, as the user picking {@code uri}. */
    private static Intent answer(Activity a, Uri uri) {
        // Takes the intent the activity started for a result; if none was started, started is null
        // and the next line throws, failing the test.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // Delivers RESULT_OK with the picked uri as data, as the picker would, through the
        // activity's result handling.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Runs what the result handler posted to the main looper, so its file copy and message are
        // done when this returns.
        ShadowLooper.idleMainLooper();
        // The intent the activity sent is returned so a test can check its action or suggested
        // title.
        return started.intent;
    }

    /**
     * Opening a document copies it into the files folder under its display name and reports
     * success; a uri whose file does not exist reports failure; the close link finishes the
     * activity.
     */
    @Test
    public void getFileCopiesThePickedDocumentIntoTheBackupFolder() throws Exception {
        picker(Intent.ACTION_OPEN_DOCUMENT);
        GetFileActivity get = Robolectric.buildActivity(GetFileActivity.class,
                new Intent(app, GetFileActivity.class).putExtra("file_kind", "TXT")).setup().get();
        get.findViewById(R.id.btnOk).performClick();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, answer(get, document("memo.txt", "from elsewhere")).getAction());
        assertEquals("from elsewhere", read(new File(app.getFilesDir(), "memo.txt")));
        assertEquals(app.getString(R.string.text_data_get_file_success), text(get, R.id.GetFileMsg));

        get.findViewById(R.id.btnOk).performClick(); // a document that is gone by the time it is read
        // gone.txt is never written, so the uri can be built but opening it fails.
        answer(get, FileProvider.getUriForFile(app, "com.evlavan.SmartNotepad.fileprovider", new File(app.getCacheDir(), "gone.txt")));
        assertEquals(app.getString(R.string.text_data_get_file_fail), text(get, R.id.GetFileMsg));
        get.findViewById(R.id.linearLinkClose).performClick();
        assertTrue(get.isFinishing());
    }

    /**
     * Given a backup name, the activity asks to create a document titled with that name and writes
     * the backup's bytes into the uri the user chose.
     */
    @Test
    public void putFileSavesTheBackupWhereTheUserPicks() throws Exception {
        // The backup to export lives in the files folder; plain text is written so its copy can be
        // compared as a string.
        Files.write(new File(app.getFilesDir(), "SmartNotes_1.db").toPath(), "db bytes".getBytes(StandardCharsets.UTF_8));
        picker(Intent.ACTION_CREATE_DOCUMENT);
        PutFileActivity put = Robolectric.buildActivity(PutFileActivity.class,
                new Intent(app, PutFileActivity.class).putExtra("INTENT_FILE_NAME", "SmartNotes_1.db")).setup().get();
        put.findViewById(R.id.btnOk).performClick();
        // saved.db is created empty so its uri exists; the activity then writes through it into
        // that cache file.
        Intent asked = answer(put, document("saved.db", ""));
        assertEquals("SmartNotes_1.db", asked.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("db bytes", read(new File(app.getCacheDir(), "saved.db")));
        assertEquals(app.getString(R.string.text_complete_successfully), text(put, R.id.PutFileMsg));
        put.findViewById(R.id.linearLinkClose).performClick();
        assertTrue(put.isFinishing());
    }

    /**
     * Checks that the manifest's intent filters, as Robolectric reads them, offer
     * TextViewerActivity for this intent before building the activity with it, so a filter that no
     * longer matches fails here.
     */
    private TextViewerActivity deliver(Intent intent) {
        boolean offered = false; // among the apps Android offers for it
        for (ResolveInfo r : app.getPackageManager().queryIntentActivities(intent, 0)) {
            // The |= keeps offered true once any resolved activity is the viewer, whatever the
            // order of the results.
            offered |= TextViewerActivity.class.getName().equals(r.activityInfo.name);
        }
        assertTrue(offered);
        return Robolectric.buildActivity(TextViewerActivity.class, intent).setup().get();
    }

    private void choose(int item) {
        // Clicks an item of the most recent AlertDialog by its position in the list, then runs
        // what the click posted.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        ShadowLooper.idleMainLooper();
    }

    /**
     * A viewer opened from a content uri decodes it as UTF-8, shows the display name and saves it
     * as a note; after switching to ISO-8859-1 it exports and copies the text as decoded in that
     * charset; file uris and shared text open too.
     */
    @Test
    public void textViewerOpensSavesExportsCopiesAndRecodes() throws Exception {
        Uri memo = document("memo.txt", "café\nline two");
        TextViewerActivity tv = deliver(new Intent(Intent.ACTION_VIEW).setDataAndType(memo, "text/plain")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        assertEquals("café\nline two", text(tv, R.id.textViewer));
        assertEquals("memo.txt", text(tv, R.id.textPath));
        assertEquals("UTF-8", text(tv, R.id.textEncoding));

        tv.findViewById(R.id.buttonSave).performClick();
        choose(0); // save as note
        // The note is found by the title memo, the display name memo.txt without its extension.
        try (Cursor c = DbManager.getInstance(app).fetchRawQuery("test", "SELECT NOTE FROM TB_NOTES WHERE TITLE = ?", new String[]{"memo"})) {
            assertTrue(c.moveToFirst());
            assertEquals("café\nline two", c.getString(0));
        }

        tv.findViewById(R.id.buttonEncoding).performClick();
        choose(3); // ISO-8859-1
        assertEquals("ISO-8859-1", text(tv, R.id.textEncoding));
        // é is the two bytes C3 A9 in UTF-8; decoded as ISO-8859-1 each byte becomes its own
        // character, Ã and ©, so café shows as cafÃ©.
        assertEquals("cafÃ©\nline two", text(tv, R.id.textViewer));
        tv.findViewById(R.id.buttonSave).performClick();
        choose(1); // export, written in the chosen encoding
        Uri out = document("out.txt", "");
        assertEquals("memo.txt", answer(tv, out).getStringExtra(Intent.EXTRA_TITLE));
        // Export encodes the shown cafÃ© back into ISO-8859-1, which turns Ã© into the bytes C3 A9
        // again, so the file read as UTF-8 is café.
        assertEquals("café\nline two", read(new File(app.getCacheDir(), "out.txt")));

        tv.findViewById(R.id.buttonCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard receives the text as shown in the chosen charset, not the file's original
        // decoding.
        assertEquals("cafÃ©\nline two", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        tv.findViewById(R.id.buttonFontSize).performClick();
        // Only the target of the started activity is checked, not its extras or result.
        assertEquals(NoteFontSizeActivity.class.getName(),
                shadowOf(tv).getNextStartedActivityForResult().intent.getComponent().getClassName());

        File plain = new File(app.getCacheDir(), "plain.txt");
        Files.write(plain.toPath(), "from a file uri".getBytes(StandardCharsets.UTF_8));
        tv = deliver(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(plain), "text/plain"));
        assertEquals("from a file uri", text(tv, R.id.textViewer));

        // ACTION_SEND carries the text in EXTRA_TEXT with no data uri; the path line then shows
        // the shared-text label in place of a name.
        tv = deliver(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared words"));
        assertEquals("shared words", text(tv, R.id.textViewer));
        assertEquals(app.getString(R.string.text_shared_text), text(tv, R.id.textPath));
    }

    /** Slip: text shared to a viewer that showed a file kept that file's size and encoding. */
    @Test
    public void sharedTextTakesItsOwnSizeAndEncoding() throws Exception {
        // A file is shown and switched to ISO-8859-1 before a shared text arrives at the same
        // activity.
        ActivityController<TextViewerActivity> viewer = Robolectric.buildActivity(TextViewerActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(document("memo.txt", "café\nline two"), "text/plain")).setup();
        TextViewerActivity tv = viewer.get();
        tv.findViewById(R.id.buttonEncoding).performClick();
        choose(3); // ISO-8859-1
        // ActivityController.newIntent hands the intent to the existing instance through
        // onNewIntent rather than building a new activity.
        viewer.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "café"));
        assertEquals("UTF-8", text(tv, R.id.textEncoding));
        // 5 B is the UTF-8 size of café: three one-byte letters and two bytes for é; in ISO-8859-1
        // it would be 4 bytes.
        assertEquals(app.getString(R.string.text_file_info_format, "5 B", 1), text(tv, R.id.textFileInfo));
        tv.findViewById(R.id.buttonSave).performClick();
        choose(1); // export
        answer(tv, document("out.txt", ""));
        // The file reads back as café only if it was written in UTF-8; in ISO-8859-1, é would be
        // the single byte E9, which is not valid UTF-8 on its own.
        assertEquals("café", read(new File(app.getCacheDir(), "out.txt")));
    }
}
