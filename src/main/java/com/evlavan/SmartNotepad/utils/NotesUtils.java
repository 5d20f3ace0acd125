/*
 * Static helpers over the TB_NOTES table and the home-screen widgets, built on DbManager. They
 * insert a note with default flags, find the neighbouring note's _id for stepping through notes,
 * build ORDER BY and WHERE fragments for list queries, update or delete rows, and remove notes
 * whose title and body are both ''. getNoteNo calls getPostDate first to read the current note's
 * timestamp, then queries for the closest timestamp on one side of it. processDeletion chooses
 * between updateNoteData and deleteNoteData. Most failures are logged and turned into a default
 * return value (-1, 0 or false) rather than thrown.
 */
package com.evlavan.SmartNotepad.utils;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;

import com.evlavan.SmartNotepad.classes.NoteListCustomObject;
import com.evlavan.SmartNotepad.db.DbBase;
import com.evlavan.SmartNotepad.db.DbManager;
import com.evlavan.SmartNotepad.widget.WidgetProvider01;
import com.evlavan.SmartNotepad.widget.WidgetProvider02;
import com.evlavan.SmartNotepad.widget.WidgetProvider03;

import java.util.Comparator;

public class NotesUtils {
    /**
     * LOG_TAG1 is the first argument of every Logger and DbManager call in this class, and
     * LOG_TAG2 follows it in every Logger call.
     */
    private static final String LOG_TAG1 = "NotesUtils";
    private static final String LOG_TAG2 = "SmartNotes";

    /**
     * notepad 초기화
     */
    public static long initNotepad(Context pContext, String mTitle, String mNote) {
        // Stays -1 unless the insert succeeds. If getInstance throws, mDbManager stays null, the
        // insert below throws, and that exception is caught, so -1 is returned.
        long returnVal = -1;

        DbManager mDbManager = null;
        try {
            mDbManager = DbManager.getInstance(pContext);
        } catch(Exception ex) {
            Logger.e(LOG_TAG1, LOG_TAG2, ex);
        }

        try {
            ContentValues initialValues = new ContentValues(); 

            // One timestamp fills both date columns, so a new note has equal CREATED_DATE and
            // MODIFIED_DATE, and getNoteNo's strict comparisons against either column treat it the
            // same way.
            Long mCreated = System.currentTimeMillis();
            initialValues.put("TITLE", 			mTitle); 
            initialValues.put("NOTE", 			mNote); 
            initialValues.put("CREATED_DATE",	mCreated); 
            initialValues.put("MODIFIED_DATE",	mCreated); 
            // A new note is stored with colour black as an int, LOCK, PROTECT and COMPLETE set to
            // "N", and STATUS "1". These match getNoteNo's LOCK ='N' and STATUS = '1' filter, so a
            // fresh note can be reached by navigation.
            initialValues.put("COLOR",			Color.BLACK); 
            initialValues.put("LOCK", 			"N"); 
            initialValues.put("PROTECT", 		"N"); 
            initialValues.put("COMPLETE", 		"N"); 
            initialValues.put("STATUS", 		"1"); 

            returnVal = mDbManager.insertRowFromCV(LOG_TAG1, "TB_NOTES", initialValues);
            Logger.d(LOG_TAG1, LOG_TAG2, "initNotepad() INSERT RETURN VALUE IS : " + returnVal);

        } catch(Exception ex) {
            Logger.e(LOG_TAG1, LOG_TAG2, ex);
        }

        return returnVal;
    }
    
