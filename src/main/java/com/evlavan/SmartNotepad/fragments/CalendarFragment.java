/*
 * Shows one month as a grid of day cells, each carrying that day's count of active notes, above a
 * list of the notes in the shown month or in one touched day. Navigation buttons, the title, the
 * options menu and the statistics screen's result all change iYear/iMonth, then call
 * makeCalendarData, setChoiceData and refreshList. makeCalendarData only posts to a main-looper
 * Handler, which later fills the parallel daylist/actlist and rebuilds the table, so the list is
 * queried before the grid is redrawn. refreshList reads its date range from the static ChoiceData
 * fields, and PREFERENCE_DATE_VIEW_KIND picks CREATED_DATE or MODIFIED_DATE, so loadPreferences
 * must run before any query. Notes flagged LOCK ask for the stored password before the editor
 * opens.
 */
package com.evlavan.SmartNotepad.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.ListFragment;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;

import com.evlavan.SmartNotepad.MainActivity;
import com.evlavan.SmartNotepad.R;
import com.evlavan.SmartNotepad.activities.GoogleCalendarActivity;
import com.evlavan.SmartNotepad.activities.NoteStatsActivity;
import com.evlavan.SmartNotepad.activities.NoteViewAndEditActivity;
import com.evlavan.SmartNotepad.db.DbManager;
import com.evlavan.SmartNotepad.utils.CalendarSupport;
import com.evlavan.SmartNotepad.utils.ChoiceData;
import com.evlavan.SmartNotepad.utils.CommonUtils;
import com.evlavan.SmartNotepad.utils.FirebaseAnalyticsManager;
import com.evlavan.SmartNotepad.utils.Logger;
import com.evlavan.SmartNotepad.utils.NotesUtils;
import com.evlavan.SmartNotepad.utils.SmartAppsUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Objects;

import lombok.Getter;

/**
 * calendar fragment
 */
public class CalendarFragment extends ListFragment implements View.OnClickListener {

  private static final String LOG_TAG1 = "CalendarFragment";
  private static final String LOG_TAG2 = "SmartNotes";

  /**
   * Reused by the Handler, which sets it to the 1st of the shown month to read that day's weekday;
   * initCalendarData creates it, so it must exist before a build message is handled.
   */
  private Calendar rightNow;
  /**
   * Set to the shown month to get its day count, and briefly to the month before in
   * appendPrevMonthDays; each build sets it again.
   */
  private GregorianCalendar gregorianCal;

  private ListView listView;

  private ListView calendarListView;

  /**
   * Copy of the month being built, written by makeCalendarData and read by the Handler; the month
   * is 0-based like Calendar.MONTH.
   */
  private int mMonth;
  private int mYear;
  /**
   * Row count of the last refreshList query, and the length of each arrayData array.
   */
  private int totalNoteCount;
  /**
   * Parallel to noteDays: noteCount[i] notes fall on the day key noteDays[i], a yyyyMMdd string.
   */
  private int[] noteCount;
  private String[] noteDays;

  /**
   * Month the user is viewing, with iMonth 0-based; iYear 0 means nothing was restored or passed
   * in, and initCalendarData then picks the current month.
   */
  private int iYear = 0;
  private int iMonth = 0;

  /**
   * Holiday keys from R.array.holiday, compared as whole strings with yyyyMMdd keys in isHoliday.
   */
  private String[] m_holiDay;
  private Button textCalendarMonth;
  private ImageButton btnCalendarPrevMonth;
  private ImageButton btnCalendarNextMonth;
  private ImageButton btnCalendarNextYear;
  private ImageButton btnCalendarPrevYear;

  /**
   * Parallel lists with one entry per grid cell: daylist holds the label (weekday name or day
   * number); actlist holds "" for headers, "p" or "n" for days of the previous or next month, or
   * the note count (or "") for days of the shown month.
   */
  private ArrayList<String> daylist;
  private ArrayList<String> actlist;

  /**
   * Index in the current grid of the touched cell, or of today's cell after a build; -1 means
   * none, and buildCalendar resets it.
   */
  private int mSelect = -1;
  private SharedPreferences prefsDefault;
  private String preferenceFontsizeOutput;
  private String preferencePwd;
  private String preferenceNoteSort;
  /**
   * "1" shows and filters by CREATED_DATE; any other value uses MODIFIED_DATE.
   */
  private String preferenceDateViewKind;
  /**
   * Start and end of onResume's loading, used only for the logged duration.
   */
  private long mStart01 = 0;
  private long mEnd01 = 0;
  private static final int MENU_TODAY = Menu.FIRST;
  private static final int MENU_GOOGLE_CALENDAR = Menu.FIRST + 1;
  private static final int MENU_NOTE_STATS = Menu.FIRST + 2;

  private static final int MENU_RECOMMEND = Menu.FIRST + 1007;

  /**
   * Registered in onCreate, since the Activity Result API needs registration before the fragment
   * is started; its callback moves to the month the statistics screen returns.
   */
  private ActivityResultLauncher<Intent> noteStatsLauncher;

  /**
   * Bundle keys that carry the viewed month and the selected cell across recreation.
   */
  private static final String KEY_SAVED_YEAR = "saved_year";
  private static final String KEY_SAVED_MONTH = "saved_month";
  private static final String KEY_SAVED_SELECT = "saved_select";

  /**
   * ARGB colors for the grid; the Sunday red is also used for holidays.
   */
  private static final int COLOR_TEXT_WEEKDAY = 0xFF053359;
  private static final int COLOR_TEXT_SATURDAY = 0xFF064A81;
  private static final int COLOR_TEXT_SUNDAY = 0xFFD32F2F;
  private static final int COLOR_TODAY = 0xFFE0F7FA;
  private static final int COLOR_ACT_COUNT = 0xFF00ACC1;
  private static final int COLOR_HEADER_BG = 0xFF064A81;
  private static final int COLOR_HEADER_TEXT = 0xFFFFFFFF;
  private static final int COLOR_SELECTED_DAY = 0xFF00ACC1;

