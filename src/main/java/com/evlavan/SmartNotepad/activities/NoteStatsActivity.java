/*
 * Shows how many notes with STATUS '1' fall in each year and month, counted by creation or
 * modification date, and can return a tapped month to the caller. PREFERENCE_DATE_VIEW_KIND picks
 * the column: "1" means CREATED_DATE and any other value means MODIFIED_DATE. The two tab views
 * switch it, save it and rebuild the list. loadStats queries TB_NOTES through DbManager, groups
 * each millisecond timestamp by calendar year and month into YearStats and MonthStats, and tracks
 * the largest month count. displayStats then inflates a year row followed by its month rows, each
 * with a bar scaled to that maximum. Tapping a month returns RESULT_OK with the year and 0-based
 * month; close returns RESULT_CANCELED.
 */
package com.evlavan.SmartNotepad.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.evlavan.SmartNotepad.R;
import com.evlavan.SmartNotepad.db.DbManager;
import com.evlavan.SmartNotepad.utils.FirebaseAnalyticsManager;
import com.evlavan.SmartNotepad.utils.Logger;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NoteStatsActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String LOG_TAG1 = "NoteStatsActivity";
    private static final String LOG_TAG2 = "SmartNotes";

    /**
     * Result extras set when a month row is tapped. EXTRA_MONTH holds a Calendar.MONTH value, so
     * January is 0.
     */
    public static final String EXTRA_YEAR = "extra_year";
    public static final String EXTRA_MONTH = "extra_month";

    // 탭 색상
    private static final int COLOR_TAB_ACTIVE = 0xFF064A81;
    /**
     * Colours are ARGB ints with full alpha; the selected tab gets the active colour in bold.
     */
    private static final int COLOR_TAB_INACTIVE = 0xFF9E9E9E;

    // 프로그레스 바 최대 너비 (dp)
    private static final int PROGRESS_MAX_WIDTH_DP = 80;

    private SharedPreferences prefsDefault;

    // UI
    private LinearLayout statsContainer;
    private TextView textTotalCount;
    private TextView textNoData;
    private TextView btnDateCreated;
    private TextView btnDateModified;

    private TextView textClose;

    // 프리퍼런스
    private String preferenceDateViewKind;

    // 데이터
    private List<YearStats> yearStatsList;
    /**
     * totalNotes is the number of rows the query returned. maxMonthCount is the largest
     * single-month count across all years; setupMonthItem scales every bar against it.
     */
    private int totalNotes = 0;
    private int maxMonthCount = 0;

    // 인터페이스

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.text_close) {
                setResult(Activity.RESULT_CANCELED);
                finish();
        } else if (id == R.id.btnDateCreated) {
                onDateCreatedClicked();
        } else if (id == R.id.btnDateModified) {
                onDateModifiedClicked();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate");

        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_note_stats);

        prefsDefault = PreferenceManager.getDefaultSharedPreferences(this);

        initViews();

        // The preference must be loaded before updateTabUI and loadStats, since both read
        // preferenceDateViewKind.
        loadPreference();
        updateTabUI();

        loadStats();
        displayStats();
    }

    @Override
    public void onResume() {
        super.onResume();

        FirebaseAnalyticsManager.getInstance(this)
            .logScreenView("NOTES_NoteStatsActivity", "NOTES_NoteStatsActivity");
    }

    //------------------------------------------------------------------
    // Private 메서드
    //------------------------------------------------------------------

    private void initViews() {
        statsContainer = (LinearLayout) findViewById(R.id.statsContainer);
        textTotalCount = (TextView) findViewById(R.id.textTotalCount);
        textNoData = (TextView) findViewById(R.id.textNoData);
        textClose = (TextView) findViewById(R.id.text_close);

        btnDateCreated = (TextView) findViewById(R.id.btnDateCreated);
        btnDateModified = (TextView) findViewById(R.id.btnDateModified);

        textClose.setOnClickListener(this);
        btnDateCreated.setOnClickListener(this);
        btnDateModified.setOnClickListener(this);
    }

    private void loadPreference() {
        // With nothing stored, "1" makes the created-date view the default.
        preferenceDateViewKind = prefsDefault.getString("PREFERENCE_DATE_VIEW_KIND", "1");
        Logger.d(LOG_TAG1, LOG_TAG2, "loadPreference() - preferenceDateViewKind: " + preferenceDateViewKind);
    }

    private void loadStats() {
        Logger.d(LOG_TAG1, LOG_TAG2, "loadStats()");

        // A new list on each call means a refresh replaces the old years instead of adding to
        // them.
        yearStatsList = new ArrayList<>();
        // LinkedHashMap keeps first-seen order. With rows sorted newest first, years and months
        // show newest first: dates in month 3, month 1, then month 12 of the year before give this
        // year with months 3 and 1, then last year with 12.
        Map<Integer, Map<Integer, Integer>> yearMonthMap = new LinkedHashMap<>();

        // 날짜 컬럼 결정 (프리퍼런스 기반)
        String dateColumn = "1".equals(preferenceDateViewKind) ? "CREATED_DATE" : "MODIFIED_DATE";

        Logger.d(LOG_TAG1, LOG_TAG2, "loadStats() - dateColumn: " + dateColumn);

        // DbManager로 데이터 조회
        Cursor cursor = DbManager.getInstance(this).fetchRowsFromParams(
            "NoteStatsActivity",
            "TB_NOTES",
            new String[] { dateColumn },
            "STATUS = '1'",
            null, null, null,
            dateColumn + " DESC"
        );

        // The query reads only the chosen date column for STATUS '1' rows, newest first. With no
        // cursor, nothing is grouped and displayStats shows the no-data view.
        if (cursor != null) {
            // Every returned row is also counted into a month below, so totalNotes equals the sum
            // of all year totals.
            totalNotes = cursor.getCount();

            while (cursor.moveToNext()) {
                // Column 0 is the only column requested, read as epoch milliseconds.
                long dateMillis = cursor.getLong(0);

                // Calendar.getInstance uses the device's default time zone, so a note stamped near
                // a month boundary can land in a different month on a device in another zone.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(dateMillis);

                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH); // 0-11

                if (!yearMonthMap.containsKey(year)) {
                    yearMonthMap.put(year, new LinkedHashMap<Integer, Integer>());
                }

                Map<Integer, Integer> monthMap = yearMonthMap.get(year);
                if (monthMap != null) {
                    // The first row for a month starts its count at 1; later rows add one each.
                    int count = monthMap.getOrDefault(month, 0);
                    monthMap.put(month, count + 1);
                }
            }

            cursor.close();
        }

        // YearStats 리스트로 변환
        for (Map.Entry<Integer, Map<Integer, Integer>> yearEntry : yearMonthMap.entrySet()) {
            int year = yearEntry.getKey();
            Map<Integer, Integer> monthMap = yearEntry.getValue();

            YearStats yearStats = new YearStats(year);

            for (Map.Entry<Integer, Integer> monthEntry : monthMap.entrySet()) {
                int month = monthEntry.getKey();
                int count = monthEntry.getValue();
                yearStats.addMonth(new MonthStats(month, count));
                // The year total is built from its months, so the year row shows the sum of the
                // month rows under it.
                yearStats.totalCount += count;

                // 최대 월 카운트 추적 (프로그레스 바 비율 계산용)
                if (count > maxMonthCount) {
                    maxMonthCount = count;
                }
            }

            yearStatsList.add(yearStats);
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "loadStats() - years: " + yearStatsList.size() + ", total: " + totalNotes);
    }

    private void displayStats() {
        // 전체 합계 표시
        textTotalCount.setText(getString(R.string.text_total_notes, totalNotes));

        if (yearStatsList.isEmpty()) {
            textNoData.setVisibility(View.VISIBLE);
            statsContainer.setVisibility(View.GONE);
            return;
        }

        textNoData.setVisibility(View.GONE);
        statsContainer.setVisibility(View.VISIBLE);
        // Clearing first lets a refresh replace the rows instead of adding to them.
        statsContainer.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(this);

        for (YearStats yearStats : yearStatsList) {
            // Inflating with attachToRoot false gives LinearLayout parameters without attaching
            // the view; it is added explicitly below.
            View yearView = inflater.inflate(R.layout.item_note_stats_year, statsContainer, false);

            TextView textYear = (TextView) yearView.findViewById(R.id.textYear);
            TextView textYearCount = (TextView) yearView.findViewById(R.id.textYearCount);

            textYear.setText(String.valueOf(yearStats.year));
            textYearCount.setText(String.valueOf(yearStats.totalCount));

            // 연도별 여백 (위쪽 여백 추가)
            LinearLayout.LayoutParams yearParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Each year row gets 8dp above and 4dp below, converted to pixels for the current
            // screen.
            yearParams.setMargins(0, dpToPx(8), 0, dpToPx(4));
            yearView.setLayoutParams(yearParams);

            statsContainer.addView(yearView);

            // 월별 아이템 추가
            for (MonthStats monthStats : yearStats.months) {
                View monthView = inflater.inflate(R.layout.item_note_stats_month, statsContainer, false);
                setupMonthItem(monthView, yearStats.year, monthStats);
                statsContainer.addView(monthView);
            }
        }
    }

    private void setupMonthItem(View itemView, final int year, final MonthStats monthStats) {
        TextView textMonth = (TextView) itemView.findViewById(R.id.textMonth);
        TextView textCount = (TextView) itemView.findViewById(R.id.textCount);
        View progressBar = itemView.findViewById(R.id.progressBar);

        // 월 이름 설정
        textMonth.setText(getMonthName(monthStats.month));
        textCount.setText(String.valueOf(monthStats.count));

        // 프로그레스 바 너비 계산 (최대 카운트 대비 비율)
        int progressWidth = 0;
        // This guard prevents dividing by zero. Example: with a peak of 10, a month with 3 notes
        // gets ratio 0.3, so 80dp becomes 24dp, or 66px at density 2.75.
        if (maxMonthCount > 0) {
            float ratio = (float) monthStats.count / maxMonthCount;
            progressWidth = (int) (dpToPx(PROGRESS_MAX_WIDTH_DP) * ratio);
        }

        ViewGroup.LayoutParams progressParams = progressBar.getLayoutParams();
        // The 4dp floor keeps tiny ratios visible: 1 note against a peak of 50 gives 1.6dp, which
        // is raised to 4dp.
        progressParams.width = Math.max(progressWidth, dpToPx(4)); // 최소 4dp
        progressBar.setLayoutParams(progressParams);

        // 클릭 리스너
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored month is 0-based, so one is added only for this log line.
                Logger.d(LOG_TAG1, LOG_TAG2, "Month clicked: " + year + "/" + (monthStats.month + 1));

                Intent returnIntent = new Intent();
                returnIntent.putExtra(EXTRA_YEAR, year);
                // The month is returned 0-based, matching Calendar.MONTH.
                returnIntent.putExtra(EXTRA_MONTH, monthStats.month);

                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    private String getMonthName(int month) {
        // Full month names come from the default locale. An out-of-range index falls back to its
        // 1-based number, so 12 shows as "13".
        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        String[] monthNames = symbols.getMonths();

        if (month >= 0 && month < monthNames.length) {
            return monthNames[month];
        }

        return String.valueOf(month + 1);
    }

    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // The result is rounded to whole pixels: 4dp at density 1.5 gives 6px, and 8dp at density
        // 2.75 gives 22px.
        return Math.round(dp * density);
    }

    //------------------------------------------------------------------
    // 탭 버튼 클릭 처리
    //------------------------------------------------------------------

    private void onDateCreatedClicked() {
        // Tapping the already active tab does nothing, so the stats are not queried again.
        if ("1".equals(preferenceDateViewKind)) {
            return;
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "onDateCreatedClicked() - switching to CREATED_DATE");

        savePreference("1");
        updateTabUI();
        refreshData();
    }

    private void onDateModifiedClicked() {
        // Any value other than "1" counts as the modified-date view, so this returns unless the
        // created-date view is active.
        if (!"1".equals(preferenceDateViewKind)) {
            return;
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "onDateModifiedClicked() - switching to MODIFIED_DATE");

        savePreference("2");
        updateTabUI();
        refreshData();
    }

    private void savePreference(String dateViewKind) {
        // The field is updated before the disk write, so updateTabUI and refreshData right after
        // it already see the new mode.
        preferenceDateViewKind = dateViewKind;
        prefsDefault.edit().putString("PREFERENCE_DATE_VIEW_KIND", dateViewKind).apply();

        Logger.d(LOG_TAG1, LOG_TAG2, "savePreference() - preferenceDateViewKind: " + dateViewKind);
    }

    private void updateTabUI() {
        boolean isCreatedSelected = "1".equals(preferenceDateViewKind);

        btnDateCreated.setSelected(isCreatedSelected);
        btnDateCreated.setTextColor(isCreatedSelected ? COLOR_TAB_ACTIVE : COLOR_TAB_INACTIVE);
        btnDateCreated.setTypeface(null, isCreatedSelected ? Typeface.BOLD : Typeface.NORMAL);

        btnDateModified.setSelected(!isCreatedSelected);
        btnDateModified.setTextColor(!isCreatedSelected ? COLOR_TAB_ACTIVE : COLOR_TAB_INACTIVE);
        btnDateModified.setTypeface(null, !isCreatedSelected ? Typeface.BOLD : Typeface.NORMAL);
    }

    private void refreshData() {
        // Resets the peak before reloading so the bars are scaled to the new data only.
        maxMonthCount = 0;
        loadStats();
        displayStats();
    }

    //------------------------------------------------------------------
    // 내부 클래스
    //------------------------------------------------------------------

    public static class YearStats {
        /**
         * loadStats fills these fields directly: totalCount is summed there and months are added
         * in query order.
         */
        int year;
        int totalCount;
        List<MonthStats> months;

        public YearStats(int year) {
            this.year = year;
            this.totalCount = 0;
            this.months = new ArrayList<>();
        }

        public void addMonth(MonthStats monthStats) {
            months.add(monthStats);
        }
    }

    public static class MonthStats {
        /**
         * Holds the Calendar.MONTH value (0 to 11) and its note count, which is always at least 1
         * when built by loadStats.
         */
        int month; // 0-11
        int count;

        public MonthStats(int month, int count) {
            this.month = month;
            this.count = count;
        }
    }
}
