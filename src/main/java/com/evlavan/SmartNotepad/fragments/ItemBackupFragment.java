/*
 * Lists the backup files in the app's directory and lets the user turn them into notes, view them,
 * delete them or hand them on. onResume is the hub. It reads the directory, fills parallel
 * per-position arrays (name, size, date, icon, permissions, XML check status) and wraps them as
 * CustomObject rows in a new CustomAdapter, whose constructor also resets the shared selection
 * list listItem. Check boxes add and remove row positions in listItem and show or hide the footer
 * of selection buttons, and the restore and delete paths read file names through those positions.
 * Tapping a .txt row opens a four-entry action menu handled by runItemAction, and the delete and
 * batch-restore paths end by calling onResume again to rebuild the list.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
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
import com.evlavan.SmartNotepad.activities.DialogClickDispatcher;
import com.evlavan.SmartNotepad.activities.GetFileActivity;
import com.evlavan.SmartNotepad.activities.ItemDialogClickListener;
import com.evlavan.SmartNotepad.activities.NoteAddActivity;
import com.evlavan.SmartNotepad.activities.PutFileActivity;
import com.evlavan.SmartNotepad.classes.Item;
import com.evlavan.SmartNotepad.utils.Common;
import com.evlavan.SmartNotepad.utils.CommonUtils;
import com.evlavan.SmartNotepad.utils.FileUtils;
import com.evlavan.SmartNotepad.utils.FirebaseAnalyticsManager;
import com.evlavan.SmartNotepad.utils.Logger;
import com.evlavan.SmartNotepad.utils.NotesUtils;
import com.evlavan.SmartNotepad.utils.SimpleErrorHandler;
import com.evlavan.SmartNotepad.utils.SmartAppsUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import lombok.Getter;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 가져오기 부분의 Fragment UI 클래스
 *
 */
public class ItemBackupFragment extends ListFragment implements View.OnClickListener {

    private static final String
            LOG_TAG1 = "ItemBackupFragment", LOG_TAG2 = "SmartNotes";
    /**
     * Ids for options-menu items; setupMenu adds MENU_RECOMMEND, whose selection opens the
     * app-share link.
     */
    private static final int
            MENU_REMOVE_ALL = 2,
            MENU_RECOMMEND = 1008,
            MENU_GET_FILE = 1009;
    /**
     * Parallel arrays rebuilt by each onResume with one slot per directory entry in the sorted
     * order of files, so one list position indexes all of them. fileStatuses holds "1" for an XML
     * file that parsed, "0" for one that failed and "2" for anything else. When the directory
     * listing is null they keep their previous contents.
     */
    String[]
            files = null, fileNames, fileStatuses, fileDates, fileTitles, fileSizes, filePermissions;
    /**
     * Entry count from the last onResume; onClick shows the remove-all dialog only when it is
     * above zero. When the listing is null, files.length throws and is caught, so the previous
     * count stays.
     */
    int sdcardlistCount;
    /**
     * Looked up in onStart, which the lifecycle runs before onResume, where its background is set.
     */
    ListView fragmentListView;
    SharedPreferences prefsDefault;
    /**
     * Four-entry action menu built in onStart and shown as a dialog when a .txt row is tapped.
     */
    ListAdapter sdcardAdapter;
    PermissionListener permissionlistener;
    /**
     * Holds list positions, not file names, with no duplicates. It is null until the first
     * CustomAdapter is built and is replaced by an empty list each time a CustomAdapter is
     * constructed, so every onResume clears the selection.
     */
    ArrayList<Integer> listItem;//선택한 아이템들의 집합
    Drawable[] fileIcons;
    /**
     * Scroll state saved in onPause and restored at the end of onResume: the first visible
     * position and its pixel offset relative to the list's top padding.
     */
    int listviewPositionIndex = 0, listviewPositionTop = 0;
    /**
     * Preference string read in onResume and passed to CommonUtils.getFontSize in each row's
     * getView; it defaults to "15".
     */
    String preferenceFontsizeOutput;
    String dirName;
    Button buttonGetFile;
    Button buttonRemoveAll;
    /**
     * Row view being filled by CustomAdapter.getView; as a fragment field reused on every call, it
     * only means something during a single getView.
     */
    View currentItemView;

    /**
     * Remove dialog
     */
    private void showRemoveAllDialog() {

        // Shown from onClick only when the last listing found entries. setCancelable(false) keeps
        // a back press or outside touch from dismissing it, so the user must choose Yes or No.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.text_delete_all_detail)
                .setCancelable(false)
                .setPositiveButton("Yes", new ItemDialogClickListener(this, 1))
                .setNegativeButton("No", new BackupDialogListener(4));
        final AlertDialog alert = builder.create();
        alert.setTitle(R.string.text_delete_title);
        alert.setIcon(R.drawable.ic_alert_24px);
        alert.show();

    }

    /**
     * Public static bridge to the private deleteSelectedFiles, so listener classes outside this
     * class can start it with the fragment passed in.
     */
    public static void confirmDeleteSelected(ItemBackupFragment f, ArrayList<Integer> items, DialogInterface dialog, int which) {
        f.deleteSelectedFiles(items, dialog, which);
    }

    /**
     * Accepts a name by its case-sensitive ".txt" suffix and ignores the File argument, matching
     * the FilenameFilter accept shape.
     */
    public static boolean acceptTxtFile(File f, String s) {
        return endsWithTxt(f, s);
    }

    /**
     * Static bridge that dismisses the given dialog; the int is not used.
     */
    public static void dismissDialog(DialogInterface d, int i) {
        dismissItemDialog(d, i);
    }