  /**
   * Show existing notes
   */
  public final AdapterView.OnItemClickListener mItemClickListener = (parent, view, position, id) -> {
    // Open the selected note
    Logger.d(LOG_TAG1, LOG_TAG2, "onItemClick position: " + position);
    // position indexes the arrayData arrays filled by refreshList. When the query finds nothing,
    // the list shows one placeholder row while the arrays have length 0, so tapping it throws
    // ArrayIndexOutOfBoundsException, which is caught and only logged.
    try {
      int itemId = this.arrayData01[position];

      // arrayData08 holds the LOCK column; "Y" asks for the password before opening.
      if ("Y".equals(this.arrayData08[position])) {
        this.showPasswordDialog(itemId);
      } else {
        this.openNoteViewAndEdit(itemId);
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      Logger.e(LOG_TAG1, LOG_TAG2, e);
    }
  };

  /**
   * Parallel arrays rebuilt by each refreshList, one slot per note in list order: 01 _id, 02
   * title, 03 the date picked by preferenceDateViewKind, 04 color, 05 note text, 06 PROTECT, 07
   * COMPLETE, 08 LOCK.
   */
  private Integer[] arrayData01;
  private String[] arrayData02;
  private String[] arrayData04;
  private String[] arrayData05;
  private String[] arrayData06;
  private String[] arrayData07;
  private String[] arrayData08;
  private long[] arrayData03;

  /**
   * Scroll position saved in onPause and reapplied after each refreshList; index 0 is never
   * reapplied.
   */
  private int listviewPositionIndex = 0;
  private int listviewPositionTop = 0;

  public CalendarFragment() {
    // Required empty public constructor
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
    super.onCreate(savedInstanceState);

    // Fetched once here; loadPreferences reads values from it again on each resume.
    this.prefsDefault = PreferenceManager.getDefaultSharedPreferences(this.requireContext());

    // Restored values replace the field defaults; a restored iYear of 0 still leads to the current
    // month in initCalendarData.
    if (savedInstanceState != null) {
      this.iYear = savedInstanceState.getInt(CalendarFragment.KEY_SAVED_YEAR, 0);
      this.iMonth = savedInstanceState.getInt(CalendarFragment.KEY_SAVED_MONTH, 0);
      this.mSelect = savedInstanceState.getInt(CalendarFragment.KEY_SAVED_SELECT, -1);
      Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() - restored state: " + this.iYear + "/" + (this.iMonth + 1));
    }

    // Check fragment arguments
    Bundle args = getArguments();
    // Navigation arguments override the restored month only when both are valid: navYear above 0
    // and navMonth 0 or more, so the defaults 0 and -1 leave state untouched.
    if (args != null) {
      int navYear = args.getInt("navigate_year", 0);
      int navMonth = args.getInt("navigate_month", -1);
      Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() - args received: navYear=" + navYear + ", navMonth=" + navMonth);

      // If arguments provide valid navigation data, it overrides the restored month
      if (navYear > 0 && navMonth >= 0) {
        this.iYear = navYear;
        this.iMonth = navMonth;
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() - navigating to: " + this.iYear + "/" + (this.iMonth + 1));
      }
    }

    // Register ActivityResultLauncher for NoteStatsActivity
    this.noteStatsLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        result -> {
          // Handle result from NoteStatsActivity and navigate to selected month
          if (result.getResultCode() == android.app.Activity.RESULT_OK && result.getData() != null) {
            // Missing extras fall back to the month already shown, so navigateToMonth then just
            // reloads it.
            int selectedYear = result.getData().getIntExtra("extra_year", this.iYear);
            int selectedMonth = result.getData().getIntExtra("extra_month", this.iMonth);
            navigateToMonth(selectedYear, selectedMonth);
          }
        });
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Logger.d(LOG_TAG1, LOG_TAG2, "onCreateView()");

    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    return inflater.inflate(R.layout.fragment_calendar, container, false);
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    Logger.d(LOG_TAG1, LOG_TAG2, "onSaveInstanceState() - saving: " + this.iYear + "/" + (this.iMonth + 1));
    super.onSaveInstanceState(outState);
    // Read back in onCreate so a recreated fragment reopens the same month and selection.
    outState.putInt(CalendarFragment.KEY_SAVED_YEAR, this.iYear);
    outState.putInt(CalendarFragment.KEY_SAVED_MONTH, this.iMonth);
    outState.putInt(CalendarFragment.KEY_SAVED_SELECT, this.mSelect);
  }

  @Override
  public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
    Logger.d(LOG_TAG1, LOG_TAG2, "onViewCreated()");
    super.onViewCreated(view, savedInstanceState);