    /**
     * 노트 조회
     */
    public static int getNoteNo(Context pContext, String pNoteKind, String pNoteSort, int mNoteNo) {
        // Returns the _id of the unlocked, STATUS '1' note closest to note mNoteNo in one
        // direction, or 0 if there is none. "next" moves one way and any other kind mirrors each
        // comparison and ordering. Sort "0" and "1" use MODIFIED_DATE, and "2" and "3" use
        // CREATED_DATE. Example: the current note is modified at 1000 and others at 900, 1100 and
        // 1200. "next" with "0" gives the note at 1100, while the other kind with "0" gives 900.
        Logger.d(LOG_TAG1, LOG_TAG2, "getNoteNo() kind, noteSortKind, noteNo : " + pNoteKind + "," + pNoteSort + "," + mNoteNo);
        DbManager dbManager = null;
        try {
            dbManager = DbManager.getInstance(pContext);
        } catch(Exception ex) {
            Logger.e(LOG_TAG1, LOG_TAG2, ex);
        }
        Cursor mCursor = null;
        String mQuery = "";
        long mDate = 0;
        if(pNoteKind.equals("next")) {
            switch (pNoteSort) {
            case "0":
                // If mNoteNo has no row, getPostDate returns 0, so this query finds the note with
                // the oldest MODIFIED_DATE above 0.
                mDate = getPostDate(pContext, "modified", mNoteNo);
                String[] mWhereMod = new String[]{""+mDate};
                mQuery = "SELECT _id FROM TB_NOTES WHERE LOCK ='N' and STATUS = '1'" +
                        " and MODIFIED_DATE > ? order by MODIFIED_DATE asc limit 1";
                mCursor = dbManager.fetchRawQuery(LOG_TAG1, mQuery, mWhereMod);
                Logger.d(LOG_TAG1, LOG_TAG2, "getNoteNo() here:11");
                break;
            case "1":
                mDate = getPostDate(pContext, "modified", mNoteNo);
                String[] mWhereMod2 = new String[]{""+mDate};
                mQuery = "SELECT _id FROM TB_NOTES WHERE LOCK ='N' and STATUS = '1'" +
                        " and MODIFIED_DATE < ? order by MODIFIED_DATE desc limit 1";
                mCursor = dbManager.fetchRawQuery(LOG_TAG1, mQuery, mWhereMod2);
                Logger.d(LOG_TAG1, LOG_TAG2, "getNoteNo() here:12");
                break;
            case "2":
                mDate = getPostDate(pContext, "created", mNoteNo);
                String[] mWhereCre = new String[]{""+mDate};
                mQuery = "SELECT _id FROM TB_NOTES WHERE LOCK ='N' and STATUS = '1'" +
                        " and CREATED_DATE > ? order by CREATED_DATE asc limit 1";
                mCursor = dbManager.fetchRawQuery(LOG_TAG1, mQuery, mWhereCre);
                Logger.d(LOG_TAG1, LOG_TAG2, "getNoteNo() here:13");
                break;
            case "3":
                mDate = getPostDate(pContext, "created", mNoteNo);
                String[] mWhereCre2 = new String[]{""+mDate};
                mQuery = "SELECT _id FROM TB_NOTES WHERE LOCK ='N' and STATUS = '1'" +
                        " and CREATED_DATE < ? order by CREATED_DATE desc limit 1";
                mCursor = dbManager.fetchRawQuery(LOG_TAG1, mQuery, mWhereCre2);
                Logger.d(LOG_TAG1, LOG_TAG2, "getNoteNo() here:14");
                break;
            // Sorts "4" and "5", and any code not listed, run no query, so mCursor stays null and
            // the method returns 0.
            case "4":
                Logger.d(LOG_TAG1, LOG_TAG2, "getNoteNo() here:15");
                break;
            case "5":
                Logger.d(LOG_TAG1, LOG_TAG2, "getNoteNo() here:16");
                break;
            }
        } else {
            switch (pNoteSort) {
            case "0":
                mDate = getPostDate(pContext, "modified", mNoteNo);
                String[] mWhereMod = new String[]{""+mDate};
                mQuery = "SELECT _id FROM TB_NOTES WHERE LOCK ='N' and STATUS = '1'" +
                        " and MODIFIED_DATE < ? order by MODIFIED_DATE desc limit 1";
                mCursor = dbManager.fetchRawQuery(LOG_TAG1, mQuery, mWhereMod);
                Logger.d(LOG_TAG1, LOG_TAG2, "getNoteNo() here:21");
                break;
            case "1":
                mDate = getPostDate(pContext, "modified", mNoteNo);
                String[] mWhereMod2 = new String[]{""+mDate};
                mQuery = "SELECT _id FROM TB_NOTES WHERE LOCK ='N' and STATUS = '1'" +
                        " and MODIFIED_DATE > ? order by MODIFIED_DATE asc limit 1";
                mCursor = dbManager.fetchRawQuery(LOG_TAG1, mQuery, mWhereMod2);
                Logger.d(LOG_TAG1, LOG_TAG2, "getNoteNo() here:22");
                break;
            case "2":
                mDate = getPostDate(pContext, "created", mNoteNo);
                String[] mWhereCre = new String[]{""+mDate};
                mQuery = "SELECT _id FROM TB_NOTES WHERE LOCK ='N' and STATUS = '1'" +
                        " and CREATED_DATE < ? order by CREATED_DATE desc limit 1";
                mCursor = dbManager.fetchRawQuery(LOG_TAG1, mQuery, mWhereCre);
                Logger.d(LOG_TAG1, LOG_TAG2, "getNoteNo() here:23");
                break;
            case "3":
                mDate = getPostDate(pContext, "created", mNoteNo);
                String[] mWhereCre2 = new String[]{""+mDate};
                mQuery = "SELECT _id FROM TB_NOTES WHERE LOCK ='N' and STATUS = '1'" +
                        " and CREATED_DATE > ? order by CREATED_DATE asc limit 1";
                mCursor = dbManager.fetchRawQuery(LOG_TAG1, mQuery, mWhereCre2);
                Logger.d(LOG_TAG1, LOG_TAG2, "getNoteNo() here:24");
                break;
            case "4":
                Logger.d(LOG_TAG1, LOG_TAG2, "getNoteNo() here:25");
                break;
            case "5":
                Logger.d(LOG_TAG1, LOG_TAG2, "getNoteNo() here:26");
                break;
            }
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "getNoteNo() getDate : " + mDate);
        Logger.d(LOG_TAG1, LOG_TAG2, "getNoteNo() mQuery : " + mQuery);
        
        // 0 stands for no neighbour: no query ran, no row matched, or the value could not be
        // parsed.
        int returnVal = 0;
        if(mCursor != null) {
            // On an empty result moveToFirst leaves the cursor with no row, so getString below
            // throws and the catch returns 0.
            mCursor.moveToFirst();
        }
        if(mCursor == null) return returnVal;

        try {
            returnVal = Integer.parseInt(mCursor.getString(0));
        } catch (Exception e) {
            // The cursor is closed before the early return so it is not left open.
            mCursor.close();
            return 0;
        }

        mCursor.close();

        return returnVal;
    }

