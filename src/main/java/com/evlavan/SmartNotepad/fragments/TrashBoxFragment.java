/*
 * Shows the notes in the trash as a checkable list and lets the user restore or delete them, one
 * selection at a time or all at once. refreshList reads the filter settings and starts an RxJava
 * load on an io thread. That load queries TB_NOTES, fills the parallel arrayData fields and
 * mItems, and the main thread then wraps the rows in a new CustomAdapter. Check boxes in the rows
 * record list positions in listItem, which shows or hides the bottom panel. The selected-item
 * handlers map those positions back to note ids through the arrays. Every confirmed action ends
 * with refreshList, and a fresh adapter starts with an empty selection. onCreate must set
 * prefsDefault and onStart must load the preferences before onResume triggers the first load.
 */
package com.evlavan.SmartNotepad.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.ListFragment;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;

import com.evlavan.SmartNotepad.MainActivity;
import com.evlavan.SmartNotepad.R;
import com.evlavan.SmartNotepad.activities.NotePopupViewActivity;
import com.evlavan.SmartNotepad.classes.NoteListCustomObject;
import com.evlavan.SmartNotepad.classes.NoteListViewHolder;
import com.evlavan.SmartNotepad.db.DbManager;
import com.evlavan.SmartNotepad.utils.AdmobBannerManager;
import com.evlavan.SmartNotepad.utils.CommonUtils;
import com.evlavan.SmartNotepad.utils.CustomProgressDialog;
import com.evlavan.SmartNotepad.utils.DelayedProgressHelper;
import com.evlavan.SmartNotepad.utils.FirebaseAnalyticsManager;
import com.evlavan.SmartNotepad.utils.GoogleMobileAdsConsentManager;
import com.evlavan.SmartNotepad.utils.Logger;
import com.evlavan.SmartNotepad.utils.NotesUtils;
import com.evlavan.SmartNotepad.utils.SmartAppsUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Objects;

/**
 * The fragment is the single click listener for the seven buttons wired in initButtons, and
 * onClick picks the action by view id; ids it does not know do nothing.
 */
