/*
 * Hosts the notepad's main screen: a toolbar, a navigation drawer whose items swap fragments
 * inside one container, and a menu action that opens the note editor. onCreate wires the toolbar,
 * drawer, drawer header and back handling in that order, then seeds a welcome note on first
 * install and loads the note list. Fragment changes all go through one replace routine that runs
 * the transaction at once, so the container can be queried right after. Each time the activity
 * stops, the database file is copied in the background when auto backup is enabled, and any error
 * is shown as a toast back on the main thread. A result from the statistics screen opens the
 * calendar at a chosen year and month.
 */
package com.evlavan.SmartNotepad;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;
import com.evlavan.SmartNotepad.activities.NoteAddActivity;
import com.evlavan.SmartNotepad.activities.NoteStatsActivity;
import com.evlavan.SmartNotepad.db.DbManager;
import com.evlavan.SmartNotepad.fragments.AppInfoFragment;
import com.evlavan.SmartNotepad.fragments.AppSettingsFragment;
import com.evlavan.SmartNotepad.fragments.CalendarFragment;
import com.evlavan.SmartNotepad.fragments.DbBackupFragment;
import com.evlavan.SmartNotepad.fragments.ItemBackupFragment;
import com.evlavan.SmartNotepad.fragments.NoteListFragment;
import com.evlavan.SmartNotepad.fragments.TrashBoxFragment;
import com.evlavan.SmartNotepad.utils.Common;
import com.evlavan.SmartNotepad.utils.CommonUtils;
import com.evlavan.SmartNotepad.utils.FirebaseAnalyticsManager;
import com.evlavan.SmartNotepad.utils.Logger;
import com.evlavan.SmartNotepad.utils.SmartWhoNotificationManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Objects;