    /**
     * 노트 정렬 조건 반환
     */
    public static String getNotesSort(String pNoteSort) {
        // Maps a sort code to an ORDER BY clause. "0", "6", "7" and any unknown code get
        // MODIFIED_DATE DESC. The neighbour directions in getNoteNo use the same codes "0" to "3"
        // on the same columns.
        switch (pNoteSort) {
        case "1":
            return "MODIFIED_DATE ASC";
        case "2":
            return "CREATED_DATE DESC";
        case "3":
            return "CREATED_DATE ASC";
        case "4":
            return "TITLE COLLATE LOCALIZED ASC";
        case "5":
            return "TITLE COLLATE LOCALIZED DESC";
        default:
            return "MODIFIED_DATE DESC";
        }
    }

    /**
     * 저장된 post 정보 불러오기
     */
    public static long getPostDate(Context pContext, String pKind, int pNoteNo) {
        // Reads CREATED_DATE or MODIFIED_DATE of note pNoteNo, chosen by pKind, as epoch-style
        // millis. Returns 0 if the row is missing or reading fails.
        Logger.d(LOG_TAG1, LOG_TAG2, " getPostDate() kind, noteNo : " + pKind + "," + pNoteNo);
        String mQuery = "";
        long returnVal = 0;
        DbManager dbManager = null;
        try {
            dbManager = DbManager.getInstance(pContext);
        } catch(Exception ex) {
            Logger.e(LOG_TAG1, LOG_TAG2, ex);
        }

        try {
            // The note id is passed as a bound argument, not joined into the SQL text.
            String[] mWhere = new String[]{""+pNoteNo};
            if(pKind.equals("created")) {
                mQuery = "SELECT CREATED_DATE FROM TB_NOTES WHERE _id = ?";
            }
            else if(pKind.equals("modified")) {
                mQuery = "SELECT MODIFIED_DATE FROM TB_NOTES WHERE _id = ?";
            }
            Cursor mCursor = dbManager.fetchRawQuery(LOG_TAG1, mQuery, mWhere);

            if(mCursor != null) {
                mCursor.moveToFirst();
            }
            if(mCursor == null) return 0;

            try {
                // getString on an empty cursor throws. That exception is only logged here, so
                // returnVal stays 0 and the cursor is still closed below.
                returnVal = Long.parseLong(mCursor.getString(0));
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }

            mCursor.close();
        } catch(Exception ex) {
            Logger.e(LOG_TAG1, LOG_TAG2, ex);
        }

        Logger.d(LOG_TAG1, LOG_TAG2, " getPostDate() returnVal : " + returnVal);

        return returnVal;
    }

