/*
 * Lists the `.db` backup files in the app directory and manages them. It makes a new backup by
 * copying the live SQLite database file into that directory, restores a chosen backup over the
 * live file, and deletes selected or all backups. `refreshList` fills parallel per-row arrays
 * indexed by list position and wraps them in `CustomObject` rows for `CustomAdapter`; clicks and
 * deletions later look file names up through those same positions. Checked rows are kept in
 * `listItem`, which each new `CustomAdapter` resets, and its emptiness shows or hides the footer
 * panel. Backup and restore run on an RxJava io thread, sharing `errorMessage` and
 * `operationResult` with the main-thread subscriber, and `onResume` re-reads the directory, so
 * several actions call it directly to refresh.
 */
package com.evlavan.SmartNotepad.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.ListFragment;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.evlavan.SmartNotepad.MainActivity;
import com.evlavan.SmartNotepad.R;
import com.evlavan.SmartNotepad.activities.BackupGuideDialogActivity;
import com.evlavan.SmartNotepad.activities.GetFileActivity;
import com.evlavan.SmartNotepad.activities.PutFileActivity;
import com.evlavan.SmartNotepad.classes.Item;
import com.evlavan.SmartNotepad.db.DbManager;
import com.evlavan.SmartNotepad.utils.Common;
import com.evlavan.SmartNotepad.utils.CommonUtils;
import com.evlavan.SmartNotepad.utils.CustomProgressDialog;
import com.evlavan.SmartNotepad.utils.DelayedProgressHelper;
import com.evlavan.SmartNotepad.utils.FirebaseAnalyticsManager;
import com.evlavan.SmartNotepad.utils.Logger;
import com.evlavan.SmartNotepad.utils.SmartAppsUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.IllegalFormatConversionException;
import java.util.List;
import java.util.Objects;

import lombok.Getter;

import org.joda.time.DateTime;

/**
 * Lifecycle order matters here. `onCreate` loads preferences and builds the file-action dialog
 * adapter. `onStart` looks up `listView` and wires the buttons. `onResume` then uses `listView`
 * and rebuilds the list, so `onResume` must not run before `onStart` has run at least once.
 */
public class DbBackupFragment extends ListFragment implements View.OnClickListener {

    private final static String LOG_TAG1 = "DbBackupFragment";
    private final static String LOG_TAG2 = "SmartNotes";

    /**
     * Ids given to the options-menu items in `onCreateMenu` and matched again in
     * `onMenuItemSelected`; each must differ from the others.
     */
    private final static int MENU_RECOMMEND = 1008;
    private final static int MENU_GET_FILE = 1009;
    private final static int MENU_REMOVE_ALL = 2;
    private final static int MENU_SET_AUTO_BACKUP = 7;
    /**
     * Parallel row arrays, each reallocated to `files.length` by `refreshList`; index i in every
     * array describes list position i.
     */
    Drawable[] fileIcons;
    String dirName;
    /**
     * Bare names of the `.db` files, sorted case-insensitively; null when storage is not mounted
     * or the directory cannot be listed.
     */
    String[] files = null;
    String[] fileNames;
    String[] fileTypes;
    String[] fileDates;
    String[] fileExtras;
    String[] fileSizes;
    String[] filePermissions;
    /**
     * Number of backup files found by the last successful listing; the remove-all menu item does
     * nothing while it is 0.
     */
    int sdcardlistCount;
    ListView listView;
    boolean preferenceAutoBackup;
    /**
     * Scroll state captured in `onPause` (first visible row and its pixel offset) and reapplied at
     * the end of `refreshList`.
     */
    int listviewPositionIndex = 0, listviewPositionTop = 0;
    ListAdapter menuIconDialogAdapter;
    PermissionListener permissionlistener;
    // for BackgroundTask
    String errorMessage = null;
    /**
     * Outcome of the latest `exportDB` or `importDB` call, read by the subscriber only when
     * `errorMessage` is null.
     */
    boolean operationResult = false;
    View currentItemView;
    /**
     * Positions of checked rows. Each `CustomAdapter` constructor replaces it with a new empty
     * list, so every refresh clears the selection.
     */
    ArrayList<Integer> listItem;
    Disposable backgroundTaskBackupRestore;
    SharedPreferences prefsDefault;