    // The menu provider is tied to the view lifecycle, so it is added once the view exists.
    this.setupMenu();
  }

  @Override
  public void onStart() {
    Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
    super.onStart();

    // Order matters: the data step creates both calendars and loads the holiday array, and the
    // views step finds the title button the Handler writes to; onResume, which follows onStart,
    // then builds the grid.
    this.initCalendarData();
    this.initViews();
    this.initCalendarSupport();
  }

  private void initCalendarSupport() {
    CalendarSupport calendarSupport = new CalendarSupport(this.requireContext());
    Activity activity = this.requireActivity();

    Intent intent = activity.getIntent();
    // The int array extra holds year, month and day at indexes 0, 1 and 2; without it the current
    // date is used.
    int[] calData = intent.getIntArrayExtra("calendarSupport");

    // Use saved calendar data or default
    if (calData != null) {
      calendarSupport.setYear(calData[0]);
      calendarSupport.setMonth(calData[1]);
      calendarSupport.setDay(calData[2]);
    } else {
      final Calendar calendar = Calendar.getInstance();
      calendarSupport.setYear(calendar.get(Calendar.YEAR));
      calendarSupport.setMonth(calendar.get(Calendar.MONTH));
      calendarSupport.setDay(calendar.get(Calendar.DAY_OF_MONTH));
    }
  }

  private void initViews() {
    btnCalendarPrevMonth = this.requireView().findViewById(R.id.btnCalendarPrevMonth);
    btnCalendarNextMonth = this.requireView().findViewById(R.id.btnCalendarNextMonth);
    textCalendarMonth = this.requireView().findViewById(R.id.textCalendarMonth);
    btnCalendarPrevYear = this.requireView().findViewById(R.id.btnCalendarPrevYear);
    btnCalendarNextYear = this.requireView().findViewById(R.id.btnCalendarNextYear);

    // android.R.id.list is the id ListFragment looks for, so this is the list that getListView
    // returns.
    calendarListView = this.requireView().findViewById(android.R.id.list);

    // This fragment is the click listener for all five controls; onClick tells them apart by view
    // id.
    btnCalendarPrevMonth.setOnClickListener(this);
    btnCalendarNextMonth.setOnClickListener(this);
    textCalendarMonth.setOnClickListener(this);
    btnCalendarPrevYear.setOnClickListener(this);
    btnCalendarNextYear.setOnClickListener(this);
  }

  private void initCalendarData() {
    // Loaded before any build because isHoliday scans this array for every day of the shown month.
    this.m_holiDay = this.getResources().getStringArray(R.array.holiday);

    /* Returns the date set for the Calendar. */
    this.rightNow = Calendar.getInstance();
    /* Returns the date set for the GregorianCalendar. */
    this.gregorianCal = new GregorianCalendar();

    // Use saved state if available, otherwise use current date
    if (this.iYear == 0) {
      this.iYear = this.rightNow.get(Calendar.YEAR);
      this.iMonth = this.rightNow.get(Calendar.MONTH);
      Logger.d(LOG_TAG1, LOG_TAG2, "initCalendarData() - initialized to current: " + this.iYear + "/" + (this.iMonth + 1));
    } else {
      Logger.d(LOG_TAG1, LOG_TAG2, "initCalendarData() - keeping saved: " + this.iYear + "/" + (this.iMonth + 1));
    }
  }

  private void updateActionBarTitle() {
    try {
      // The title is the second drawer entry plus the date-kind label in parentheses, the
      // created-date label when preferenceDateViewKind is "1"; any exception, including a null
      // preference, falls back to setActionBarTitleNum(1).
      String title = this.getResources().getStringArray(R.array.nav_drawer_items)[1]
          + " (" + (this.preferenceDateViewKind.equals("1") ?
          getString(R.string.text_date_created) : getString(R.string.text_date_modified)) + ")";
      ((MainActivity) this.requireActivity()).setActionBarTitle(title);
    } catch (Exception e) {
      Logger.e(LOG_TAG1, LOG_TAG2, e);
      ((MainActivity) this.requireActivity()).setActionBarTitleNum(1);
    }
  }

  @Override
  public void onResume() {
    Logger.d(LOG_TAG1, LOG_TAG2, "onResume");
    super.onResume();

    // Reloaded on every resume so settings changes reach the title, the queries and the row
    // formatting; it must come before updateActionBarTitle and refreshList, which read these
    // values.
    this.loadPreferences();

    this.updateActionBarTitle();

    ((MainActivity) this.requireActivity()).setDrawerMenuChecked(R.id.left_main_menu_02);

    FirebaseAnalyticsManager.getInstance(this.requireContext())
        .logScreenView("NOTES_CalendarFragment", "NOTES_CalendarFragment");

    //---- show processing time ----------------------------------
    this.mStart01 = System.currentTimeMillis();
    Logger.d(LOG_TAG1, LOG_TAG2, "refreshList() mStart01");
    this.calendarListView.setBackgroundColor(Color.TRANSPARENT);
    // The month choice is set first so refreshList covers the whole shown month; makeCalendarData
    // only posts work to the main-looper Handler, so the grid is rebuilt after this method
    // returns, after refreshList has run.
    this.setChoiceData("MONTH", this.iYear, this.iMonth, 1);
    this.makeCalendarData(this.iYear, this.iMonth);
    this.refreshList();
    this.mEnd01 = System.currentTimeMillis();
    // Milliseconds to seconds, e.g. a 250 ms difference logs 0.25.
    double loadingTime = (this.mEnd01 - this.mStart01) / 1000.0;
    Logger.d(LOG_TAG1, LOG_TAG2, "LOADING TIME: " + loadingTime);
    //--------------------------------------------
  }

  private void loadPreferences() {
    // Defaults when unset: font size "15", sort "0", password "" and date kind "1" (created date).
    this.preferenceFontsizeOutput = this.prefsDefault.getString("PREFERENCE_FONTSIZE_OUTPUT", "15");
    this.preferenceNoteSort = this.prefsDefault.getString("PREFERENCE_NOTE_SORT", "0");
    this.preferencePwd = this.prefsDefault.getString("PREFERENCE_PWD", "");

    this.preferenceDateViewKind = this.prefsDefault.getString("PREFERENCE_DATE_VIEW_KIND", "1");
    Logger.d(LOG_TAG1, LOG_TAG2, "preferenceDateViewKind: " + this.preferenceDateViewKind);
  }

  @Override
  public void onPause() {
    Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");
    // Saved before the view is paused so the next refreshList can put the list back at the same
    // row.
    this.saveListViewPosition();
    super.onPause();
  }

  @Override
  public void onStop() {
    Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");
    super.onStop();
  }

  @Override
  public void onDestroyView() {
    Logger.d(LOG_TAG1, LOG_TAG2, "onDestroyView()");
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");
    super.onDestroy();
  }

  @Override
  public void onDetach() {
    Logger.d(LOG_TAG1, LOG_TAG2, "onDetach()");
    super.onDetach();
  }

  private void initData() {
    // Creates the lists on first use and empties them otherwise, so each build starts with no
    // cells and both lists grow index by index together.
    if (this.daylist == null) this.daylist = new ArrayList<>();
    this.daylist.clear();
    if (this.actlist == null) this.actlist = new ArrayList<>();
    this.actlist.clear();
  }

  private void setDayColor(CalendarSupport support, int loop) {
    //Default: weekdays text color
    int dayOfWeek = loop % 7;
    if (dayOfWeek == 0) {
      support.setTextDayColor(COLOR_TEXT_SUNDAY);
    } else if (dayOfWeek == 6) {
      support.setTextDayColor(COLOR_TEXT_SATURDAY);
    } else {
      support.setTextDayColor(COLOR_TEXT_WEEKDAY);
    }
  }

  private void setupWeekdayHeader(CalendarSupport support, int calcWidth) {
    // Header cells take header colors and sizes and are never marked as today; the white text
    // replaces the color setDayColor set, and calcWidth is one column's width.
    support.setBgDayPaint(COLOR_HEADER_BG);
    support.setTextDayTopPadding(this.getResources().getDimensionPixelSize(R.dimen.calc_head_top_padding));
    support.setTextDayColor(COLOR_HEADER_TEXT);
    support.setTextDaySize(this.getResources().getDimensionPixelSize(R.dimen.calc_head_text_size));
    support.setLayoutParams(new TableRow.LayoutParams(calcWidth, this.getResources().getDimensionPixelSize(R.dimen.calc_head_height_size)));
    support.isToday = false;
  }

  @SuppressLint("ClickableViewAccessibility")
  private void setupDayCell(CalendarSupport[] calendar, int loop, int calcWidth, Calendar now) {
    // Called only for indexes 7 and above, after the header row.
    CalendarSupport currentDay = calendar[loop];
    currentDay.isToday = false;
    int dayOfWeek = loop % 7;
    // Stored 1-based, 1 for Sunday, like Calendar.DAY_OF_WEEK.
    currentDay.setDayOfWeek(dayOfWeek + 1);
    // Every daylist entry after the headers is a day number, so the parse succeeds for these
    // cells.
    currentDay.setDay(Integer.parseInt(this.daylist.get(loop)));
    currentDay.setTextActcntSize(this.getResources().getDimensionPixelSize(R.dimen.calc_content_action_size));
    currentDay.setTextActcntColor(COLOR_ACT_COUNT);
    currentDay.setTextActcntTopPadding(this.getResources().getDimensionPixelSize(R.dimen.calc_content_action_top_padding));
    currentDay.setBgSelectedDayPaint(COLOR_SELECTED_DAY);
    currentDay.setBgTodayPaint(COLOR_TODAY);
    currentDay.setBgActcntPaint(0xFF00ACC1);
    currentDay.setLayoutParams(new TableRow.LayoutParams(calcWidth, this.getResources().getDimensionPixelSize(R.dimen.calc_content_height_size)));

    // actlist marks days outside the shown month with "p" or "n"; any other value, a count or "",
    // means a day of the shown month.
    String actType = this.actlist.get(loop);
    if ("p".equals(actType)) {
      this.setupPrevMonthCell(currentDay);
    } else if ("n".equals(actType)) {
      this.setupNextMonthCell(currentDay);
    } else {
      this.setupCurrentMonthCell(currentDay, loop, now);
    }

    currentDay.setOnLongClickListener(CalendarFragment::onDayCellLongPress);

    // Cell ids equal their array index (set in buildCalendar), so v.getId() picks the touched cell
    // from the array captured for this build.
    currentDay.setOnTouchListener((v, event) -> {
      if (!Objects.equals(calendar[v.getId()].getTextDay(), "")) {
        // Calendar Touch event
        if (event.getAction() == MotionEvent.ACTION_UP) {
          // Calendar reset
          if (CalendarFragment.this.mSelect != -1) {
            calendar[CalendarFragment.this.mSelect].setSelected(false);
            calendar[CalendarFragment.this.mSelect].invalidate();
          }

          // Calendar set
          calendar[v.getId()].setSelected(true);
          calendar[v.getId()].invalidate();
          CalendarFragment.this.mSelect = v.getId();

          // Lists the notes of the touched day, including days of the neighbouring months shown in
          // the grid.
          CalendarFragment.this.onTouched(calendar[CalendarFragment.this.mSelect]);
        }
      }
      // Returning false leaves the event unconsumed, so the view's own touch handling still runs.
      return false;
    });
  }

  private void setupPrevMonthCell(CalendarSupport currentDay) {
    currentDay.setTextDaySize(this.getResources().getDimensionPixelSize(R.dimen.calc_content_action_size));
    currentDay.setTextDayTopPadding(this.getResources().getDimensionPixelSize(R.dimen.calc_content_top_padding));
    // Previous-month cells get the smaller text and the month before; January wraps to December of
    // the year before, e.g. iYear 2024 with iMonth 0 gives month 11 of 2023.
    int month = this.iMonth - 1;
    if (month < 0) {
      currentDay.setMonth(11);
      currentDay.setYear(this.iYear - 1);
    } else {
      currentDay.setMonth(month);
      currentDay.setYear(this.iYear);
    }
  }

  private void setupNextMonthCell(CalendarSupport currentDay) {
    currentDay.setTextDaySize(this.getResources().getDimensionPixelSize(R.dimen.calc_content_action_size));
    currentDay.setTextDayTopPadding(this.getResources().getDimensionPixelSize(R.dimen.calc_content_top_padding));
    // December wraps to January of the next year, e.g. iMonth 11 in 2024 gives month 0 of 2025.
    int month = this.iMonth + 1;
    if (month > 11) {
      currentDay.setMonth(0);
      currentDay.setYear(this.iYear + 1);
    } else {
      currentDay.setMonth(month);
      currentDay.setYear(this.iYear);
    }
  }

  private void setupCurrentMonthCell(CalendarSupport currentDay, int loop, Calendar now) {
    currentDay.setTextDaySize(this.getResources().getDimensionPixelSize(R.dimen.calc_content_text_size));
    currentDay.setYear(this.iYear);
    currentDay.setMonth(this.iMonth);

    // Builds the yyyyMMdd key R.array.holiday is compared with, e.g. iYear 2024, iMonth 2 and day
    // "5" give "20240305".
    String dayStr = String.format(Locale.ENGLISH, "%02d", Integer.parseInt(this.daylist.get(loop)));
    String monthStr = String.format(Locale.ENGLISH, "%02d", this.iMonth + 1);
    String DATE_CHECK = this.iYear + monthStr + dayStr;

    // Holidays take the Sunday color, replacing the one setDayColor chose.
    if (this.isHoliday(DATE_CHECK)) {
      currentDay.setTextDayColor(COLOR_TEXT_SUNDAY);
    }

    // Today is looked for only among current-month cells; when found, its index becomes mSelect.
    if (currentDay.getDay() == now.get(Calendar.DAY_OF_MONTH)
            && currentDay.getMonth() == now.get(Calendar.MONTH)
            && currentDay.getYear() == now.get(Calendar.YEAR)) {
      currentDay.isToday = true;
      currentDay.invalidate();
      this.mSelect = loop;
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  private void buildCalendar() {
    Logger.d(LOG_TAG1, LOG_TAG2, "makeCalendar()");
    // One cell per daylist entry: 7 headers plus 35 or 42 day cells, so 42 or 49 in all.
    final CalendarSupport[] calendar = new CalendarSupport[this.daylist.size()];
    // Cells are rebuilt unselected; an index kept from another month may be past this array.
    this.mSelect = -1;

    final Calendar now = Calendar.getInstance();

    /* Calendar Table. */
    TableLayout tableLayout = this.requireView().findViewById(R.id.tableLayout01);

    int loopCnt;
    int lastIdx;

    // Old rows are removed before each build so month changes do not stack grids.
    tableLayout.removeAllViews();

    int rowsPerMonth;
    // 49 entries need 7 rows (header plus six weeks) and 42 fit in 6. For example a 31-day month
    // starting on Saturday uses 6 + 31 = 37 day slots, padded to 42, giving 49 entries.
    if (this.daylist.size() > 42) {
      rowsPerMonth = 7;
    } else {
      rowsPerMonth = 6;
    }

    int calcWidth = this.calculateCalendarWidth(7);
    lastIdx = this.daylist.size() - 1;
    int loop = 0;

    // Each row takes the next seven entries; loop runs on across rows and stops early only at
    // lastIdx, the final cell, so rows times seven must equal the list size.
    for (int i = 1; i <= rowsPerMonth; i++) {
      final TableRow tableRow = new TableRow(this.getActivity());
      tableRow.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

      loopCnt = 1;
      while (loopCnt <= 7) {
        calendar[loop] = new CalendarSupport(this.getActivity());

        // Set calendar text color
        this.setDayColor(calendar[loop], loop);

        // Set calendar
        if (loop < 7) {
          this.setupWeekdayHeader(calendar[loop], calcWidth);
        } else {
          this.setupDayCell(calendar, loop, calcWidth, now);
        }

        calendar[loop].setTextDay(this.daylist.get(loop));
        String actCnt = this.actlist.get(loop);
        // The "p" and "n" markers are not counts, so cells outside the month show no number.
        calendar[loop].setTextActCnt(("p".equals(actCnt) || "n".equals(actCnt)) ? "" : actCnt);

        // The id doubles as the array index used by the touch listener.
        calendar[loop].setId(loop);
        calendar[loop].invalidate();
        tableRow.addView(calendar[loop]);

        if (lastIdx == loop) break;
        loop++;
        loopCnt++;
      }

      tableLayout.setGravity(Gravity.CENTER);
      tableLayout.addView(tableRow, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
  }

  private int calculateCalendarWidth(final int calcSize) {
    int deviceWidth;

    // The width is the window without system-bar insets on API 30 and up, or the display width
    // before that, less a 16dp margin, split by integer division. For example 1080 px at density
    // 2.625 gives (1080 - 42) / 7 = 148 px per column.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      final WindowMetrics windowMetrics = this.requireActivity().getWindowManager().getCurrentWindowMetrics();
      final Insets insets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
      deviceWidth = windowMetrics.getBounds().width() - insets.left - insets.right;
    } else {
      final DisplayMetrics dm = new DisplayMetrics();
      this.requireActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
      deviceWidth = dm.widthPixels;
    }

    // Width of one cell after subtracting a 16dp margin
    return (deviceWidth - (int) (16f * this.getResources().getDisplayMetrics().density)) / calcSize;
  }

  // Long presses on day cells are not consumed
  public static boolean onDayCellLongPress(View view) {
    return false;
  }

  private void makeCalendarData(int year, int month) {
    Logger.d(LOG_TAG1, LOG_TAG2, "makeCalendarData()");
    // Only records the month and posts a message from a new thread; the Handler runs on the main
    // looper after the current main-thread task ends, so the refreshList that follows in each
    // navigation method runs first.
    this.mYear = year;
    this.mMonth = month;

    // Handler
    Thread getCountThread = new Thread(() -> {
      this.mHandlerGetNotesCount.sendMessage(this.mHandlerGetNotesCount.obtainMessage());
    });
    getCountThread.start();
  }

  private String getStringOrDefault(Cursor cursor, int columnIndex, String defaultValue) {
    // Returns defaultValue when the column is null or reading it throws, so the note flags read as
    // "N" unless stored otherwise.
    try {
      String value = cursor.getString(columnIndex);
      return value != null ? value : defaultValue;
    } catch (Exception e) {
      return defaultValue;
    }
  }

  @SuppressLint("HandlerLeak")
  private final Handler mHandlerGetNotesCount = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(@NonNull Message msg) {
      String strYear, strMonth;
      int present = 0, sTime, lastDay;
      try {
        // The title shows the month 1-based.
        strYear = String.valueOf(CalendarFragment.this.mYear);
        strMonth = String.valueOf(CalendarFragment.this.mMonth + 1);

        // display the date
        CalendarFragment.this.showDateTitle(strYear, strMonth);

        // set choice data
        CalendarFragment.this.setChoiceData("MONTH", CalendarFragment.this.mYear, CalendarFragment.this.mMonth, 1);

        /* Set year, month and date in Calendar. */
        CalendarFragment.this.rightNow.set(CalendarFragment.this.mYear, CalendarFragment.this.mMonth, 1);
        /* Set year, month and date in GregorianCalendar. */
        CalendarFragment.this.gregorianCal.set(CalendarFragment.this.mYear, CalendarFragment.this.mMonth, 1);

        // DAY_OF_WEEK of the 1st, 1 for Sunday through 7 for Saturday, so sTime - 1 previous-month
        // cells come before it.
        sTime = CalendarFragment.this.rightNow.get(Calendar.DAY_OF_WEEK);
        // Between 28 and 31 for any month.
        lastDay = CalendarFragment.this.gregorianCal.getActualMaximum(Calendar.DAY_OF_MONTH); // # of days in the current month

        // Initialize the data of the calendar
        CalendarFragment.this.initData();

        // weekday header row of the calendar
        CalendarFragment.this.appendWeekdayHeaders();

        // previous month
        CalendarFragment.this.appendPrevMonthDays(sTime);

        // present month
        for (present = 1; present <= lastDay; present++) {
          // Day labels of the shown month; their counts are added to actlist next, after the "p"
          // markers, keeping both lists aligned.
          CalendarFragment.this.daylist.add(Integer.toString(present));
        }

        // display of the number of activities
        CalendarFragment.this.appendNoteCounts(lastDay);

        // days of the next month
        CalendarFragment.this.appendNextMonthDays(sTime, lastDay);

        // Reached only when both lists are complete; an exception earlier skips the rebuild and
        // leaves the previous rows in the table.
        CalendarFragment.this.buildCalendar();

      } catch (Exception e) {
        Logger.e(LOG_TAG1, LOG_TAG2, e);
      }
    }
  };

  private void appendWeekdayHeaders() {
    // Sunday first, matching the column numbering in setDayColor and setupDayCell.
    String[] week = {
            CalendarFragment.this.getString(R.string.text_week_sun),
            CalendarFragment.this.getString(R.string.text_week_mon),
            CalendarFragment.this.getString(R.string.text_week_tue),
            CalendarFragment.this.getString(R.string.text_week_wed),
            CalendarFragment.this.getString(R.string.text_week_thu),
            CalendarFragment.this.getString(R.string.text_week_fri),
            CalendarFragment.this.getString(R.string.text_week_sat)
    };

    for (int i = 0; i < 7; i++) {
      CalendarFragment.this.daylist.add(week[i]);
      // An empty entry per header keeps actlist aligned with daylist.
      CalendarFragment.this.actlist.add("");
    }
  }

  private void appendPrevMonthDays(int startDay) {
    // A month starting on Sunday (1) needs no leading cells.
    if (startDay != 1) {
      // For January mMonth - 1 is -1, which the lenient GregorianCalendar rolls to December of the
      // year before.
      CalendarFragment.this.gregorianCal.set(CalendarFragment.this.mYear, CalendarFragment.this.mMonth - 1, 1);
      // maxPrev is one past the previous month's last day; as prev runs from startDay down to 2
      // the label is maxPrev - prev + 1. For example a 30-day previous month and startDay 4 give
      // 31 - 4 + 1 = 28, then 29 and 30.
      int maxPrev = CalendarFragment.this.gregorianCal.getActualMaximum(Calendar.DAY_OF_MONTH) + 1;
      for (int prev = startDay; prev > 1; prev--) {
        CalendarFragment.this.daylist.add(Integer.toString((maxPrev - prev + 1)));
        CalendarFragment.this.actlist.add("p");
      }
    }
  }

  private void appendNoteCounts(int lastDay) {
    try {
      // Fills noteDays and noteCount for this month before matching against them.
      CalendarFragment.this.getArrNoteCount(CalendarFragment.this.mYear, CalendarFragment.this.mMonth, lastDay);

      String strTmp, strDiff;

      strDiff = String.format(Locale.ENGLISH, "%02d", CalendarFragment.this.mMonth + 1);

      for (int j = 1; j <= lastDay; j++) {
        // Key in the same yyyyMMdd form as the query's DAY_NAME; days below 10 get a leading zero,
        // e.g. 2024, "03" and day 5 give "20240305".
        strTmp = j < 10 ? CalendarFragment.this.mYear + strDiff + "0" + j : CalendarFragment.this.mYear + strDiff + j;
        int nActCount = 0;

        // noteDays keys carry year and month, so entries left from another month never match.
        if (CalendarFragment.this.noteDays != null) {
          for (int i = 0; i < CalendarFragment.this.noteDays.length; i++) {
            if (strTmp.equals(CalendarFragment.this.noteDays[i])) {
              nActCount = CalendarFragment.this.noteCount[i];
              break;
            }
          }
        }
        // A zero count is stored as "" so the cell shows nothing.
        CalendarFragment.this.actlist.add(nActCount > 0 ? String.valueOf(nActCount) : "");
      }
    } catch (Exception e) {
      Logger.e(LOG_TAG1, LOG_TAG2, e);
      // The fallback appends lastDay empty counts after logging.
      for (int j = 0; j < lastDay; j++) {
        CalendarFragment.this.actlist.add("");
      }
    }
  }

  private void appendNextMonthDays(int startDay, int lastDay) {
    int nxtcnt;
    int nxt;
    // cnt is the number of day cells used so far; the grid pads to 35 (five weeks), or to 42 when
    // that is exceeded. For example startDay 4 and 31 days give cnt 34 and one next-month cell;
    // startDay 7 and 31 days give 37 and five cells; exactly 35 adds none.
    int cnt = startDay - 1 + lastDay;
    if (cnt > 35) {
      nxtcnt = 42 - cnt;
    } else {
      nxtcnt = 35 - cnt;
    }
    if (nxtcnt != 0) {
      for (nxt = 1; nxt <= nxtcnt; nxt++) {
        CalendarFragment.this.daylist.add(Integer.toString(nxt));
        CalendarFragment.this.actlist.add("n");
      }
    }
  }

  /**
   * Fills noteDays and noteCount with one entry per local calendar day that has notes with STATUS
   * '1' in the month, in ascending order. Dates are stored as epoch milliseconds, hence the
   * division by 1000 before strftime turns them into local yyyyMMdd strings. If the query fails
   * before the arrays are replaced, they keep their earlier content.
   */
  private void getArrNoteCount(int tYear, int tMonth, int lastDay) {
    // Count the notes of each day in the given month
    Calendar start = new GregorianCalendar();
    // Range from the 1st at 00:00:00.000 to lastDay at 23:59:59.999 local time, in epoch
    // milliseconds.
    start.set(tYear, tMonth, 1, 0, 0, 0);
    start.set(Calendar.MILLISECOND, 0);
    long startTime = start.getTimeInMillis();

    Calendar end = new GregorianCalendar();
    end.set(tYear, tMonth, lastDay, 23, 59, 59);
    end.set(Calendar.MILLISECOND, 999);
    long endTime = end.getTimeInMillis();

    // Same column choice as refreshList, so the grid counts and the list cover the same dates.
    String dataView = this.preferenceDateViewKind.equals("1") ? "CREATED_DATE" : "MODIFIED_DATE";
    // The bounds are long values written into the SQL as plain numbers.
    String whereClause = "STATUS" + " = '1' and " + dataView + " >= " + startTime + " and " + dataView + " <= " + endTime;

    Object[] logs = new Object[1];

    try {
      DbManager dbManager = DbManager.getInstance(this.getActivity());
      String sql = "select strftime('%Y%m%d', (" + dataView + ")/1000 ,'unixepoch', 'localtime' ) DAY_NAME, count(*) NOTE_COUNT "
          + " from " + "TB_NOTES"
          + " where " + whereClause
          + " group by DAY_NAME order by DAY_NAME asc ";
      logs[0] = "getArrNoteCount() sql: " + sql;
      Logger.d(LOG_TAG1, LOG_TAG2, logs);

      // Run query
      Cursor cursor = dbManager.fetchRawQuery(LOG_TAG1, sql, null);
      // For an empty result both arrays get length 0 and the loop does not run, since an empty
      // cursor reports isAfterLast.
      int maxCntColums = cursor.getCount();
      cursor.moveToFirst();

      this.noteDays = new String[maxCntColums];
      this.noteCount = new int[maxCntColums];

      int i = 0;
      while (!cursor.isAfterLast()) {
        this.noteDays[i] = cursor.getString(0);
        this.noteCount[i] = cursor.getInt(1);

        logs[0] = "getArrNoteCount() noteDays[" + i + "]: " + this.noteDays[i] + ", count: " + this.noteCount[i];
        Logger.d(LOG_TAG1, LOG_TAG2, logs);

        cursor.moveToNext();
        i++;
      }

      // Close cursor
      if (!cursor.isClosed()) cursor.close();

    } catch (Exception e) {
      Logger.e(LOG_TAG1, LOG_TAG2, e);
    }
  }

  private void showDateTitle(String year, String month) {
    Logger.d(LOG_TAG1, LOG_TAG2, "printDate()");

    // The month is zero-padded for display, e.g. "3" gives "2024 / 03"; onClick parses this exact
    // layout back.
    if (month.length() == 1) {
      this.textCalendarMonth.setText(year + " / 0" + month);
    } else {
      this.textCalendarMonth.setText(year + " / " + month);
    }
  }

  /**
   * Show note statistics view
   */
  private void openNoteStats() {
    // Open NoteStatsActivity to show note statistics
    Logger.d(LOG_TAG1, LOG_TAG2, "openNoteStats()");
    // Started through noteStatsLauncher so the chosen year and month come back to the callback
    // registered in onCreate.
    Intent intent = new Intent(this.requireContext(), NoteStatsActivity.class);
    this.noteStatsLauncher.launch(intent);
  }

  /**
   * Menu
   */
  private void setupMenu() {
    MenuProvider menuProvider = new MenuProvider() {
      @Override
      public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        menu.add(Menu.NONE, MENU_TODAY, Menu.NONE, CommonUtils.stringFirstUpper(CalendarFragment.this.getString(R.string.text_today)))
                .setIcon(R.drawable.ic_today_24px);

        menu.add(Menu.NONE, MENU_NOTE_STATS, Menu.NONE, CommonUtils.stringFirstUpper(CalendarFragment.this.getString(R.string.text_note_stats)));

        menu.add(Menu.NONE, MENU_GOOGLE_CALENDAR, Menu.NONE, CommonUtils.stringFirstUpper(CalendarFragment.this.getString(R.string.text_google_calendar)))
                .setIcon(R.drawable.ic_calendar_month_24px);

        menu.add(Menu.NONE, MENU_RECOMMEND, Menu.NONE, CommonUtils.stringFirstUpper(CalendarFragment.this.getString(R.string.text_recommend)));
      }

      @Override
      public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
        int itemId = menuItem.getItemId();

        // Handled items return true; other ids return false so the activity or other providers can
        // handle them.
        if (itemId == MENU_RECOMMEND) {
          SmartAppsUtils.linkAppShare(CalendarFragment.this.requireContext());
          return true;
        }

        if (itemId == MENU_TODAY) {
          CalendarFragment.this.gotoToday();
          return true;
        } else if (itemId == MENU_NOTE_STATS) {
          CalendarFragment.this.openNoteStats();
          return true;
        } else if (itemId == MENU_GOOGLE_CALENDAR) {
          Intent intent = new Intent(CalendarFragment.this.requireContext(), GoogleCalendarActivity.class);
          CalendarFragment.this.startActivity(intent);
          return true;
        }

        return false;
      }
    };

    // Tied to the view lifecycle and RESUMED state, the items appear only while this fragment is
    // resumed and go away with its view, so a recreated view does not add them twice.
    this.requireActivity().addMenuProvider(menuProvider, this.getViewLifecycleOwner(), Lifecycle.State.RESUMED);
  }

  private void restoreListViewPosition() {
    try {
      // Nothing is reapplied for index 0; any exception, such as the list view not existing yet,
      // is ignored.
      if (this.listviewPositionIndex > 0) {
        this.getListView().setSelectionFromTop(this.listviewPositionIndex, this.listviewPositionTop);
      }
    } catch (Exception ignore) {
    }
  }

  private void saveListViewPosition() {
    try {
      // Save scroll position
      this.listviewPositionIndex = this.getListView().getFirstVisiblePosition();
      View firstChild = this.getListView().getChildAt(0);
      // Adjust for any top padding or margins
      this.listviewPositionTop = (firstChild == null)
          ? 0
          : firstChild.getTop() - this.getListView().getPaddingTop();
      Logger.d(LOG_TAG1, LOG_TAG2, "saveListViewPosition: " + this.listviewPositionIndex + ", " + this.listviewPositionTop);
    } catch (Exception e) {
      Logger.e(LOG_TAG1, LOG_TAG2, e);
    }
  }

  public void gotoToday() {
    // Moving to, this time of the month
    Logger.d(LOG_TAG1, LOG_TAG2, "gotoToday()");
    // Moves to the current month: updates iYear/iMonth, posts a grid rebuild and lists that
    // month's notes.
    Calendar today = Calendar.getInstance();

    this.iYear = today.get(Calendar.YEAR);
    this.iMonth = today.get(Calendar.MONTH);

    this.makeCalendarData(this.iYear, this.iMonth);

    this.setChoiceData("MONTH", this.iYear, this.iMonth, 1);

    this.refreshList();
  }

  public void setChoiceData(String kind, int year, int month, int day) {
    // Writes the shared static fields refreshList reads; kind "MONTH" means the whole month of
    // year/month, any other kind only the given day. month is 0-based.
    ChoiceData.m_choice_kind = kind;
    ChoiceData.m_choice_year = year;
    ChoiceData.m_choice_month = month;
    ChoiceData.m_choice_day = day;
  }

  public void refreshList() {
    Logger.d(LOG_TAG1, LOG_TAG2, "refreshList()");
    Object[] logs = new Object[1];

    // The choice comes from the static ChoiceData fields, written by setChoiceData and by the
    // Handler.
    String choice_kind = ChoiceData.m_choice_kind;
    int choice_year = ChoiceData.m_choice_year;
    int choice_month = ChoiceData.m_choice_month;
    int choice_day = ChoiceData.m_choice_day;

    logs[0] = "refreshList() choice: " + choice_kind + "/" + choice_year + "/" + choice_month + "/" + choice_day;
    Logger.d(LOG_TAG1, LOG_TAG2, logs);

    Calendar start = new GregorianCalendar();
    // start is local midnight of the chosen day, day 1 for a month choice.
    start.set(choice_year, choice_month, choice_day, 0, 0, 0);
    start.set(Calendar.MILLISECOND, 0);
    long startTime = start.getTimeInMillis();

    Calendar end = new GregorianCalendar();
    int day;
    // The end day is the month's last day for "MONTH", otherwise the chosen day. For example DAY
    // 2024, 2, 5 covers 5 March 2024 from 00:00:00.000 to 23:59:59.999.
    if ("MONTH".equals(choice_kind)) {
      day = start.getActualMaximum(Calendar.DATE);
    } else {
      day = choice_day;
    }
    end.set(choice_year, choice_month, day, 23, 59, 59);
    end.set(Calendar.MILLISECOND, 999);
    long endTime = end.getTimeInMillis();

    logs[0] = "refreshList() time range: " + startTime + " ~ " + endTime;
    Logger.d(LOG_TAG1, LOG_TAG2, logs);

    ArrayList<CustomObject> data = new ArrayList<>();

    // Without a choice kind only STATUS = '1' applies, so every such note is listed.
    String where = "STATUS" + " = '1' ";

    try {
      if (choice_kind != null && !choice_kind.isEmpty()) {
        // equals on a null preference throws NullPointerException, caught below, and the
        // status-only filter stays.
        String dataView = this.preferenceDateViewKind.equals("1") ? "CREATED_DATE" : "MODIFIED_DATE";
        where = "STATUS" + " = '1' "
            + " and " + dataView + " >= " + startTime + " and " + dataView + " <= " + endTime;

        logs[0] = "refreshList() whereClause: " + where;
        Logger.d(LOG_TAG1, LOG_TAG2, logs);
      }
    } catch (NullPointerException e) {
      Logger.e(LOG_TAG1, LOG_TAG2, e);
    }

    String[] arrSelFields = {
        "_id", "TITLE", "CREATED_DATE", "COLOR", "NOTE", "PROTECT", "COMPLETE", "LOCK", "MODIFIED_DATE"
    };

    // Sort order comes from NotesUtils for the stored sort preference.
    String noteSort = NotesUtils.getNotesSort(this.preferenceNoteSort);
    Cursor cursor = DbManager.getInstance(this.requireContext()).fetchRowsFromParams(LOG_TAG1, "TB_NOTES", arrSelFields, where, null, null, null, noteSort);

    // The arrays are sized to the row count, so their indexes match list positions.
    this.totalNoteCount = cursor.getCount();
    logs[0] = "refreshList() count: " + this.totalNoteCount;
    Logger.d(LOG_TAG1, LOG_TAG2, logs);
    cursor.moveToFirst();

    this.arrayData01 = new Integer[this.totalNoteCount];
    this.arrayData02 = new String[this.totalNoteCount];
    this.arrayData03 = new long[this.totalNoteCount];
    this.arrayData04 = new String[this.totalNoteCount];
    this.arrayData05 = new String[this.totalNoteCount];
    this.arrayData06 = new String[this.totalNoteCount];
    this.arrayData07 = new String[this.totalNoteCount];
    this.arrayData08 = new String[this.totalNoteCount];

    int i = 0;
    while (!cursor.isAfterLast()) {
      this.arrayData01[i] = cursor.getInt(0);
      this.arrayData02[i] = cursor.getString(1);

      // Check view kind and choose date accordingly
      this.arrayData03[i] = this.preferenceDateViewKind.equals("1") ? cursor.getLong(2) : cursor.getLong(8);
      this.arrayData04[i] = cursor.getString(3);
      this.arrayData05[i] = cursor.getString(4);
      // Flag columns read as "N" when null.
      this.arrayData06[i] = this.getStringOrDefault(cursor, 5, "N");
      this.arrayData07[i] = this.getStringOrDefault(cursor, 6, "N");
      this.arrayData08[i] = this.getStringOrDefault(cursor, 7, "N");

      // Line breaks in titles become one space, e.g. "a\r\nb" gives "a b", so a title stays on one
      // line.
      this.arrayData02[i] = this.arrayData02[i].replaceAll("[\r\n]+", " ");
      cursor.moveToNext();
      // CustomObject gets the PROTECT, COMPLETE and LOCK flags but not the note text in
      // arrayData05.
      data.add(new CustomObject(this.arrayData01[i], this.arrayData02[i], this.arrayData03[i],
          this.arrayData04[i], this.arrayData06[i], this.arrayData07[i], this.arrayData08[i]));
      i++;
    }
    cursor.close();

    // An empty period still shows one row: a placeholder titled "NULL", which the adapter draws as
    // the empty-period message.
    if (data.isEmpty()) {
      data.add(new CustomObject(0, "NULL", 0L, null, null, null, null));
    }

    // A new adapter is set on every refresh; restoreListViewPosition below then reapplies the
    // saved scroll position.
    this.setListAdapter(new CustomAdapter(this.requireContext(), R.layout.fragment_calendar, data));

    this.listView = this.getListView();

    // Set again each time; mItemClickListener indexes the arrays rebuilt above.
    this.listView.setOnItemClickListener(this.mItemClickListener);

    this.restoreListViewPosition();
  }

  /**
   * List adapter
   */
  public class CustomAdapter extends BaseAdapter {
    /**
     * Rows in list order, including the "NULL" placeholder when the period is empty.
     */
    private final ArrayList<CustomObject> items;

    public CustomAdapter(Context context, int resource, ArrayList<CustomObject> items) {
      this.items = items;
    }

    @Override
    public int getCount() {
      return this.items.size();
    }

    @Override
    public String getItem(int position) {
      // Returns the row's title; getItemId returns the position, not the note id.
      CustomObject customObject = this.items.get(position);
      return customObject.getData02();
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @SuppressLint({"SimpleDateFormat", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      ViewHolder viewHolder;

      // Rows are inflated once and then recycled; the ViewHolder in the tag keeps the lookups, so
      // each bind overwrites what an earlier row set.
      if (view == null) {
        LayoutInflater inflater = (LayoutInflater) CalendarFragment.this.requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.fragment_calendar_items, null);

        viewHolder = new ViewHolder();
        viewHolder.textTitle = view.findViewById(R.id.textTitle);
        viewHolder.textDate = view.findViewById(R.id.textDate);
        viewHolder.image01 = view.findViewById(R.id.image01);
        viewHolder.image02 = view.findViewById(R.id.image02);

        view.setTag(viewHolder);
      } else {
        viewHolder = (ViewHolder) view.getTag();
      }

      // Set data
      CustomObject customObject = this.items.get(position);
      if (customObject != null) {
        // Applied on every bind from preferenceFontsizeOutput, so a settings change reaches
        // recycled rows.
        this.applyFontSize(viewHolder);

        this.setupTitle(viewHolder, customObject);
        this.setupDate(viewHolder, customObject);
        this.setupIcons(viewHolder, customObject);
      }

      return view;
    }

    private void applyFontSize(ViewHolder viewHolder) {
      try {
        // Index 0 is the title size and 1 the date size, both applied as pixels.
        Float[] fontSize = CommonUtils.getFontSize(CalendarFragment.this.requireContext(), CalendarFragment.this.preferenceFontsizeOutput);
        viewHolder.textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize[0]); // note title
        viewHolder.textDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize[1]); // note date
      } catch (Exception e) {
        Logger.e(LOG_TAG1, LOG_TAG2, e);
      }
    }

    private void setupTitle(ViewHolder viewHolder, CustomObject customObject) {
      if (viewHolder.textTitle == null) {
        // no run.
      } else if (Objects.equals(customObject.getData02(), "NULL")) {
        viewHolder.textTitle.setText(CalendarFragment.this.getString(R.string.text_empty_period));
        viewHolder.textTitle.setSingleLine();
        viewHolder.textTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        viewHolder.textTitle.setSelected(true); // force selected state for marquee effect to run

        viewHolder.image01.setVisibility(View.GONE);
        viewHolder.image02.setVisibility(View.GONE);
      } else {
        viewHolder.textTitle.setText(customObject.getData02());

        // Title Color
        try {
          // COLOR holds an int color as decimal text; Color.BLACK is 0xFF000000, which parses from
          // "-16777216".
          int color = Integer.parseInt(customObject.getData04());
          // Opaque black (Color.BLACK) notes use the theme list color, and an
          // unparsable color falls back to black.
          if (color == Color.BLACK) {
            viewHolder.textTitle.setTextColor(ContextCompat.getColor(CalendarFragment.this.requireContext(), R.color.colorListTitle));
          } else {
            viewHolder.textTitle.setTextColor(color);
          }
        } catch (NumberFormatException ex) {
          viewHolder.textTitle.setTextColor(Color.BLACK);
        }

        // Completed notes are struck through; otherwise the flag is cleared, since a recycled view
        // may still carry it.
        if ("Y".equals(customObject.getData06())) {
          viewHolder.textTitle.setPaintFlags(viewHolder.textTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
          viewHolder.textTitle.setPaintFlags(viewHolder.textTitle.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }
      }
    }

    private void setupDate(ViewHolder viewHolder, CustomObject customObject) {
      // No date line for the placeholder row.
      if (viewHolder.textDate == null || Objects.equals(customObject.getData02(), "NULL")) {
        return;
      }

      String languageCode = CommonUtils.getLanguageCode(CalendarFragment.this.getActivity());
      // A circled c marks the created date and a circled m the modified date, following
      // preferenceDateViewKind.
      String prefixDate = CalendarFragment.this.preferenceDateViewKind.equals("1") ? "\u24D2 " : "\u24DC ";

      String stringDate;
      // The pattern follows the app language, while SimpleDateFormat still takes day names and the
      // AM/PM marker from the default locale; for example "en" in an English locale gives text
      // like "Tue Mar 05 2024 PM 3:07:09".
      if ("ko".equals(languageCode)) {
        stringDate = new SimpleDateFormat("yyyy-MM-dd (EEEE) a h:mm:ss").format(customObject.getData03());
      } else if ("en".equals(languageCode)) {
        stringDate = new SimpleDateFormat("E MMM dd yyyy a h:mm:ss").format(customObject.getData03());
      } else {
        stringDate = new SimpleDateFormat("E dd.MM.yyyy a h:mm:ss").format(customObject.getData03());
      }

      viewHolder.textDate.setText(prefixDate + stringDate);

      try {
        // Same rule as the title color, with the sub-text theme color standing in for black.
        int color = Integer.parseInt(customObject.getData04());
        if (color == Color.BLACK) {
          viewHolder.textDate.setTextColor(ContextCompat.getColor(CalendarFragment.this.requireContext(), R.color.colorListSub01));
        } else {
          viewHolder.textDate.setTextColor(color);
        }
      } catch (NumberFormatException ex) {
        viewHolder.textDate.setTextColor(Color.BLACK);
      }
    }

    private void setupIcons(ViewHolder viewHolder, CustomObject customObject) {
      if (Objects.equals(customObject.getData02(), "NULL")) {
        return;
      }

      // PROTECT "Y" shows a yellow shield and LOCK "Y" a purple lock; otherwise the blank drawable
      // is set so a recycled row loses the icon.
      if ("Y".equals(customObject.getData05())) {
        viewHolder.image01.setImageResource(R.drawable.ic_verified_user_24px);
        viewHolder.image01.setColorFilter(ContextCompat.getColor(CalendarFragment.this.requireContext(), R.color.btnTxtColorYellow));
      } else {
        viewHolder.image01.setImageResource(R.drawable.xml_style_blank);
      }

      if ("Y".equals(customObject.getData07())) {
        viewHolder.image02.setImageResource(R.drawable.ic_lock_24px);
        viewHolder.image02.setColorFilter(ContextCompat.getColor(CalendarFragment.this.requireContext(), R.color.btnTxtColorPurple));
      } else {
        viewHolder.image02.setImageResource(R.drawable.xml_style_blank);
      }
    }
  }

  /**
   * Views of one list row
   */
  public static class ViewHolder {
    TextView textTitle;
    TextView textDate;
    ImageView image01;
    ImageView image02;

    /**
     * Private, so holders are created only within this file's outer class.
     */
    private ViewHolder() {
    }
  }

  private void navigatePrevMonth() {
    // January steps back to December of the year before.
    if (this.iMonth == 0) {
      this.iYear--;
      this.iMonth = 11;
    } else {
      this.iMonth--;
    }
    this.makeCalendarData(this.iYear, this.iMonth);
    this.setChoiceData("MONTH", this.iYear, this.iMonth, 1);
    this.refreshList();
  }

  private void navigateNextMonth() {
    // December steps on to January of the next year.
    if (this.iMonth == 11) {
      this.iYear++;
      this.iMonth = 0;
    } else {
      this.iMonth++;
    }
    this.makeCalendarData(this.iYear, this.iMonth);
    this.setChoiceData("MONTH", this.iYear, this.iMonth, 1);
    this.refreshList();
  }

  private void navigatePrevYear() {
    // Only the year changes, e.g. March 2024 goes to March 2023.
    this.iYear--;
    this.makeCalendarData(this.iYear, this.iMonth);
    this.setChoiceData("MONTH", this.iYear, this.iMonth, 1);
    this.refreshList();
  }

  private void navigateNextYear() {
    this.iYear++;
    this.makeCalendarData(this.iYear, this.iMonth);
    this.setChoiceData("MONTH", this.iYear, this.iMonth, 1);
    this.refreshList();
  }

  private void showPasswordDialog(int notesId) {
    LayoutInflater inflater = LayoutInflater.from(CalendarFragment.this.getActivity());
    @SuppressLint("InflateParams")
    View textEntryView = inflater.inflate(R.layout.activity_check_pwd, null);
    // OK checks the input through onPasswordConfirmed; Cancel just closes the dialog.
    AlertDialog dialog = new AlertDialog.Builder(CalendarFragment.this.getActivity())
        .setTitle(R.string.text_pwd_title1)
        .setView(textEntryView)
        .setPositiveButton(android.R.string.ok, (dialog1, whichButton) -> CalendarFragment.onPasswordConfirmed(CalendarFragment.this, textEntryView, notesId, dialog1, whichButton))
        .setNegativeButton(android.R.string.cancel, null)
        .create();
    dialog.show();
  }

  public static void onPasswordConfirmed(CalendarFragment fragment, View textEntryView, int notesId, DialogInterface dialog1, int whichButton) {
    EditText editText = textEntryView.findViewById(R.id.confirm_password);
    // The input is trimmed and compared with the stored PREFERENCE_PWD value; on a mismatch only a
    // toast appears and the note stays closed.
    String password = editText.getText().toString().trim();

    if (fragment.preferencePwd.equals(password)) {
      fragment.openNoteViewAndEdit(notesId);
    } else {
      Toast.makeText(fragment.getActivity(), fragment.getString(R.string.text_pwd_2), Toast.LENGTH_LONG).show();
    }
  }

  private void openNoteViewAndEdit(int noteId) {
    Intent newIntent = new Intent(this.getActivity(), NoteViewAndEditActivity.class);
    newIntent.putExtra("NotesID", noteId);
    CommonUtils.startActivitySafety(this.getActivity(), newIntent);
  }

  /**
   * Navigate to specific year and month
   * Used after returning from NoteStatsActivity to show the selected month
   * @param year target year
   * @param month target month (0-11)
   */
  public void navigateToMonth(int year, int month) {
    Logger.d(LOG_TAG1, LOG_TAG2, "navigateToMonth() - " + year + "/" + (month + 1));
    this.iYear = year;
    this.iMonth = month;
    // Same sequence as the navigation buttons: grid rebuild posted, choice set to the whole month,
    // list refreshed.
    this.makeCalendarData(this.iYear, this.iMonth);
    this.setChoiceData("MONTH", this.iYear, this.iMonth, 1);
    this.refreshList();
  }

  /**
   * Check if a date is a holiday
   *
   * @param strValue Date to check in YYYYMMDD format
   * @return True if date is a holiday, false otherwise
   */
  public boolean isHoliday(String strValue) {
    // Linear scan with exact string equality, so keys must be zero-padded yyyyMMdd as
    // setupCurrentMonthCell builds them.
    for (String s : this.m_holiDay) {
      if (s.equals(strValue)) return true;
    }
    return false;
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    if (id == R.id.textCalendarMonth) {
      // Tapping the title re-reads the shown month from its text and lists the whole month again,
      // dropping any day choice.
      String getTextYearMonth = this.textCalendarMonth.getText().toString();
      Object[] logs = new Object[1];
      logs[0] = "getTextYearMonth: [" + getTextYearMonth + "]";
      Logger.d(LOG_TAG1, LOG_TAG2, logs);
      try {
        // Parses the "yyyy / MM" layout from showDateTitle: characters 0 to 3 are the year and 7
        // onward the month, e.g. "2024 / 03" gives iYear 2024 and iMonth 2. A title in another
        // layout throws and is only logged.
        this.iYear = Integer.parseInt(getTextYearMonth.substring(0, 4));
        this.iMonth = Integer.parseInt(getTextYearMonth.substring(7).trim()) - 1;
        this.makeCalendarData(this.iYear, this.iMonth);
        this.setChoiceData("MONTH", this.iYear, this.iMonth, 1);
        this.refreshList();
      } catch (Exception e) {
        Logger.e(LOG_TAG1, LOG_TAG2, e);
      }
    } else if (id == R.id.btnCalendarPrevMonth) {
      this.navigatePrevMonth();
    } else if (id == R.id.btnCalendarNextMonth) {
      this.navigateNextMonth();
    } else if (id == R.id.btnCalendarPrevYear) {
      this.navigatePrevYear();
    } else if (id == R.id.btnCalendarNextYear) {
      this.navigateNextYear();
    } else {
      // no run.
    }
  }

  public void onTouched(CalendarSupport calSupport) {
    Logger.d(LOG_TAG1, LOG_TAG2, "onTouched()");
    // Year and month come from the cell, so for "p" and "n" cells they are the neighbouring month
    // set in setupPrevMonthCell or setupNextMonthCell.
    int calYear = calSupport.getYear();
    int calMon = calSupport.getMonth();
    int calDay = calSupport.getDay();

    // Show the notes of the touched day
    this.setChoiceData("DAY", calYear, calMon, calDay);
    this.refreshList();
  }

  /**
   * List data
   */
  @Getter
  public static class CustomObject {
    private final Integer data01;
    private final String data02;
    private final long data03;
    private final String data04;
    private final String data05;
    private final String data06;
    private final String data07;

    public CustomObject(Integer data01, String data02, long data03, String data04, String data05, String data06, String data07) {
      this.data01 = data01; // NOTE_ID
      this.data02 = data02; // NOTE_TITLE
      this.data03 = data03; // CREATED_DATE/MODIFIED_DATE
      this.data04 = data04; // COLOR
      this.data05 = data05; // PROTECT
      this.data06 = data06; // COMPLETE
      this.data07 = data07; // LOCK
    }
  }

}