    /**
     * 노트 조회 조건 생성
     */
    public static String getWhereFilter(String pWhere, String pPeriod, String pComplete, String pLock, String pProtect) {
        Logger.d(LOG_TAG1, LOG_TAG2, " getWhereFilter() period, complete, lock, protect : "
                + pPeriod + "," + pComplete + "," + pLock + "," + pProtect);
        // Each clause is appended after " and", so pWhere must already hold a condition for the
        // result to be valid SQL. The cut-off time is written into the SQL as a literal number.
        long currentTime = System.currentTimeMillis();
        // 기간 필터: 1일, 8일, 32일, 184일, 366일 이내 작성 또는 수정
        long mFromDate;
        switch (pPeriod) {
        // Day counts times 86400000 ms per day: 1, 8 (691200000), 32 (2764800000), 184
        // (15897600000) and 366 (31622400000). The L suffix is needed because the larger values
        // exceed the int range. Example: with currentTime 1000000000000 and period "1", notes
        // created or modified at or after 999913600000 are kept.
        case "1":
            mFromDate = currentTime - 86400000L;
            pWhere = pWhere + " and ( CREATED_DATE >= " + mFromDate + " or  MODIFIED_DATE >= " + mFromDate + " ) ";
            break;
        case "2":
            mFromDate = currentTime - 691200000L;
            pWhere = pWhere + " and ( CREATED_DATE >= " + mFromDate + " or  MODIFIED_DATE >= " + mFromDate + " ) ";
            break;
        case "3":
            mFromDate = currentTime - 2764800000L;
            pWhere = pWhere + " and ( CREATED_DATE >= " + mFromDate + " or  MODIFIED_DATE >= " + mFromDate + " ) ";
            break;
        case "4":
            mFromDate = currentTime - 15897600000L;
            pWhere = pWhere + " and ( CREATED_DATE >= " + mFromDate + " or  MODIFIED_DATE >= " + mFromDate + " ) ";
            break;
        case "5":
            mFromDate = currentTime - 31622400000L;
            pWhere = pWhere + " and ( CREATED_DATE >= " + mFromDate + " or  MODIFIED_DATE >= " + mFromDate + " ) ";
            break;
        default:
            break;
        }

        // Each flag filter acts only on exactly "YES" or "NO". Any other value adds no condition,
        // so both states of that flag are listed.
        if(pComplete.equals("YES")) {
            pWhere = pWhere + " and COMPLETE = 'Y' ";
        } else if(pComplete.equals("NO")) {
            pWhere = pWhere + " and COMPLETE = 'N' ";
        }

        if(pLock.equals("YES")) {
            pWhere = pWhere + " and LOCK = 'Y' ";
        } else if(pLock.equals("NO")) {
            pWhere = pWhere + " and LOCK = 'N' ";
        }

        if(pProtect.equals("YES")) {
            pWhere = pWhere + " and PROTECT = 'Y' ";
        } else if(pProtect.equals("NO")) {
            pWhere = pWhere + " and PROTECT = 'N' ";
        }

        Logger.d(LOG_TAG1, LOG_TAG2, " getWhereFilter() where : " + pWhere);
        return pWhere;
    }