import org.joda.time.DateTime;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private static final String LOG_TAG1 = "MainActivity";
    private static final String LOG_TAG2 = "SmartNotes";

    /**
     * Registered in onCreate, because the activity result API only accepts registrations made
     * before the activity reaches the started state.
     */
    private ActivityResultLauncher<Intent> noteStatsLauncher;

    private ActionBarDrawerToggle mToggle;
    private DrawerLayout drawer;

    /**
     * Inflated once in setupToolbar and reused for every title change; it only appears in the
     * action bar after setActionBarTitle installs it.
     */
    private View mCustomView;

    /**
     * Index into mMenuArray of the title last set through setActionBarTitleNum.
     */
    private int mSelectedNum = 0;

    private String[] mMenuArray;

    /**
     * Subscription for the running auto backup, disposed once its result has been delivered.
     */
    private Disposable backgroundAutoBackup;
    /**
     * Message of the last exception thrown by exportDB. It is written on the io thread and read on
     * the main thread only after the result is delivered.
     */
    private String autoBackupError = null;

    private SharedPreferences mPrefs;
    private Context context;

    private NavigationView navigationView;

    // 색상 상수
    private static final int MENU_COLOR_1 = 0xFFF44336; // 빨간색
    private static final int MENU_COLOR_2 = 0xFF009688; // 청록색
    private static final int MENU_COLOR_3 = 0xFFFFC107; // 노란색
    private static final int MENU_COLOR_4 = 0xFF9C27B0; // 보라색
    private static final int MENU_COLOR_5 = 0xFFFF9800; // 주황색
    private static final int MENU_COLOR_6 = 0xFF03A9F4; // 파란색
    private static final int MENU_COLOR_7 = 0xFF03A9F4; // 파란색

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Touches the window's decor view before super.onCreate; any failure is only logged, so
        // creation continues.
        try {
            getWindow().getDecorView();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        super.onCreate(savedInstanceState);
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
        setContentView(R.layout.activity_main);

        context = getApplicationContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        mMenuArray = getResources().getStringArray(R.array.nav_drawer_items);

        // The order matters: the drawer toggle needs the toolbar that setupToolbar made the
        // support action bar, and the header setup uses the navigationView field that the drawer
        // setup assigns.
        setupToolbar();
        setupNavigationDrawer();
        setupNavigationHeader();
        setupBackPressedCallback();
        setupNoteStatsLauncher();

        createWelcomeNoteIfFirstInstall();
        loadInitialFragment();
        startStatusBarNotification();
        logIntentTarget();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The default title is hidden so that the custom title view is the only text shown in the
        // bar.
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mCustomView = LayoutInflater.from(this).inflate(R.layout.actionbar_custom_title, null);
    }

    private void setupNavigationDrawer() {
        drawer = findViewById(R.id.drawer_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        mToggle = new ActionBarDrawerToggle(
                this, drawer, toolbar,
                R.string.text_navigation_drawer_open,
                R.string.text_navigation_drawer_close);

        drawer.addDrawerListener(mToggle);
        // Brings the toggle's hamburger icon in line with the drawer's current open or closed
        // state.
        mToggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        applyMenuIconColors();
    }

    private void applyMenuIconColors() {
        // All icons are colored inside one try, so an item without an icon throws from
        // setMenuIconColor and leaves every item after it with its default look.
        try {
            // Disable default tint
            navigationView.setItemIconTintList(null);

            setMenuIconColor(R.id.left_main_menu_01, MENU_COLOR_1);
            setMenuIconColor(R.id.left_main_menu_07, MENU_COLOR_7);
            setMenuIconColor(R.id.left_main_menu_02, MENU_COLOR_2);
            setMenuIconColor(R.id.left_main_menu_03, MENU_COLOR_3);
            setMenuIconColor(R.id.left_main_menu_04, MENU_COLOR_4);
            setMenuIconColor(R.id.left_main_menu_05, MENU_COLOR_5);
            setMenuIconColor(R.id.left_main_menu_06, MENU_COLOR_6);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * SRC_ATOP paints the given color only over the icon's opaque pixels, so the shape stays and
     * only its color changes. The lookup throws when the id is not in the menu or the item has no
     * icon.
     */
    private void setMenuIconColor(int menuItemId, int color) {
        Drawable drawable = navigationView.getMenu()
                .findItem(menuItemId)
                .getIcon();
        Objects.requireNonNull(drawable).setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        color,
                        BlendModeCompat.SRC_ATOP
                )
        );
    }

    private void setupNavigationHeader() {
        // The header is inflated here instead of from the layout, and its four image buttons are
        // wired to the screens they open.
        View headerView = navigationView.inflateHeaderView(R.layout.nav_header_main);

        ImageView imageInfo = headerView.findViewById(R.id.imageInfo);
        imageInfo.setOnClickListener(this::openAppInfo);

        ImageView imageSetting = headerView.findViewById(R.id.imageSetting);
        imageSetting.setOnClickListener(this::openAppSettings);

        ImageView imageRating = headerView.findViewById(R.id.imageRating);
        imageRating.setOnClickListener(this::rateApp);

        ImageView imageNoteStats = headerView.findViewById(R.id.imageNoteStats);
        imageNoteStats.setOnClickListener(this::showNoteStats);
    }

    void openAppInfo(View view) {
        replaceFragment(new AppInfoFragment(), "ProgramInfoFragment");
    }

    void openAppSettings(View view) {
        replaceFragment(new AppSettingsFragment(), "AppSettingsFragment");
    }

    void rateApp(View view) {
        openPlayStoreRating();
    }

    void showNoteStats(View view) {
        openNoteStats();
    }

    private void setupBackPressedCallback() {
        // The callback is created enabled and never turned off, so every back press goes through
        // handleBackPressed instead of the default finish.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPressed();
            }
        });
    }

    private void setupNoteStatsLauncher() {
        noteStatsLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::handleNoteStatsResult);
    }

    private void createWelcomeNoteIfFirstInstall() {
        // The flag defaults to true when it has never been written. It is cleared only after an
        // insert returns a positive row id, so a failed insert is tried again on the next
        // onCreate.
        if (mPrefs.getBoolean("PREFERENCE_FIRST_INSTALL", true)) {
            Logger.d(LOG_TAG1, LOG_TAG2, "First install detected - creating welcome note");

            long rowId = createWelcomeNote();

            if (rowId > 0) {
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putBoolean("PREFERENCE_FIRST_INSTALL", false);
                editor.apply();
                Logger.d(LOG_TAG1, LOG_TAG2, "Welcome note created successfully - rowId: " + rowId);
            }
        }
    }

    /**
     * Runs on every onCreate, including recreation, so the note list replaces whatever fragment
     * the container held before.
     */
    private void loadInitialFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.replace(R.id.frame_container, new NoteListFragment(), "NoteListFragment");
        transaction.commit();

        // Executes the commit now instead of later, so findFragmentById in handleBackPressed
        // already sees the note list.
        fragmentManager.executePendingTransactions();
    }

    private void logIntentTarget() {
        try {
            String targetFragment = getIntent().getStringExtra("INTENT_KIND");
            Logger.d(LOG_TAG1, LOG_TAG2, "INTENT onCreate() targetFragment: " + targetFragment);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    @Override
    public void onStart() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
        super.onStart();
    }

    @Override
    public void onResume() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
        super.onResume();

        FirebaseAnalyticsManager.getInstance(this).logScreenView(
                "NOTES_MainActivity",
                "NOTES_MainActivity");
    }

    @Override
    public void onPause() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");

        // Runs after super.onStop on each stop, not only when the activity is finishing.
        performAutoBackupIfEnabled();
    }

    private void performAutoBackupIfEnabled() {
        try {
            // Auto backup is on unless the user has stored false.
            boolean isAutoBackup = mPrefs.getBoolean("PREFERENCE_AUTO_BACKUP", true);

            if (isAutoBackup) {
                Logger.d(LOG_TAG1, LOG_TAG2, "onStop() - Auto backup enabled");
                runAutoBackupTask();
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private void runAutoBackupTask() {
        try {
            // Cleared first so that an error message from an earlier run is not shown again after
            // a run that succeeds.
            autoBackupError = null;

            // exportDB runs on an io thread and its boolean result is delivered on the main
            // thread, where onAutoBackupFinished may show a toast.
            backgroundAutoBackup = Observable.fromCallable(this::exportDB)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            this::onAutoBackupFinished,
                            MainActivity::logAutoBackupError
                    );
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private void openPlayStoreRating() {
        try {
            closeDrawerIfOpen();

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        // The market scheme asks an installed store app to open this package's page.
        Uri marketUri = Uri.parse("market://details?id=com.evlavan.SmartNotepad");
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, marketUri);
        CommonUtils.startActivitySafety(this, myAppLinkToMarket);
    }

    private void openNoteStats() {
        Logger.d(LOG_TAG1, LOG_TAG2, "openNoteStats()");

        closeDrawerIfOpen();

        Intent intent = new Intent(this, NoteStatsActivity.class);
        // The outcome comes back through handleNoteStatsResult, which can switch to the calendar.
        noteStatsLauncher.launch(intent);
    }

    private long createWelcomeNote() {
        // Stays -1 when the insert throws, which createWelcomeNoteIfFirstInstall treats as
        // failure.
        long rowId = -1;

        try {
            String noteTitle = getString(R.string.sub_menu_05);
            String noteContent = getString(R.string.text_detail_desc);
            // One timestamp is used for both the created and the modified date, so the new note
            // reads as never edited.
            long currentTime = System.currentTimeMillis();

            ContentValues noteValues = new ContentValues();
            noteValues.put("TITLE", noteTitle);
            noteValues.put("NOTE", noteContent);
            noteValues.put("CREATED_DATE", currentTime);
            noteValues.put("MODIFIED_DATE", currentTime);
            // The color is stored as the decimal string form of the packed ARGB integer.
            noteValues.put("COLOR", String.valueOf(Color.RED));
            noteValues.put("STATUS", "1");
            noteValues.put("PROTECT", "N");
            noteValues.put("COMPLETE", "N");
            noteValues.put("LOCK", "N");

            rowId = DbManager.getInstance(this).insertRowFromCV(
                    LOG_TAG1,
                    "TB_NOTES",
                    noteValues);
            Logger.d(LOG_TAG1, LOG_TAG2, "createWelcomeNote() - rowId: " + rowId);

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        return rowId;
    }

    private void startStatusBarNotification() {
        String strStatusKey = mPrefs.getString("PREFERENCE_STATUSBAR_INTEGRATION", "0");
        // The setting is stored as a string, so it is parsed before use; "0" is used when the key
        // is absent.
        int statusKey = Integer.parseInt(strStatusKey);
        SmartWhoNotificationManager.sendNotificationForNotiLink(context, statusKey);
    }

    private boolean exportDB() {
        Logger.d(LOG_TAG1, LOG_TAG2, "exportDB()");

        // The app's live database file, e.g.
        // "/data/data/com.evlavan.SmartNotepad/databases/smart_notepad.db".
        String currentDBPath = getDatabasePath("smart_notepad.db").getPath();
        // A fixed file name, so each run overwrites the previous auto backup and only one copy is
        // kept.
        String backupDBPath = "AUTO_BACKUP_SmartNotes.db";

        boolean copied = false;

        try {
            // Target directory for the copy. When it is not writable the method returns false
            // without setting autoBackupError, so no toast follows.
            File sd = new File(Common.getAppDirPath(getApplicationContext()));
            File data = Environment.getDataDirectory();
            // The data directory and the current time are only logged; neither goes into the
            // backup path.
            Logger.d(LOG_TAG1, LOG_TAG2, "exportDB() data: " + data.toString());

            DateTime nowtime = DateTime.now();
            Logger.d(LOG_TAG1, LOG_TAG2, "exportDB() now: " + nowtime.toString("yyyyMMdd_HHmmss"));

            if (sd.canWrite()) {
                Logger.d(LOG_TAG1, LOG_TAG2, "exportDB() currentDBPath: " + currentDBPath);
                Logger.d(LOG_TAG1, LOG_TAG2, "exportDB() backupDBPath: " + backupDBPath);

                File currentDB = new File(currentDBPath);
                File backupDB = new File(sd, backupDBPath);

                // Both channels close at the end of the block even if the transfer throws. Opening
                // the output stream empties any existing backup before the bytes are copied.
                try (FileChannel src = new FileInputStream(currentDB).getChannel();
                     FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                    // Copies the whole file in one call, from position 0 for src.size() bytes.
                    dst.transferFrom(src, 0, src.size());
                }

                // Set only after both channels have closed, so an exception during the copy or the
                // closing leaves the result false.
                copied = true;
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);

            autoBackupError = e.getMessage();
        }

        return copied;
    }

    /**
     * Shows a toast only when exportDB stored an exception message; the boolean result itself does
     * not decide whether the toast appears.
     */
    void onAutoBackupFinished(Boolean isSuccess) throws Throwable {
        if (autoBackupError != null) {
            Toast.makeText(getApplicationContext(), autoBackupError, Toast.LENGTH_SHORT).show();
        }

        if (backgroundAutoBackup != null && !backgroundAutoBackup.isDisposed()) {
            backgroundAutoBackup.dispose();
        }
    }

    static void logAutoBackupError(Throwable e) throws Throwable {
        Logger.e(LOG_TAG1, LOG_TAG2, (Exception) e);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onNavigationItemSelected()");

        Fragment newFragment = null;
        String fragmentTag = null;

        int id = item.getItemId();

        // Each drawer id maps to a new fragment and a tag. The tag is what handleBackPressed
        // compares, and only "NoteListFragment" there means the user is on the home screen.
        if (id == R.id.left_main_menu_01) {
            newFragment = new NoteListFragment();
            fragmentTag = "NoteListFragment";

        } else if (id == R.id.left_main_menu_02) {
            newFragment = new CalendarFragment();
            fragmentTag = "CalendarFragment";

        } else if (id == R.id.left_main_menu_03) {
            newFragment = new ItemBackupFragment();
            fragmentTag = "BackupFragment";

        } else if (id == R.id.left_main_menu_04) {
            newFragment = new TrashBoxFragment();
            fragmentTag = "TrashBoxFragment";

        } else if (id == R.id.left_main_menu_05) {
            newFragment = new AppInfoFragment();
            fragmentTag = "ProgramInfoFragment";

        } else if (id == R.id.left_main_menu_06) {
            newFragment = new AppSettingsFragment();
            fragmentTag = "AppSettingsFragment";

        } else if (id == R.id.left_main_menu_07) {
            newFragment = new DbBackupFragment();
            fragmentTag = "DbBackupFragment";
        }

        // An id not listed above leaves the current fragment in place, yet the drawer still closes
        // and true is returned, so the item is still shown as selected.
        if (newFragment != null) {
            replaceFragmentInternal(newFragment, fragmentTag);
        }

        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Entry point for screens opened from outside the drawer's item list, such as the header
     * buttons and the calendar jump. Failures are logged instead of thrown.
     */
    public void replaceFragment(Fragment fragment, String tag) {
        try {
            replaceFragmentInternal(fragment, tag);
            closeDrawerIfOpen();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * Every fragment change passes through here. Running the pending transaction right away means
     * the new fragment and its tag can be read as soon as this returns.
     */
    private void replaceFragmentInternal(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frame_container, fragment, tag);
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }

    private void handleBackPressed() {
        // Position 0 is taken to be the note list item, so it is checked again after returning
        // home.
        MenuItem homeItem = navigationView.getMenu().getItem(0);

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment lastFrag = fragmentManager.findFragmentById(R.id.frame_container);
        // Throws if the container is empty; loadInitialFragment fills it during onCreate so that a
        // fragment is present.
        String lastTag = Objects.requireNonNull(lastFrag).getTag();
        Logger.d(LOG_TAG1, LOG_TAG2, "onBackPressed() lastTag: " + lastTag);

        // An open drawer takes priority: the back press only closes it. With the drawer closed and
        // the note list shown, the activity finishes. Any other fragment is replaced by the note
        // list.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (NoteListFragment.class.getSimpleName().equals(lastTag)) {
            Logger.d(LOG_TAG1, LOG_TAG2, "onBackPressed() - finish");
            finish();
        } else {
            Logger.d(LOG_TAG1, LOG_TAG2, "onBackPressed() - go to NoteListFragment");
            Fragment newFragment = new NoteListFragment();
            String fragmentTag = NoteListFragment.class.getSimpleName();
            replaceFragmentInternal(newFragment, fragmentTag);

            homeItem.setChecked(true);
        }
    }

    private void handleNoteStatsResult(ActivityResult result) {
        // Nothing happens when the screen was cancelled or returned no data.
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            // A missing extra reads as 0. The month is zero-based, as the log's month + 1 shows: a
            // month extra of 0 is logged as 1.
            int navigateYear = result.getData().getIntExtra("extra_year", 0);
            int navigateMonth = result.getData().getIntExtra("extra_month", 0);
            Logger.d(LOG_TAG1, LOG_TAG2, "NoteStats result: " + navigateYear + "/" + (navigateMonth + 1));

            navigateToCalendarWithDate(navigateYear, navigateMonth);
        }
    }

    /**
     * Calendar 화면으로 이동하면서 특정 날짜를 초기 선택
     */
    private void navigateToCalendarWithDate(int year, int month) {
        Logger.d(LOG_TAG1, LOG_TAG2, "navigateToCalendarWithDate() - " + year + "/" + (month + 1));

        // CalendarFragment 생성
        Fragment calendarFragment = new CalendarFragment();

        // Arguments로 날짜 정보 전달
        Bundle args = new Bundle();
        // The calendar fragment reads its starting year and month from these argument keys.
        args.putInt("navigate_year", year);
        args.putInt("navigate_month", month);
        calendarFragment.setArguments(args);

        replaceFragment(calendarFragment, "CalendarFragment");
        // replaceFragment leaves the drawer selection alone, so the calendar item is checked here
        // explicitly.
        setDrawerMenuChecked(R.id.left_main_menu_02);
    }

    private void openNoteAddActivity() {
        try {
            Intent intent = new Intent(this, NoteAddActivity.class);
            // Passes the data URI of the intent that launched this activity on to the editor.
            intent.setData(getIntent().getData());
            CommonUtils.startActivitySafety(this, intent);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    public void setActionBarTitle(String title) {
        Logger.d(LOG_TAG1, LOG_TAG2, "setActionBarTitle() title: " + title);
        TextView titleView = mCustomView.findViewById(R.id.actionbar_title);
        titleView.setText(title);
        ActionBar actionBar = getSupportActionBar();
        // Reinstalling the same custom view on each call keeps the action bar showing it even if
        // it was replaced elsewhere.
        Objects.requireNonNull(actionBar).setCustomView(mCustomView);
    }

    public void setActionBarTitleNum(int num) {
        Logger.d(LOG_TAG1, LOG_TAG2, "setActionBarTitleNum()");
        // num is a position in the nav_drawer_items string array; a value outside it throws before
        // mSelectedNum is updated.
        setActionBarTitle(mMenuArray[num]);
        mSelectedNum = num;
    }

    public void setNavigationView(int num) {
        Logger.d(LOG_TAG1, LOG_TAG2, "setNavigationView() num: " + num);

        try {
            // Selects by menu position, not by id; an out-of-range position is caught and logged.
            navigationView.getMenu().getItem(num).setChecked(true);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    public void setDrawerMenuChecked(int menuId) {
        // Checks the item whose id matches and unchecks all the others, so at most one item stays
        // highlighted. An id not in the menu unchecks every item.
        if (navigationView != null) {
            Menu menu = navigationView.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                item.setChecked(item.getItemId() == menuId);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();

        if (v != null) {
            // Compares the touch point with the focused view's visible rectangle. For example,
            // with a focused field covering y 100 to 300, a touch at y 500 hides the keyboard and
            // clears the focus.
            Rect outRect = new Rect();
            v.getGlobalVisibleRect(outRect);

            if (!outRect.contains((int) event.getX(), (int) event.getY())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                v.clearFocus();
            }
        }

        // The event is always passed on, so the touch that dismissed the keyboard still reaches
        // the view it landed on.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Used wherever the drawer may or may not be open; a missing or failing drawer only produces a
     * log entry.
     */
    private void closeDrawerIfOpen() {
        try {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_for_new_note, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The write action opens the note editor; every other item is left to the default
        // handling.
        if (item.getItemId() == R.id.action_write) {
            openNoteAddActivity();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
