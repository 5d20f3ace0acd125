/*
 * Shows the note list screen: it reads filter, sort and display preferences, queries TB_NOTES off
 * the main thread through loadNotes, and binds the rows to a NoteAdapter in a list or grid layout.
 * Besides the adapter's item list, the query fills parallel arrays indexed by adapter position.
 * Item clicks, long-press menu actions and batch actions read note ids and flags from those
 * arrays, using positions kept in listItem. Writes go through NotesUtils or DbManager and are
 * followed by refreshList, which re-reads preferences and reloads, keeping the arrays and the
 * adapter in step. onStart loads preferences before onResume starts the first load, and results
 * from the font size, voice and statistics screens return through activity result launchers.
 */
package com.evlavan.SmartNotepad.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.evlavan.SmartNotepad.MainActivity;
import com.evlavan.SmartNotepad.R;
import com.evlavan.SmartNotepad.activities.NoteFilterActivity;
import com.evlavan.SmartNotepad.activities.NoteFontSizeActivity;
import com.evlavan.SmartNotepad.activities.NotePwdActivity;
import com.evlavan.SmartNotepad.activities.NoteSortActivity;
import com.evlavan.SmartNotepad.activities.NoteStatsActivity;
import com.evlavan.SmartNotepad.activities.NoteViewAndEditActivity;
import com.evlavan.SmartNotepad.activities.WidgetPickerActivity;
import com.evlavan.SmartNotepad.adapters.NoteAdapter;
import com.evlavan.SmartNotepad.classes.ColorPickerDialog;
import com.evlavan.SmartNotepad.classes.Item;
import com.evlavan.SmartNotepad.classes.NoteListCustomObject;
import com.evlavan.SmartNotepad.db.DbManager;
import com.evlavan.SmartNotepad.utils.Common;
import com.evlavan.SmartNotepad.utils.CommonUtils;
import com.evlavan.SmartNotepad.utils.CustomProgressDialog;
import com.evlavan.SmartNotepad.utils.DelayedProgressHelper;
import com.evlavan.SmartNotepad.utils.FirebaseAnalyticsManager;
import com.evlavan.SmartNotepad.utils.Logger;
import com.evlavan.SmartNotepad.utils.NotesUtils;
import com.evlavan.SmartNotepad.utils.SmartAppsUtils;
import com.evlavan.SmartNotepad.utils.SmartWhoNotificationManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class NoteListFragment extends Fragment
		implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener
{
    // =====================================================
    // Fields
    // =====================================================

    private static final String LOG_TAG1 = "NoteListFragment";
    private static final String LOG_TAG2 = "SmartNotes";

	/**
	 * Ids compared with MenuItem.getItemId() in handleMenuItemSelected; the ones built on
	 * Menu.FIRST are small offsets and the fixed ones start at 1003, so no two items share an id.
	 */
	private static final int MENU_SORT = Menu.FIRST;
	private static final int MENU_FILTER = Menu.FIRST + 1;
	private static final int MENU_SELECTALL = Menu.FIRST + 2;
	private static final int MENU_DESELECTALL = Menu.FIRST + 3;
    private static final int MENU_FONTSIZE = Menu.FIRST + 4;

	/**
	 * Checkable setting items whose checked state mirrors a stored preference; see
	 * setupMenuCheckStates.
	 */
	private static final int MENU_SET_USE_TRASHBOX = 1003;
    private static final int MENU_SET_AUTO_FULL_BACKUP = 1004;
    private static final int MENU_SET_NOTIFICATION = 1006;
    private static final int MENU_RECOMMEND = 1008;
    private static final int MENU_ADD_WIDGET = 1009;
    private static final int MENU_NOTE_STATS = 1010;
    private static final int MENU_VIEW_TYPE = 1011;

    /**
     * Current layout mode, set from PREFERENCE_VIEW_TYPE in setupRecyclerView and loadPreferences,
     * flipped by toggleViewType, and read when the adapter is created and when the view-type menu
     * item is built.
     */
    private boolean isGridMode = false;
    /**
     * Column count for grid mode; the default 2 is replaced by calculateSpanCount in
     * setupRecyclerView and again on each toggle.
     */
    private int gridSpanCount = 2;

	/**
	 * Rows for the adapter, rebuilt by each loadNotesFromDb run on the io thread and read back on
	 * the main thread in handleLoadFinished; an empty result ends up holding one placeholder item.
	 */
	private ArrayList<NoteListCustomObject> mItems;
	/**
	 * Adapter positions of the selected notes, copied from the adapter when the selection changes;
	 * batch actions index the arrayData arrays with these positions.
	 */
	private ArrayList<Integer> listItem;
	private RecyclerView recyclerView;
	/**
	 * Both layout managers are created once and swapped by toggleViewType, so each keeps its own
	 * state between switches.
	 */
	private LinearLayoutManager linearLayoutManager;
	private GridLayoutManager gridLayoutManager;
	private SwipeRefreshLayout mSwipeRefreshLayout;

	private AutoCompleteTextView autoCompleteTextView;
	private ImageButton buttonFilter;
	private ImageButton buttonQuickAdd;
	private ImageView buttonQuickVoice;
	private ImageButton buttonShowAll;
	private ImageButton buttonFontSize;
	private ImageButton buttonSort;
	private EditText textQuickTitle;

	/**
	 * Parallel per-row arrays in adapter order: note id, title, shown date, color, note text,
	 * protect flag, complete flag and lock flag. Click, long-press and batch handlers read them by
	 * adapter position.
	 */
	private Integer[] arrayData01;
	private String[] arrayData02;
	private long[] arrayData03;
	private String[] arrayData04;
	private String[] arrayData05;
	private String[] arrayData06;
	private String[] arrayData07;
	private String[] arrayData08;
	private int[] arrIdx;

    /**
     * Filter settings re-read on each refreshList; a value of "ALL" means no filter of that kind,
     * which updateActionBarTitle uses to decide whether the list counts as filtered.
     */
    private String preferenceFilterPeriod;
    private String preferenceFilterComplete;
    private String preferenceFilterLock;
    private String preferenceFilterProtect;

	private String[] noteTitles;
	private boolean preferenceToast;
	private boolean preferenceUseTrashbox;
    private boolean preferenceAutoFullBackup;
    private String preferenceFontsizeOutput;
	private String preferenceNoteSort;
	/**
	 * Stored password compared with dialog input after trimming; an empty value sends the lock
	 * action to the password setup screen instead of the lock dialog.
	 */
	private String preferencePwd;
	/**
	 * Chooses the date column per row: "1" loads CREATED_DATE, any other value MODIFIED_DATE.
	 * loadPreferences must set it before the first query runs.
	 */
	private String preferenceDateViewKind;
	/**
	 * Mode and text of the current list; mMode is "SEARCH" only when a non-empty query was given,
	 * otherwise "LIST" with an empty query. Actions that reload with (mMode, mQuery) keep the
	 * current search.
	 */
	private String mQuery;
    private String mMode;
    private String[] appMenuList;

    /**
     * Timestamps around a load, used only to log the time from refreshList to the end of
     * handleLoadFinished.
     */
    private long mStart01 = 0L;
    private long mEnd01 = 0L;

    private ListAdapter menuAdapter;
    private InputMethodManager imm;

	/**
	 * Row count of the last query; zero makes handleLoadFinished add the placeholder item.
	 */
	private int getCount;
    /**
     * Scroll position saved by saveRecyclerViewPosition: index of the first visible item and the
     * top pixel offset of the first child, replayed after each load.
     */
    private int listviewPositionIndex = 0;
    private int listviewPositionTop = 0;
	/**
	 * Message of the last failed load; cleared at the start of each run and shown as a toast on
	 * the main thread.
	 */
	private String error01 = null;
	/**
	 * Subscription of the running list load; disposed before a new load starts, at the end of
	 * handleLoadFinished and in onDestroy.
	 */
	private Disposable backgroundTaskLoadPage;
	private SharedPreferences prefsDefault;
	private PermissionListener permissionlistener;
	private NoteAdapter noteAdapter;