    /**
     * 노트 삭제
     */
    public static boolean deleteNoteData(Context pContext, long pRowId) {
        // A new DbManager is constructed here rather than taken from getInstance. If construction
        // throws, the delete below throws, is caught, and false is returned.
        DbManager mDbManager = null;
        try {
            mDbManager = new DbManager(pContext);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        boolean returnVal = false;
        try {
            // pRowId is a long, so the text joined into the where clause can hold only digits and
            // an optional minus sign.
            returnVal = mDbManager.deleteRow(LOG_TAG1, "TB_NOTES", " _id = "+pRowId);
            Logger.d(LOG_TAG1, LOG_TAG2, "deleteNoteData delete RETURN VALUE IS : " + returnVal);
        } catch(Exception ex) { 
            Logger.e(LOG_TAG1, LOG_TAG2, ex);
        }

        return returnVal;
    }

    /**
     * 노트 업데이트
     */
    public static boolean updateNoteData(Context pContext, long pRowId, String pColumnName, String pValue) {
        DbManager mDbManager = null;
        try {
            mDbManager = new DbManager(pContext);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        boolean returnVal = false;
        try {
            // Exactly one column is set, and its value is always stored as a String.
            ContentValues args = new ContentValues();
            args.put(pColumnName, pValue);
            long updateVal = mDbManager.updateRowFromCV(LOG_TAG1, "TB_NOTES", args, " _id = "+pRowId);

            Logger.d(LOG_TAG1, LOG_TAG2, "updateNoteData update RETURN VALUE IS : " + updateVal);
            // True only when updateRowFromCV returns more than zero. A missing row therefore gives
            // false with no exception.
            if (updateVal > 0) returnVal = true;

        } catch(Exception ex) { 
            Logger.e(LOG_TAG1, LOG_TAG2, ex);
        }

        return returnVal;
    }

    /**
     * 빈 노트 삭제
     */
    public static void deleteEmptyNote(Context pContext) {
        DbManager mDbManager = null;
        try {
            mDbManager = new DbManager(pContext);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        try {
            // Matches rows where both the TITLE and NOTE columns equal ''. In SQL a NULL is not
            // equal to '', so notes holding NULL in either column are not removed.
            boolean returnVal = mDbManager.deleteRow(LOG_TAG1, "TB_NOTES", " " + DbBase.TITLE + " = " + "'" + "'" + "   AND " + DbBase.NOTE + " = " + "'" + "'" + "  ");
            Logger.d(LOG_TAG1, LOG_TAG2, "deleteEmptyNote delete RETURN VALUE IS : " + returnVal);
        } catch(Exception ex) { 
            Logger.e(LOG_TAG1, LOG_TAG2, ex);
        }
    }

    /**
     * 노트 삭제 처리
     */
    public static boolean processDeletion(Context pContext, boolean isTrash, String mColumn, String mValue, long mNoteNo) {
        Logger.d(LOG_TAG1, LOG_TAG2, "processDeletion() noteNo : " + mNoteNo);
        boolean isSuccess = false;
        try {
            // With isTrash the row is kept and only mColumn is set to mValue. Without it the row
            // is deleted. The result is whatever the called method returns.
            if(isTrash) {
                isSuccess = updateNoteData(pContext, mNoteNo, 
                        mColumn, mValue);
            } else {
                isSuccess = deleteNoteData(pContext, mNoteNo);
            }
        } catch(Exception ex) {
            Logger.e(LOG_TAG1, LOG_TAG2, ex);
        }
        return isSuccess;
    }

    /**
     * 홈스크린 위젯 새로고침
     */
    public static void refreshHomeScreenWidget(Context inContext) {
        Logger.d(LOG_TAG1, LOG_TAG2, "refreshHomeScreenWidget()");
        // widget update
        try {
            // For each of the three providers, the ids of its placed widgets are read and an
            // explicit ACTION_APPWIDGET_UPDATE broadcast carrying those ids is sent. A provider
            // with no placed widgets gets no broadcast. Because one try covers all three, an
            // exception for one provider skips the ones after it.
            AppWidgetManager awm = AppWidgetManager.getInstance(inContext);
            int[] idLst = awm.getAppWidgetIds(new ComponentName(inContext, WidgetProvider01.class));
            if(idLst != null && idLst.length > 0) {
                Intent intent = new Intent(inContext, WidgetProvider01.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idLst);
                inContext.sendBroadcast(intent);
            }

            idLst = awm.getAppWidgetIds(new ComponentName(inContext, WidgetProvider02.class));
            if(idLst != null && idLst.length > 0) {
                Intent intent = new Intent(inContext, WidgetProvider02.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idLst);
                inContext.sendBroadcast(intent);
            }

            idLst = awm.getAppWidgetIds(new ComponentName(inContext, WidgetProvider03.class));
            if(idLst != null && idLst.length > 0) {
                Intent intent = new Intent(inContext, WidgetProvider03.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idLst);
                inContext.sendBroadcast(intent);
            }
        } catch(Exception ex) {
            Logger.e(LOG_TAG1, LOG_TAG2, ex);
        }
    }

    /**
     * 컬러 정렬 여부 확인
     */
    public static boolean isColorSort(String sort) {
        // The literal is on the left, so a null sort gives false instead of throwing.
        return "6".equals(sort)
                || "7".equals(sort);
    }

    /**
     * 컬러 정렬 방향 확인
     */
    public static boolean isColorSortAscending(String sort) {
        // Only "6" is ascending. "7", and any other value, gives false.
        return "6".equals(sort);
    }

    /**
     * HSV 기준 정렬 비교기 생성
     */
    public static Comparator<NoteListCustomObject> getColorComparator(boolean ascending) {
        // Orders notes by hue, then saturation, then value. Descending simply negates each
        // comparison. Example, ascending: red (hue 0) comes before green (hue 120). A grey also
        // has hue 0 but saturation 0, so it comes before red.
        return (NoteListCustomObject first, NoteListCustomObject second) -> {
            float[] hsv1 = new float[3];
            float[] hsv2 = new float[3];

            // Both colours go through parseColorSafe, so a note with a missing or bad colour sorts
            // as black: hue 0, saturation 0, value 0.
            int color1 = parseColorSafe(first.getData04());

            int color2 = parseColorSafe(second.getData04());

            // colorToHSV reads only the RGB channels, so colours differing only in alpha compare
            // equal.
            Color.colorToHSV(color1, hsv1);
            Color.colorToHSV(color2, hsv2);

            int hueCmp = Float.compare(hsv1[0], hsv2[0]);
            if (hueCmp != 0) return ascending ? hueCmp : -hueCmp;

            int sCmp = Float.compare(hsv1[1], hsv2[1]);
            if (sCmp != 0) return ascending ? sCmp : -sCmp;

            int vCmp = Float.compare(hsv1[2], hsv2[2]);
            return ascending ? vCmp : -vCmp;
        };
    }

    /**
     * 안전 색 파싱
     */
    private static int parseColorSafe(String colorStr) {
        // Expects the colour as a signed decimal int string. Opaque colours are negative, for
        // example Color.BLACK is -16777216, which parseInt accepts. Null, empty or non-numeric
        // text falls back to Color.BLACK.
        try {
            if (colorStr != null && !colorStr.isEmpty()) {
                return Integer.parseInt(colorStr);
            }
        } catch (NumberFormatException ignored) {}
        return Color.BLACK;
    }
}