    /**
     * Static bridge that cancels the given dialog; the int is not used.
     */
    public static void cancelDialog(DialogInterface d, int i) {
        cancelRemoveDialog(d, i);
    }


    /**
     * Deletes the selected item(s).
     */
    private void doDelete() {
        // Needs at least one checked row; listItem can still be null if no adapter has been built
        // yet. The confirmation's OK listener is built with listItem and mode 1, while doRestore
        // builds the same listener type with mode 0.
        if (listItem != null && !listItem.isEmpty()) {
            ItemBackupDialogListener listener = new ItemBackupDialogListener(this, listItem,1);
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.text_alert)
                    .setMessage(R.string.text_delete_msg)
                    .setPositiveButton(android.R.string.ok, listener)
                    .setNegativeButton(android.R.string.cancel, null)
                    .create().show();
        } else {
            Toast.makeText(requireContext(), R.string.text_no_app_selected, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Restores the selected item(s) as notes.
     */
    private void doRestore() {
        // Before asking for confirmation, requires at least one checked row whose name contains
        // ".txt" in any case. Example: only a.xml checked gives the error toast; a.xml and b.TXT
        // checked opens the dialog, and a.xml is skipped later in performBatchRestore.
        if (listItem != null && !listItem.isEmpty()) {
            boolean hasTxtFile = false;
            for (int i = 0; i < listItem.size(); i++) {
                int item_position = listItem.get(i);
                String fileName = fileNames[item_position];
                if (fileName != null && (fileName.toLowerCase().contains(".txt"))) {
                    hasTxtFile = true;
                    break;
                }
            }

            if (!hasTxtFile) {
                Toast.makeText(requireContext(), R.string.text_item_xml_restore_error, Toast.LENGTH_SHORT).show();
                return;
            }

            ItemBackupDialogListener listener = new ItemBackupDialogListener(this, listItem,0);
            new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.text_alert)
                    .setMessage(R.string.text_install_msg)
                    .setPositiveButton(android.R.string.ok, listener)
                    .setNegativeButton(android.R.string.cancel, null)
                    .create().show();
        } else {
            Toast.makeText(requireContext(), R.string.text_no_app_selected, Toast.LENGTH_SHORT).show();
        }
    }

    public static void confirmRemoveAll(ItemBackupFragment f, DialogInterface d, int i) {
        f.removeAllFiles(d, i);
    }

    /**
     * 파일 이름에서 Note 제목을 추출한다.
     * 추출 전략:
     *  1) 확장자(.txt) 제거
     *  2) 끝의 타임스탬프 패턴(_yyyy_HHmmss) 제거
     *  3) 파일명을 정리(제어문자, 금지문자, 여러 공백 → 단일 공백; trim)
     *  4) 결과가 비어있으면 파일 내부 첫 줄을 Title로 사용
     * 결과 길이 제한: 50자
     */
    private String extractTitleFromFileName(String fileName, String fileContent) {
        // Example: "Shopping list_2025_103030.txt" loses ".txt" (matched in any case), then the
        // trailing "_2025_103030", leaving "Shopping list". A name such as "_2025_103030.txt"
        // shrinks to empty, so the trimmed first line of fileContent becomes the title instead.
        String base = fileName;
        // .txt 제거
        if (base.toLowerCase().endsWith(".txt")) {
            base = base.substring(0, base.length() - 4);
        }
        // 타임스탬프 제거 (_2025_103030 형식)
        base = base.replaceAll("_\\d{4}_\\d{6}$", "");
        // 금지 문자 치환
        base = base.replaceAll("[\\p{Cntrl}<>\\\\|^{}`]", " ");
        // 공백 정리
        base = base.replaceAll("\\s+", " ").trim();

        // Content is split only at "\n", the separator readFile appends, so parts[0] is the first
        // line. Content that starts with a newline gives an empty first line, and the method then
        // returns "Note".
        if (base.isEmpty() && fileContent != null) {
            // 첫 줄을 제목으로 사용
            String[] parts = fileContent.split("\n", 2);
            base = parts[0].trim();
        }
        // 길이 제한 50자
        if (base.length() > 50) {
            base = base.substring(0, 50).trim();
        }
        // "Note" is the result whenever nothing survives, including when fileContent is null.
        return base.isEmpty() ? "Note" : base;
    }

    /**
     * Static bridge from an outside dialog listener to the private runItemAction for one file
     * name.
     */
    public static void handleItemAction(ItemBackupFragment f, String fileName, DialogInterface d, int i) {
        f.runItemAction(fileName, d, i);
    }


    /**
     * Static bridge to the private restoreSelectedFiles.
     */
    public static void confirmRestoreSelected(ItemBackupFragment f, ArrayList<Integer> items, DialogInterface dialog, int which) {
        f.restoreSelectedFiles(items, dialog, which);
    }

    /**
     * Formats a byte count with Android's Formatter for the activity's locale. On any exception it
     * logs and returns null, and onResume then stores that null as the row's size text.
     */
    private String getFileSize(long fileSize) {
        try {
            return Formatter.formatFileSize(getActivity(), fileSize);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        return null;
    }

    /**
     * Removes all backup files from the folder.
     */
    private void removeAllFiles(DialogInterface d, int i) {

        // The path ends with "/" because removeFiles appends bare names to it. Only names ending
        // exactly in ".txt" or ".xml" (case-sensitive) are deleted, so other files in the folder
        // stay.
        removeFiles(Common.getAppDirPath(getActivity()) + "/", ".txt");
        removeFiles(Common.getAppDirPath(getActivity()) + "/", ".xml");
        // Rebuilds the list after the deletions, which also rebuilds the adapter and clears the
        // selection.
        onResume();
        Toast.makeText(getActivity(), R.string.text_delete_sdcard, Toast.LENGTH_SHORT).show();
        onResume();
    }

    private static void cancelRemoveDialog(DialogInterface d, int i) {
        d.cancel();
    }

    /**
     * Deletes the file of each selected position from the app directory. The loop count comes from
     * retData while positions are read from listItem, so both must hold the same positions. A
     * false delete result turns the single summary toast into the failure message. An exception on
     * one item is logged and the loop moves on without changing checkStatus.
     */
    private void deleteSelectedFiles(ArrayList<Integer> retData, DialogInterface dialog, int which) {
        boolean checkStatus = true;
        for (int i = 0; i < retData.size(); i++) {
            try {
                int itemPosition = listItem.get(i);
                Logger.i(LOG_TAG1, "ItemBackupFragment", "itemPosition : " + itemPosition);
                String fileName = fileNames[itemPosition];
                Logger.i(LOG_TAG1, "ItemBackupFragment", "fileName : " + fileName);
                File file = new File(Common.getAppDirPath(getActivity()) + "/" + fileName);
                boolean isDeleted = file.delete();
                if (!isDeleted) {
                    checkStatus = false;
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }
        if (checkStatus) {
            Toast.makeText(getActivity(), getString(R.string.text_delete_complete), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), R.string.text_delete_fail, Toast.LENGTH_SHORT).show();
        }
        // Rebuilds the list so the deleted names disappear; this also resets listItem.
        onResume();
    }

    /**
     * dialog and which are ignored; all the work is done in performBatchRestore.
     */
    private void restoreSelectedFiles(ArrayList<Integer> selectedItems, DialogInterface dialog, int which) {
        performBatchRestore(selectedItems);
    }

    private static boolean endsWithTxt(File file, String name) {
        return name.endsWith(".txt");
    }

    private static void dismissItemDialog(DialogInterface d, int i) {
        d.dismiss();
    }

    /**
     * which selects the action and lines up with the order of itemsMenus in onStart: 0 import, 1
     * delete, 2 view, 3 put file. Other values do nothing. fileName is relative to the app
     * directory.
     */
    private void runItemAction(final String fileName, DialogInterface d, int which) {
        if (which == 0) {
            try {
                final String beRestoredFile = Common.getAppDirPath(getActivity()) + "/" + fileName;
                final File file = new File(beRestoredFile);
                // The whole text goes to NoteAddActivity as ACTION_SEND text/plain, rather than
                // through NotesUtils.initNotepad as in performBatchRestore. readFile returns ""
                // for an unreadable file, and that empty text is still sent.
                String text = readFile(file);
                Intent sendIntent = new Intent(getActivity(), NoteAddActivity.class);
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        } else if (which == 1) {
            try {
                final String fname = Common.getAppDirPath(getActivity()) + "/" + fileName;
                final File file = new File(fname);
                // The list is refreshed whether or not the delete succeeded.
                final boolean deleted = file.delete();
                if (deleted) {
                    Toast.makeText(getActivity(), getString(R.string.text_delete_sdcard), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(getActivity(), "An error occurred while deleting.", Toast.LENGTH_SHORT).show();
                }
                onResume();
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        } else if (which == 2) {

            try {
                final String beViewedFile = Common.getAppDirPath(getActivity()) + "/" + fileName;
                final File file = new File(beViewedFile);
                String text = readFile(file);
                AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                // A read-only preview: the text goes into preview_textview of the
                // dialog_text_viewer layout, and the dialog has only an OK button.
                adb.setPositiveButton(getString(android.R.string.ok), new BackupDialogListener(5));
                LayoutInflater factory = getLayoutInflater();
                @SuppressLint("InflateParams") final View textEntryView = factory.inflate(R.layout.dialog_text_viewer, null);
                adb.setView(textEntryView);
                TextView dialogTextView = textEntryView.findViewById(R.id.preview_textview);
                dialogTextView.setText(text);
                final AlertDialog ad = adb.create();
                ad.show();
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        } else if (which == 3) {
            // PutFileActivity receives only the bare file name under INTENT_FILE_NAME, not the
            // full path.
            Intent intent = new Intent(getActivity(), PutFileActivity.class);
            intent.putExtra("INTENT_FILE_NAME", fileName);
            startActivity(intent);
        }
    }

    /**
     * 여러 개 백업 파일에서 Note 생성
     *
     */
    private void performBatchRestore(ArrayList<Integer> selectedItems) {
        // A file counts as restored only if its name contains ".txt" in any case, it exists and is
        // readable, its text is not blank, and NotesUtils.initNotepad returns a positive value.
        // Anything else is skipped silently, and an exception on one file is logged before the
        // loop moves on. Example: checked rows a.txt, b.xml and an empty c.txt give a count of 1.
        int successCount = 0;

        for (int i = 0; i < selectedItems.size(); i++) {
            try {
                int itemPosition = selectedItems.get(i);
                String fileName = fileNames[itemPosition];
                Logger.i(LOG_TAG1, LOG_TAG2, "Restoring file: " + fileName);

                // Same case-insensitive ".txt" test as doRestore, so .xml rows in a mixed
                // selection are dropped here.
                if (fileName != null && (fileName.toLowerCase().contains(".txt"))) {
                    File backupFile = new File(Common.getAppDirPath(requireContext()) + "/" + fileName);

                    if (backupFile.exists() && backupFile.canRead()) {
                        String content = readFile(backupFile);

                        if (content != null && !content.trim().isEmpty()) {
                            // 파일명에서 Title 추출
                            String title = extractTitleFromFileName(fileName, content);

                            // The title comes from the file name first and from the first content
                            // line only when the name gives nothing.
                            long result = NotesUtils.initNotepad(requireContext(), title, content);
                            if (result > 0) {
                                successCount++;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }

        // The toast reports the success count, e.g. the completion text followed by " (2)" for two
        // restored files.
        if (successCount > 0) {
            Toast.makeText(requireContext(), getString(R.string.text_process_complete) + " (" + successCount + ")", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(requireContext(), "Failed", Toast.LENGTH_SHORT).show();
        }

        // Clearing the selection, hiding the footer and calling onResume refresh the list. The
        // home-screen widget refresh runs once after the whole batch, not once per file.
        listItem.clear();
        buttonPanelSelect(1);
        onResume();
        NotesUtils.refreshHomeScreenWidget(requireContext());
    }

    /**
     * Called from onViewCreated with the view lifecycle owner and RESUMED, so the Recommend item
     * shows only while this fragment is resumed and is removed when its view is destroyed.
     * Returning false for other ids leaves them to the activity or other providers.
     */
    private void setupMenu() {
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                menu.add(Menu.NONE, MENU_RECOMMEND, Menu.NONE, CommonUtils.stringFirstUpper(getString(R.string.text_recommend)));
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                if (menuItem.getItemId() == MENU_RECOMMEND) {

                    SmartAppsUtils.linkAppShare(requireContext());
                    return true;
                } else return false;
            }
        };
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    /**
     * s == 1 hides the app_footer selection panel and s == 2 shows it. Each acts only on a real
     * visibility change, so repeated calls don't replay the animation, and the visibility is set
     * before the animation starts. Other values do nothing, and requireView throws if the fragment
     * has no view.
     */
    public void buttonPanelSelect(final int s) {
        Logger.d(LOG_TAG1, LOG_TAG2, "buttonPanelSelect(s) : " + s);
        if (s == 1) {
            final LinearLayout footer = requireView().findViewById(R.id.app_footer);
            if (footer.getVisibility() != View.GONE) {
                footer.setVisibility(View.GONE);
                Animation animFooter = AnimationUtils.loadAnimation(getActivity(), R.anim.footer_disappear);
                footer.startAnimation(animFooter);
            }
        } else if (s == 2) {
            final LinearLayout footer = requireView().findViewById(R.id.app_footer);
            if (footer.getVisibility() == View.GONE) {
                footer.setVisibility(View.VISIBLE);
                final Animation animFooter = AnimationUtils.loadAnimation(getActivity(), R.anim.footer_appear);
                footer.startAnimation(animFooter);
            }
        }
    }

    /**
     * Returns null when external storage is not mounted; otherwise it returns the names from
     * File.list, which is also null when the path is not a readable directory. The names are
     * unsorted here; onResume sorts them. dirName gets a separator after "/", and File collapses
     * the repeated separator when it builds the path.
     */
    public String[] getFilesList() {
        final String state = Environment.getExternalStorageState();
        if (state.contentEquals(Environment.MEDIA_MOUNTED)) {
            dirName = Common.getAppDirPath(getActivity()) + "/" + File.separator;
            final File dir = new File(dirName);
            return dir.list(new BackupFileFilter(1));
        } else {
            return null;
        }
    }

    /**
     * Routes clicks by view id. buttonSelCancel calls onResume, which rebuilds the adapter and so
     * clears the selection and hides the footer. The restore and delete handlers are wrapped so
     * that an exception from the selection arrays is only logged.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.buttonGetFile) {
            Logger.i(LOG_TAG1, "ItemBackupFragment", "buttonGetFile clicked");
            Intent intent = new Intent(requireContext(), GetFileActivity.class);
            intent.putExtra("file_kind", "TXT");
            startActivity(intent);
        } else if (v.getId() == R.id.buttonRemoveAll) {
            Logger.i(LOG_TAG1, "ItemBackupFragment", "buttonRemoveAll clicked");
            if (sdcardlistCount > 0) {
                showRemoveAllDialog();
            } else {
                Toast.makeText(requireContext(), R.string.text_no_data, Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.ButtonGuide) {
            startActivity(new Intent(requireContext(), BackupGuideDialogActivity.class));
        } else if (v.getId() == R.id.buttonSelRestore) {
            try {
                doRestore();
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        } else if (v.getId() == R.id.buttonSelDelete) {
            try {
                doDelete();
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        } else if (v.getId() == R.id.buttonSelCancel) {
            onResume();
        }
    }

    /**
     * Called when the fragment is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Loads the default preferences here so that onResume can read the font-size setting.
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
        super.onCreate(savedInstanceState);
        // get default preferences
        prefsDefault = PreferenceManager.getDefaultSharedPreferences(requireContext());

        permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
            }

            @Override
            public void onPermissionDenied(List<String> permissions) {
                try {
                    Toast.makeText(requireActivity(), getString(R.string.text_permission_denied) + "\n" +
                            permissions.toString(), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }
        };

        // On Android 13 (TIRAMISU) and later it asks for the notification permission; on earlier
        // releases it asks for both storage permissions when either one is denied. TedPermission
        // reports through permissionlistener: a grant needs no action, and a denial shows the
        // denied names in a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            //Manifest.permission.POST_NOTIFICATIONS 권한 체크
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
                TedPermission.create()
                        .setPermissionListener(permissionlistener)
                        .setDeniedMessage(getString(R.string.text_permission_settings))
                        .setPermissions(Manifest.permission.POST_NOTIFICATIONS)
                        .check();
            }
        } else {
            //Manifest.permission.WRITE_EXTERNAL_STORAGE 권한 체크
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED ||
                    ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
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
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_item_backup, container, false);
    }

    @Override
    public void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");
        try {
            // Drops the permission listener reference as the fragment is destroyed.
            if (permissionlistener != null) {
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

    /**
     * Looks up the tapped row by position in fileNames and fileIcons. A name containing ".txt" in
     * any case opens a dialog titled with the name that lists sdcardAdapter's four actions. A name
     * containing ".xml" (case-sensitive) only shows an unsupported toast, and anything else shows
     * the restore-failure toast. Index and null errors, as from placeholder rows, are caught and
     * logged.
     */
    @Override
    public void onListItemClick(@NonNull ListView l, @NonNull View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        try {
            Logger.d(LOG_TAG1, LOG_TAG2, "position:" + position + ",id:" + id);
            // Get the item that was clicked
            String fileName = fileNames[position];
            Drawable icon = fileIcons[position];
            if (fileName != null) {

                if (fileName.toLowerCase().contains(".txt")) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(fileName)
                            .setIcon(icon)
                            .setAdapter(sdcardAdapter, new DialogClickDispatcher(this, fileName, 4))
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();

                } else if (fileName.contains(".xml")) {
                    Toast.makeText(getActivity(), "Unsupported file!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.text_item_restore_etc_fail), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * Called when the Fragment is no longer resumed. This is
     * generally tied to Activity.onPause of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onPause() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");
        try {
            // Saved before the fragment leaves the foreground. Example: position 12 is first
            // visible and its top is 30 px above the padded edge, so 12 and -30 are stored and
            // onResume calls setSelectionFromTop(12, -30). With no child view the offset is 0.
            listviewPositionIndex = getListView().getFirstVisiblePosition();
            View v = getListView().getChildAt(0);
            listviewPositionTop = (v == null) ? 0 : (v.getTop() - getListView().getPaddingTop());
            Logger.d(LOG_TAG1, LOG_TAG2, "onPause() listviewPositionIndex, listviewPositionTop : " + listviewPositionIndex + ", " + listviewPositionTop);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        super.onPause();
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onResume() {
        // Rebuilds the whole screen, and other methods call it directly to refresh after file
        // changes, so each such call also resets the action bar title and the drawer check and
        // logs another screen view. The host activity must be MainActivity, as the casts require.
        super.onResume();
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume");
        ((MainActivity) requireActivity()).setActionBarTitleNum(2);
        ((MainActivity) requireActivity()).setDrawerMenuChecked(R.id.left_main_menu_03);

        FirebaseAnalyticsManager.getInstance(requireContext()).logScreenView("NOTES_ItemBackupFragment", "NOTES_ItemBackupFragment");

        preferenceFontsizeOutput = prefsDefault.getString("PREFERENCE_FONTSIZE_OUTPUT", "15");

        fragmentListView.setBackgroundColor(Color.WHITE);
        // Initialize the list in which the items will be stored
        ArrayList<ItemBackupFragment.CustomObject> retData = new ArrayList<>();
        // Retrieve an array containing the list of filenames in the directory on the SD card
        files = getFilesList();
        // files can be null here; Arrays.sort then throws NullPointerException, which is caught so
        // that the null case falls through to the checks below.
        try {
            Arrays.sort(files, String.CASE_INSENSITIVE_ORDER);
        } catch (NullPointerException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        // With a null listing the arrays are not reallocated and retData stays empty.
        if (files != null) {
            fileNames = new String[files.length];
            fileStatuses = new String[files.length];
            fileDates = new String[files.length];
            fileIcons = new Drawable[files.length];
            fileTitles = new String[files.length];
            fileSizes = new String[files.length];
            filePermissions = new String[files.length];
            // Loop through the directory item by item
            File file = null;
            // One non-validating, namespace-aware factory serves the whole loop, and each XML file
            // gets its own parser.
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setValidating(false);
            factory.setNamespaceAware(true);

            for (int i = 0; i < files.length; i++) {
                String pathName = Common.getAppDirPath(getActivity()) + "/" + files[i];
                Logger.d(LOG_TAG1, LOG_TAG2, "pathName : " + pathName);

                try {
                    // fileNames mirrors files in sorted order, so list position i maps to the same
                    // entry in both.
                    fileNames[i] = files[i];

                    Logger.d(LOG_TAG1, LOG_TAG2, "arrayJData01[i] : " + fileNames[i]);
                } catch (NullPointerException e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }

                Logger.d(LOG_TAG1, LOG_TAG2, "data4 : " + fileIcons[i] + ", data5 : " + fileTitles[i] + ", data6 : " + fileSizes[i]);

                try {
                    file = new File(pathName);
                    long fileSize = file.length();
                    Logger.d(LOG_TAG1, LOG_TAG2, "fileSizeCheck " + fileSize);
                    // File.length is 0 for an empty file and for a missing one, so both show "Size
                    // : n/a".
                    if (fileSize <= 0) {
                        fileSizes[i] = "Size : n/a";
                    } else {
                        try {
                            Logger.d(LOG_TAG1, LOG_TAG2, "fileSize " + fileSize);
                            fileSizes[i] = getFileSize(fileSize);
                        } catch (Exception e) {
                            fileSizes[i] = "Size : n/a";
                            Logger.e(LOG_TAG1, LOG_TAG2, e);
                        }
                    }
                    // The pattern depends on the app language: Korean gives year-month-day, the
                    // full weekday in brackets, then am/pm and h:mm:ss; English gives short
                    // weekday, month name, day and year; other languages give short weekday and
                    // day.month.year. Names follow the default locale.
                    Date lastModDate = new Date(file.lastModified());
                    String languageCode = CommonUtils.getLanguageCode(getActivity());
                    SimpleDateFormat formatter;
                    if (languageCode.equals("ko")) {
                        formatter = new SimpleDateFormat("yyyy-MM-dd (EEEE) a h:mm:ss");
                    } else if (languageCode.equals("en")) {
                        formatter = new SimpleDateFormat("E MMM dd yyyy a h:mm:ss");
                    } else {
                        formatter = new SimpleDateFormat("E dd.MM.yyyy a h:mm:ss");
                    }
                    fileDates[i] = formatter.format(lastModDate);

                    // Get Permissions
                    String permissions = "";
                    // Builds a three-character summary, "-" then "r" or "-" then "w" or "-", so a
                    // readable, writable file shows "-rw". A NullPointerException in this block
                    // sets "---" instead.
                    if (file.canRead())
                        permissions += "-" + "r";
                    else
                        permissions += "-" + "-";
                    if (file.canWrite()) {
                        permissions += "w";
                    } else {
                        permissions += "-";
                    }
                    filePermissions[i] = permissions;
                } catch (NullPointerException e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                    fileSizes[i] = "Size : n/a";
                    filePermissions[i] = "---";
                }
                Drawable drawMainIcon01 = ContextCompat.getDrawable(requireContext(), R.drawable.ic_article_24px);

                Drawable drawMainIcon02 = ContextCompat.getDrawable(requireContext(), R.drawable.ic_article_24px);
                Drawable drawEtc = ContextCompat.getDrawable(requireContext(), R.drawable.ic_article_24px);
                if (fileNames[i].toLowerCase().contains(".txt")) {
                    fileIcons[i] = drawMainIcon01;
                } else if (fileNames[i].toLowerCase().contains(".xml")) {
                    fileIcons[i] = drawMainIcon02;
                } else {
                    fileIcons[i] = drawEtc;
                }

                // 0: Fail   1: Success   2: etc
                String checkStatus = "";
                // Only names containing ".xml" (case-sensitive) are parsed. Parsing the whole file
                // through its URI with a SimpleErrorHandler sets status "1" if it completes and
                // "0" on any exception, and every other file gets "2".
                if (fileNames[i].contains(".xml")) {
                    try {
                        File xmlFilePath = new File(Common.getAppDirPath(getActivity()) + "/" + fileNames[i]);
                        Uri xmlFileUri = FileUtils.getUri(xmlFilePath);
                        Logger.d(LOG_TAG1, LOG_TAG2, "xmlFilePath : " + xmlFilePath);
                        Logger.d(LOG_TAG1, LOG_TAG2, "xmlFileUri : " + xmlFileUri);
                        SAXParser parser = factory.newSAXParser();
                        XMLReader xr = parser.getXMLReader();
                        xr.setErrorHandler(new SimpleErrorHandler());
                        xr.parse(new InputSource(xmlFileUri.toString()));
                        checkStatus = "1";
                    } catch (Exception e) {
                        checkStatus = "0";
                        Logger.e(LOG_TAG1, LOG_TAG2, e);
                    }
                } else {
                    checkStatus = "2";
                }
                fileStatuses[i] = checkStatus;
                // Commit to the array retData
                retData.add(new ItemBackupFragment.CustomObject(fileTitles[i], fileNames[i], fileSizes[i], fileIcons[i], fileDates[i], filePermissions[i], fileStatuses[i]));
            }
        }
        String state = Environment.getExternalStorageState();
        if (state.contentEquals(Environment.MEDIA_MOUNTED)) {
            if (!retData.isEmpty()) {
                setListAdapter(new ItemBackupFragment.CustomAdapter(getActivity(), R.layout.fragment_item_backup, retData));
            } else {
                // A mounted but empty listing shows one row named "NULL", which CustomAdapter
                // replaces with the empty-backup text and shows without icon or check box.
                retData.add(new ItemBackupFragment.CustomObject("", "NULL", "", null, "", "", ""));
                setListAdapter(new ItemBackupFragment.CustomAdapter(getActivity(), R.layout.fragment_item_backup, retData));
            }
        } else {
            // This row shows the text as its file name. fileNames is emptied with it, so clicking
            // a placeholder row indexes fileNames past its end, and the try in onListItemClick
            // catches that.
            fileNames = new String[0];
            retData.add(new ItemBackupFragment.CustomObject("", "SDCARD UNMOUNT!", "", null, "", "", ""));
            setListAdapter(new ItemBackupFragment.CustomAdapter(getActivity(), R.layout.fragment_item_backup, retData));
        }
        try {
            sdcardlistCount = files.length;
        } catch (NullPointerException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        // Each branch above constructed a CustomAdapter, which replaced listItem with an empty
        // list, so the footer is hidden here on every call.
        if (listItem.isEmpty()) {
            buttonPanelSelect(1);
        }

        try {
            Logger.d(LOG_TAG1, LOG_TAG2, "onPostExecute() listviewPositionIndex, listviewPositionTop : " + listviewPositionIndex + "," + listviewPositionTop);
            // Only a non-zero saved position is restored, so index 0 leaves the list at its
            // default top; failures are ignored.
            if (listviewPositionIndex > 0)
                getListView().setSelectionFromTop(listviewPositionIndex, listviewPositionTop);
        } catch (Exception e) {
        }
    }

    /**
     * Called to save the instance state.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
        super.onStart();
        // Runs before onResume each time the fragment starts, so fragmentListView and the button
        // listeners are in place before onResume uses them; they are looked up again on every
        // start.
        fragmentListView = requireView().findViewById(android.R.id.list);

        // Entry order fixes the action codes 0–3 that runItemAction handles: import, delete,
        // viewer, put file.
        final Item[] itemsMenus = new Item[]{
                new Item(getString(R.string.text_menu_import).toUpperCase(), R.drawable.ic_settings_backup_restore_24px),
                new Item(getString(R.string.text_menu_delete).toUpperCase(), R.drawable.ic_delete_24px),
                new Item(getString(R.string.text_menu_viewer).toUpperCase(), R.drawable.ic_description_24px),
                new Item(getString(R.string.text_put_file).toUpperCase(), R.drawable.ic_upload_24px),
        };

        sdcardAdapter = new ArrayAdapter<Item>(requireContext(),
                R.layout.select_dialog_item_01, itemsMenus) {
            @NonNull
            @Override
            @SuppressLint("InflateParams")
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // View-holder reuse: a row is inflated and tagged with its holder only when
                // convertView is null, and recycled rows reuse the tagged holder. Each call sets
                // the title and icon from itemsMenus by position.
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

                holder.title.setText(itemsMenus[position].text);
                holder.icon.setImageResource(itemsMenus[position].icon);
                return convertView;
            }

            class ViewHolder {
                ImageView icon;
                TextView title;
            }
        };

        ImageButton buttonSelRestore = requireView().findViewById(R.id.buttonSelRestore);
        ImageButton buttonSelDelete = requireView().findViewById(R.id.buttonSelDelete);
        ImageButton buttonSelCancel = requireView().findViewById(R.id.buttonSelCancel);
        buttonSelRestore.setOnClickListener(this);
        buttonSelDelete.setOnClickListener(this);
        buttonSelCancel.setOnClickListener(this);

        requireView().findViewById(R.id.ButtonGuide).setOnClickListener(this);

        final TextView textFilePath = requireView().findViewById(R.id.textFilePath);
        // Shows the directory that getFilesList and all the file operations here use.
        textFilePath.setText(Common.getAppDirPath(requireContext()));
        textFilePath.setOnClickListener(this);
        final TextView textFilePathTitle = requireView().findViewById(R.id.textFilePathTitle);
        textFilePathTitle.setOnClickListener(this);

        buttonGetFile = requireView().findViewById(R.id.buttonGetFile);
        buttonRemoveAll = requireView().findViewById(R.id.buttonRemoveAll);
        buttonGetFile.setOnClickListener(this);
        buttonRemoveAll.setOnClickListener(this);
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
     * Reads line by line and appends "\n" after every line, so "\r\n" endings become "\n" and a
     * non-empty result always ends with a newline. On a missing or unreadable file the error is
     * logged and the text read so far is returned, so callers get "" rather than null.
     */
    public String readFile(File file) {
        StringBuilder data = new StringBuilder();
        FileReader fr = null;
        try {
            fr = new FileReader(file);

            BufferedReader fin = new BufferedReader(fr);
            String str;

            while ((str = fin.readLine()) != null) {
                data.append(str);
                data.append("\n");
            }

        } catch (FileNotFoundException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        } catch (IOException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        if (null != fr) {
            try {
                fr.close();
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }
        return data.toString();
    }

    /**
     * path must end with a separator because names are appended to it directly. If the directory
     * can't be listed, list returns null and the loop's NullPointerException is caught, which logs
     * only the extension. Each delete result is logged but not reported to the caller.
     */
    public void removeFiles(String path, String extension) {
        File currentDir = null;
        String[] names = null;
        try {
            currentDir = new File(path);
            ExtensionFilter filter = new ExtensionFilter(extension);
            names = currentDir.list(filter);
            for (String name : names) {
                boolean isdeleted = new File(path + name).delete();
                Logger.d(LOG_TAG1, LOG_TAG2, "isdeleted:" + isdeleted);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, extension);
        }
    }

    public static class CustomObject {
        // Define variables
        @Getter
        private final String data01;
        @Getter
        private final String data02;
        @Getter
        private final String data03;
        @Getter
        private final String data04;
        @Getter
        private final Drawable data05;
        @Getter
        private final String data06;
        @Getter
        private final String data07;

        /**
         * Constructor for CustomObject.
         *
         * @param data01 title
         * @param data02 file name to display in listview
         * @param data03 size to display in listview
         * @param data05 icon to display in listview
         * @param data04 modification date to display in listview
         * @param data06 permissions to display in listview
         * @param data07 check status
         */
        public CustomObject(String data01, String data02, String data03, Drawable data05, String data04, String data06, String data07) {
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
     * Adapter that shows the backup files in the list.
     */
    public class CustomAdapter extends ArrayAdapter<ItemBackupFragment.CustomObject> {

        /**
         * The same list handed to ArrayAdapter; getView reads rows from it by position.
         */
        private final ArrayList<ItemBackupFragment.CustomObject> items;

        /**
         * Constructor to initialize the instance variables.
         *
         * @param context  {@inheritDoc}
         * @param textView {@inheritDoc}
         * @param items    {@inheritDoc}
         */
        public CustomAdapter(Context context, int textView, ArrayList<ItemBackupFragment.CustomObject> items) {
            super(context, textView, items);
            this.items = items;
            // Replacing listItem here ties the selection to the adapter, so building a new adapter
            // clears every checked row.
            listItem = new ArrayList<>();
        }

        /**
         * Forwards a check box change of the given position to updateSelection.
         */
        public static void onItemCheckChanged(CustomAdapter adapter, int position, CompoundButton b, boolean c) {
            adapter.updateSelection(position, b, c);
        }

        /**
         * Keeps listItem free of duplicates. Unchecking removes the first matching position;
         * checking adds the position only if it is absent and otherwise returns early, skipping
         * the footer update. Example: with [3, 5], unchecking 3 gives [5] and the footer stays,
         * and unchecking 5 then gives [] and buttonPanelSelect(1) hides it. Each Integer is
         * unboxed to int, so positions compare by value.
         */
        private void updateSelection(int position, CompoundButton b, boolean c) {
            if (c == false) {
                for (int i = 0; i < listItem.size(); i++) {
                    if (listItem.get(i) == position) {
                        listItem.remove(i);
                        break;
                    }
                }
            } else {
                for (int i = 0; i < listItem.size(); i++) {
                    if (listItem.get(i) == position) {
                        return;
                    }
                }
                listItem.add(position);
            }
            Logger.d(LOG_TAG1, LOG_TAG2, "items.size() : " + listItem.size());
            for (int i = 0; i < listItem.size(); i++) {
                Logger.i(LOG_TAG1, "ItemBackupFragment", "i : " + listItem.get(i));
            }
            if (!listItem.isEmpty()) {
                buttonPanelSelect(2);
            } else {
                buttonPanelSelect(1);
            }
        }

        /**
         * Provides a view for an AdapterView.
         *
         * @return A View that displays the listed backup file item
         */
        @SuppressLint("InflateParams")
        @NonNull
        @Override
        public View getView(final int position, View v, @NonNull ViewGroup parent) {
            // Assign the view we are converting to a local variable
            currentItemView = v;
            // Reuses the recycled row when there is one, otherwise inflates
            // fragment_item_backup_items without a parent.
            if (currentItemView == null) {
                final LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                currentItemView = inflater.inflate(R.layout.fragment_item_backup_items, null);
            }
            
            ItemBackupFragment.CustomObject item = items.get(position);
            if (item != null) {
                // This is how you obtain a reference to the TextViews.
                // These TextViews are created in the XML files we defined.
                TextView fileNameView = currentItemView.findViewById(R.id.textTitle);
                TextView fileSizeView = currentItemView.findViewById(R.id.text13);
                TextView fileDateView = currentItemView.findViewById(R.id.text14);
                ImageView fileIconView = currentItemView.findViewById(R.id.text_icon);
                TextView permissionsView = currentItemView.findViewById(R.id.text15);
                CheckBox cb = currentItemView.findViewById(R.id.check01);
                TextView textCheckResult = currentItemView.findViewById(R.id.textCheckResult);

                if (cb != null) {
                    // The listener is bound to this position on every call. checked comes from
                    // listItem, so the box shows the stored selection rather than the state a
                    // recycled view carried.
                    cb.setOnCheckedChangeListener(new AdapterCheckedChangeListener(this,position, 1));
                    boolean checked = false;
                    for (int a = 0; a < listItem.size(); a++) {
                        if (listItem.get(a) == position) {
                            checked = true;
                            break;
                        }
                    }
                    cb.setChecked(checked);
                }

                try {
                    // Fallback sizes in px, 14 for the file name and 10 for the other texts, used
                    // if getFontSize throws. Index 0 sizes the file name and index 1 the four
                    // detail texts, and the outer try keeps a missing view from stopping the row.
                    Float[] arrayFontsize = {14F, 10F};
                    try {
                        arrayFontsize = CommonUtils.getFontSize(getActivity(), preferenceFontsizeOutput);
                    } catch (Exception e) {
                        Logger.e(LOG_TAG1, LOG_TAG2, e);
                    }
                    fileNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, arrayFontsize[0]);
                    fileSizeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, arrayFontsize[1]);
                    fileDateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, arrayFontsize[1]);
                    permissionsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, arrayFontsize[1]);
                    textCheckResult.setTextSize(TypedValue.COMPLEX_UNIT_PX, arrayFontsize[1]);
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
                if (fileNameView != null) {
                    // "NULL" is the placeholder name onResume uses for a mounted but empty folder.
                    if (item.getData02().equals("NULL")) {
                        // It is Empty label
                        fileNameView.setText(getString(R.string.text_empty_backup));
                        fileNameView.setSingleLine();
                        fileNameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        fileNameView.setSelected(true);

                        fileIconView.setVisibility(View.GONE);
                        cb.setVisibility(View.GONE);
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
                // "0" (XML failed to parse) and "1" (parsed) come from the XML check in onResume.
                // "2" splits into a text-file label and a label for other files, the latter drawn
                // in the same colour as "0". Placeholder rows carry "", which hits default and
                // leaves the text unchanged.
                switch (item.getData07()) {
                    case "0":
                        textCheckResult.setText(R.string.text_backup_0);
                        textCheckResult.setTextColor(0xFFFF3533);
                        break;
                    case "1":
                        textCheckResult.setText(R.string.text_backup_1);
                        textCheckResult.setTextColor(0xFFD6D6D6);
                        break;
                    case "2":
                        if (item.getData02().toLowerCase().contains(".txt")) {
                            textCheckResult.setText(R.string.text_backup_2);
                            textCheckResult.setTextColor(0xFFD6D6D6);
                        } else {
                            textCheckResult.setText(R.string.text_backup_3);
                            textCheckResult.setTextColor(0xFFFF3533);
                        }
                        break;
                    default:

                        break;
                }
            }
            // the view must be returned to our activity
            return currentItemView;
        }

    }

    /**
     * Accepts names whose suffix matches exactly, case included: with ".txt", "a.txt" passes and
     * "a.TXT" does not. The dir argument is not used.
     */
    public static class ExtensionFilter implements FilenameFilter {
        private final String extension;

        public ExtensionFilter(String extension) {
            this.extension = extension;
        }

        @Override
        public boolean accept(File dir, String name) {
            return (name.endsWith(extension));
        }
    }

}