    /**
     * Runs "BACKUP" or "RESTORE" off the main thread and reports the outcome with a toast.
     * `fileName` is used only for "RESTORE". Any other `operationType` copies nothing and shows no
     * result toast, though the progress helper is still dismissed.
     */
    private void runBackupOrRestore(final String operationType, final String fileName) {
        try {
            Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTask() onPreExecute");
            CustomProgressDialog progressDialog =
                    (CustomProgressDialog) CommonUtils.createCustomProgressDialog(requireActivity());
            // The helper receives a show callback, a dismiss callback and the value 600, and the
            // dialog is shown only through that show callback, not directly.
            DelayedProgressHelper progressHelper = new DelayedProgressHelper(
                    () -> {
                        // By the time the callback fires the activity may be finishing, and
                        // showing a dialog then is skipped.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            try {
                                progressDialog.show();
                            } catch (Exception e) {
                                Logger.e(LOG_TAG1, LOG_TAG2, e);
                            }
                        }
                    },
                    () -> dismissProgressDialog(progressDialog),
                    600);
            progressHelper.showDelayed();
            // The callable runs on `Schedulers.io()`; `observeOn` moves the subscriber to the main
            // thread, where the toasts and list refresh touch views.
            backgroundTaskBackupRestore = Observable.fromCallable(() -> {
                        Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTask() doInBackground");
                        // Cleared at the start of each run so an error text from an earlier run is
                        // not reported again.
                        errorMessage = null;
                        try {
                            // Both helpers catch their own exceptions. A failing backup therefore
                            // sets `errorMessage` to "Backup Failed!" and shows that text, while a
                            // failing restore only returns false and shows `text_failed`.
                            if (operationType.equals("BACKUP")) {
                                // backup DB
                                operationResult = exportDB();
                            } else if (operationType.equals("RESTORE")) {
                                // restore DB
                                operationResult = importDB(fileName);
                            }
                        } catch (Exception e) {
                            errorMessage = e.getMessage();
                        }
                        // the result is read from operationResult, not from this value
                        return false;
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(b -> {
                        // toast error msg
                        if (errorMessage != null) {
                            // A non-null errorMessage takes precedence. operationResult is then
                            // not consulted and the list is not refreshed. The screen may be gone
                            // by now; the copy is not cancelled then, and the toast is skipped.
                            try {
                                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Logger.e(LOG_TAG1, LOG_TAG2, e);
                            }
                        } else {
                            if (operationType.equals("BACKUP") || operationType.equals("RESTORE")) {
                                try {
                                    // For example, a backup whose directory is not writable
                                    // returns false with no `errorMessage`, so this branch shows
                                    // `text_failed` and skips `refreshList`.
                                    if (operationResult) {
                                        Toast.makeText(getActivity(), getString(R.string.text_complete_successfully), Toast.LENGTH_LONG).show();
                                        // Re-reads the directory so a new backup file appears in
                                        // the list.
                                        refreshList();
                                    } else {
                                        Toast.makeText(getActivity(), getString(R.string.text_failed), Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                                }
                            }
                        }
                        // Dismissal goes through the helper for both outcomes, after any result
                        // toast has been shown.
                        progressHelper.dismiss();
                        // free resource
                        backgroundTaskBackupRestore.dispose();
                    });
        } catch (Exception e) {
            // Catches failures while building the progress dialog or subscribing; the background
            // task is not started in that case.
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * Dismisses only a showing dialog, and a failure during dismissal is logged rather than
     * thrown.
     */
    public static void dismissProgressDialog(CustomProgressDialog progressDialog) {
        if (progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }
    }

    // The statics below do what the matching inline dialog lambdas of this screen do.
    static void dismissBackupAllDialog(DialogInterface d, int i) {
        d.dismiss();
    }

    /**
     * `cancel` differs from `dismiss` in that it also notifies any cancel listener of the dialog.
     */
    static void cancelItemDialog(DialogInterface d, int i) {
        d.cancel();
    }

    static void cancelRemoveDialog(DialogInterface d, int i) {
        d.cancel();
    }

    static void dismissRestoreAllDialog(DialogInterface d, int i) {
        d.dismiss();
    }

    /**
     * Same suffix test as `getFilesList`, in `FilenameFilter` form; it is case-sensitive, so
     * "x.DB" does not match.
     */
    static boolean isDbFile(File dir, String name) {
        return name.endsWith(".db");
    }

    /**
     * Starts the backup, which continues on its own thread, then closes the confirmation dialog.
     */
    static void confirmBackup(DbBackupFragment f, DialogInterface d, int i) {
        f.runBackupOrRestore("BACKUP", "");
        d.dismiss();
    }

    /**
     * Starts the restore of the named file; the dialog argument is left untouched.
     */
    static void confirmRestore(DbBackupFragment f, String fileName, DialogInterface d, int i) {
        f.runBackupOrRestore("RESTORE", fileName);
    }

    /**
     * Non-cancelable, so back or an outside tap cannot close it; "Yes" hands the dialog to
     * `removeAllFiles`.
     */
    private void showRemoveAllDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.text_delete_all_detail)
                .setCancelable(false)
                .setPositiveButton("Yes", this::removeAllFiles)
                .setNegativeButton("No", (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.setTitle(R.string.text_delete_title);
        alert.setIcon(R.drawable.ic_alert_24px);
        alert.show();
    }

    /**
     * `deleteItem` refers to the same list object as `listItem`, not a copy; if a refresh replaces
     * `listItem` before OK, this reference still holds the old selection.
     */
    private void doDelete() {
        final ArrayList<Integer> deleteItem = listItem;
        if (deleteItem == null || deleteItem.isEmpty()) {
            Toast.makeText(getActivity(), R.string.text_no_app_selected, Toast.LENGTH_SHORT).show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.text_alert)
                .setMessage(R.string.text_delete_msg)
                .setPositiveButton(android.R.string.ok, (dialog, id) -> deleteSelectedFiles(deleteItem, dialog, id))
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * The loop runs `deleteItems.size()` times but reads each position from the `listItem` field
     * and maps it through `fileNames`. For example, `listItem` [2, 0] with `fileNames` [a.db,
     * b.db, c.db] deletes c.db and then a.db. The toast reflects only the last `delete()` result,
     * or an earlier one if the last attempt threw.
     */
    public void deleteSelectedFiles(ArrayList<Integer> deleteItems, DialogInterface dialog, int id) {
        int size = deleteItems.size();
        // only the result of the last deletion is reported
        boolean isDeleted = true;
        for (int i = 0; i < size; i++) {
            try {
                int itemPosition = listItem.get(i);
                Logger.i(LOG_TAG1, "DbBackupFragment", "itemPosition : " + itemPosition);
                String fileName = fileNames[itemPosition];
                Logger.i(LOG_TAG1, "DbBackupFragment", "fileName : " + fileName);
                // Builds the path from the app directory plus the bare name, the same form
                // `refreshList` uses to read sizes and dates.
                isDeleted = new File(Common.getAppDirPath(getActivity()) + "/" + fileName).delete();
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }
        if (isDeleted) {
            Toast.makeText(getActivity(), getString(R.string.text_complete_successfully), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), R.string.text_failed, Toast.LENGTH_SHORT).show();
        }
        // Rebuilds the list from disk; the new adapter also clears the selection and hides the
        // footer.
        onResume();
    }

    /**
     * Copies the live database file byte for byte into the app directory as "SmartNotes_" plus a
     * yyyyMMdd_HHmmss timestamp plus ".db". It returns false without setting `errorMessage` when
     * the directory is not writable, and sets `errorMessage` when any step throws.
     */
    private boolean exportDB() {
        Logger.d(LOG_TAG1, LOG_TAG2, "exportDB()");
        try {
            File sd = new File(Common.getAppDirPath(getActivity()));
            // Used only for the log line below.
            File data = Environment.getDataDirectory();
            Logger.d(LOG_TAG1, LOG_TAG2, "exportDB() - data.toString() : " + data.toString());
            // Second resolution in the name means two backups within the same second target one
            // file, and the second copy overwrites the first.
            String now = DateTime.now().toString("yyyyMMdd_HHmmss");
            Logger.d(LOG_TAG1, LOG_TAG2, "exportDB() - now : " + now);
            if (sd.canWrite()) {
                String backupDBPath = "SmartNotes_" + now + ".db";
                // The live database file, e.g.
                // /data/data/com.evlavan.SmartNotepad/databases/smart_notepad.db. importDB uses the
                // same path and must stay in step.
                String currentDBPath = getActivity().getDatabasePath("smart_notepad.db").getPath();
                Logger.d(LOG_TAG1, LOG_TAG2, "exportDB() - currentDBPath : " + currentDBPath);
                Logger.d(LOG_TAG1, LOG_TAG2, "exportDB() - backupDBPath : " + backupDBPath);
                File currentDB = new File(currentDBPath);
                File backupDB = new File(sd, backupDBPath);

                // `transferFrom` copies `src.size()` bytes starting at position 0.
                // `FileOutputStream` truncates any existing file first, and try-with-resources
                // closes both channels even when the copy throws.
                try (FileChannel src = new FileInputStream(currentDB).getChannel();
                     FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            errorMessage = "Backup Failed!";
            return false;
        }
    }

    /**
     * Formats a byte count for display with a size unit through the platform `Formatter`; it
     * returns null on failure, which the row then shows as empty text.
     */
    private String getFileSize(long filesize) {
        try {
            return Formatter.formatFileSize(getActivity(), filesize);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            return null;
        }
    }

    /**
     * Copies a backup file from the app directory over the live database file. Only the
     * directory's writability is checked, not the backup file's, and a missing backup surfaces as
     * an exception that returns false.
     */
    private boolean importDB(String backupFileName) {
        Logger.d(LOG_TAG1, LOG_TAG2, "importDB() - backupFileName : " + backupFileName);
        try {
            File sd = new File(Common.getAppDirPath(getActivity()));

            if (sd.canWrite()) {
                // backupFileName is a bare file name from fileNames, resolved inside the app
                // directory rather than used as an absolute path.
                File backupDB = new File(sd, backupFileName);
                File currentDB = getActivity().getDatabasePath("smart_notepad.db");

                // copy the backup file over the current database
                // Overwrites the database in place. The shared connection is closed first, so no
                // page of the old file stays with it; the next read opens the restored file. Any
                // exception returns false, which the subscriber reports as text_failed.
                DbManager.getInstance(getActivity()).getGoodReadDatabase("importDB").close();
                // The destination stream truncates the live file before copying, so the database
                // ends up holding exactly the backup's bytes.
                try (FileChannel src = new FileInputStream(backupDB).getChannel();
                     FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            return false;
        }
    }

    /**
     * Deletes both `.txt` and `.db` files in the app directory, so files not shown in this
     * `.db`-only list are removed too.
     */
    void removeAllFiles(DialogInterface dialog, int id) {
        removeFiles(Common.getAppDirPath(getActivity()) + "/", ".txt");
        removeFiles(Common.getAppDirPath(getActivity()) + "/", ".db");

        // Refreshes the list so the emptied directory shows the placeholder row; it is called
        // again after the toast.
        onResume();
        Toast.makeText(getActivity(), R.string.text_delete_sdcard, Toast.LENGTH_SHORT).show();
        onResume();
    }

    /**
     * `which` is the row index in `menuIconDialogAdapter`: 0 is the import entry and 1 the
     * put-file entry, matching the order of the item array built in `onCreate`.
     */
    void onFileMenuSelected(String fileName, DialogInterface dialog, int which) {
        if (which == 0) {
            // restore the selected backup after confirmation
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.text_restore_all_detail)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok,
                            (restoreDialog, id) -> runBackupOrRestore("RESTORE", fileName))
                    .setNegativeButton(android.R.string.cancel, (restoreDialog, id) -> restoreDialog.cancel());
            AlertDialog alert = builder.create();
            alert.setTitle(R.string.text_restore_title);
            alert.setIcon(R.drawable.ic_help_24px);
            alert.show();
        } else if (which == 1) {
            // Passes the bare backup name under "INTENT_FILE_NAME" to the activity that sends the
            // file out.
            Intent intent = new Intent(getActivity(), PutFileActivity.class);
            intent.putExtra("INTENT_FILE_NAME", fileName);
            startActivity(intent);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void refreshList() {
        Logger.d(LOG_TAG1, LOG_TAG2, "refreshList()");
        ArrayList<CustomObject> object = new ArrayList<>();
        String pathName;

        files = getFilesList();
        try {
            // convert into sorted ascending order
            Arrays.sort(files, String.CASE_INSENSITIVE_ORDER);
        } catch (NullPointerException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        if (files != null) {
            fileNames = new String[files.length];
            fileTypes = new String[files.length];
            fileDates = new String[files.length];
            fileIcons = new Drawable[files.length];
            fileExtras = new String[files.length];
            fileSizes = new String[files.length];
            filePermissions = new String[files.length];

            for (int i = 0; i < files.length; i++) {
                pathName = Common.getAppDirPath(getActivity()) + "/" + files[i];
                Logger.d(LOG_TAG1, LOG_TAG2, "pathName : " + pathName);

                try {
                    fileNames[i] = files[i];
                    Logger.d(LOG_TAG1, LOG_TAG2, "arrayJData01[i] : " + fileNames[i]);
                } catch (NullPointerException e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }

                // Runs before the size and icon for row i are filled in, so it logs values still
                // unset or left over from this refresh's new arrays.
                Logger.d(LOG_TAG1, LOG_TAG2, "data4 : " + fileIcons[i] + ", data5 : " + fileExtras[i] + ", data6 : " + fileSizes[i]);

                File file;
                try {
                    file = new File(pathName);
                    long fileSize = file.length();
                    Logger.d(LOG_TAG1, LOG_TAG2, "fileSizeCheck " + fileSize);
                    // A zero-length file, or one that does not exist, where `length()` returns 0,
                    // shows "Size : n/a" instead of a formatted size.
                    if (fileSize > 0) {
                        try {
                            Logger.d(LOG_TAG1, LOG_TAG2, "fileSize " + fileSize);
                            fileSizes[i] = getFileSize(fileSize);
                        } catch (NumberFormatException | IllegalFormatConversionException e) {
                            fileSizes[i] = "Size : n/a";
                            Logger.e(LOG_TAG1, LOG_TAG2, e);
                        }
                    } else {
                        fileSizes[i] = "Size : n/a";
                    }

                    // A missing file has a `lastModified()` of 0, which formats as the epoch date.
                    Date lastModDate = new Date(file.lastModified());
                    String languageCheck = CommonUtils.getLanguageCode(getActivity());
                    SimpleDateFormat format;
                    // The date pattern is chosen by language code: "ko" and "en" get their own
                    // patterns, and every other language gets the day.month.year form.
                    if (languageCheck.equals("ko")) {
                        format = new SimpleDateFormat("yyyy-MM-dd (EEEE) a h:mm:ss");
                        fileDates[i] = format.format(lastModDate);
                    } else if (languageCheck.equals("en")) {
                        format = new SimpleDateFormat("E MMM dd yyyy a h:mm:ss");
                        fileDates[i] = format.format(lastModDate);
                    } else {
                        format = new SimpleDateFormat("E dd.MM.yyyy a h:mm:ss");
                        fileDates[i] = format.format(lastModDate);
                    }

                    // Two flags after a leading dash, so a readable but not writable file shows
                    // "-r-" and one that is both shows "-rw".
                    String permissions = "";
                    if (file.canRead())
                        permissions += "-" + "r";
                    else
                        permissions += "-" + "-";

                    if (file.canWrite())
                        permissions += "w";
                    else
                        permissions += "-";

                    filePermissions[i] = permissions;
                } catch (NullPointerException e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                    fileSizes[i] = "Size : n/a";
                    filePermissions[i] = "---";
                }

                // Each of the three branches assigns the same database drawable, so every row gets
                // that icon.
                Drawable dbIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_database_24px);
                if (fileNames[i].toLowerCase().contains(".db")) {
                    fileIcons[i] = dbIcon;
                } else if (fileNames[i].toLowerCase().contains(".sqlite")) {
                    fileIcons[i] = dbIcon;
                } else {
                    fileIcons[i] = dbIcon;
                }
                fileTypes[i] = "2";
                // The constructor takes the icon before the date; see `CustomObject`.
                object.add(new CustomObject(fileExtras[i], fileNames[i], fileSizes[i], fileIcons[i], fileDates[i], filePermissions[i], fileTypes[i]));
            }
        }

        String extStorageState = Environment.getExternalStorageState();
        // The storage state is read again here, separately from `getFilesList`, so the rows built
        // above are discarded when storage is not mounted.
        if (extStorageState.contentEquals(Environment.MEDIA_MOUNTED)) {

            if (!object.isEmpty()) {
                // The layout id is handed to the `ArrayAdapter` superclass, but rows are inflated
                // by `CustomAdapter.getView` from its own item layout.
                setListAdapter(new CustomAdapter(getActivity(), R.layout.fragment_db_backup, object));
            } else {
                // placeholder row shown when there are no backup files
                object.add(new CustomObject("", "NULL", "", null, "", "", ""));
                setListAdapter(new CustomAdapter(getActivity(), R.layout.fragment_db_backup, object));
            }

        } else {
            // Shown as a plain row when storage is not mounted. It is not matched as "NULL", so
            // its checkbox stays visible. fileNames is emptied with it, so no old file name
            // answers for the row.
            fileNames = new String[0];
            object.add(new CustomObject("", "SDCARD UNMOUNT!", "", null, "", "", ""));
            setListAdapter(new CustomAdapter(getActivity(), R.layout.fragment_db_backup, object));
        }

        try {
            // When `files` is null the count keeps its previous value, because the exception skips
            // the assignment.
            sdcardlistCount = files.length;
        } catch (NullPointerException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        // Every branch above has just created a `CustomAdapter`, which emptied `listItem`, so the
        // footer is hidden after each refresh.
        if (listItem.isEmpty()) {
            buttonPanelSelect(1);
        }

        try {
            Logger.d(LOG_TAG1, LOG_TAG2, "onPostExecute() listviewPositionIndex, listviewPositionTop : " + listviewPositionIndex + "," + listviewPositionTop);
            // restore the scroll position saved in onPause()
            if (listviewPositionIndex > 0) {
                getListView().setSelectionFromTop(listviewPositionIndex, listviewPositionTop);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * The provider is bound to the view lifecycle at RESUMED, so its items exist only while this
     * screen is resumed and are removed when its view is destroyed.
     */
    private void setupMenu() {
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                menu.add(Menu.NONE, MENU_REMOVE_ALL, Menu.NONE, CommonUtils.stringFirstUpper(getString(R.string.text_clear_all)));
                MenuItem item = menu.add(Menu.NONE, MENU_SET_AUTO_BACKUP, Menu.NONE, CommonUtils.stringFirstUpper(getString(R.string.text_auto_backup)));
                item.setCheckable(true);
                menu.add(Menu.NONE, MENU_RECOMMEND, Menu.NONE, CommonUtils.stringFirstUpper(getString(R.string.text_recommend)));
                menu.add(Menu.NONE, MENU_GET_FILE, Menu.NONE, CommonUtils.stringFirstUpper(getString(R.string.text_get_file)));

                try {
                    // Same key and default (true) as `onCreate`, so the check mark matches the
                    // stored preference each time the menu is built.
                    preferenceAutoBackup = prefsDefault.getBoolean("PREFERENCE_AUTO_BACKUP", true);
                    menu.findItem(MENU_SET_AUTO_BACKUP).setChecked(preferenceAutoBackup);
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                int itemId = menuItem.getItemId();

                if (itemId == MENU_GET_FILE) {
                    Logger.i(LOG_TAG1, "DbBackupFragment", "GET_PUT_FILE onOptionsItemSelected()");
                    Intent intent = new Intent(requireContext(), GetFileActivity.class);
                    intent.putExtra("file_kind", "DB");
                    startActivity(intent);
                    return true;
                } else if (itemId == MENU_RECOMMEND) {
                    SmartAppsUtils.linkAppShare(requireContext());
                    return true;
                } else if (itemId == MENU_REMOVE_ALL) {
                    // With no files listed the item still returns true, so the click is consumed
                    // without showing a dialog.
                    if (sdcardlistCount > 0) {
                        showRemoveAllDialog();
                    }
                    return true;
                } else if (itemId == MENU_SET_AUTO_BACKUP) {
                    try {
                        // The check state is flipped by hand and then saved, so the menu and the
                        // preference stay in step.
                        menuItem.setChecked(!menuItem.isChecked());
                        preferenceAutoBackup = menuItem.isChecked();
                        SharedPreferences.Editor editor = prefsDefault.edit();
                        editor.putBoolean("PREFERENCE_AUTO_BACKUP", preferenceAutoBackup);
                        editor.apply();
                        return true;
                    } catch (Exception e) {
                        Logger.e(LOG_TAG1, LOG_TAG2, e);
                        return true;
                    }
                } else {
                    // Returning false leaves unknown ids to other menu providers.
                    return false;
                }
            }
        };

        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    /**
     * Hides (1) or shows (2) the footer button panel.
     *
     * @param s 1 to hide the panel, 2 to show it.
     */
    public void buttonPanelSelect(int s) {
        // Values other than 1 and 2 do nothing. Both branches look up the footer in the current
        // view, so the fragment's view must exist when this is called.
        Logger.d(LOG_TAG1, LOG_TAG2, "buttonPanelSelect(s) : " + s);

        if (s == 1) {
            LinearLayout buttonLayout = requireView().findViewById(R.id.app_footer);

            // if the footer is already disappeared
            if (buttonLayout.getVisibility() == View.GONE)
                return;

            buttonLayout.setVisibility(View.GONE);
            buttonLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.footer_disappear));
        } else if (s == 2) {
            LinearLayout buttonLayout = requireView().findViewById(R.id.app_footer);

            // only a hidden (gone) footer is shown again
            if (buttonLayout.getVisibility() != View.GONE)
                return;

            buttonLayout.setVisibility(View.VISIBLE);
            buttonLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.footer_appear));
        }
    }

    /**
     * Lists names ending in `.db` (case-sensitive) in the app directory. It returns null when
     * external storage is not mounted, or when `File.list` cannot read the directory.
     */
    public String[] getFilesList() {
        String state = Environment.getExternalStorageState();
        if (state.contentEquals(Environment.MEDIA_MOUNTED)) {
            // The trailing "/" plus separator gives a doubled slash, which `File` normalises away.
            dirName = Common.getAppDirPath(getActivity()) + "/" + File.separator;
            File f = new File(dirName);
            return f.list((dir, name) -> name.endsWith(".db"));
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Dispatches on view id. The file-path texts also register this listener but match no
        // branch, so their clicks do nothing.
        if (viewId == R.id.ButtonGuide) {
            startActivity(new Intent(getActivity(), BackupGuideDialogActivity.class));
        } else if (viewId == R.id.ButtonBackupAll) {
            new AlertDialog.Builder(getActivity())
                    .setIcon(R.drawable.ic_archive_24px)
                    .setTitle(getString(R.string.text_new_backup_all_title))
                    .setMessage(getString(R.string.text_new_backup_all_detail))
                    .setPositiveButton(android.R.string.ok, (dialog, id) -> {
                        runBackupOrRestore("BACKUP", "");
                        dialog.dismiss();
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, id) -> dialog.dismiss())
                    .show();
        } else if (viewId == R.id.ButtonRestoreAll) {
            // build alert dialog
            new AlertDialog.Builder(getActivity())
                    .setIcon(R.drawable.ic_settings_backup_restore_24px)
                    .setTitle(getString(R.string.text_new_restore_all_from_file_title))
                    .setMessage(getString(R.string.text_new_restore_all_from_file_detail))
                    .setPositiveButton("OK", (dialog, id) -> dialog.dismiss())
                    .show();
        } else if (viewId == R.id.buttonSelDelete) {
            try {
                doDelete();
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        } else if (viewId == R.id.buttonSelCancel) {
            // Cancels the selection by rebuilding the list, which replaces the adapter and empties
            // `listItem`.
            onResume();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
        super.onCreate(savedInstanceState);
        prefsDefault = PreferenceManager.getDefaultSharedPreferences(requireContext());
        preferenceAutoBackup = prefsDefault.getBoolean("PREFERENCE_AUTO_BACKUP", true);

        // Entry order fixes the `which` values handled in `onFileMenuSelected`: import first, then
        // put-file.
        final Item[] item = new Item[]{
                new Item(getString(R.string.text_import).toUpperCase(), R.drawable.ic_settings_backup_restore_24px),
                new Item(getString(R.string.text_put_file).toUpperCase(), R.drawable.ic_upload_24px)
        };

        // Rows reuse recycled views, keeping their looked-up `ImageView` and `TextView` in a
        // `ViewHolder` stored as the view's tag.
        menuIconDialogAdapter = new ArrayAdapter<Item>(requireContext(), R.layout.select_dialog_item_01, item) {

            public class ViewHolder {
                ImageView icon;
                TextView title;
            }

            @Override
            @SuppressLint("InflateParams")
            @NonNull
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                ViewHolder holder;
                LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.select_dialog_item_01, null);
                    holder = new ViewHolder();
                    holder.icon = convertView.findViewById(R.id.icon);
                    holder.title = convertView.findViewById(R.id.title);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.title.setText(item[position].text);
                holder.icon.setImageResource(item[position].icon);

                return convertView;
            }
        };

        // Creation is attempted only when external storage is mounted; `mkdirs` also creates
        // missing parent folders. Both blocks test and create the same path.
        try {
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                File dir = new File(Common.getAppDirPath(requireContext()));
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                File folder = new File(Common.getAppDirPath(requireContext()));
                if (!folder.exists()) {
                    folder.mkdirs();
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        permissionlistener = new PermissionListener() {

            @Override
            public void onPermissionGranted() {
                /* 권한 요청 성공시 */
            }

            @Override
            public void onPermissionDenied(final List<String> deniedPermissions) {
                try {
                    Toast.makeText(requireContext(),
                            getString(R.string.text_permission_denied) + "\n" + deniedPermissions.toString(),
                            Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }
        };

        // auto permission processing method
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(requireContext(),
                    Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
                // A request is made only when the permission is currently denied, with
                // `text_permission_settings` as the denial message.
                TedPermission.create()
                        .setPermissionListener(permissionlistener)
                        .setDeniedMessage(getString(R.string.text_permission_settings))
                        .setPermissions(Manifest.permission.POST_NOTIFICATIONS)
                        .check();
            }
        } else {
            if (ContextCompat.checkSelfPermission(requireContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                    || ContextCompat.checkSelfPermission(requireContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                TedPermission.create()
                        .setPermissionListener(permissionlistener)
                        .setDeniedMessage(getString(R.string.text_permission_settings))
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .check();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreateView()");
        return inflater.inflate(R.layout.fragment_db_backup, container, false);
    }

    @Override
    public void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");
        try {
            if (permissionlistener != null){
                permissionlistener = null;
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDetach()");
        super.onDetach();
    }

    @Override
    public void onListItemClick(@NonNull ListView l, @NonNull View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        try {
            Logger.d(LOG_TAG1, LOG_TAG2, "position:" + position + ",id:" + id);
            String fileName = fileNames[position];
            Drawable icon = fileIcons[position];

            if (fileName != null) {
                if (fileName.toLowerCase().contains(".db")) {
                    // The file name is captured in the lambda, so the dialog acts on this row even
                    // if the list is rebuilt while it is open.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(fileName)
                            .setIcon(icon)
                            .setAdapter(menuIconDialogAdapter, (dialog, which) -> onFileMenuSelected(fileName, dialog, which))
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.text_item_restore_etc_fail), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    @Override
    public void onPause() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");
        try {
            listviewPositionIndex = getListView().getFirstVisiblePosition();
            View v = getListView().getChildAt(0);
            // The offset is measured from the top padding; an empty list has no child and saves 0.
            listviewPositionTop = (v == null) ? 0 : (v.getTop() - getListView().getPaddingTop());
            Logger.d(LOG_TAG1, LOG_TAG2, "onPause() listviewPositionIndex, listviewPositionTop : " + listviewPositionIndex + ", " + listviewPositionTop);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Also called directly after deletions and cancels to re-read the directory. The host must
        // be a `MainActivity` for the two casts below.
        super.onResume();
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
        ((MainActivity) requireActivity()).setActionBarTitleNum(6);
        ((MainActivity) requireActivity()).setDrawerMenuChecked(R.id.left_main_menu_07);
        FirebaseAnalyticsManager.getInstance(requireContext()).logScreenView("NOTES_DbBackupFragment", "NOTES_DbBackupFragment");

        // `listView` is assigned in `onStart`, which runs before each lifecycle `onResume`.
        listView.setBackgroundColor(Color.WHITE);
        refreshList();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        // Rebinds the list and every click listener each time the fragment starts.
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
        super.onStart();

        // `android.R.id.list` is the id `ListFragment` requires for its list, so the layout must
        // contain a `ListView` with that id.
        listView = requireView().findViewById(android.R.id.list);
        Button buttonBackupAll = requireView().findViewById(R.id.ButtonBackupAll);
        Button buttonRestoreAll = requireView().findViewById(R.id.ButtonRestoreAll);
        buttonBackupAll.setOnClickListener(this);
        buttonRestoreAll.setOnClickListener(this);

        ImageView imageSelDelete = requireView().findViewById(R.id.buttonSelDelete);
        ImageView imageSelCancel = requireView().findViewById(R.id.buttonSelCancel);
        imageSelDelete.setOnClickListener(this);
        imageSelCancel.setOnClickListener(this);

        TextView textFilePath = requireView().findViewById(R.id.textFilePath);
        textFilePath.setText(Common.getAppDirPath(getActivity()));
        textFilePath.setOnClickListener(this);
        TextView textFilePathTitle = requireView().findViewById(R.id.textFilePathTitle);
        textFilePathTitle.setOnClickListener(this);

        Button buttonGuide = requireView().findViewById(R.id.ButtonGuide);
        buttonGuide.setOnClickListener(this);
    }

    @Override
    public void onStop() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onViewCreated()");
        super.onViewCreated(view, savedInstanceState);
        setupMenu();
    }

    /**
     * `path` must end with a separator, since file names are appended to it directly. It must also
     * name a readable directory, because the loop walks the array `list()` returns.
     */
    public void removeFiles(String path, String filter) { //path: start folder
        ExtensionFilter filenameFilter = new ExtensionFilter(filter);
        String[] tempList = new File(path).list(filenameFilter);

        for (String temp : tempList) {
            Logger.d(LOG_TAG1, LOG_TAG2, "isdeleted:" + new File(path + temp).delete());
        }
    }

    /**
     * Row data of the backup file list.
     */
    public static class CustomObject {

        // extra
        @Getter
        private final String data01;
        // file name
        @Getter
        private final String data02;
        // file size
        @Getter
        private final String data03;
        // last modified date
        @Getter
        private final String data04;
        // icon
        @Getter
        private final Drawable data05;
        // permissions
        @Getter
        private final String data06;
        // type
        @Getter
        private final String data07;

        /**
         * Parameter order places the icon (`data05`) before the date (`data04`), so callers pass
         * size, icon, date, in that order.
         */
        public CustomObject(String data01, String data02, String data03,
                            Drawable data05, String data04, String data06, String data07) {
            this.data01 = data01;
            this.data02 = data02;
            this.data03 = data03;
            this.data04 = data04;
            this.data05 = data05;
            this.data06 = data06;
            this.data07 = data07;
        }
    }

    /**
     * Custom array adapter for ListView
     */
    public class CustomAdapter extends ArrayAdapter<CustomObject> {

        private final ArrayList<CustomObject> items;

        public CustomAdapter(Context context, int textViewResourceId, ArrayList<CustomObject> objects) {
            super(context, textViewResourceId, objects);
            items = objects;
            listItem = new ArrayList<>();
        }

        /**
         * Adds or removes one position and keeps `listItem` free of duplicates. `Integer`-to-int
         * comparison unboxes, so values are compared rather than object identity. It then shows
         * the footer when anything is checked and hides it otherwise.
         */
        void onItemCheckedChanged(int position, boolean isChecked) {
            if (!isChecked) {
                for (int i = 0; i < listItem.size(); i++) {
                    if (listItem.get(i) == position) {
                        listItem.remove(i);
                        break;
                    }
                }
            } else {
                for (int i = 0; i < listItem.size(); i++) {
                    // already selected
                    if (listItem.get(i) == position) {
                        return;
                    }
                }
                listItem.add(position);
            }
            Logger.d(LOG_TAG1, LOG_TAG2, "items.size() : " + listItem.size());
            for (int i = 0; i < listItem.size(); i++) {
                Logger.i(LOG_TAG1, "DbBackupFragment", "i : " + listItem.get(i));
            }

            if (!listItem.isEmpty()) {
                buttonPanelSelect(2);
            } else {
                buttonPanelSelect(1);
            }
        }

        @SuppressLint("InflateParams")
        @NonNull
        @Override
        public View getView(final int position, final View convertView, @NonNull final ViewGroup parent) {

            // The last built row is also kept in the fragment's `currentItemView` field.
            currentItemView = convertView;
            if (currentItemView == null) {
                LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                currentItemView = inflater.inflate(R.layout.fragment_db_backup_item, null);
            }

            CustomObject item = items.get(position);
            if (item != null) {
                TextView fileNameView = currentItemView.findViewById(R.id.textTitle); // title Text with file name.
                TextView fileSizeView = currentItemView.findViewById(R.id.text13);
                TextView fileDateView = currentItemView.findViewById(R.id.text14);
                ImageView fileIconView = currentItemView.findViewById(R.id.text_icon);
                TextView permissionsView = currentItemView.findViewById(R.id.text15);

                // checkbox click listener for add and remove selected item.
                CheckBox selectCheckBox = currentItemView.findViewById(R.id.check01);
                if (selectCheckBox != null) {
                    selectCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onItemCheckedChanged(position, isChecked));
                    boolean isSelected = false;
                    // Checks whether this position is in `listItem`, so a recycled view never
                    // carries another row's check state.
                    for (int i = 0; i < listItem.size(); i++) {
                        if (listItem.get(i) == position) {
                            isSelected = true;
                            break;
                        }
                    }
                    selectCheckBox.setChecked(isSelected);
                }

                if (fileNameView != null) {
                    // Placeholder row added by `refreshList` when no backup files exist.
                    if (Objects.equals(item.getData02(), "NULL")) {
                        fileNameView.setText(getString(R.string.text_no_items));
                        fileNameView.setSingleLine();
                        fileNameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        fileNameView.setSelected(true);
                        fileIconView.setVisibility(View.GONE);
                        selectCheckBox.setVisibility(View.GONE);
                    } else {
                        fileNameView.setText(item.getData02());
                    }
                }
                if (fileSizeView != null) {
                    fileSizeView.setText(item.getData03());
                }
                if (fileDateView != null) {
                    fileDateView.setText(item.getData04());
                }
                if (fileIconView != null) {
                    fileIconView.setImageDrawable(item.getData05());
                }
                if (permissionsView != null) {
                    permissionsView.setText(item.getData06());
                }
            }
            return currentItemView;
        }
    }

    /**
     * Accepts names ending with the given suffix, compared case-sensitively; `removeFiles` uses it
     * with ".txt" and ".db".
     */
    public static class ExtensionFilter implements FilenameFilter {
        private final String extension;

        public ExtensionFilter(String extension) {
            this.extension = extension;
        }

        @Override
        public boolean accept(File dir, String name) {
            return name.endsWith(extension);
        }
    }
}