public class TrashBoxFragment extends ListFragment
        implements View.OnClickListener {

    /**
     * Each Logger call takes both tags, and LOG_TAG1 is also passed as the caller tag to the
     * DbManager calls.
     */
    private static final String LOG_TAG1 = "TrashBoxFragment";
    private static final String LOG_TAG2 = "SmartNotes";

    /**
     * mStart01 is stamped when refreshList starts and mEnd01 when the load is shown, so a 1250 ms
     * load is logged as 1.25 seconds.
     */
    private long mStart01 = 0, mEnd01 = 0;

    /**
     * Either "SEARCH" or "LIST", set only by refreshList; the action handlers pass mMode and
     * mQuery back in, so a reload keeps the current search.
     */
    private String mMode;
    private String mQuery;
    private SharedPreferences prefsDefault;

    /**
     * Holds the message of an exception raised while loading; it is cleared at the start of each
     * load and shown as a toast once the load reaches the main thread.
     */
    private String error01 = null;
    private boolean preferenceToast;
    private String preferenceFontsizeOutput;
    private String preferenceNoteSort;
    private String preferencePwd;
    /**
     * "1" makes the list show CREATED_DATE, and any other value shows MODIFIED_DATE; it also picks
     * the prefix in front of each date.
     */
    private String preferenceDateViewKind;

    /**
     * Row count of the last query; it sizes the arrays, and 0 makes handleLoadComplete add the
     * placeholder row.
     */
    private int getCount;
    /**
     * Parallel arrays of the last query, indexed by list position: _id, TITLE, shown date in
     * millis, COLOR, NOTE, PROTECT, COMPLETE and LOCK. The selected-item handlers read the id,
     * PROTECT and LOCK entries by position.
     */
    private Integer[] arrayData01;
    private String[] arrayData02;
    private long[] arrayData03;
    private String[] arrayData04;
    private String[] arrayData05;
    private String[] arrayData06;
    private String[] arrayData07;
    private String[] arrayData08;
    /**
     * No element is ever assigned, so every row object receives 0 as its last constructor
     * argument.
     */
    private int[] arrIdx;

    private FrameLayout adContainerView;
    /**
     * Created once, on the first loadBanner call, then paused, resumed and destroyed along with
     * the fragment.
     */
    private AdmobBannerManager bannerAdManager;
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

    /**
     * Selected list positions. handleCheckChanged and setNoteSelectAll keep each position at most
     * once, and each CustomAdapter constructor replaces the list with an empty one.
     */
    private ArrayList<Integer> listItem;
    private CustomAdapter m_adapter = null;
    private ListView listView;
    /**
     * Filled by saveListViewPosition in onPause and applied by restoreListViewPosition after each
     * load, so a resume returns to the same scroll place.
     */
    private int listviewPositionIndex = 0;
    private int listviewPositionTop = 0;

    /**
     * Rebuilt on the io thread by each load and handed to the adapter; when nothing matches it
     * holds only the placeholder row.
     */
    private ArrayList<NoteListCustomObject> mItems;
    /**
     * These four filters are read again on every refreshList call, so changed settings take effect
     * on the next load.
     */
    private String preferenceFilterPeriod;
    private String preferenceFilterComplete;
    private String preferenceFilterLock;
    private String preferenceFilterProtect;

    private static final int MENU_RECOMMEND = 1008;

    /**
     * Subscription of the current load. It is disposed when a newer load starts, when the load
     * finishes, and in onDestroy.
     */
    private Disposable backgroundTaskLoadPage;

    /**
     * View.OnClickListener
     */
    @Override
    public void onClick(View view) {

        // The ids must match those wired in initButtons.
        int id = view.getId();

        if (id == R.id.buttonRemoveAll) {
            removeAllFromTrashDialog();
        } else if (id == R.id.buttonRestoreAll) {
            restoreAllFromTrashDialog();
        } else if (id == R.id.buttonSelectAll) {
            setNoteSelectAll();
        } else if (id == R.id.buttonDeselectAll) {
            setNoteDeSelectAll();
        } else if (id == R.id.buttonRemoveItem) {
            removeFromTrashSelectDialog();
        } else if (id == R.id.buttonRestoreItem) {
            restoreFromTrashSelectDialog();
        } else if (id == R.id.buttonCancel) {
            cancelSelection();
        }
    }

    // --------------------------------------------------------
    // [Override Methods] :: Lifecycle Callbacks
    // --------------------------------------------------------

    /**
     * Called to do initial creation of a fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");

        // prefsDefault is set here because loadPreferences and refreshList read it in later
        // callbacks.
        super.onCreate(savedInstanceState);

        prefsDefault = PreferenceManager
                .getDefaultSharedPreferences(requireContext());

        // GoogleMobileAdsConsentManager
        googleMobileAdsConsentManager =
                GoogleMobileAdsConsentManager.getInstance(requireActivity());

        // The consent manager is only queried for logging in this class; the banner manager
        // decides whether an ad is shown.
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK: isGDPR()->" +
                googleMobileAdsConsentManager
                        .isGDPR(requireActivity()));
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK: canRequestAds()->" +
                googleMobileAdsConsentManager.canRequestAds());
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // The layout is inflated with attachToRoot false because the fragment manager attaches it;
        // ListFragment.getListView needs it to contain a ListView with the platform list id.
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreateView()");

        // Inflate the layout for this fragment
        return inflater.inflate(
                R.layout.fragment_trash_box,
                container,
                false);
    }

    @Override
    public void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");

        // AdMob
        if (bannerAdManager != null) {
            // Destroying the banner and disposing the pending load prevents either from acting on
            // a fragment that is gone; disposing also dismisses the progress through doOnDispose.
            bannerAdManager.destroy();
        }

        if (backgroundTaskLoadPage != null &&
                !backgroundTaskLoadPage.isDisposed()) {
            backgroundTaskLoadPage.dispose();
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

    // --------------------------------------------------------
    // [Override Methods] :: Override Methods
    // --------------------------------------------------------

    @Override
    public void onPause() {

        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");

        // The scroll place is saved before pausing because onResume always reloads and rebuilds
        // the adapter, which would otherwise reset the list to the top.
        saveListViewPosition();

        // AdMob
        if (bannerAdManager != null) {
            bannerAdManager.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {

        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");

        super.onResume();

        ((MainActivity) requireActivity()).setActionBarTitleNum(3);
        ((MainActivity) requireActivity()).setDrawerMenuChecked(R.id.left_main_menu_04);

        FirebaseAnalyticsManager firebaseAnalyticsManager =
                FirebaseAnalyticsManager.getInstance(requireContext());
        firebaseAnalyticsManager
                .logScreenView(
                        "NOTES_TrashBoxFragment",
                        "NOTES_TrashBoxFragment");

        // Empty arguments always select LIST mode, so returning to this screen drops any earlier
        // search and reloads with the current filters.
        refreshList("", "");

        // AdMob
        if (bannerAdManager != null) {
            bannerAdManager.resume();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        Logger.d(LOG_TAG1, LOG_TAG2, "onSaveInstanceState()");

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {

        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");

        // onStart runs before onResume, so the preferences read here, such as sort order and date
        // kind, are in place before onResume starts the load.
        super.onStart();

        // 1. 이벤트 초기화
        initButtons();

        // 2. 설정 상태 읽기
        loadPreferences();

        // 3. AdMob 초기화
        initAdmob();
    }

    @Override
    public void onStop() {

        Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");

        super.onStop();
    }

    /**
     * - 메뉴 추가
     * */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        Logger.d(LOG_TAG1, LOG_TAG2, "onViewCreated()");

        super.onViewCreated(view, savedInstanceState);

        // The menu is set up here because getViewLifecycleOwner, which scopes the menu provider,
        // exists only once the view has been created.
        setupMenu();
    }


    // **********************************************************************
    // [Method] :: initialization, loadPreferences()
    // **********************************************************************
    private void initButtons() {
        // This runs on every onStart and sets the same listener again. The layout must contain all
        // seven ids, or setOnClickListener throws NullPointerException.
        Button buttonRemoveAll = requireView().findViewById(R.id.buttonRemoveAll);
        Button buttonRestoreAll = requireView().findViewById(R.id.buttonRestoreAll);
        Button buttonSelectAll = requireView().findViewById(R.id.buttonSelectAll);
        Button buttonDeselectAll = requireView().findViewById(R.id.buttonDeselectAll);

        ImageButton buttonRemoveItem = requireView().findViewById(R.id.buttonRemoveItem);
        ImageButton buttonRestoreItem = requireView().findViewById(R.id.buttonRestoreItem);
        ImageButton buttonCancel = requireView().findViewById(R.id.buttonCancel);

        buttonRemoveAll.setOnClickListener(this);
        buttonRestoreAll.setOnClickListener(this);
        buttonSelectAll.setOnClickListener(this);
        buttonDeselectAll.setOnClickListener(this);
        buttonRemoveItem.setOnClickListener(this);
        buttonRestoreItem.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);
    }

    private void initAdmob() {

        adContainerView = requireView().findViewById(R.id.ad_view_container);
        // Show the banner once the container has been laid out
        adContainerView.post(this::loadBanner);
    }

    private void loadBanner() {
        // The manager is built only once; later onStart calls reuse it and only ask it again to
        // show the banner.
        if (bannerAdManager == null) {
            bannerAdManager = new AdmobBannerManager(this, adContainerView,
                    "ca-app-pub-0000000000000000/0000000000");
        }
        bannerAdManager.showBannerIfAllowed();
    }

    private void loadPreferences() {

        // Missing keys fall back to the defaults given here: toasts on, font size key "15", sort
        // key "0", date kind "1".
        preferenceToast = this.prefsDefault
                .getBoolean("PREFERENCE_TOAST", true);

        preferenceFontsizeOutput = this.prefsDefault
                .getString("PREFERENCE_FONTSIZE_OUTPUT", "15");

        preferenceNoteSort = this.prefsDefault
                .getString("PREFERENCE_NOTE_SORT", "0");

        preferencePwd = this.prefsDefault
                .getString("PREFERENCE_PWD", "");

        preferenceDateViewKind = this.prefsDefault
                .getString("PREFERENCE_DATE_VIEW_KIND", "1");

        Logger.d(LOG_TAG1, LOG_TAG2, "preferenceDateViewKind: " + preferenceDateViewKind);

    }

    /**
     * Public so other screens can trigger a reload. For example, ("SEARCH", "abc") searches titles
     * for abc, ("SEARCH", "") falls back to LIST, and a null or any other mode gives LIST with an
     * empty query.
     */
    public void refreshList(String mode, String queryString) {

        Logger.d(LOG_TAG1, LOG_TAG2, "refreshList() mode: " + mode + ", query: " + queryString);

        mStart01 = System.currentTimeMillis();

        this.preferenceFilterPeriod = this.prefsDefault
                .getString("PREFERENCE_FILTER_PERIOD", "ALL");
        this.preferenceFilterComplete = this.prefsDefault
                .getString("PREFERENCE_FILTER_COMPLETE", "ALL");
        this.preferenceFilterLock = this.prefsDefault
                .getString("PREFERENCE_FILTER_LOCK", "ALL");
        this.preferenceFilterProtect = this.prefsDefault
                .getString("PREFERENCE_FILTER_PROTECT", "ALL");

        if ("SEARCH".equals(mode) &&
                queryString != null &&
                !queryString.isEmpty()) {
            this.mMode = "SEARCH";
            this.mQuery = queryString;
        } else {
            // NULL, NONE, ... the other else ...
            this.mMode = "LIST";
            this.mQuery = "";
        }

        executeBackgroundTaskLoadPage();
    }

    private void executeBackgroundTaskLoadPage() {
        try {
            Logger.d(LOG_TAG1, LOG_TAG2, "executeBackgroundTaskLoadPage() onPreExecute");

            // A new dialog is made for each load and handed to the delayed helper, which owns
            // showing and hiding it.
            final CustomProgressDialog progressDialog =
                    (CustomProgressDialog)
                            CommonUtils.createCustomProgressDialog(requireActivity());

            // The helper gets the show action, the hide action and 600L; both onLoadFinishedTask
            // and the doOnDispose hook end it through its dismiss.
            DelayedProgressHelper delayedProgress = new DelayedProgressHelper(
                    // 액션: 다이얼로그 보여주기 (약간의 딜레이를 줘서 깜빡임 방지)
                    () -> showDialogIfActive(progressDialog),
                    // 다이얼로그 닫기
                    () -> hideProgressDialog(progressDialog),
                    600L
            );

            delayedProgress.showDelayed();

            // 실제 로직 실행
            // A load still running is dropped for this newer one, and its progress is dismissed
            // with it, so a finishing load never disposes a newer subscription.
            if (backgroundTaskLoadPage != null) backgroundTaskLoadPage.dispose();
            // The query runs on an io thread and the result comes back on the main thread. No
            // error consumer is given, because doLoadInBackground catches the loading exceptions
            // itself and always emits a Boolean.
            backgroundTaskLoadPage = Observable.fromCallable(this::doLoadInBackground)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnDispose(delayedProgress::dismiss)
                    .subscribe(
                            // 성공 처리
                            isSuccess -> onLoadFinishedTask(delayedProgress, isSuccess)
                    );
        } catch (Exception e) {
            // For example, requireActivity throws IllegalStateException when the fragment is
            // detached; the exception is logged and no load starts.
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    // 액션: 다이얼로그 보여주기 (약간의 딜레이를 줘서 깜빡임 방지)
    private void showDialogIfActive(CustomProgressDialog dialog) {
        // The delayed show can fire after the activity began finishing, and showing a dialog then
        // can throw, so it is skipped in that case.
        if (getActivity() != null && !getActivity().isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }
    }

    public static void hideProgressDialog(CustomProgressDialog dialog) {
        // The dialog is dismissed only when it is showing, so calling this for a dialog that the
        // delay never showed does nothing.
        if (dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }
    }

    // Target of ItemClickDispatcher's other codes. This screen has no autocomplete field, so
    // there is nothing to do.
    public static void onAutoCompleteItemClick(TrashBoxFragment fragment, AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Runs on the io thread. Load failures are caught and turned into error01 for the main thread,
     * and false is returned every time; onLoadFinishedTask does not branch on the value.
     */
    private Boolean doLoadInBackground() throws Exception {
        Logger.d(LOG_TAG1, LOG_TAG2, "executeBackgroundTaskLoadPage() doInBackground");

        error01 = null;
        try {
            loadDataFromDatabase();

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            error01 = e.getMessage();
        }
        return false;
    }

    /**
     * Runs on the main thread. It builds the list first, then logs the load time, dismisses the
     * progress and disposes the finished subscription.
     */
    public void onLoadFinishedTask(DelayedProgressHelper delayedProgress, Boolean isSuccess) {
        handleLoadComplete();

        mEnd01 = System.currentTimeMillis();
        Logger.d(LOG_TAG1, LOG_TAG2,
                "LOADING TIME: " + (mEnd01 - mStart01) / 1000.0);

        delayedProgress.dismiss();

        if (backgroundTaskLoadPage != null) backgroundTaskLoadPage.dispose();
    }

    private void handleLoadComplete() {

        // An error still falls through to build the list from whatever rows were loaded before the
        // failure.
        if (error01 != null) {
            Toast.makeText(getActivity(), error01, Toast.LENGTH_SHORT).show();
        }

        try {

            // An empty result gets one placeholder row titled "NULL"; the click listener,
            // setupTitle and setupDate check for that title, so an empty trash shows one message
            // row that opens nothing.
            if (getCount == 0) {
                NoteListCustomObject mCustomObject =
                        new NoteListCustomObject(
                                0,
                                "NULL",
                                0,
                                "",
                                "",
                                "",
                                "",
                                0);
                mItems.add(mCustomObject);
            }

            // A new adapter is made for every load, and its constructor empties listItem, so any
            // earlier selection is dropped along with the old rows.
            m_adapter = new CustomAdapter(getActivity(), R.layout.fragment_trash_box, mItems);
            setListAdapter(m_adapter);

            // listItem is always empty right after the adapter is constructed, so this hides the
            // selection panel after every load.
            if (listItem.isEmpty()) {
                buttonPanelSelect(1);
            }

            listView = getListView();
            listView.setOnItemClickListener(mItemClickListener);

            // Runs after the new adapter is set, so the saved index refers to the rows that were
            // just loaded.
            restoreListViewPosition();

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * Returns the default both when the column is SQL NULL and when reading it throws; for
     * example, a NULL PROTECT column reads as "N".
     */
    private String getStringOrDefault(Cursor cursor, int colIndex, String defaultVal) {
        try {
            String val = cursor.getString(colIndex);
            return val != null ? val : defaultVal;
        } catch (Exception e) {
            return defaultVal;
        }
    }

    private void loadDataFromDatabase() {

        mItems = new ArrayList<>();

        // Rows with STATUS '2' or with no STATUS count as trash; NotesUtils then adds the period,
        // complete, lock and protect filters to this clause.
        String whereClause = "(STATUS = '2' or STATUS is null) ";

        // filter options
        whereClause = NotesUtils.getWhereFilter(whereClause,
                this.preferenceFilterPeriod,
                this.preferenceFilterComplete,
                this.preferenceFilterLock,
                this.preferenceFilterProtect);

        // search
        if ("SEARCH".equals(mMode)) {
            if (mQuery != null && !mQuery.isEmpty()) {
                // sqlEscapeString wraps the pattern in quotes and doubles inner single quotes, so
                // a query of ab'c becomes TITLE like '%ab''c%'; a % or _ typed by the user still
                // acts as a LIKE wildcard.
                whereClause = whereClause + " and TITLE like "
                        + DatabaseUtils.sqlEscapeString("%" + this.mQuery + "%") + " ";
            }
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "whereClause: " + whereClause);

        // The loop below reads these columns by index, 0 through 8, so their order here must not
        // change.
        String[] columns = new String[]{
                "_id",
                "TITLE",
                "CREATED_DATE",
                "COLOR",
                "NOTE",
                "PROTECT",
                "COMPLETE",
                "LOCK",
                "MODIFIED_DATE"};

        // The sort key from the preferences is turned into the ORDER BY clause.
        String orderBy = NotesUtils.getNotesSort(this.preferenceNoteSort);

        DbManager dbMgr = DbManager.getInstance(getActivity());
        Cursor cursor = dbMgr.fetchRowsFromParams(
                LOG_TAG1,
                "TB_NOTES",
                columns,
                whereClause,
                null,
                null,
                null,
                orderBy);
        getCount = cursor.getCount();
        Logger.d(LOG_TAG1, LOG_TAG2, "getCount: " + getCount);
        // On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped and
        // the arrays have length 0.
        cursor.moveToFirst();

        arrayData01 = new Integer[getCount];
        arrayData02 = new String[getCount];
        arrayData03 = new long[getCount];
        arrayData04 = new String[getCount];
        arrayData05 = new String[getCount];
        arrayData06 = new String[getCount];
        arrayData07 = new String[getCount];
        arrayData08 = new String[getCount];
        arrIdx = new int[getCount];

        int i = 0;
        // i advances only after a row is fully built, so a row that throws is logged and skipped
        // while the cursor still moves on; this keeps mItems and the arrays aligned by index.
        while (!cursor.isAfterLast()) {
            try {
                arrayData01[i] = cursor.getInt(0);
                arrayData02[i] = cursor.getString(1);
                // Date kind "1" takes column 2, CREATED_DATE; any other value takes column 8,
                // MODIFIED_DATE.
                arrayData03[i] = preferenceDateViewKind.equals("1") ?
                        cursor.getLong(2) :
                        cursor.getLong(8);
                arrayData04[i] = cursor.getString(3);
                arrayData05[i] = cursor.getString(4);
                //값이 없을경우 'N'이 들어감.
                arrayData06[i] = getStringOrDefault(cursor, 5, "N");
                arrayData07[i] = getStringOrDefault(cursor, 6, "N");
                arrayData08[i] = getStringOrDefault(cursor, 7, "N");

                // The NOTE text in arrayData05 is not passed to the row object; each row carries
                // the id, title, date, color, protect, complete and lock values.
                NoteListCustomObject mCustomObject =
                        new NoteListCustomObject(
                                arrayData01[i],
                                arrayData02[i],
                                arrayData03[i],
                                arrayData04[i],
                                arrayData06[i],
                                arrayData07[i],
                                arrayData08[i],
                                arrIdx[i]);
                mItems.add(mCustomObject);
                i++;

            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
            cursor.moveToNext();
        }

        cursor.close();
    }

    /**
     * 1 hides the panel and 2 shows it, while other values do nothing. The visibility checks keep
     * the animation from replaying, so several checks in a row with state 2 animate once.
     */
    public void buttonPanelSelect(int state) {

        Logger.d(LOG_TAG1, LOG_TAG2, "buttonPanelSelect: " + state);

        LinearLayout panel = requireView().findViewById(R.id.check_menu);
        if (state == 1) {
            // Hide
            if (panel.getVisibility() != View.GONE) {
                panel.setVisibility(View.GONE);
                panel.startAnimation(
                        AnimationUtils.loadAnimation(getActivity(), R.anim.footer_disappear));
            }
        } else if (state == 2) {
            // Show
            if (panel.getVisibility() == View.GONE) {
                panel.setVisibility(View.VISIBLE);
                panel.startAnimation(
                        AnimationUtils.loadAnimation(getActivity(), R.anim.footer_appear));
            }
        }
    }

    private void setupMenu() {
        // The provider is bound to the view lifecycle with state RESUMED, so the item is present
        // only while the fragment is resumed and is removed with the view.
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(
                    @NonNull Menu menu,
                    @NonNull MenuInflater menuInflater) {

                // The item title is the recommend string with its first letter made upper case.
                menu.add(Menu.NONE, MENU_RECOMMEND, Menu.NONE,
                        CommonUtils.stringFirstUpper(
                                getString(R.string.text_recommend))
                );
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // Only the recommend item is handled here; returning false leaves other items to
                // other handlers.
                if (menuItem.getItemId() == MENU_RECOMMEND) {
                    SmartAppsUtils.linkAppShare(requireContext());
                    return true;
                }
                return false;
            }
        };
        requireActivity().addMenuProvider(menuProvider,
                getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    private final AdapterView.OnItemClickListener mItemClickListener =
            (parent, v, position, id) -> {
                Logger.d(LOG_TAG1, LOG_TAG2, "onItemClick position: " + position);

                try {

                    // The row is read from the adapter the list shows, not from the arrays, which
                    // a reload refills in the background before it swaps the adapter. The
                    // placeholder row of an empty trash opens nothing.
                    NoteListCustomObject row = m_adapter.items.get(position);
                    // The LOCK value decides below whether the note opens directly or only after
                    // the password check.
                    if (Objects.equals(row.getData02(), "NULL")) return;
                    int noteId = row.getData01();
                    String data08 = row.getData08();

                    Logger.d(LOG_TAG1, LOG_TAG2, "position: " + position
                            + ", noteId: " + noteId);

                    // Password
                    if ("Y".equals(data08)) {
                        showPasswordDialog(noteId);
                    } else {
                        openNotePopupView(noteId);
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            };

    private void showPasswordDialog(final int noteId) {

        // No parent is given because the dialog supplies its own; the same inflated layout is then
        // passed to verifyPassword to read the typed text.
        @SuppressLint("InflateParams")
        final View layout1 = LayoutInflater
                .from(requireContext())
                .inflate(
                        R.layout.activity_check_pwd,
                        null);

        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.text_pwd_title1)
                .setView(layout1)
                .setPositiveButton(
                        android.R.string.ok,
                        (dialog, whichButton) ->
                                verifyPassword(layout1, noteId, dialog, whichButton))
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * The typed text is trimmed and must equal the stored password exactly to open the note;
     * otherwise only a toast is shown. Either way, AlertDialog closes on the button press.
     */
    void verifyPassword(View layout,
                                int noteId,
                                DialogInterface dialog,
                                int whichButton) {

        EditText pwdEditText = layout.findViewById(R.id.confirm_password);
        String inputPwd = pwdEditText.getText().toString().trim();

        if (preferencePwd.equals(inputPwd)) {
            openNotePopupView(noteId);
        } else {
            Toast.makeText(requireContext(),
                    getString(R.string.text_pwd_2), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * [Description] Remove All
     */
    private void removeAllFromTrashDialog() {

        // Nothing is deleted until the positive button runs onRemoveAllConfirmed; the negative
        // button only shows a cancel toast.
        Logger.i(LOG_TAG1, LOG_TAG1, "removeAllFromTrashDialog()");

        new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_delete_20px)
                .setTitle(R.string.text_delete_title)
                .setMessage(R.string.text_delete_all_detail)
                .setPositiveButton(
                        android.R.string.ok,
                        (dialog, which) -> onRemoveAllConfirmed(dialog, which))
                .setNegativeButton(
                        android.R.string.cancel,
                        (dialog, which) -> onRemoveAllCancelled(dialog, which))
                .create()
                .show();
    }

    /**
     * [Description] Remove Selected Items
     */
    private void removeFromTrashSelectDialog() {

        // The selection size is captured when the dialog is built, and the confirm handler loops
        // over that many entries of listItem.
        int sels = listItem.size();

        Logger.i(LOG_TAG1, LOG_TAG1, "removeFromTrashSelectDialog() sels: " + sels);

        if (sels == 0) {
            Toast.makeText(getActivity(), R.string.text_no_app_selected, Toast.LENGTH_SHORT).show();
        } else {

            new AlertDialog.Builder(getActivity())
                    .setIcon(R.drawable.ic_delete_24px)
                    .setTitle(R.string.text_delete_title)
                    .setMessage(R.string.text_delete_detail)
                    .setPositiveButton(
                            android.R.string.ok,
                            (dialog, which) -> onRemoveSelectedConfirmed(sels, dialog, which))
                    .setNegativeButton(
                            android.R.string.cancel,
                            (dialog, which) -> onRemoveSelectedCancelled(dialog, which))
                    .create()
                    .show();
        }
    }

    /**
     * [Description] Restore All
     */
    private void restoreAllFromTrashDialog() {

        Logger.i(LOG_TAG1, LOG_TAG1, "restoreAllFromTrashDialog()");

        new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_restore_from_trash_20px)
                .setTitle(R.string.text_restore_title)
                .setMessage(R.string.text_restore_all_trash_detail)
                .setPositiveButton(
                        android.R.string.ok,
                        (dialog, which) -> onRestoreAllConfirmed(dialog, which))
                .setNegativeButton(
                        android.R.string.cancel,
                        (dialog, which) -> onRestoreAllCancelled(dialog, which))
                .create()
                .show();
    }

    /**
     * [Description] Restore Selected Items
     */
    private void restoreFromTrashSelectDialog() {

        int sels = listItem.size();

        Logger.i(LOG_TAG1, LOG_TAG1, "restoreFromTrashSelectDialog() sels: " + sels);

        if (sels == 0) {
            Toast.makeText(getActivity(), R.string.text_no_app_selected, Toast.LENGTH_SHORT).show();
        } else {

            new AlertDialog.Builder(getActivity())
                    .setIcon(R.drawable.ic_restore_from_trash_20px)
                    .setTitle(R.string.text_restore_title)
                    .setMessage(R.string.text_restore_detail)
                    .setPositiveButton(
                            android.R.string.ok,
                            (dialog, which) -> onRestoreSelectedConfirmed(sels, dialog, which))
                    .setNegativeButton(
                            android.R.string.cancel,
                            (dialog, which) -> onRestoreSelectedCancelled(dialog, which))
                    .create()
                    .show();
        }
    }

    void onRemoveAllConfirmed(DialogInterface dialog, int whichButton) {
        boolean result = false;
        try {
            // This handler makes a new DbManager, while the load uses DbManager.getInstance.
            DbManager dbMgr = new DbManager(getActivity());
            // STATUS 2 :: is trash box
            result = dbMgr.deleteRow(LOG_TAG1,
                    "TB_NOTES",
                    " STATUS = '2' ");

            Logger.d(LOG_TAG1, LOG_TAG2, "removeAll delete result: " + result);

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        // The success toast depends on deleteRow returning true, but the list is reloaded in every
        // case, including after an exception.
        if (result) {
            Toast.makeText(getActivity(), R.string.text_request_complete, Toast.LENGTH_SHORT).show();
        }
        refreshList(mMode, mQuery);
    }

    void onRemoveAllCancelled(DialogInterface dialog, int whichButton) {
        if (preferenceToast) {
            Toast.makeText(getActivity(), R.string.text_cancel, Toast.LENGTH_SHORT).show();
        }
    }

    void onRemoveSelectedConfirmed(int sels, DialogInterface dialog, int whichButton) {

        // Each selected position is looked up in the arrays of the last load. For example, with
        // selection [0, 2] where row 2 has PROTECT "Y", only the id of row 0 is passed on.
        for (int iIdx = 0; iIdx < sels; iIdx++) {
            try {
                int itemPosition = listItem.get(iIdx);
                Logger.i(LOG_TAG1, LOG_TAG1, "delete itemPosition: " + itemPosition);

                // Check Protect, Lock note
                if (!("Y".equals(arrayData06[itemPosition])
                        || "Y".equals(arrayData08[itemPosition]))) {
                    // Delete Notes in the trash
                    Logger.i(LOG_TAG1, LOG_TAG1, "delete result: " + NotesUtils.processDeletion(
                            getActivity(),
                            false,
                            "STATUS",
                            "2",
                            arrayData01[itemPosition]));
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }
        // This toast depends only on the toast setting, so it also appears when every selected
        // note was skipped as protected or locked.
        if (preferenceToast) {
            Toast.makeText(getActivity(), R.string.text_clear_selected_note, Toast.LENGTH_SHORT)
                    .show();
        }
        refreshList(mMode, mQuery);
    }

    void onRemoveSelectedCancelled(DialogInterface dialog, int whichButton) {
        if (preferenceToast) {
            Toast.makeText(getActivity(), R.string.text_cancel, Toast.LENGTH_SHORT).show();
        }
    }

    void onRestoreAllConfirmed(DialogInterface dialog, int whichButton) {
        long result = 0;
        try {

            DbManager dbMgr = new DbManager(getActivity());
            ContentValues initialValues = new ContentValues();
            // Restoring gives the notes STATUS "1"; the update is limited to rows whose STATUS is
            // '2'.
            initialValues.put("STATUS", "1"); // STATUS 1

            result = dbMgr.updateRowFromCV(LOG_TAG1,
                    "TB_NOTES",
                    initialValues,
                    " STATUS = '2' ");

            Logger.d(LOG_TAG1, LOG_TAG2, "restoreAll update result: " + result);

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        // The toast appears only when at least one row was updated, and the list reloads either
        // way.
        if (result > 0) {
            Toast.makeText(getActivity(), R.string.text_request_complete, Toast.LENGTH_SHORT).show();
        }
        refreshList(mMode, mQuery);
    }

    void onRestoreAllCancelled(DialogInterface dialog, int whichButton) {
        if (preferenceToast) {
            Toast.makeText(getActivity(), R.string.text_cancel, Toast.LENGTH_SHORT).show();
        }
    }

    void onRestoreSelectedConfirmed(int sels, DialogInterface dialog, int whichButton) {

        // Protected or locked notes are skipped here as in removal; processDeletion gets true with
        // STATUS "1" to restore instead of deleting.
        for (int iIdx = 0; iIdx < sels; iIdx++) {
            try {
                int itemPosition = listItem.get(iIdx);
                Logger.i(LOG_TAG1, LOG_TAG1, "restore itemPosition: " + itemPosition);

                // Check Protect, Lock note
                if (!("Y".equals(arrayData06[itemPosition])
                        || "Y".equals(arrayData08[itemPosition]))) {
                    // Restore Notes from the trash
                    Logger.i(LOG_TAG1, LOG_TAG1, "restore result: " + NotesUtils.processDeletion(
                            getActivity(),
                            true,
                            "STATUS",
                            "1",
                            arrayData01[itemPosition]));

                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }
        if (preferenceToast) {
            Toast.makeText(getActivity(), R.string.text_request_complete, Toast.LENGTH_SHORT).show();
        }
        refreshList(mMode, mQuery);
    }

    void onRestoreSelectedCancelled(DialogInterface dialog, int whichButton) {
        if (preferenceToast) {
            Toast.makeText(getActivity(), R.string.text_cancel, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Board Action - Clear All Select
     */
    public void setNoteDeSelectAll() {

        // The loop runs to the item count, but getChildAt only reaches the rows laid out; the
        // others throw the caught NullPointerException.
        int count = listView.getCount();

        Logger.d(LOG_TAG1, LOG_TAG2, "setNoteDeSelectAll() count: " + count);

        for (int i = 0; i < count; i++) {
            try {
                CheckBox chkBox = listView.getChildAt(i).findViewById(R.id.check01);
                chkBox.setChecked(false);
            } catch (NullPointerException e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }
        // Rows not laid out have no check box to uncheck, so their positions are dropped here.
        listItem.clear();
        // The panel is hidden directly because clearing listItem fires no check listener.
        buttonPanelSelect(1);

        if (preferenceToast) {
            Toast.makeText(getActivity(), R.string.text_unselect_all_complate, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Board Action - Select All
     */
    public void setNoteSelectAll() {

        // Unlike the deselect methods, the panel here is shown only through the check listeners
        // fired by setChecked.
        int count = listView.getCount();

        Logger.d(LOG_TAG1, LOG_TAG2, "setNoteSelectAll() count: " + count);

        for (int i = 0; i < count; i++) {
            // Every position is selected, laid out or not; a row scrolled into view later shows
            // its check from listItem.
            if (!listItem.contains(i)) listItem.add(i);
            try {
                // getChildAt covers only the rows currently laid out and returns null past them;
                // those cases end in the caught NullPointerException. Each check fires
                // handleCheckChanged, which updates the panel.
                CheckBox chkBox = listView.getChildAt(i).findViewById(R.id.check01);
                chkBox.setChecked(true);
            } catch (NullPointerException e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }
        if (preferenceToast) {
            Toast.makeText(getActivity(), R.string.text_select_all_complate, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void cancelSelection() {

        // This works like setNoteDeSelectAll without the toast.
        int count = listView.getCount();

        Logger.d(LOG_TAG1, LOG_TAG2, "cancelSelection count: " + count);

        for (int i = 0; i < count; i++) {
            try {
                CheckBox chkBox = listView.getChildAt(i).findViewById(R.id.check01);
                chkBox.setChecked(false);
            } catch (NullPointerException e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }
        // as in setNoteDeSelectAll, positions of rows not laid out are dropped too
        listItem.clear();
        buttonPanelSelect(1);
    }

    /**
     * [Description] Save the list view scroll position
     */
    private void saveListViewPosition() {
        try {

            // by using listView
            listviewPositionIndex =
                    getListView().getFirstVisiblePosition();
            // The offset is measured from the list padding; for example, a first child at top 30
            // with padding 10 saves 20, which setSelectionFromTop later reapplies.
            View v = getListView().getChildAt(0);
            listviewPositionTop =
                    (v == null) ? 0 :
                            (v.getTop()
                                    - getListView().getPaddingTop());

            Logger.d(LOG_TAG1, LOG_TAG2, "saveListViewPosition: " +
                    listviewPositionIndex + ", " + listviewPositionTop);

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    // by using listView
    private void restoreListViewPosition() {
        try {
            // A saved index of 0 is not restored, so the offset within the first row is lost and
            // the list stays at the top.
            if (listviewPositionIndex > 0) {
                getListView().setSelectionFromTop(
                        listviewPositionIndex,
                        listviewPositionTop);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * [Description] Open Note Popup-view Activity
     */
    private void openNotePopupView(int noteId) {

        Intent intent = new Intent(requireContext(), NotePopupViewActivity.class);
        // The note id travels as the int extra "NotesID"; the activity is started through
        // CommonUtils.startActivitySafety.
        intent.putExtra("NotesID", noteId);

        CommonUtils.startActivitySafety(requireContext(), intent);
    }

    // --------------------------------------------------------
    // [Classes] :: CustomAdapter
    // --------------------------------------------------------

    public class CustomAdapter extends BaseAdapter {

        /**
         * The adapter keeps the very list it was given, which is the mItems of the load that
         * created it.
         */
        private final ArrayList<NoteListCustomObject> items;

        /**
         * Only objects is used here. Replacing listItem with a new empty list is what clears the
         * selection on each reload.
         */
        public CustomAdapter(Context context, int textViewResourceId,
                             ArrayList<NoteListCustomObject> objects) {
            this.items = objects;

            TrashBoxFragment.this.listItem = new ArrayList<>();

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public String getItem(int position) {
            // The item is the note title, and the row id is simply the position, not the note _id.
            return items.get(position).getData02();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint({"SimpleDateFormat", "InflateParams"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            NoteListViewHolder holder;

            // A null row returns the recycled view unchanged, which may itself be null.
            NoteListCustomObject c = items.get(position);
            if (c == null) {
                return v;
            }
            // New rows store their views in a NoteListViewHolder tag, so recycled rows skip
            // findViewById for those five views.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)
                        requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.fragment_trash_box_items, null);

                // [Initializing Views] :: findView
                holder = new NoteListViewHolder();
                holder.textTitle = v.findViewById(R.id.textTitle);
                holder.textDate = v.findViewById(R.id.textDate);
                holder.image01 = v.findViewById(R.id.image01);
                holder.image02 = v.findViewById(R.id.image02);
                holder.check01 = v.findViewById(R.id.check01);

                v.setTag(holder);
            } else {
                holder = (NoteListViewHolder) v.getTag();
            }

            applyFontSize(holder);

            // [Initializing Views] :: findView ~ LinearLayout
            holder.listBackgroundColor = v.findViewById(R.id.listBackgroundColor);

            // handleEmptyItem runs last so the views it hides stay hidden after the earlier steps
            // have set them up.
            setupCheckBox(v, holder, position);
            setupTitle(holder, c);
            setupDate(holder, c);
            setupIcons(holder, c);
            handleEmptyItem(holder, c);

            return v;
        }

        /**
         * Setup CheckBox state change listener.
         */
        private void setupCheckBox(View v, NoteListViewHolder holder, final int position) {
            // The new listener is set before setChecked. Otherwise the recycled view's old
            // listener, bound to its previous position, would fire for that old position when the
            // state changes.
            CheckBox checkBox = v.findViewById(R.id.check01);
            if (checkBox == null) return;

            checkBox.setOnCheckedChangeListener(
                    (buttonView, isChecked) -> handleCheckChanged(position, buttonView, isChecked));

            checkBox.setChecked(listItem.contains(position));
        }

        /**
         * Checking adds the position once and unchecking removes the Integer object, not the
         * index. For example, unchecking position 3 removes the value 3 wherever it sits. An empty
         * list then hides the panel, and anything else shows it.
         */
        void handleCheckChanged(int position, CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                if (!listItem.contains(position)) {
                    listItem.add(position);
                }
            } else {
                listItem.remove(Integer.valueOf(position));
            }

            buttonPanelSelect(listItem.isEmpty() ? 1 : 2);
        }

        /**
         * Apply font size settings.
         */
        private void applyFontSize(NoteListViewHolder holder) {
            try {
                // The sizes are fetched again for each row, so a changed font setting applies once
                // the rows are redrawn.
                Float[] fontsize = CommonUtils.getFontSize(getActivity(), preferenceFontsizeOutput);
                // The values from getFontSize are raw pixels. Index 0 sizes the title and index 1 the date.
                holder.textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize[0]);
                holder.textDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize[1]);
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }

        /**
         * Set the title and style.
         */
        private void setupTitle(NoteListViewHolder holder, NoteListCustomObject c) {
            if (holder.textTitle != null) {
                // The placeholder row shows the empty-trash text as a single scrolling line and
                // hides its icons and check box.
                if (Objects.equals(c.getData02(), "NULL")) {
                    holder.textTitle.setText(getString(R.string.text_trash_empty));
                    holder.textTitle.setSingleLine();
                    holder.textTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    holder.textTitle.setSelected(true);
                    holder.image01.setVisibility(View.GONE);
                    holder.image02.setVisibility(View.GONE);
                    holder.check01.setVisibility(View.GONE);
                } else {
                    holder.textTitle.setText(c.getData02());
                    try {
                        // COLOR holds an int as text. Plain black is swapped for the list title
                        // color, any other value is used as is, and text that cannot be parsed
                        // gives black.
                        int color = Integer.parseInt(c.getData04());
                        if (color == Color.BLACK) {
                            holder.textTitle.setTextColor(
                                    ContextCompat.getColor(requireContext(), R.color.colorListTitle));
                        } else {
                            holder.textTitle.setTextColor(color);
                        }
                    } catch (NumberFormatException e) {
                        holder.textTitle.setTextColor(Color.BLACK);
                    }

                    // The flag is cleared explicitly in the else branch because a recycled row
                    // keeps the strike-through of the note it showed before.
                    if ("Y".equals(c.getData07())) {
                        holder.textTitle.setPaintFlags(
                                holder.textTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        holder.textTitle.setPaintFlags(
                                holder.textTitle.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                    }
                }
            }
        }

        /**
         * Set up and style the date.
         */
        private void setupDate(NoteListViewHolder holder, NoteListCustomObject c) {
            if (holder.textDate != null && !Objects.equals(c.getData02(), "NULL")) {
                String language = CommonUtils.getLanguageCode(getActivity());
                // The prefix tells the user which date is shown, created for kind "1" and modified
                // otherwise.
                String datePrefix = preferenceDateViewKind.equals("1") ? "\u24d2 " : "\u24dc ";
                String dateStr;

                // Format date based on locale
                if ("ko".equals(language)) {
                    dateStr = new SimpleDateFormat("yyyy-MM-dd (EEEE) a h:mm:ss")
                            .format(c.getData03());
                } else if ("en".equals(language)) {
                    dateStr = new SimpleDateFormat("E MMM dd yyyy a h:mm:ss")
                            .format(c.getData03());
                } else {
                    dateStr = new SimpleDateFormat("E dd.MM.yyyy a h:mm:ss")
                            .format(c.getData03());
                }

                holder.textDate.setText(datePrefix + dateStr);

                try {
                    // This uses the same color rule as the title, with the secondary list color
                    // replacing black; a parse error is only logged.
                    int color = Integer.parseInt(c.getData04());
                    if (color == Color.BLACK) {
                        holder.textDate.setTextColor(
                                ContextCompat.getColor(requireContext(), R.color.colorListSub01));
                    } else {
                        holder.textDate.setTextColor(color);
                    }
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }
        }

        /**
         * Set up the icon.
         */
        private void setupIcons(NoteListViewHolder holder, NoteListCustomObject c) {
            // A "Y" value shows the protect or lock icon and any other value a blank drawable, so
            // recycled rows lose a stale icon.
            if (!Objects.equals(c.getData06(), "NULL")) {
                holder.image01.setImageResource(
                        "Y".equals(c.getData06())
                                ? R.drawable.ic_verified_user_24px
                                : R.drawable.xml_style_blank
                );
            }
            if (!Objects.equals(c.getData08(), "NULL")) {
                holder.image02.setImageResource(
                        "Y".equals(c.getData08())
                                ? R.drawable.ic_lock_24px
                                : R.drawable.xml_style_blank
                );
            }
        }

        /**
         * Handle an empty item.
         */
        private void handleEmptyItem(NoteListViewHolder holder, NoteListCustomObject c) {
            // Only a note with an empty title reaches this branch, since the placeholder title is
            // "NULL"; such a row shows only its title, without the single-line limit.
            if (c.getData02().isEmpty()) {
                try {
                    holder.textDate.setVisibility(View.GONE);
                    holder.image01.setVisibility(View.GONE);
                    holder.image02.setVisibility(View.GONE);
                    holder.check01.setVisibility(View.GONE);
                    holder.textTitle.setSingleLine(false);
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }
        }
    }
}