    // 글씨 크기 변경 결과 처리용 Launcher
    private final ActivityResultLauncher<Intent> fontSizeResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::handleFontSizeResult
    );

    /**
     * Forwards a font size result to the given fragment's handler.
     */
    static void onFontSizeResult(NoteListFragment f, ActivityResult result) {
        f.handleFontSizeResult(result);
    }

    /**
     * The new size is read back from PREFERENCE_FONTSIZE_OUTPUT rather than from the result
     * Intent, and it is applied for any result code. The isAdded and finishing checks skip the
     * update once the fragment is detached or its activity is closing.
     */
    private void handleFontSizeResult(ActivityResult result) {
                if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                    preferenceFontsizeOutput = prefsDefault .getString("PREFERENCE_FONTSIZE_OUTPUT", "15");
                    // RecyclerView Adapter의 폰트 크기 업데이트
                    if (noteAdapter != null) {
                        noteAdapter.setFontSize(preferenceFontsizeOutput);
                        // A full rebind redraws every visible row with the new size.
                        noteAdapter.notifyDataSetChanged();
                    }
                    Logger.d(LOG_TAG1, LOG_TAG2, "Font size updated: " + preferenceFontsizeOutput);
                }
    }

    // 음성 인식 결과 처리용 Launcher
    private final ActivityResultLauncher<Intent> activityResultLauncherSTT = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::handleVoiceResult
    );

    static void onVoiceResult(NoteListFragment f, ActivityResult result) {
        f.handleVoiceResult(result);
    }

    /**
     * Inserts the first recognition result at the cursor of the quick-title field. Example: text
     * "ab" with the cursor at 1 and result "X" gives "aXb". A cancelled result, a missing list or
     * an empty list leaves the field unchanged; an exception such as one from substring with a bad
     * cursor index is logged.
     */
    private void handleVoiceResult(ActivityResult result) {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    try {
                        Intent data = result.getData();
                        if (data != null) {
                            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                            if (results != null && !results.isEmpty()) {
                                int position = textQuickTitle.getSelectionStart();
                                String leftStr = textQuickTitle.getText().toString().substring(0, position);
                                String rightStr = textQuickTitle.getText().toString().substring(position);
                                String leadStr = results.get(0);
                                textQuickTitle.setText(leftStr + leadStr + rightStr);
                            }
                        }
                    } catch (Exception e) {
                        Logger.e(LOG_TAG1, LOG_TAG2, e);
                    }
                }
    }

    // NoteStats 결과 처리용 Launcher
    private ActivityResultLauncher<Intent> noteStatsLauncher;

    /**
     * Runs on the main looper, so the title query and adapter setup here happen on the main thread
     * even though loadAutoCompleteData posts from a worker thread. Every title in TB_NOTES becomes
     * a suggestion for the search field; a failure is logged and leaves the old suggestions.
     */
    private final Handler mHandlerAutoComplete = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(@NonNull Message msg)
        {
            try {
                noteTitles = getNoteListForAutoComplete();

                ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), R.layout.custom_auto_complete_layout, noteTitles);
                autoCompleteTextView.setAdapter(adapter);
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }
    };

    // =====================================================
    // Lifecycle
    // =====================================================

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        // The input manager, preferences and drawer titles are fetched first because setup and
        // updateActionBarTitle use them; appMenuList[0] is the base action bar title. The
        // statistics launcher is registered here, before the fragment starts, as
        // registerForActivityResult requires.
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");

		super.onCreate(savedInstanceState);

        imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        prefsDefault = PreferenceManager.getDefaultSharedPreferences(requireContext());
        appMenuList = getResources().getStringArray(R.array.nav_drawer_items);

		// setup permissionlistener
		setupPermissions();

		// noteStatsLauncher 초기화
		noteStatsLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			this::handleNoteStatsResult
		);
    }

    /**
     * Forwards a statistics result to the given fragment's handler.
     */
    static void onNoteStatsResult(NoteListFragment f, ActivityResult result) {
        f.handleNoteStatsResult(result);
    }

    /**
     * Reads the chosen year and month from the extras, each 0 when absent, and switches to the
     * calendar. The log shows month + 1, so a month extra of 0 prints as 1. Cancelled results,
     * missing data or a detached fragment do nothing.
     */
    private void handleNoteStatsResult(ActivityResult result) {
                if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        int year = result.getData().getIntExtra("extra_year", 0);
                        int month = result.getData().getIntExtra("extra_month", 0);
                        Logger.d(LOG_TAG1, LOG_TAG2, "NoteStats result: " + year + "/" + (month + 1));
                        // 캘린더로 네비게이션
                        navigateToCalendarWithDate(year, month);
                    }
                }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreateView()");

		return inflater.inflate(R.layout.fragment_note, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
	{
        // Order matters: initViews assigns recyclerView and autoCompleteTextView, which
        // setupRecyclerView and setupAutoComplete use, and setupMenu needs the view lifecycle
        // owner that exists from this point on.
        Logger.d(LOG_TAG1, LOG_TAG2, "onViewCreated()");

		super.onViewCreated(view, savedInstanceState);

		// 뷰 참조 초기화
		initViews(view);

		// RecyclerView 설정
		setupRecyclerView();

		// AutoCompleteTextView 설정
		setupAutoComplete();

		// Setup MenuProvider
		setupMenu();
    }

	@Override
	public void onStart() {
        // NotesUtils.deleteEmptyNote runs before any load. loadPreferences must run here, before
        // onResume calls refreshList, because loadNotesFromDb reads preferenceDateViewKind for
        // every row.
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");

		super.onStart();

        NotesUtils.deleteEmptyNote(getActivity());

        this.loadAutoCompleteData();
        this.loadPreferences();

        // SwipeRefreshLayout 설정
		mSwipeRefreshLayout = requireView().findViewById(R.id.swipe_layout);
		// Set on each start; setting it again replaces the previous listener.
		mSwipeRefreshLayout.setOnRefreshListener(this);
	}

    @Override
    public void onResume() {
        // The action bar and drawer calls cast the host to MainActivity, so they sit in a try and
        // a failure is only logged. Each resume reloads in LIST mode, so a search does not survive
        // leaving the screen.
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");

        super.onResume();

        try {
            ((MainActivity) requireActivity()).setActionBarTitleNum(0);
            ((MainActivity) requireActivity()).setDrawerMenuChecked(R.id.left_main_menu_01);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        // Firebase Analytics 화면 추적
        FirebaseAnalyticsManager.getInstance(requireContext()).logScreenView("NOTES_NoteListFragment", "NOTES_NoteListFragment");

        refreshList("", "");

    }

	@Override
	public void onPause() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");

		super.onPause();
    }

	@Override
	public void onStop() {
        // Restored after the next load in handleLoadFinished, so returning from an opened note
        // keeps the list where it was.
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");

		super.onStop();

        // RecyclerView 위치 저장 (ViewType 변경 시 사용)
        saveRecyclerViewPosition();
    }

	@Override
	public void onDestroyView()
	{
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroyView()");

		super.onDestroyView();
	}

	@Override
	public void onDetach()
	{
        Logger.d(LOG_TAG1, LOG_TAG2, "onDetach()");

		super.onDetach();
	}

	@Override
	public void onDestroy()
	{
        // Disposing a pending load dismisses its progress dialog through doOnDispose and stops
        // handleLoadFinished from running for a destroyed fragment.
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");

		if(backgroundTaskLoadPage != null && !backgroundTaskLoadPage.isDisposed()) {
			backgroundTaskLoadPage.dispose();
		}
		permissionlistener = null;
		super.onDestroy();
	}


	@Override
	public void onSaveInstanceState(@NonNull Bundle outState)
	{
        Logger.d(LOG_TAG1, LOG_TAG2, "onSaveInstanceState()");

		super.onSaveInstanceState(outState);
	}

    // =====================================================
    // Setup
    // =====================================================

	private void setupPermissions()
	{
        // A grant needs no action; a denial shows the denied permission names in a toast.
        permissionlistener = new PermissionListener()
		{
			@Override
			public void onPermissionGranted()
			{
			}

			@Override
			public void onPermissionDenied(List<String> deniedPermissions)
			{
				try {
					Toast.makeText(getActivity(), getString(R.string.text_permission_denied) + "\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
	                Logger.e(LOG_TAG1, LOG_TAG2, e);
				}
			}
		};

		// On API 33 and above only notification permission is requested; below it, storage read
		// and write are requested. Either request is made only when a needed permission is
		// currently denied.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
				TedPermission.create().setPermissionListener(permissionlistener)
					.setDeniedMessage(getString(R.string.text_permission_settings))
					.setPermissions(Manifest.permission.POST_NOTIFICATIONS)
					.check();
			}
		} else {
			if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
				TedPermission.create().setPermissionListener(permissionlistener)
					.setDeniedMessage(getString(R.string.text_permission_settings))
					.setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
					.check();
			}
		}
    }

	private void setupRecyclerView()
	{
        // The span count is computed before the grid manager is built so both start from the
        // current screen width.
        gridSpanCount = calculateSpanCount();
        linearLayoutManager = new LinearLayoutManager(requireContext());
        gridLayoutManager = new GridLayoutManager(requireContext(), gridSpanCount);

        // 초기 LayoutManager 설정
        isGridMode = "GRID".equals(prefsDefault.getString("PREFERENCE_VIEW_TYPE", "LIST"));
        recyclerView.setLayoutManager(isGridMode ? gridLayoutManager : linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        // Added once with 4 dp spacing. In list mode the decoration returns zero offsets, so it
        // need not be removed when the layout is toggled.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(
                gridSpanCount, dpToPx(4), true));
    }

	private void setupMenu()
	{
        // Items are added in code with the fixed ids; handleMenuItemSelected maps them back, and
        // setupMenuCheckStates sets the checkable ones after they exist.
        MenuProvider menuProvider = new MenuProvider()
		{
			@Override
			public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater)
			{
				// 1) 보기방식 (리스트/그리드)
				menu.add(Menu.NONE, MENU_VIEW_TYPE, Menu.NONE, getViewTypeMenuTitle())
						.setIcon(getViewTypeMenuIcon())
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

				// 2) 위젯 추가
				menu.add(Menu.NONE, MENU_ADD_WIDGET, Menu.NONE, CommonUtils.stringFirstUpper(getString(R.string.text_add_widget)));

                // 3) 기록 통계
                menu.add(Menu.NONE, MENU_NOTE_STATS, Menu.NONE, CommonUtils.stringFirstUpper(getString(R.string.text_note_stats)));

                // 4) 모두 선택/해제
				menu.add(Menu.NONE, MENU_SELECTALL, Menu.NONE, CommonUtils.stringFirstUpper(getString(R.string.text_selectall)));
				menu.add(Menu.NONE, MENU_DESELECTALL, Menu.NONE, CommonUtils.stringFirstUpper(getString(R.string.text_deselect)));

                // 5) 보조 설정 토글들
				menu.add(Menu.NONE, MENU_SET_USE_TRASHBOX, Menu.NONE, CommonUtils.stringFirstUpper(getString(R.string.text_trash_title))).setCheckable(true);
                menu.add(Menu.NONE, MENU_SET_AUTO_FULL_BACKUP, Menu.NONE, CommonUtils.stringFirstUpper(getString(R.string.text_auto_backup))).setCheckable(true);
				menu.add(Menu.NONE, MENU_SET_NOTIFICATION, Menu.NONE, CommonUtils.stringFirstUpper(getString(R.string.text_statusbar_shortcut))).setCheckable(true);

                // 6) 추천
				menu.add(Menu.NONE, MENU_RECOMMEND, Menu.NONE, CommonUtils.stringFirstUpper(getString(R.string.text_recommend)));

                // 초기 체크 상태 설정
                setupMenuCheckStates(menu);
            }

			@Override
			public boolean onMenuItemSelected(@NonNull MenuItem menuItem)
			{
				return handleMenuItemSelected(menuItem);
			}
		};

        // Bound to the view lifecycle at RESUMED, so the items are present only while this
        // fragment is resumed and are removed with the view.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

	private void initViews(@NonNull View view) {

		// Every button click is routed to onClick; the panel buttons found first act on the
		// selection in listItem.
		Button buttonSearch = view.findViewById(R.id.buttonSearch);
		Button buttonAll = view.findViewById(R.id.buttonAll);

		ImageButton buttonDelete = view.findViewById(R.id.buttonDelete);
		ImageButton buttonBackup = view.findViewById(R.id.buttonBackup);
		ImageButton buttonComplete = view.findViewById(R.id.buttonComplete);
		ImageButton buttonProtect = view.findViewById(R.id.buttonProtect);
		ImageButton buttonCancel = view.findViewById(R.id.buttonCancel);
		ImageButton buttonColor = view.findViewById(R.id.buttonColor);

		buttonSearch.setOnClickListener(this);
		buttonAll.setOnClickListener(this);

		buttonDelete.setOnClickListener(this);
		buttonBackup.setOnClickListener(this);
		buttonComplete.setOnClickListener(this);
		buttonProtect.setOnClickListener(this);
		buttonCancel.setOnClickListener(this);
		buttonColor.setOnClickListener(this);

		buttonQuickAdd = view.findViewById(R.id.buttonQuickAdd);
		buttonQuickVoice = view.findViewById(R.id.buttonQuickVoice);
		textQuickTitle = view.findViewById(R.id.textQuickTitle);
		buttonShowAll = view.findViewById(R.id.buttonShowAll);
		buttonSort = view.findViewById(R.id.buttonSort);
		buttonFilter = view.findViewById(R.id.buttonFilter);
		buttonFontSize = view.findViewById(R.id.buttonFontSize);

		autoCompleteTextView = view.findViewById(R.id.autoCompleteTextView);

		recyclerView = view.findViewById(R.id.recyclerView);

		// Hides the keyboard for the quick-title field when the view is created.
		imm.hideSoftInputFromWindow(textQuickTitle.getWindowToken(), 0);

		buttonQuickAdd.setOnClickListener(this);
		buttonQuickVoice.setOnClickListener(this);
		buttonShowAll.setOnClickListener(this);
		buttonSort.setOnClickListener(this);
		buttonFilter.setOnClickListener(this);
		buttonFontSize.setOnClickListener(this);

		// The selection copy starts empty; handleLoadFinished checks it to decide whether to reset
		// the bottom bar.
		listItem = new ArrayList<>();
	}

	private void setupAutoComplete() {
		// Picking a suggestion and pressing the keyboard's done action both search with the
		// field's text.
		autoCompleteTextView.setOnItemClickListener(this::autoCompleteItemSelected);

		autoCompleteTextView.setOnEditorActionListener((v, actionId, event) -> {
			// Masking with IME_MASK_ACTION compares only the action part of actionId; other
			// actions return false and get default handling.
			if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
				imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
				refreshList("SEARCH", autoCompleteTextView.getText().toString());
				return true;
			}
			return false;
		});
	}

    // =====================================================
    // Data Loading
    // =====================================================

    private void loadAutoCompleteData() {
		// The worker thread only sends a message; the query itself runs in mHandlerAutoComplete on
		// the main thread.
		new Thread(() -> mHandlerAutoComplete.sendMessage(mHandlerAutoComplete.obtainMessage())).start();
	}

	public void refreshList(String strMode, String strQuery) {
		// Single entry point for reloading: it re-reads filter, sort, trash and backup settings,
		// settles the mode, updates the title and starts loadNotes.
		mStart01 = System.currentTimeMillis();
        Logger.d(LOG_TAG1, LOG_TAG2, "refreshList() - strSearch01, strSearch02: " + strMode + ", " + strQuery);

		// 필터/정렬 설정 다시 읽기
		preferenceFilterPeriod = prefsDefault.getString("PREFERENCE_FILTER_PERIOD", "ALL");
		preferenceFilterComplete = prefsDefault.getString("PREFERENCE_FILTER_COMPLETE", "ALL");
		preferenceFilterLock = prefsDefault.getString("PREFERENCE_FILTER_LOCK", "ALL");
		preferenceFilterProtect = prefsDefault.getString("PREFERENCE_FILTER_PROTECT", "ALL");
		preferenceUseTrashbox = prefsDefault.getBoolean("PREFERENCE_USE_TRASHBOX", true);
		preferenceAutoFullBackup = prefsDefault.getBoolean("PREFERENCE_AUTO_BACKUP", true);
		preferenceNoteSort = prefsDefault.getString("PREFERENCE_NOTE_SORT", "0");

		// Example: ("SEARCH", "") falls back to LIST with an empty query and loads every note that
		// passes the filters; ("SEARCH", "milk") toasts "milk" and loads matching titles.
		if ("SEARCH".equals(strMode) && !strQuery.isEmpty()) {
			mMode = strMode;
			mQuery = strQuery;
			Toast.makeText(getActivity(), mQuery, Toast.LENGTH_SHORT).show();
		} else {
			mMode = "LIST";
			mQuery = "";
		}

		updateActionBarTitle();
		loadNotes();
	}

	private void updateActionBarTitle() {
		// Appends at most one marker to the first drawer title: search plus filter gives the
		// complex mode text, otherwise the search or filter text, or none. Any filter not equal to
		// "ALL" counts as filtered.
		String title = appMenuList[0];
		boolean isSearch = "SEARCH".equals(mMode);
		boolean isFiltered = !preferenceFilterPeriod.equals("ALL") || !preferenceFilterComplete.equals("ALL")
				|| !preferenceFilterLock.equals("ALL") || !preferenceFilterProtect.equals("ALL");

		// 검색/필터 상태를 제목에 표시
		if (isSearch && isFiltered) {
			title = title + " " + getString(R.string.text_complex_mode);
		} else if (isSearch) {
			title = title + " " + getString(R.string.text_search_mode);
		} else if (isFiltered) {
			title = title + " " + getString(R.string.text_filter_mode);
		}

		((MainActivity) Objects.requireNonNull(requireActivity())).setActionBarTitle(title);
	}

	private void loadNotes()
	{
		try {
            Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTaskLoadPage() onPreExecute");

			// The dialog's show and dismiss actions are handed to DelayedProgressHelper together
			// with a 600 ms value; the load itself starts right after.
			CustomProgressDialog progressDialog = new CustomProgressDialog(requireContext());

			DelayedProgressHelper progressHelper = new DelayedProgressHelper(
					() -> showProgressIfActive(progressDialog),
					() -> dismissIfShowing(progressDialog),
					600L
			);

			progressHelper.showDelayed();

			// The query runs on the io scheduler and the result is handled on the main thread.
			// loadNotesFromDb catches its own exceptions, so the stream only emits, and error01
			// carries any failure message. A newer load cancels a pending one and its dialog.
			if (backgroundTaskLoadPage != null) backgroundTaskLoadPage.dispose();
			backgroundTaskLoadPage = Observable.fromCallable(() -> loadNotesFromDb())
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.doOnDispose(progressHelper::dismiss)
					.subscribe(isLoaded -> handleLoadFinished(progressHelper, isLoaded));
		} catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
		}
	}

    /**
     * Builds the WHERE clause from STATUS '1', the four filters and an optional title search,
     * queries nine columns in the chosen order, and fills mItems and the parallel arrays. It is
     * synchronized so two loads cannot fill the shared fields at once. Errors are stored in
     * error01, so the callable returns normally.
     */
    private synchronized Boolean loadNotesFromDb() throws Exception {
        Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTaskLoadPage() doInBackground");
        error01 = null;
        try {
            mItems = new ArrayList<>();

            // 데이터갯수 및 데이터 로드
            String whereClause = "STATUS = '1' ";

            // 필터 조건 추가
            whereClause = NotesUtils.getWhereFilter(whereClause,
                    preferenceFilterPeriod,
                    preferenceFilterComplete,
                    preferenceFilterLock,
                    preferenceFilterProtect);

			if (("SEARCH").equals(mMode) && mQuery != null && !mQuery.isEmpty()) {
				// 작은따옴표 이스케이프
				whereClause = whereClause + " and TITLE like '%" + mQuery.replace("'", "''") + "%' ";
			}

            Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTaskLoadPage() whereClause: " + whereClause);

            // The cursor is read by index below, 0 for _id through 8 for MODIFIED_DATE, so
            // reordering this list changes what each array holds.
            String[] selectionArgument = {"_id", "TITLE", "CREATED_DATE", "COLOR", "NOTE", "PROTECT", "COMPLETE", "LOCK", "MODIFIED_DATE"};
			String orderBy = NotesUtils.getNotesSort(preferenceNoteSort); // 정렬

            DbManager mNotepadDB = DbManager.getInstance(getActivity());// db재사용

            Cursor mCursor = mNotepadDB.fetchRowsFromParams("NoteListFragment", "TB_NOTES", selectionArgument, whereClause, null, null, null, orderBy);

            getCount = mCursor.getCount();
            Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTaskLoadPage() count: " + getCount);

            mCursor.moveToFirst();

            // Arrays are sized to the full row count; a row that fails to read leaves its slot to
            // be overwritten by the next good row, so trailing slots can stay empty.
            arrayData01 = new Integer[getCount];
            arrayData02 = new String[getCount];
            arrayData03 = new long[getCount];
            arrayData04 = new String[getCount];
            arrayData05 = new String[getCount];
            arrayData06 = new String[getCount];
            arrayData07 = new String[getCount];
            arrayData08 = new String[getCount];
            arrIdx = new int[getCount];
			int _indexDate;

            // 읽기에 성공한 행만 인덱스 증가
            for (int rv = 0; !mCursor.isAfterLast(); ) {
                try {
                    arrayData01[rv] = mCursor.getInt(0);
                    arrayData02[rv] = mCursor.getString(1);
                    _indexDate = preferenceDateViewKind.equals("1") ? 2 : 8; // 관리 시작날짜 : 수정 날짜
                    arrayData03[rv] = mCursor.getLong(_indexDate);

                    arrayData04[rv] = mCursor.getString(3);
                    arrayData05[rv] = mCursor.getString(4);
                    // Null flag columns read as "N", so later checks compare with "Y" and "N"
                    // without null checks.
                    arrayData06[rv] = getStringOrDefault(mCursor, 5, "N");
                    arrayData07[rv] = getStringOrDefault(mCursor, 6, "N");
                    arrayData08[rv] = getStringOrDefault(mCursor, 7, "N");

                    // The last argument is the query index rv, kept as data09 so the color sort
                    // can map each item back to its array slot.
                    mItems.add(new NoteListCustomObject(arrayData01[rv], arrayData02[rv], arrayData03[rv], arrayData04[rv], arrayData06[rv], arrayData07[rv], arrayData08[rv], rv));
                    rv++;
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
                mCursor.moveToNext();
            }

            mCursor.close();

			// 색상 정렬이 선택된 경우 color 순으로 추가 정렬 수행
			if (NotesUtils.isColorSort(preferenceNoteSort)) {
				boolean isAscending = NotesUtils.isColorSortAscending(preferenceNoteSort);
				Collections.sort(mItems, NotesUtils.getColorComparator(isAscending));
				// The position arrays follow the new order; data09 holds each row's query index.
				Integer[] d01 = arrayData01.clone(); long[] d03 = arrayData03.clone();
				String[] d02 = arrayData02.clone(), d04 = arrayData04.clone(), d05 = arrayData05.clone();
				String[] d06 = arrayData06.clone(), d07 = arrayData07.clone(), d08 = arrayData08.clone();
				// Example: rows loaded as indexes 0, 1, 2 that sort to items with data09 2, 0, 1
				// give arrayData01 = {old[2], old[0], old[1]}, so position 0 names the same note
				// in the adapter and in every array.
				for (int i = 0; i < mItems.size(); i++) {
					int k = (int) mItems.get(i).getData09();
					arrayData01[i] = d01[k]; arrayData02[i] = d02[k]; arrayData03[i] = d03[k]; arrayData04[i] = d04[k];
					arrayData05[i] = d05[k]; arrayData06[i] = d06[k]; arrayData07[i] = d07[k]; arrayData08[i] = d08[k];
				}
			}
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            error01 = e.getMessage();
        }
        return false;
    }

	/**
	 * Shows the dialog only while the host activity exists and is not finishing; a failure to show
	 * is logged.
	 */
	private void showProgressIfActive(CustomProgressDialog progressDialog) {
		if (getActivity() != null && !getActivity().isFinishing()) {
			try {
				progressDialog.show();
			} catch (Exception e) {
				Logger.e(LOG_TAG1, LOG_TAG2, e);
			}
		}
	}

	/**
	 * Dismisses only a showing dialog, so a call after it closed or if it never appeared does
	 * nothing.
	 */
	public static void dismissIfShowing(CustomProgressDialog progressDialog) {
		if (progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				Logger.e(LOG_TAG1, LOG_TAG2, e);
			}
		}
	}

	/**
	 * Runs on the main thread with the results left in the shared fields by loadNotesFromDb. A
	 * failure message is toasted first, but the list is still bound with whatever rows were read.
	 * The first load creates and configures the adapter; later loads push the new list into it.
	 */
	public void handleLoadFinished(DelayedProgressHelper progressHelper, Boolean isLoaded) {
		if (error01 != null) {
			Toast.makeText(getActivity(), error01, Toast.LENGTH_SHORT).show();
		}

        try {
            if (getCount == 0) {
				// An empty result still gets one placeholder row with id 0. The arrays are empty
				// then, so clicking it fails the array lookup, which handleItemClick and
				// handleItemLongClick catch and log.
				mItems.add(new NoteListCustomObject(0, "NULL", 0, "", "", "", "", 0));
            }

            // RecyclerView Adapter 연결
            if (noteAdapter == null) {
                noteAdapter = new NoteAdapter(requireContext(), mItems);
                noteAdapter.setFontSize(preferenceFontsizeOutput);
                noteAdapter.setDateViewKind(preferenceDateViewKind);
                noteAdapter.setViewType(isGridMode ? NoteAdapter.VIEW_TYPE_GRID : NoteAdapter.VIEW_TYPE_LIST);
                noteAdapter.setOnItemClickListener(this::noteItemClicked);
                noteAdapter.setOnItemLongClickListener(this::noteItemLongClicked);
                noteAdapter.setOnSelectionChangedListener(this::selectionChanged);
                recyclerView.setAdapter(noteAdapter);
            } else {
                // Adapter가 이미 존재하면 데이터 업데이트
                noteAdapter.setFontSize(preferenceFontsizeOutput);
                noteAdapter.setDateViewKind(preferenceDateViewKind);
                noteAdapter.updateData(mItems);
            }

            // updateData() clears the selection, and selectionChanged() with it listItem and the
            // action panel; a first load resets the panel here.
            if (listItem.isEmpty()) {
                buttonPanelSelect(1);
            }

			// 저장된 스크롤 위치 복원
			restoreRecyclerViewPosition();

		} catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        mEnd01 = System.currentTimeMillis();
        Logger.d(LOG_TAG1, LOG_TAG2, "LOADING TIME: " + (mEnd01 - mStart01) / 1000.0);

        // Closes the dialog once the list is bound and ends this subscription; the next
        // refreshList starts a new one.
        progressHelper.dismiss();
        backgroundTaskLoadPage.dispose();
    }

	/**
	 * Returns the column text, or defaultValue when it is null or cannot be read; used for the Y/N
	 * flag columns.
	 */
	private String getStringOrDefault(Cursor cursor, int columnIndex, String defaultValue) {
        try {
            String value = cursor.getString(columnIndex);
            return value != null ? value : defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    private void loadPreferences()
	{
		// Reads the display settings that refreshList does not. Defaults: toasts on, font size
		// "15", no password, date kind "1" and list mode.
		preferenceToast = prefsDefault .getBoolean("PREFERENCE_TOAST", true);
		preferenceFontsizeOutput = prefsDefault .getString("PREFERENCE_FONTSIZE_OUTPUT", "15");
		preferenceNoteSort = prefsDefault .getString("PREFERENCE_NOTE_SORT", "0");
		preferencePwd = prefsDefault .getString("PREFERENCE_PWD", "");
		preferenceDateViewKind = prefsDefault.getString("PREFERENCE_DATE_VIEW_KIND", "1");

		// ViewType 설정 읽기
		String viewType = prefsDefault.getString("PREFERENCE_VIEW_TYPE", "LIST");
		isGridMode = "GRID".equals(viewType);
	}

    // =====================================================
    // View Management
    // =====================================================

	/**
	 * 화면의 너비에 따라 그리드 스팬 수 계산
	 */
	private int calculateSpanCount() {
		// Maps the current width in dp to a column count: 840 and up gives 4, 600 to 839 gives 3,
		// narrower gives 2. Example: 700 dp yields 3.
		int screenWidthDp = getResources().getConfiguration().screenWidthDp;

		if (screenWidthDp >= 840) {
			return 4; // 태블릿 가로
		} else if (screenWidthDp >= 600) {
			// 600dp 기준
			return 3; // 작은 태블릿, 큰 폰 가로
		} else {
			return 2; // 일반 폰
		}
	}

	/**
	 * ViewType 토글 (LIST ↔ GRID)
	 */
	private void toggleViewType() {
		// Saves the scroll position, flips the mode, recomputes the span count so a width change
		// since setup is picked up, swaps layout managers, tells the adapter which item layout to
		// use, stores the choice and rebuilds the options menu so its title and icon name the next
		// mode.
		Logger.d(LOG_TAG1, LOG_TAG2, "toggleViewType() - current: " + (isGridMode ? "GRID" : "LIST"));

		// 스크롤 위치 저장
		saveRecyclerViewPosition();

		// ViewType 전환
		isGridMode = !isGridMode;

		// 스팬 수 재계산
		gridSpanCount = calculateSpanCount();
		gridLayoutManager.setSpanCount(gridSpanCount);

		// LayoutManager 변경
		recyclerView.setLayoutManager(isGridMode ? gridLayoutManager : linearLayoutManager);

		// ViewType 설정 업데이트
		if (noteAdapter != null) {
			noteAdapter.setViewType(isGridMode ? NoteAdapter.VIEW_TYPE_GRID : NoteAdapter.VIEW_TYPE_LIST);
		}

		// 설정 저장
		String newViewType = isGridMode ? "GRID" : "LIST";
		prefsDefault.edit().putString("PREFERENCE_VIEW_TYPE", newViewType).apply();

		// 옵션메뉴 새로고침
		requireActivity().invalidateOptionsMenu();

		// 사용자 피드백
		String message = isGridMode ?
		getString(R.string.text_view_grid_enabled) :
		getString(R.string.text_view_list_enabled);
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

		Logger.d(LOG_TAG1, LOG_TAG2, "toggleViewType() - changed to: " + newViewType);
	}

    private void saveRecyclerViewPosition()
	{
		try {
			// GridLayoutManager extends LinearLayoutManager, so this covers both modes. With no
			// visible rows the first index is -1, which the restore step ignores.
			RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
			if (layoutManager instanceof LinearLayoutManager) {
				listviewPositionIndex = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
				View v = recyclerView.getChildAt(0);
				listviewPositionTop = (v == null) ? 0 : v.getTop();
				Logger.d(LOG_TAG1, LOG_TAG2, "saveRecyclerViewPosition: " + listviewPositionIndex + ", " + listviewPositionTop);
			}
		} catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
		}
    }

	private void restoreRecyclerViewPosition()
	{
        try {
			// Index 0 and the -1 no-position value are skipped since the list already starts at
			// the top; otherwise the saved item is scrolled to its saved pixel offset.
			if (listviewPositionIndex > 0) {
				RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
				if (layoutManager instanceof LinearLayoutManager) {
					((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(listviewPositionIndex, listviewPositionTop);
				}
			}
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    public void buttonPanelSelect(int _action)
	{
        // Swaps the bottom bars: 1 shows the quick memo bar and hides the selection panel, 2 does
        // the reverse. The visibility checks stop the animations from replaying when the requested
        // bar is already showing; any other value does nothing.
        Logger.d(LOG_TAG1, LOG_TAG2, "buttonPanelSelect: " + _action);
		LinearLayout buttonPanel = requireView().findViewById(R.id.check_menu);
		LinearLayout buttonQuickMemo = requireView().findViewById(R.id.quick_memo);
		if (_action == 1) {
			if (buttonPanel.getVisibility() != View.GONE) {
				buttonPanel.setVisibility(View.GONE);
				buttonPanel.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.footer_disappear));
				buttonQuickMemo.setVisibility(View.VISIBLE);
				buttonQuickMemo.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.footer_appear));
			}
		} else if (_action == 2) {
			if (buttonPanel.getVisibility() == View.GONE) {
				buttonQuickMemo.setVisibility(View.GONE);
				buttonQuickMemo.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.footer_disappear));
				buttonPanel.setVisibility(View.VISIBLE);
				buttonPanel.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.footer_appear));
			}
		}
    }

	private int dpToPx(int dp) {
		// Rounds dp times screen density. Example: 4 dp at density 2.75 is 11 px.
		float density = getResources().getDisplayMetrics().density;
		return Math.round(dp * density);
	}

    // =====================================================
    // User Input Handling
    // =====================================================

	@Override
	public void onRefresh()
	{
        // A pull-to-refresh reloads in LIST mode, dropping any search. The spinner is stopped
        // straight away because loadNotes shows its own progress dialog.
        Logger.d(LOG_TAG1, LOG_TAG2, "onRefresh()");

		refreshList("", "");

		mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
		mSwipeRefreshLayout.setRefreshing(false);
	}

	private void setupMenuCheckStates(Menu menu)
	{
        try {
            // The status bar item is checked only when PREFERENCE_STATUSBAR_INTEGRATION is "2";
            // trash box and auto backup default to on. Each item has its own try so one failure
            // does not skip the others.
            String _str = prefsDefault.getString("PREFERENCE_STATUSBAR_INTEGRATION", "0");
            menu.findItem(MENU_SET_NOTIFICATION).setChecked(_str.equals("2"));
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        try {
            preferenceUseTrashbox = prefsDefault .getBoolean("PREFERENCE_USE_TRASHBOX", true);
			menu.findItem(MENU_SET_USE_TRASHBOX).setChecked(preferenceUseTrashbox);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        try {
            preferenceAutoFullBackup = prefsDefault .getBoolean("PREFERENCE_AUTO_BACKUP", true);
			menu.findItem(MENU_SET_AUTO_FULL_BACKUP).setChecked(preferenceAutoFullBackup);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

	private boolean handleMenuItemSelected(@NonNull MenuItem menuItem)
	{
		// Returns true for each id added in setupMenu and false for any other, leaving that item
		// to other menu handlers.
		int menuId = menuItem.getItemId();

		if (menuId == MENU_RECOMMEND) {
			SmartAppsUtils.linkAppShare(getActivity());
			return true;
		}

		if (menuId == MENU_ADD_WIDGET) {
			openWidgetPicker();
			return true;
		}

        if (menuId == MENU_NOTE_STATS) {
            openNoteStats();
            return true;
        }

		if (menuId == MENU_VIEW_TYPE) {
			toggleViewType();
			return true;
		}

		if (menuId == MENU_SELECTALL) {
			setNoteSelectAll();
			return true;
		}

		if (menuId == MENU_DESELECTALL) {
			setNoteDeSelectAll();
			return true;
		}

		if (menuId == MENU_SET_NOTIFICATION) {
			handleNotificationToggle(menuItem);
			return true;
		}

		if (menuId == MENU_SET_USE_TRASHBOX) {
			handleTrashboxToggle(menuItem);
			return true;
		}

		if (menuId == MENU_SET_AUTO_FULL_BACKUP) {
			handleAutoBackupToggle(menuItem);
			return true;
		}

		return false;
    }

	private void handleNotificationToggle(MenuItem menuItem) {
        try {
			// Stores "2" when switched on and "0" when off, then reads the value back and passes
			// it as an int to the notification manager. apply() updates the in-memory preferences
			// at once, so the read-back sees the new value. A parse or notification error is
			// logged.
			boolean newCheckedState = !menuItem.isChecked();
			menuItem.setChecked(newCheckedState);

            String newPrefValue = newCheckedState ? "2" : "0";
			SharedPreferences.Editor prefsEditor = prefsDefault.edit();
            prefsEditor.putString("PREFERENCE_STATUSBAR_INTEGRATION", newPrefValue);
            prefsEditor.apply();

            String pref = prefsDefault.getString("PREFERENCE_STATUSBAR_INTEGRATION", "0");
            int statusBarIntegration = Integer.parseInt(pref);

			// 상태 표시줄 통합 설정에 따라 알림 전송
            SmartWhoNotificationManager.sendNotificationForNotiLink(getActivity(), statusBarIntegration);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

	private void handleTrashboxToggle(MenuItem menuItem) {
        try {
			// Flips the check, updates the field that later deletions read and stores it. The On
			// or Off toast shows whatever the toast setting is.
			boolean newCheckedState = !menuItem.isChecked();
			menuItem.setChecked(newCheckedState);

			preferenceUseTrashbox = newCheckedState;
			SharedPreferences.Editor prefsEditor = prefsDefault.edit();
			prefsEditor.putBoolean("PREFERENCE_USE_TRASHBOX", preferenceUseTrashbox);
			prefsEditor.apply();

            Toast.makeText(getActivity(), preferenceUseTrashbox ? "On" : "Off", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

	private void handleAutoBackupToggle(MenuItem menuItem) {
        try {
			// Same pattern as the trash box toggle, for PREFERENCE_AUTO_BACKUP.
			boolean newCheckedState = !menuItem.isChecked();
			menuItem.setChecked(newCheckedState);

			preferenceAutoFullBackup = newCheckedState;
			SharedPreferences.Editor prefsEditor = prefsDefault.edit();
			prefsEditor.putBoolean("PREFERENCE_AUTO_BACKUP", preferenceAutoFullBackup);
			prefsEditor.apply();

            Toast.makeText(getActivity(), preferenceAutoFullBackup ? "On" : "Off", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

	// handle button activities
	@Override
	public void onClick(View v)
	{
        // Complete, protect and backup act at once and then reload with the current mode and
        // query, keeping a search in place. Delete and color reload from their dialog callbacks
        // instead, because those dialogs return before the user answers.
        int getId = v.getId();
		if (getId == R.id.buttonShowAll) {
			imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
			autoCompleteTextView.setText("");

			refreshList("", "");
		} else if (getId == R.id.buttonSort) {
			setNoteSort();
		} else if (getId == R.id.buttonFilter) {

			setNoteFilter();

		} else if (getId == R.id.buttonFontSize) {
			setNoteFontSize();

		} else if (getId == R.id.buttonSearch) {
			imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
			refreshList("SEARCH", autoCompleteTextView.getText().toString());

		} else if (getId == R.id.buttonQuickVoice) {
			startVoiceRecognitionActivity();

		} else if (getId == R.id.buttonQuickAdd) {
			handleQuickAdd();
		} else if (getId == R.id.buttonDelete) {
			deleteSelectDialog();

		} else if (getId == R.id.buttonCancel) {
			cancelSelection();
		} else if (getId == R.id.buttonComplete) {
			completeSelectedItems();

			refreshList(mMode, mQuery);

		} else if (getId == R.id.buttonProtect) {
			protectSelectedItems();

			refreshList(mMode, mQuery);

		} else if (getId == R.id.buttonBackup) {
			backupSelectedItems();

			refreshList(mMode, mQuery);

		} else if (getId == R.id.buttonColor) {
			showBatchColorPickerDialog();

		}
	}

	private void handleQuickAdd() {
		// Saves the typed text as a new note, reloads, clears the field and refreshes the home
		// screen widget; empty input only shows a toast. An exception escaping a step is logged
		// and the steps after it are skipped.
		String str = textQuickTitle.getText().toString();

		if (str.length() > 0) {
            try {
				insertQuickMemo(str);
				refreshList("", "");
				textQuickTitle.setText("");
                NotesUtils.refreshHomeScreenWidget(getActivity());
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }

		} else {
			Toast.makeText(getActivity(), R.string.text_request_note, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 노트 정렬을 위한 액티비티 호출
	 */
	public void setNoteSort() {
        // Opens the sort screen without waiting for a result; the new order is read on the next
        // refreshList, which onResume starts when this screen comes back.
        Logger.d(LOG_TAG1, LOG_TAG2, "setNoteSort()");
		Intent go = new Intent(getActivity(), NoteSortActivity.class);
		CommonUtils.startActivitySafety(getActivity(), go);
	}

	public void setNoteFilter() {
        // Like setNoteSort: filter choices are read from preferences on the next refreshList.
        Logger.d(LOG_TAG1, LOG_TAG2, "setNoteFilter()");
		Intent go = new Intent(getActivity(), NoteFilterActivity.class);
		CommonUtils.startActivitySafety(getActivity(), go);
	}

	/**
	 * 글씨 크기 설정 액티비티 호출
	 * - startActivityForResult 대신 ActivityResultLauncher 사용
	 */
	private void setNoteFontSize() {
		// The reply is handled by handleFontSizeResult.
		Logger.d(LOG_TAG1, LOG_TAG2, "setNoteFontSize()");
		Intent go = new Intent(getActivity(), NoteFontSizeActivity.class);
		fontSizeResultLauncher.launch(go);
	}

	/**
	 * 통계 액티비티 호출
	 * - startActivityForResult 대신 ActivityResultLauncher 사용 (결과 처리용)
	 */
	private void openNoteStats() {
        // The chosen year and month come back through handleNoteStatsResult.
        Logger.d(LOG_TAG1, LOG_TAG2, "openNoteStats()");
		Intent go = new Intent(getActivity(), NoteStatsActivity.class);
		noteStatsLauncher.launch(go);
	}

    private void openWidgetPicker() {
        // Started without a launcher; nothing is read back from it.
        Logger.d(LOG_TAG1, LOG_TAG2, "openWidgetPicker()");

		Intent go = new Intent(getActivity(), WidgetPickerActivity.class);
		startActivity(go);
	}

	/**
	 * 통계에서 선택한 날짜로 캘린더 화면 이동
	 */
	private void navigateToCalendarWithDate(int year, int month) {
		// Needs MainActivity to swap fragments; with any other host or none it logs and returns.
		// The year and month reach CalendarFragment as navigate_year and navigate_month, and the
		// drawer highlight moves to the calendar entry.
		Logger.d(LOG_TAG1, LOG_TAG2, "navigateToCalendarWithDate() - " + year + "/" + (month + 1));

		FragmentActivity activity = getActivity();
		if (!(activity instanceof MainActivity)) {
			Logger.w(LOG_TAG1, LOG_TAG2, "navigateToCalendarWithDate() - Activity is null or not MainActivity");
			return;
		}

		MainActivity mainActivity = (MainActivity) activity;
		Fragment calendarFragment = new CalendarFragment();
		Bundle args = new Bundle();
		args.putInt("navigate_year", year);
		args.putInt("navigate_month", month);
		calendarFragment.setArguments(args);

		mainActivity.replaceFragment(calendarFragment, "CalendarFragment");
		mainActivity.setDrawerMenuChecked(R.id.left_main_menu_02);
	}

	/**
	 * Note 등록 (초기화)
	 * @param strTitle 입력된 메모
	 */
	public void insertQuickMemo(String strTitle) {
        // Control characters and < > \ | ^ { } ` become spaces, whitespace runs collapse, and the
        // result is trimmed and cut to 50 characters. Example: "Buy\nmilk <now>" becomes "Buy milk
        // now". The cleaned title and the raw text both go to NotesUtils.initNotepad.
        Logger.d(LOG_TAG1, LOG_TAG2, "insertQuickMemo()");

        try {
			// 다중 줄 바꿈과 불필요한 특수문자 제거
			String cleanTitle = strTitle.replaceAll("[\\p{Cntrl}<>\\\\|^{}`]", " ")
					.replaceAll("\\s+", " ").trim();

			// 최대 길이 제한
			if (cleanTitle.length() > 50) {
				cleanTitle = cleanTitle.substring(0, 50).trim();
			}

			Logger.d(LOG_TAG1, LOG_TAG2, "insertQuickMemo() INSERT RETURN VALUE IS: " + NotesUtils.initNotepad(getActivity(), cleanTitle, strTitle));
            if (preferenceToast) {
                Toast.makeText(getActivity(), R.string.text_save_complete, Toast.LENGTH_SHORT).show();
            }
        } catch (SQLException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "insertQuickMemo() SQLException" + e.getMessage());
        } catch (NullPointerException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private void startVoiceRecognitionActivity() {
        // Asks for free-form speech with a prompt; handleVoiceResult inserts the text. When no
        // activity can handle the request, the catch shows a toast.
        Logger.d(LOG_TAG1, LOG_TAG2, "startVoiceRecognitionActivity()");

		try {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.text_search_voice));

			activityResultLauncherSTT.launch(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getActivity(), "Activity Not Found", Toast.LENGTH_LONG).show();
		}
    }

    // =====================================================
    // Item Selection
    // =====================================================

	void noteItemClicked(int position, NoteListCustomObject item) {
        // Lookups go by position into the parallel arrays, which follow adapter order.
        handleItemClick(position);
	}

	void noteItemLongClicked(int position, NoteListCustomObject item) {
        handleItemLongClick(position);
	}

	/**
	 * Called by the adapter when its selection changes; listItem becomes a copy of the adapter's
	 * selected positions and count picks the bottom bar.
	 */
	void selectionChanged(int count) {
		listItem.clear();

		// RecyclerView Adapter에서 선택된 항목들 복사
		listItem.addAll(noteAdapter.getSelectedPositionsList());

		if (count > 0) {
			buttonPanelSelect(2);
		} else {
			buttonPanelSelect(1);
		}
		}

		private void handleItemClick(int position) {
        // A note whose lock flag is "Y" needs the password first; any other opens directly.
        Logger.d(LOG_TAG1, LOG_TAG2, "handleItemClick position: " + position);

		try {
			Integer notesId = arrayData01[position];
			boolean isLocked = "Y".equals(arrayData08[position]);

			if (isLocked) {
				checkEditDialog(notesId);
			} else {
				openNoteViewEdit(notesId);
				}
			} catch (ArrayIndexOutOfBoundsException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
	}

		private void handleItemLongClick(int position) {
        Logger.d(LOG_TAG1, LOG_TAG2, "handleItemLongClick position: " + position);

		try {
			showLongClickMenu(position);
		} catch (ArrayIndexOutOfBoundsException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
			}
		}

		private void showLongClickMenu(int position) {
			// Builds a seven-entry menu whose order fixes the case numbers in
			// handleLongClickMenuSelection: open, share, delete, lock, complete, protect, save.
			// Open, share, delete and save use listCommands entries 0, 1, 2 and 6; the other three
			// name the opposite of the note's state, such as unlock for a locked note.
			Integer notesId = arrayData01[position];
			String title = arrayData02[position];
			String content = arrayData05[position];
        String isProtect = arrayData06[position];
        String isComplete = arrayData07[position];
        String isLock = arrayData08[position];

        String[] commands = getResources().getStringArray(R.array.listCommands);

        String openTitle = commands[0];
        String shareTitle = commands[1];
        String deleteTitle = commands[2];
        String saveTitle = commands[6];

        boolean isLocked = "Y".equals(isLock);
        String lockTitle = getString(isLocked ? R.string.text_pop_unlock : R.string.text_pop_lock);

        boolean isCompleted = "Y".equals(isComplete);
        String completeTitle = getString(isCompleted ? R.string.text_pop_incomplete : R.string.text_pop_complete);

        boolean isProtected = "Y".equals(isProtect);
        String protectTitle = getString(isProtected ? R.string.text_pop_unprotect : R.string.text_pop_protect);

        final Item[] items = {
				new Item(openTitle, R.drawable.ic_edit_24px),
				new Item(shareTitle, R.drawable.ic_share_24px),
				new Item(deleteTitle, R.drawable.ic_delete_24px),
                new Item(lockTitle, R.drawable.ic_lock_24px),
                new Item(completeTitle, R.drawable.ic_format_strikethrough_24px),
                new Item(protectTitle, R.drawable.ic_verified_user_24px),
                new Item(saveTitle, R.drawable.ic_file_save_24px)

		};

        // Shows an icon and text per entry, reusing a recycled row view when one is offered.
        menuAdapter = new ArrayAdapter<Item>(requireContext(), R.layout.select_dialog_item_01, items) {
			@SuppressLint("InflateParams")
			@NonNull
			@Override
			public View getView(int position, View convertView, @NonNull ViewGroup parent)
			{
				final View view;

				if (convertView == null) {
					view = ((LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.select_dialog_item_01, null);
				} else {
					view = convertView;
				}

				final ImageView _curIcon = view.findViewById(R.id.icon);
                final TextView _curTitle = view.findViewById(R.id.title);

                _curTitle.setText(items[position].text);
                _curIcon.setImageResource(items[position].icon);

				return view;
			}
		};

		// The click passes the chosen entry index along with this note's values captured when the
		// menu was built.
		new AlertDialog.Builder(getActivity()).setTitle(title).setAdapter(menuAdapter,

                (dialog, position1) -> handleLongClickMenuSelection(position1, position, notesId, title, content, isProtect, isComplete, isLock)).

                setNegativeButton(android.R.string.cancel, null).show();

		}

    private void handleLongClickMenuSelection(int whichList, int position, int notesId, String title, String content, String isProtect, String isComplete, String isLock) {

        // The values were captured when the menu opened, so they describe the list as it was at
        // that moment.
        switch (whichList) {
			case 0:
				if ("Y".equals(isLock)) {
					checkEditDialog(notesId);
				} else {
					openNoteViewEdit(notesId);
				}
				break;

			case 1:
				// Shares title and text as plain text; a locked note asks for the password before
				// the chooser opens.
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);

				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(Intent.EXTRA_SUBJECT, title);
				intent.putExtra(Intent.EXTRA_TITLE, title);
				intent.putExtra(Intent.EXTRA_TEXT, content);
				intent.setType("text/plain");

				if ("Y".equals(isLock)) {
					checkShareDialog(intent);
				} else {
					startActivity(Intent.createChooser(intent, getString(R.string.text_share)));
				}
				break;

			case 2:
				deleteItemDialog(isProtect, isLock, notesId);
				break;

			case 3:
				// Re-read because a password may have been set since the last onStart; with none
				// stored, the password setup screen opens instead of the lock dialog.
				preferencePwd = prefsDefault .getString("PREFERENCE_PWD", "");

				if (preferencePwd.isEmpty()) {
					Intent go = new Intent(getActivity(), NotePwdActivity.class);
					startActivity(go);
				} else {
					setLockDialog(position);
				}
				break;

			case 4:
				// Toggle rule: "N" becomes "Y", any other value becomes "N".
				String strStatus = "Y";
				if (!"N".equals(isComplete)) {
					strStatus = "N";
				}

				boolean isSuccess = NotesUtils.updateNoteData(getActivity(), notesId, "COMPLETE", strStatus);

				if (preferenceToast && isSuccess) {
					Toast.makeText(getActivity(), R.string.text_process_complete, Toast.LENGTH_SHORT).show();
				}

				refreshList(mMode, mQuery);
				break;

			case 5:
				// Same toggle rule, applied to PROTECT.
				String strStatus02 = "Y";
				if (!"N".equals(isProtect)) {
					strStatus02 = "N";
				}

				NotesUtils.updateNoteData(getActivity(), notesId, "PROTECT", strStatus02);

				if (preferenceToast) {
					Toast.makeText(getActivity(), R.string.text_process_complete, Toast.LENGTH_SHORT).show();
				}

				refreshList(mMode, mQuery);
				break;

			case 6:
				// A locked note is saved only after the password dialog; an unlocked one is
				// written right away.
				if ("Y".equals(isLock)) {
					checkBackupDialog(position);

				} else {
					backupToSdcard(position);

					if (preferenceToast) {
						Toast.makeText(getActivity(), R.string.text_process_complete, Toast.LENGTH_SHORT).show();
					}

					refreshList(mMode, mQuery);
				}
				break;
        }

    }

	private void checkBackupDialog(int position) {
        // Shows the password dialog; confirmBackupPassword writes the file when the input matches.
        Logger.d(LOG_TAG1, LOG_TAG2, "checkBackupDialog()");

		try {
			LayoutInflater dialogInflater = LayoutInflater.from(getActivity());
			View dialogView = dialogInflater.inflate(R.layout.activity_check_pwd, null);

			new AlertDialog.Builder(getActivity()).
				setTitle(R.string.text_pwd_title1).
				setView(dialogView).
				setPositiveButton(android.R.string.ok, (arg0, arg1) -> confirmBackupPassword(dialogView, position, arg0, arg1)).
				setNegativeButton(android.R.string.cancel, null).create().show();
		} catch (ArrayIndexOutOfBoundsException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
		}
    }

	/**
	 * 비밀번호 확인 후 콜백 실행
	 */
	private void showPasswordDialog(int position, PasswordCallback callback) {
		// General password prompt: on OK, confirmPassword compares the trimmed input with
		// preferencePwd and runs the callback only on a match.
		View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.activity_check_pwd, null);

		new AlertDialog.Builder(requireContext()).
			setTitle(R.string.text_pwd_title1).
			setView(dialogView).
			setPositiveButton(android.R.string.ok, (arg0, arg1) -> confirmPassword(dialogView, callback, arg0, arg1)).
			setNegativeButton(android.R.string.cancel, null).create().show();
	}

	void confirmPassword(View dialogView, PasswordCallback callback, DialogInterface arg0, int arg1)
	{
		// A mismatch shows a toast and the dialog closes without running the callback.
		EditText editText = dialogView.findViewById(R.id.confirm_password);
		String strPassword = editText.getText().toString().trim();
		if (preferencePwd.equals(strPassword)) {
			callback.onPasswordVerified();
		} else {
			Toast.makeText(getActivity(), getString(R.string.text_pwd_2), Toast.LENGTH_SHORT).show();
			}
	}

	public interface PasswordCallback
	{
		/**
		 * Action run after a successful check in showPasswordDialog.
		 */
		void onPasswordVerified();
	}

	private void backupSelectedItems()
	{
        // Writes a file for each selected note whose lock flag is "N"; other notes are passed over
        // without a prompt. The completion toast shows either way.
        Logger.d(LOG_TAG1, LOG_TAG2, "backupSelectedItems()");
		// 선택 아이템 갯수 판단
		int selectionCount = listItem.size();

		if (selectionCount == 0) {
			Toast.makeText(getActivity(), R.string.text_no_app_selected, Toast.LENGTH_SHORT).show();
			return;
		}

		// 선택된 메모 파일로 저장 (잠금 상태 체크)
		for (int i = 0; i < selectionCount; i++) {
			try {
				int position = listItem.get(i);
				String isLock = arrayData08[position];

				// 잠금된 항목은 저장하지 않음
				if ("N".equals(isLock)) {
					backupToSdcard(position);
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				Logger.e(LOG_TAG1, LOG_TAG2, e);
			}
		}

		if (preferenceToast) {
			Toast.makeText(getActivity(), R.string.text_process_complete, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 지정된 위치의 노트를 텍스트 파일로 sdcard에 backup함
	 * @param position 백업할 노트의 위치
	 */
	private void backupToSdcard(int position)
	{
        // Writes nothing unless external storage is mounted. The file goes to the app directory,
        // named from the cleaned title plus a MMdd_HHmmss stamp, such as Plan A_MMdd_HHmmss.txt,
        // and holds the title, a blank line, the note text and a newline.
        Logger.d(LOG_TAG1, LOG_TAG2, "backupToSdcard() itemPosition: " + position);

		File dir = null;
		FileOutputStream outputStream = null;
		String timestamp = null;
		String fileNameOrigin;
		String title;
		String content;

		String state = Environment.getExternalStorageState();
		if (state.contentEquals(Environment.MEDIA_MOUNTED)) {
			// 저장 폴더 지정
			dir = new File(Common.getAppDirPath(getActivity()));
			if (!dir.exists()) {
				dir.mkdirs();
			}

			fileNameOrigin = arrayData02[position];

			// 다중 줄 바꿈과 불필요한 특수문자 제거
			title = fileNameOrigin.replaceAll("[\\p{Cntrl}<>/\\\\|^{}`]", " ")
				.replaceAll("\\s+", " ").trim();

			// 첫 50자만 사용
			if (title.length() > 50) {
				title = title.substring(0, 50).trim();
			}

			content = arrayData05[position];
			// Two backups of the same title within one second get the same name, and
			// FileOutputStream replaces the earlier file.
			SimpleDateFormat sdf = new SimpleDateFormat("MMdd_HHmmss");
			timestamp = sdf.format(new Date());

			// generate file for save
			File file = new File(Common.getAppDirPath(getActivity()) + "/" + title + "_" + timestamp + ".txt");
			try {
				// file save
				outputStream = new FileOutputStream(file);

				outputStream.write(title.getBytes());
				outputStream.write("\n\n".getBytes());
				outputStream.write(content.getBytes());
				outputStream.write("\n".getBytes());

				outputStream.close();
			} catch (IOException e) {
				Logger.e(LOG_TAG1, LOG_TAG2, e);
			}
		}
	}

    private void openNoteViewEdit(int notesId)
	{
        // The editor receives the note id in the NotesID extra.
        Intent i = new Intent(getActivity(), NoteViewAndEditActivity.class);
        i.putExtra("NotesID", notesId);
		CommonUtils.startActivitySafety(getActivity(), i);
    }


	/**
	 * View 또는 Edit 체크
	 * @param notesId note id
     */
	private void checkEditDialog(int notesId) {
        // Prompts for the password; confirmEditPassword opens the note on a match.
        Logger.d(LOG_TAG1, LOG_TAG2, "checkEditDialog()");

		try {
			LayoutInflater dialogInflater = LayoutInflater.from(getActivity());
			View dialogView = dialogInflater.inflate(R.layout.activity_check_pwd, null);

			new AlertDialog.Builder(getActivity()).
				setTitle(R.string.text_pwd_title1).
				setView(dialogView).
				setPositiveButton(android.R.string.ok, (arg0, arg1) -> confirmEditPassword(dialogView, notesId, arg0, arg1)).
				setNegativeButton(android.R.string.cancel, null).create().show();
		} catch (ArrayIndexOutOfBoundsException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
		}
    }

	/**
	 * 노트 삭제 확인
	 * @param isProtect is protected
	 * @param isLock is locked
	 * @param notesId target id
     */
	private void deleteItemDialog(final String isProtect, final String isLock, final long notesId) {
        // On OK a locked note is refused first, then a protected one (any flag other than "N");
        // otherwise NotesUtils.processDeletion gets the trash-box setting, the STATUS column and
        // "2", and the list reloads. The list query loads only rows with STATUS '1'.
        Logger.d(LOG_TAG1, LOG_TAG2, "deleteItemDialog()");

		new AlertDialog.Builder(getActivity()).
			setIcon(R.drawable.ic_delete_24px).
			setTitle(R.string.text_delete_title).
			setMessage(R.string.text_delete_detail).
			setPositiveButton(android.R.string.ok, (dialog, whichButton) -> {
				if ("N".equals(isLock)) {
					if (!"N".equals(isProtect)) {
						Toast.makeText(getActivity(), R.string.text_protect_alert, Toast.LENGTH_SHORT).show();

					} else {
						boolean isSuccess = NotesUtils.processDeletion(getActivity(), preferenceUseTrashbox, "STATUS", "2", notesId);

						if (preferenceToast && isSuccess) {
							Toast.makeText(getActivity(), R.string.text_process_complete, Toast.LENGTH_SHORT).show();
						}

						refreshList(mMode, mQuery);
						}
				} else {
					Toast.makeText(getActivity(), R.string.text_lock_alert, Toast.LENGTH_SHORT).show();
				}
			}).
			setNegativeButton(android.R.string.cancel, this::cancelDeleteItem)
			.create().show();
    }

	void cancelDeleteItem(DialogInterface arg0, int arg1) {
		// Cancel shows a toast only when toasts are enabled.
		if (preferenceToast) {
			Toast.makeText(getActivity(), R.string.text_cancel, Toast.LENGTH_SHORT).show();
		}
	}

	// 노트 체크 삭제 기능
	private void deleteSelectDialog()
	{
		// 선택 아이템 갯수 판단
		int selections = listItem.size();

        // An empty selection is refused; otherwise its size is captured now and passed to
        // deleteSelectedNotes when OK is pressed.
        Logger.i(LOG_TAG1, LOG_TAG1, "deleteSelectDialog() sels: " + selections);

		if (selections == 0) {
			Toast.makeText(getActivity(), R.string.text_no_app_selected, Toast.LENGTH_SHORT).show();
			return;
		}

		new AlertDialog.Builder(getActivity()).
			setIcon(R.drawable.ic_delete_24px)
			.setTitle(R.string.text_delete_title)
			.setMessage(R.string.text_delete_detail)
			.setPositiveButton(android.R.string.ok, (arg0, arg1) -> deleteSelectedNotes(selections, arg0, arg1))
			.setNegativeButton(android.R.string.cancel, this::cancelDeleteSelect)
			.create().show();
    }

	/**
	 * Deletes the first length selected positions, skipping any note whose protect or lock flag is
	 * exactly "Y"; skipped notes are not reported and the toast shows either way. deleteItemDialog
	 * instead refuses any protect value other than "N".
	 */
	void deleteSelectedNotes(int length, DialogInterface arg0, int arg1)
	{
		// 선택 아이템 삭제
		for (int i = 0; i < length; i++) {
			try {
				int position = listItem.get(i);

				// 보호된 항목이나 잠긴 항목은 삭제하지 않음
				if (!"Y".equals(arrayData06[position]) && !"Y".equals(arrayData08[position])) {
					NotesUtils.processDeletion(getActivity(), preferenceUseTrashbox, "STATUS", "2", arrayData01[position]);
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				Logger.e(LOG_TAG1, LOG_TAG2, e);
			}
		}

		if (preferenceToast) {
			Toast.makeText(getActivity(), R.string.text_clear_selected_note, Toast.LENGTH_SHORT).show();
		}

        // 화면 갱신
		refreshList(mMode, mQuery);
    }

	void cancelDeleteSelect(DialogInterface arg0, int arg1) {
		if (preferenceToast) {
			Toast.makeText(getActivity(), R.string.text_cancel, Toast.LENGTH_SHORT).show();
		}
	}

	private void showBatchColorPickerDialog() {
        // The picker starts at the first selected note's stored color parsed as an int; a null,
        // empty or unparsable value leaves black. OK applies the color to the whole selection;
        // cancel does nothing.
        Logger.d(LOG_TAG1, LOG_TAG2, "showBatchColorPickerDialog()");

		if (listItem.size() == 0) {
			Toast.makeText(getActivity(), R.string.text_no_app_selected, Toast.LENGTH_SHORT).show();
			return;
		}

		try {
			int initialColor = Color.BLACK;
			if (!listItem.isEmpty()) {
				int firstPosition = listItem.get(0);
				String colorStr = arrayData04[firstPosition];
				if (colorStr != null && !colorStr.isEmpty()) {
					try {
						initialColor = Integer.parseInt(colorStr);
					} catch (NumberFormatException e) {
						Logger.e(LOG_TAG1, LOG_TAG2, e);
					}
				}
			}

			ColorPickerDialog colorPickerDialog = new ColorPickerDialog(requireContext(), initialColor,
					new ColorPickerDialog.OnColorPickerListener() {
						@Override
						public void onCancel(ColorPickerDialog dialog) {}

						@Override
						public void onOk(ColorPickerDialog dialog, int color) {
							Logger.d(LOG_TAG1, LOG_TAG2, "Batch color change: " + color);
							applyColorToSelectedItems(color);
						}
					});
			colorPickerDialog.show();
		} catch (Exception e) {
			Logger.e(LOG_TAG1, LOG_TAG2, e);
		}
	}

	private void applyColorToSelectedItems(int color) {
		// Writes the color into COLOR for each selected note id, then clears the selection,
		// restores the quick memo bar and reloads. If DbManager cannot be created no row is
		// written; the toast reports the number of selected notes.
		Logger.d(LOG_TAG1, LOG_TAG2, "applyColorToSelectedItems() color: " + color);

		int selections = listItem.size();
		if (selections == 0) {
			return;
		}

		DbManager dbManager = null;
		try {
			dbManager = new DbManager(getActivity());
		} catch (Exception e) {
			Logger.e(LOG_TAG1, LOG_TAG2, e);
		}

		for (int i = 0; i < selections; i++) {
			try {
				int position = listItem.get(i);
				Integer mId = arrayData01[position];

				ContentValues args = new ContentValues();
				args.put("COLOR", color);

				String whereClause = " _id = " + mId;
				if (dbManager != null) {
					dbManager.updateRowFromCV("NoteListFragment", "TB_NOTES", args, whereClause);
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				Logger.e(LOG_TAG1, LOG_TAG2, e);
			}
		}

		if (preferenceToast) {
			String message = getString(R.string.text_color_changed, selections);
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		}

		listItem.clear();
		buttonPanelSelect(1);
		refreshList(mMode, mQuery);
	}

	private void completeSelectedItems()
	{
        // Flips COMPLETE for each selected note on its own, not to one shared value: selecting one
        // done and one open note swaps both. onClick reloads the list afterwards.
        Logger.d(LOG_TAG1, LOG_TAG2, "completeSelectedItems()");

		// 선택 아이템 갯수 판단
		int selectionCount = listItem.size();

		if (selectionCount == 0) {
			Toast.makeText(getActivity(), R.string.text_no_app_selected, Toast.LENGTH_SHORT).show();
			return;
		}

		DbManager dbManager = null;

		try {
			dbManager = new DbManager(getActivity());
		} catch (Exception e) {
			Logger.e(LOG_TAG1, LOG_TAG2, e);
		}

		// 선택된 노트 완료 설정/해제
		for (int i = 0; i < selectionCount; i++) {
			try {
				int position = listItem.get(i);
				Integer mId = arrayData01[position];
				String isComplete = arrayData07[position];
                String _strStatus = "N".equals(isComplete) ? "Y" : "N";

				ContentValues args = new ContentValues();
				args.put("COMPLETE", _strStatus);

				String whereClause = " _id = " + mId;
				if (dbManager != null) {
					dbManager.updateRowFromCV("NoteListFragment", "TB_NOTES", args, whereClause);
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				Logger.e(LOG_TAG1, LOG_TAG2, e);
			}
		}

		if (preferenceToast) {
			Toast.makeText(getActivity(), R.string.text_process_complete, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void protectSelectedItems()
	{
        // Same per-note flip as completeSelectedItems, on the PROTECT column.
        Logger.d(LOG_TAG1, LOG_TAG2, "protectSelectedItems()");

		// 선택 아이템 갯수 판단
		int selectionCount = listItem.size();

		if (selectionCount == 0) {
			Toast.makeText(getActivity(), R.string.text_no_app_selected, Toast.LENGTH_SHORT).show();
			return;
		}

		DbManager dbManager = null;

		try {
			dbManager = new DbManager(getActivity());
		} catch (Exception e) {
			Logger.e(LOG_TAG1, LOG_TAG2, e);
		}

		// 선택된 노트 체크여부 판단 후 protected 설정
		for (int i = 0; i < selectionCount; i++) {
			try {
				int position = listItem.get(i);
				Integer mId = arrayData01[position];
				String isProtect = arrayData06[position];
                String _strStatus = "N".equals(isProtect) ? "Y" : "N";

				ContentValues args = new ContentValues();
				args.put("PROTECT", _strStatus);

				String whereClause = " _id = " + mId;
				if (dbManager != null) {
					dbManager.updateRowFromCV("NoteListFragment", "TB_NOTES", args, whereClause);
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				Logger.e(LOG_TAG1, LOG_TAG2, e);
			}
		}

		if (preferenceToast) {
			Toast.makeText(getActivity(), R.string.text_process_complete, Toast.LENGTH_SHORT).show();
		}
			}

	private void cancelSelection()
	{
        // Clears the adapter's selection, the local copy and the panel together so the three
        // agree.
        Logger.d(LOG_TAG1, LOG_TAG2, "cancelSelection");

		// RecyclerView Adapter의 선택 해제
		if (noteAdapter != null) {
			noteAdapter.deselectAll();
		}

		// 리스트 아이템 초기화
		listItem.clear();

		// 폼 버튼 변경
		buttonPanelSelect(1);
	}

	/**
	 * 잠금 설정 변경
	 * @param position 노트의 위치
     */
	private void setLockDialog(int position) {
        // After a matching password, flips LOCK ("N" to "Y", any other value to "N"), hides the
        // keyboard and reloads in LIST mode; a wrong password only shows a toast.
        Logger.d(LOG_TAG1, LOG_TAG2, "setLockDialog()");

		try {
			// 선택된 항목 ID
			int notesId = arrayData01[position];

			// 선택된 항목 잠금 여부
			String isLock = arrayData08[position];

			// 다이얼로그 인플레이션
			LayoutInflater dialogInflater = LayoutInflater.from(getActivity());
			View dialogView = dialogInflater.inflate(R.layout.activity_check_pwd, null);

			new AlertDialog.Builder(getActivity()).
				setTitle(R.string.text_pwd_title1).
				setView(dialogView).setPositiveButton(android.R.string.ok, (arg0, arg1) -> {
				// 비밀번호 확인
				EditText editText = dialogView.findViewById(R.id.confirm_password);
				String strPassword = editText.getText().toString().trim();

				if (preferencePwd.equals(strPassword)) {
					final String strStatus;

                    if ("N".equals(isLock))
						strStatus = "Y";

                    else strStatus = "N";

					// 아이템 상태변경, DB작업  잠금 플래그 업데이트
					NotesUtils.updateNoteData(getActivity(), notesId, "LOCK", strStatus);

					if (preferenceToast) {
						Toast.makeText(getActivity(), R.string.text_process_complete, Toast.LENGTH_SHORT).show();
					}

					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					refreshList("", "");
				} else {
					Toast.makeText(getActivity(), getString(R.string.text_pwd_2), Toast.LENGTH_SHORT).show();
					}
            }).setNegativeButton(android.R.string.cancel, null).create().show();
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

	private void checkShareDialog(Intent intent) {
        // Prompts for the password before a locked note is shared; confirmSharePassword opens the
        // chooser on a match.
        Logger.d(LOG_TAG1, LOG_TAG2, "checkShareDialog()");

		try {
			LayoutInflater dialogInflater = LayoutInflater.from(getActivity());
			View dialogView = dialogInflater.inflate(R.layout.activity_check_pwd, null);

			new AlertDialog.Builder(getActivity()).
				setTitle(R.string.text_pwd_title1).
				setView(dialogView).
				setPositiveButton(android.R.string.ok, (arg0, arg1) -> confirmSharePassword(dialogView, intent, arg0, arg1)).
				setNegativeButton(android.R.string.cancel, null).create().show();
		} catch (ArrayIndexOutOfBoundsException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
		}
    }

	void confirmBackupPassword(View dialogView, int position, DialogInterface arg0, int arg1) {
		// On a match writes the file, hides the keyboard and reloads in LIST mode, which drops any
		// search.
		EditText editText = dialogView.findViewById(R.id.confirm_password);
		String strPassword = editText.getText().toString().trim();

		if (preferencePwd.equals(strPassword)) {
			backupToSdcard(position);

			if (preferenceToast) {
				Toast.makeText(getActivity(), R.string.text_process_complete, Toast.LENGTH_SHORT).show();
			}

			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

			refreshList("", "");
		} else {
			Toast.makeText(getActivity(), getString(R.string.text_pwd_2), Toast.LENGTH_SHORT).show();
			}
	}

	void confirmEditPassword(View dialogView, int notesId, DialogInterface arg0, int arg1) {
		// Opens the note only when the trimmed input equals the stored password.
		EditText editText = dialogView.findViewById(R.id.confirm_password);
		String strPassword = editText.getText().toString().trim();

		if (preferencePwd.equals(strPassword)) {
			openNoteViewEdit(notesId);
		} else {
			Toast.makeText(getActivity(), getString(R.string.text_pwd_2), Toast.LENGTH_SHORT).show();
			}
	}

	void confirmSharePassword(View dialogView, Intent intent, DialogInterface arg0, int arg1) {
		EditText editText = dialogView.findViewById(R.id.confirm_password);
		String strPassword = editText.getText().toString().trim();

		if (preferencePwd.equals(strPassword)) {
			startActivity(Intent.createChooser(intent, getString(R.string.text_share)));
		} else {
			Toast.makeText(getActivity(), getString(R.string.text_pwd_2), Toast.LENGTH_SHORT).show();
			}
	}

	public void setNoteDeSelectAll()
	{
        // Clears selection in the adapter and locally; the toast shows even when no adapter exists
        // yet.
        Logger.d(LOG_TAG1, LOG_TAG2, "setNoteDeSelectAll()");

		// RecyclerView Adapter의 모든 선택 해제
		if (noteAdapter != null) {
			noteAdapter.deselectAll();
			listItem.clear();
			buttonPanelSelect(1);
		}

		if (preferenceToast) {
			Toast.makeText(getActivity(), R.string.text_unselect_all_complate, Toast.LENGTH_SHORT).show();
		}
	}

	public void setNoteSelectAll()
	{
        // Copies the adapter's positions into listItem after selecting, so batch actions see the
        // full selection.
        Logger.d(LOG_TAG1, LOG_TAG2, "setNoteSelectAll()");

		// RecyclerView Adapter의 모든 항목 선택
		if (noteAdapter != null) {
			noteAdapter.selectAll();
			listItem.clear();
			listItem.addAll(noteAdapter.getSelectedPositionsList());
			buttonPanelSelect(2);
		}

		if (preferenceToast) {
			Toast.makeText(getActivity(), R.string.text_select_all_complate, Toast.LENGTH_SHORT).show();
		}
	}

	public void autoCompleteItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The picked suggestion is already in the field, so the search uses the field text rather
        // than position or id.
        imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
		refreshList("SEARCH", autoCompleteTextView.getText().toString());
    }

    private String[] getNoteListForAutoComplete() {
        // Reads the TITLE of every row in TB_NOTES with no STATUS filter, ordered by
        // getNotesSort("4"). On an exception it returns what was built, which is null if the
        // failure came before the array was created.
        Logger.d(LOG_TAG1, LOG_TAG2, "getNoteListForAutoComplete()");

        String[] titles = null;

        try {
			String[] selectionArgument = { "TITLE" };
			String orderBy = NotesUtils.getNotesSort("4"); // 정렬
			DbManager mNotepadDB = DbManager.getInstance(getActivity());
            Cursor mCursor = mNotepadDB.fetchRowsFromParams("NoteListFragment", "TB_NOTES", selectionArgument, null, null, null, null, orderBy);
            int countName = mCursor.getCount();
            mCursor.moveToFirst();

            titles = new String[countName];

            for (int rv = 0; !mCursor.isAfterLast(); rv++) {
                titles[rv] = mCursor.getString(0);
                mCursor.moveToNext();
            }

            mCursor.close();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        return titles;
    }

	/**
	 * ViewType 토글 메뉴 제목 반환
	 */
	private String getViewTypeMenuTitle() {
		// The title names the mode a tap switches to: grid mode shows the list label and list mode
		// the grid label.
		if (isGridMode) {
			return getString(R.string.text_view_list);
		} else {
			return getString(R.string.text_view_grid);
		}
	}

	/**
	 * ViewType 토글 메뉴 아이콘 반환
	 */
	private int getViewTypeMenuIcon() {
		// Like the title, the icon shows the mode a tap switches to.
		if (isGridMode) {
			return R.drawable.ic_list_alt_24px;
		} else {
			return R.drawable.ic_view_module_24px;
		}
	}

	/**
	 * 사용자 지정 그리드 아이템 간격 설정
	 */
	public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
		/**
		 * Column count is fixed when the decoration is built; spacing is in pixels.
		 */
		private final int spanCount;
		private final int spacing;
		private final boolean includeEdge;

		public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
			this.spanCount = spanCount;
			this.spacing = spacing;
			this.includeEdge = includeEdge;
		}

		@Override
		public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
								   @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
			// A plain LinearLayoutManager gets no offsets; a grid splits the spacing so every
			// column keeps the same width.
			RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
			if (layoutManager instanceof LinearLayoutManager && !(layoutManager instanceof GridLayoutManager)) {
				// List mode - no spacing
				outRect.set(0, 0, 0, 0);
				return;
			}

			int position = parent.getChildAdapterPosition(view);
			int column = position % spanCount;

			if (includeEdge) {
				// Example with spanCount 2 and spacing 8: column 0 gets left 8 and right 4, column
				// 1 gets left 4 and right 8, so both outer edges are 8 and the gap between columns
				// is 4 + 4 = 8.
				outRect.left = spacing - column * spacing / spanCount;
				outRect.right = (column + 1) * spacing / spanCount;

				// Only the first row gets top spacing while every row gets bottom spacing, so rows
				// are one spacing apart.
				if (position < spanCount) {
					outRect.top = spacing;
				}
				outRect.bottom = spacing;
			} else {
				// Without edges the outer sides get 0: with spanCount 2 and spacing 8, column 0
				// has left 0 and right 4, column 1 left 4 and right 0; rows after the first get
				// top spacing.
				outRect.left = column * spacing / spanCount;
				outRect.right = spacing - (column + 1) * spacing / spanCount;
				if (position >= spanCount) {
					outRect.top = spacing;
				}
			}
		}
	}
}
