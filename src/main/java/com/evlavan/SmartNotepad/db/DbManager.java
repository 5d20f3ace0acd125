/*
 * Opens the notes database through a nested SQLiteOpenHelper and exposes query, raw query, insert,
 * update and delete calls on one process-wide instance. Schema changes go through a staging table:
 * onUpgrade copies rows into TB_NOTES_TEMP, drops TB_NOTES and calls onCreate, which rebuilds
 * TB_NOTES with its indexes and copies the rows back. Every data call first obtains mDb through a
 * synchronized getter that polls while the transaction flag or a lock check reports the connection
 * busy, then returns it even if it is still busy once the poll count runs out. The helper's
 * listener callbacks keep the transaction flag.
 */
package com.evlavan.SmartNotepad.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteTransactionListener;

import com.evlavan.SmartNotepad.utils.Logger;

import lombok.Getter;
import lombok.Setter;

/**
 * Holds one shared connection in mDb. Every read and write goes through getGoodReadDatabase or
 * getGoodWriteDatabase, which wait while the connection is busy and then hand out the open mDb.
 */
public class DbManager extends DbBase {
    private static final String LOG_TAG1 = "DbManager";
    private static final String LOG_TAG2 = "SmartNotes";
    /**
     * The constructor assigns this itself, so getInstance only has to construct; calling the
     * public constructor directly replaces the stored instance.
     */
    private static DbManager baseManager;

    /**
     * Created once per DbManager; it owns the underlying connection that mDb ends up referring to.
     */
    private final DataBaseManager dataBaseManager;

    /**
     * Each poll sleeps 15 ms, and the wait gives up once sleepCount exceeds 20. That happens on
     * the 21st poll, after about 21 × 15 = 315 ms. sleepCount is a single field shared by every
     * caller (the getGood methods are synchronized), and it is reset to 0 whenever a connection is fetched.
     */
    private final int MAXIMUMCOUNT = 20;
    private int sleepCount = 0;

    /**
     * A non-static inner class, so its constructor reads the outer object's DATABASE_VERSION
     * field.
     */
    public class DataBaseManager extends SQLiteOpenHelper implements SQLiteTransactionListener {
        /**
         * Lombok generates isInTransactionState and setInTransactionState; the getGood methods
         * read the flag to decide whether to wait. It changes only through the three callbacks
         * below, which SQLite calls for transactions begun with this object passed as their
         * listener.
         */
        @Getter @Setter
        private boolean inTransactionState = false;

        public DataBaseManager(Context context) {
            // No cursor factory is passed, so default cursors are used; version 3 makes the helper
            // call onCreate for a new file and onUpgrade when the stored version is lower.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCommit() {
            // Commit and rollback both end the transaction, so both clear the flag.
            setInTransactionState(false);
        }

        @Override
        public void onRollback() {
            setInTransactionState(false);
        }

        @Override
        public void onBegin() {
            setInTransactionState(true);
        }

        /**
         * Runs for a new database and again at the end of onUpgrade; each of its two blocks
         * catches its own exceptions, so a failed copy still leaves the table and indexes in
         * place.
         */
        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            Logger.d(LOG_TAG1, LOG_TAG2, "DataBaseManager onCreate()");

            // 테이블 생성 ( tb_notes )
            try {
                // The table and both indexes share one try, so if CREATE TABLE fails because the
                // table already exists, both index statements are skipped too.
                String myCreateTableQuery = DbBase.getCreateTableQuery(TB_NOTES);
                sqLiteDatabase.execSQL(myCreateTableQuery);
                Logger.d(LOG_TAG1, LOG_TAG2, "DataBaseManager onCreate() : "+myCreateTableQuery);
                // index 생성 - CREATED_DATE
                myCreateTableQuery = "create index tb_notes_index_01 on "+TB_NOTES+" ( "+CREATED_DATE+" ); ";
                // Index names are fixed, so this would fail on a second run; onUpgrade drops
                // TB_NOTES first, which also drops its indexes.
                sqLiteDatabase.execSQL(myCreateTableQuery);
                Logger.d(LOG_TAG1, LOG_TAG2, "DataBaseManager onCreate() : "+myCreateTableQuery);
                // index 생성 - MODIFIED_DATE
                myCreateTableQuery = "create index tb_notes_index_02 on "+TB_NOTES+" ( "+MODIFIED_DATE+" ); ";
                sqLiteDatabase.execSQL(myCreateTableQuery);
                Logger.d(LOG_TAG1, LOG_TAG2, "DataBaseManager onCreate() : "+myCreateTableQuery);

            } catch (Exception ex) {
                Logger.e(LOG_TAG1, LOG_TAG2, ex);
            }

            // 복사 데이터 - tb_notes_temp
            try {
                // _ID is left out, so SQLite assigns fresh ids in the rebuilt table. NULLs in
                // staged rows are stored as NULL, because column defaults apply only to columns an
                // insert omits. On a fresh install TB_NOTES_TEMP does not exist, so this throws
                // and is caught below. The staging table is left in place, and the next upgrade
                // drops it before reuse.
                String myCopyTableDataQuery = "insert into "+TB_NOTES+" ( "+TITLE+", "+NOTE+", "+CREATED_DATE+", "+MODIFIED_DATE+", "+COLOR+", "
                        +LOCK+", "+PROTECT+", "+COMPLETE+", "+STATUS+" ) "
                        + " select "+TITLE+", "+NOTE+", "+CREATED_DATE+", "+MODIFIED_DATE+", "+COLOR+", "
                        +LOCK+", "+PROTECT+", "+COMPLETE+", "+STATUS+" from "+TB_NOTES_TEMP+";";
                sqLiteDatabase.execSQL(myCopyTableDataQuery);
                Logger.d(LOG_TAG1, LOG_TAG2, "DataBaseManager onCreate() : " + myCopyTableDataQuery);
            } catch (Exception ex) {
                Logger.e(LOG_TAG1, LOG_TAG2, ex);
                Logger.d("DbManager", LOG_TAG2," ==> 오류가 나도 그냥 패스되어 서비스에 지장 없음.");
            }
        }

        /**
         * Both branches stage the rows in a freshly created TB_NOTES_TEMP and drop TB_NOTES, then
         * onCreate rebuilds TB_NOTES and copies the staged rows back; the branches differ only in
         * where the rows are copied from.
         */
        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            Logger.d(LOG_TAG1, LOG_TAG2, "onUpgrade() Upgrading database from version " + oldVersion + " to " + newVersion
                    + ", which will destroy all old data");

            // Files above version 2 already hold TB_NOTES with the current columns, so rows are
            // staged from it; older files are read from the earliest notes table instead.
            if (oldVersion > 2) {
                String myDropTableQuery;

                // Dropped first so that CREATE TABLE below does not fail on a staging table left
                // by an earlier run.
                myDropTableQuery = "drop table if exists " + TB_NOTES_TEMP;
                sqLiteDatabase.execSQL(myDropTableQuery);
                Logger.d(LOG_TAG1, LOG_TAG2, "onUpgrade() : " + myDropTableQuery);

                // 테이블 생성 ( tb_notes_temp )
                try {
                    String myCreateTableQuery = DbBase.getCreateTableQuery(TB_NOTES_TEMP);    // tb_notes_temp
                    sqLiteDatabase.execSQL(myCreateTableQuery);
                    Logger.d(LOG_TAG1, LOG_TAG2, "onUpgrade() : " + myCreateTableQuery);
                } catch (Exception ex) {
                    Logger.e(LOG_TAG1, LOG_TAG2, ex);
                }

                // 복사 데이터 - tb_notes_temp
                try {
                    // Copies every column except _ID, one for one, from the live table.
                    String myCopyTableDataQuery = "insert into "+ TB_NOTES_TEMP +" ( "+ TITLE+", "+ NOTE+", "+ CREATED_DATE+", "+ MODIFIED_DATE+", "+ COLOR+", "
                            +LOCK+", "+ PROTECT+", "+ COMPLETE+", "+ STATUS+" ) "
                            + " select "+ TITLE+", "+ NOTE+", "+ CREATED_DATE+", "+ MODIFIED_DATE+", "+ COLOR+", "
                            +LOCK+", "+ PROTECT+", "+ COMPLETE+", "+ STATUS+" from "+ TB_NOTES+";";
                    sqLiteDatabase.execSQL(myCopyTableDataQuery);
                    Logger.d(LOG_TAG1, LOG_TAG2, "onUpgrade() : " + myCopyTableDataQuery);
                } catch (Exception ex) {
                    Logger.e(LOG_TAG1, LOG_TAG2, ex);
                }

                // Unlike the create and copy steps, this drop is not wrapped in a try, so an error
                // here leaves onUpgrade before it reaches onCreate.
                myDropTableQuery = "drop table if exists " + TB_NOTES;
                sqLiteDatabase.execSQL(myDropTableQuery);
                Logger.d(LOG_TAG1, LOG_TAG2, "onUpgrade() : " + myDropTableQuery);

            } else {

                String myDropTableQuery;

                myDropTableQuery = "drop table if exists " + TB_NOTES_TEMP;
                sqLiteDatabase.execSQL(myDropTableQuery);
                Logger.d(LOG_TAG1, LOG_TAG2, "onUpgrade() : " + myDropTableQuery);

                // 테이블 생성 ( tb_notes_temp )
                try {
                    String myCreateTableQuery = DbBase.getCreateTableQuery(TB_NOTES_TEMP);    // tb_notes_temp
                    sqLiteDatabase.execSQL(myCreateTableQuery);
                    Logger.d(LOG_TAG1, LOG_TAG2, "onUpgrade() : " + myCreateTableQuery);
                } catch (Exception ex) {
                    Logger.e(LOG_TAG1, LOG_TAG2, ex);
                }

                // 복사 데이터 - tb_notes_temp
                try {
                    // The earliest table names its dates CREATED and MODIFIED, so they are
                    // aliased, and every staged row gets STATUS '1'. If that table is missing, the
                    // insert throws and is logged, and onCreate then builds an empty TB_NOTES.
                    String myCopyTableDataQuery = "insert into "+ TB_NOTES_TEMP +" ( "+ TITLE+", "+ NOTE+", "+ CREATED_DATE+", "+ MODIFIED_DATE+", "+ COLOR+", "
                            +LOCK+", "+ PROTECT+", "+ COMPLETE+", "+ STATUS+" ) "
                            + " select "+ TITLE+", "+ NOTE+", CREATED as "+ CREATED_DATE+", MODIFIED as "+ MODIFIED_DATE+", "+ COLOR+", "
                            +LOCK+", "+ PROTECT+", "+ COMPLETE+", '1' as status from "+ TB_NOTES_OLD +";";
                    sqLiteDatabase.execSQL(myCopyTableDataQuery);
                    Logger.d(LOG_TAG1, LOG_TAG2, "onUpgrade() ********************* : " + myCopyTableDataQuery);
                } catch (Exception ex) {
                    Logger.e(LOG_TAG1, LOG_TAG2, ex);
                }

                // Clears any TB_NOTES so that onCreate can create it again with the current
                // schema.
                myDropTableQuery = "drop table if exists " + TB_NOTES;
                sqLiteDatabase.execSQL(myDropTableQuery);
                Logger.d(LOG_TAG1, LOG_TAG2, "onUpgrade() : " + myDropTableQuery);
            }

            // Called directly inside the helper's upgrade run, so the rebuild and copy-back happen
            // in the same transaction the helper opened for the upgrade.
            onCreate(sqLiteDatabase);
        }
    }

    /**
     * Stores the static instance before creating the helper; no connection is opened here, only
     * when a getGood method first runs.
     */
    public DbManager(Context context) {
        super();
        Logger.d(LOG_TAG1, LOG_TAG2, "DbManager(Context context)");
        baseManager = this;
        dataBaseManager = new DataBaseManager(context);
    }

    /**
     * The first call fixes the Context; later calls ignore pContext and return the stored
     * instance. Because the method synchronizes on the class, two threads making the first call
     * cannot both construct an instance.
     */
    public static synchronized DbManager getInstance(Context pContext) {
        if (baseManager == null) {
            Logger.d(LOG_TAG1, LOG_TAG2, "getInstance() 1");
            new DbManager(pContext);

            return baseManager;
        } else {
            Logger.d(LOG_TAG1, LOG_TAG2, "getInstance() 2");

            return baseManager;
        }
    }

    // Waits while the connection is busy; after too many retries it is handed out as it is, since
    // closing it would break the cursors and the transaction of its other users.
    public synchronized SQLiteDatabase getGoodReadDatabase(String pLogStr) {
        // Every branch ends by reassigning mDb, which the write path shares. The helper hands back
        // the same open connection, so older references and open cursors stay valid.
        if (mDb == null) {
            // First use, so there is nothing to wait for: the counter is cleared and the helper
            // opens the connection.
            Logger.d(LOG_TAG1, LOG_TAG2, "getGoodReadDatabase() 2 : "+pLogStr);
            sleepCount = 0;
            mDb = dataBaseManager.getReadableDatabase();

        } else if (mDb.isOpen() && dataBaseManager.isInTransactionState()) {
            // Polls until the listener clears the flag. The method is synchronized, so every other
            // getGood caller stays blocked on this object for the whole wait.
            do {
                try {
                    // If the sleep is interrupted, the increment is skipped, so that poll does not
                    // count toward the limit.
                    Thread.sleep(15);
                    sleepCount++;
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                } finally {
                    // Checked in finally so that an interrupted sleep still reaches the timeout
                    // test.
                    if (MAXIMUMCOUNT < sleepCount) {
                        // When the wait times out, the pending transaction is left to the thread
                        // that owns it; the open connection is handed out as it is.
                        sleepCount = 0;
                        Logger.d(LOG_TAG1, LOG_TAG2, "getGoodReadDatabase() 4-1 : "+pLogStr);
                        mDb = dataBaseManager.getReadableDatabase();
                        return mDb;
                    }
                }
            } while (dataBaseManager.isInTransactionState());

            // The flag cleared within the limit, so the counter is reset and the next caller
            // starts from zero.
            sleepCount = 0;
            Logger.d(LOG_TAG1, LOG_TAG2, "getGoodReadDatabase() 4-2 : "+pLogStr);
            mDb = dataBaseManager.getReadableDatabase();

        } else if (mDb.isOpen() && mDb.isDbLockedByCurrentThread()) {
            // Reached only when the transaction flag is clear; the tests run in order, so the
            // transaction check takes priority over both lock checks.
            do {
                try {
                    Thread.sleep(15);
                    sleepCount++;
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                } finally {
                    if (MAXIMUMCOUNT < sleepCount) {
                        sleepCount = 0;
                        Logger.d(LOG_TAG1, LOG_TAG2, "getGoodReadDatabase() 5-1 : "+pLogStr);
                        mDb = dataBaseManager.getReadableDatabase();
                        return mDb;
                    }
                }
            } while (mDb.isDbLockedByCurrentThread());

            sleepCount = 0;
            Logger.d(LOG_TAG1, LOG_TAG2, "getGoodReadDatabase() 5-2 : "+pLogStr);
            mDb = dataBaseManager.getReadableDatabase();

        } else if (mDb.isOpen() && mDb.isDbLockedByOtherThreads()) {
            // This branch is reached only while another thread holds mDb's lock. An open connection
            // that nobody holds takes the last branch and is used at once.
            do {
                try {
                    Thread.sleep(15);
                    sleepCount++;
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                } finally {
                    if (MAXIMUMCOUNT < sleepCount) {
                        sleepCount = 0;
                        Logger.d(LOG_TAG1, LOG_TAG2, "getGoodReadDatabase() 6-1 : "+pLogStr);
                        mDb = dataBaseManager.getReadableDatabase();
                        return mDb;
                    }
                }
            } while (mDb.isDbLockedByOtherThreads());

            sleepCount = 0;
            Logger.d(LOG_TAG1, LOG_TAG2, "getGoodReadDatabase() 6-2 : "+pLogStr);
            mDb = dataBaseManager.getReadableDatabase();

        } else {
            // Also reached when mDb is non-null but closed; in that case the helper opens a new
            // connection and mDb is replaced.
            Logger.d(LOG_TAG1, LOG_TAG2, "getGoodReadDatabase() 7 : "+pLogStr);
            sleepCount = 0;
            mDb = dataBaseManager.getReadableDatabase();

        }

        return mDb;
    }

    // Same waiting logic as getGoodReadDatabase, but returns a writable connection.
    private synchronized SQLiteDatabase getGoodWriteDatabase(String pLogStr) {
        // Mirrors getGoodReadDatabase branch for branch, but it is private, so outside code writes
        // only through deleteRow, insertRowFromCV and updateRowFromCV.
        if (mDb == null) {
            Logger.d(LOG_TAG1, LOG_TAG2, "getGoodWriteDatabase() 2 : "+pLogStr);
            sleepCount = 0;
            mDb = dataBaseManager.getWritableDatabase();

        } else if (mDb.isOpen() && dataBaseManager.isInTransactionState()) {
            // Both getGood methods share sleepCount and the same monitor, so a read wait and a
            // write wait never run at the same time.
            do {
                try {
                    Thread.sleep(15);
                    sleepCount++;
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                } finally {
                    if (MAXIMUMCOUNT < sleepCount) {
                        // This follows the same timeout rule as the read path: the transaction is
                        // left to its owner and the open connection is handed out.
                        sleepCount = 0;
                        Logger.d(LOG_TAG1, LOG_TAG2, "getGoodWriteDatabase() 4-1 : "+pLogStr);
                        mDb = dataBaseManager.getWritableDatabase();
                        return mDb;
                    }
                }
            } while (dataBaseManager.isInTransactionState());

            sleepCount = 0;
            Logger.d(LOG_TAG1, LOG_TAG2, "getGoodWriteDatabase() 4-2 : "+pLogStr);
            mDb = dataBaseManager.getWritableDatabase();

        } else if (mDb.isOpen() && mDb.isDbLockedByCurrentThread()) {
            do {
                try {
                    Thread.sleep(15);
                    sleepCount++;
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                } finally {
                    if (MAXIMUMCOUNT < sleepCount) {
                        sleepCount = 0;
                        Logger.d(LOG_TAG1, LOG_TAG2, "getGoodWriteDatabase() 5-1 : "+pLogStr);
                        mDb = dataBaseManager.getWritableDatabase();
                        return mDb;
                    }
                }
            } while (mDb.isDbLockedByCurrentThread());

            sleepCount = 0;
            Logger.d(LOG_TAG1, LOG_TAG2, "getGoodWriteDatabase() 5-2 : "+pLogStr);
            mDb = dataBaseManager.getWritableDatabase();

        } else if (mDb.isOpen() && mDb.isDbLockedByOtherThreads()) {
            do {
                try {
                    Thread.sleep(15);
                    sleepCount++;
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                } finally {
                    if (MAXIMUMCOUNT < sleepCount) {
                        sleepCount = 0;
                        Logger.d(LOG_TAG1, LOG_TAG2, "getGoodWriteDatabase() 6-1 : "+pLogStr);
                        mDb = dataBaseManager.getWritableDatabase();
                        return mDb;
                    }
                }
            } while (mDb.isDbLockedByOtherThreads());

            sleepCount = 0;
            Logger.d(LOG_TAG1, LOG_TAG2, "getGoodWriteDatabase() 6-2 : "+pLogStr);
            mDb = dataBaseManager.getWritableDatabase();

        } else {
            Logger.d(LOG_TAG1, LOG_TAG2, "getGoodWriteDatabase() 7 : "+pLogStr);
            sleepCount = 0;
            // A closed connection is reopened here as well, this time through getWritableDatabase.
            mDb = dataBaseManager.getWritableDatabase();

        }

        return mDb;
    }

    /**
     * The returned cursor is not closed here, so the caller owns it. It stays tied to mDb, which
     * the getGood calls keep open. pLogStr is used only to label the log line.
     */
    public Cursor fetchRowsFromParams(String pLogStr, String table, String[] columns,
                                      String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        // Arguments are passed straight to SQLiteDatabase.query: null columns selects every
        // column, and selectionArgs fill the ? placeholders in selection in order.
        Logger.d("DbManager", LOG_TAG2, "fetchRowsFromParams1() table : "+table);

        final SQLiteDatabase db = getGoodReadDatabase(pLogStr+" > "+table);

        try {
            return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);

        } finally {
        }
    }

    /**
     * The SQL runs as written, with selectionArgs bound to its ? placeholders; the full SQL text
     * also goes into both log labels.
     */
    public Cursor fetchRawQuery(String pLogStr, String sql, String[] selectionArgs) {
        Logger.d("DbManager", LOG_TAG2, "fetchRawQuery() sql : "+sql);

        final SQLiteDatabase db = getGoodReadDatabase(pLogStr+" > "+sql);

        try {
            return db.rawQuery(sql, selectionArgs);

        } finally {
        }
    }

    /**
     * Returns true only when at least one row was deleted. whereClause runs with no bound
     * arguments, so any values must already be in the clause text, and a null clause deletes every
     * row.
     */
    public boolean deleteRow(String pLogStr, String pTABLE, String whereClause) {
        Logger.d("DbManager", LOG_TAG2, "deleteRow() table : "+pTABLE);

        final SQLiteDatabase db = getGoodWriteDatabase(pLogStr+" > "+pTABLE);

        try {
            return db.delete(pTABLE, whereClause, null) > 0;

        } finally {
        }
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert reports a failure; because no
     * null-column hack is given, an empty ContentValues cannot be inserted.
     */
    public long insertRowFromCV(String pLogStr, String pTABLE, ContentValues initialValues) {
        Logger.d("DbManager", LOG_TAG2, "insertRowFromCV() table : "+pTABLE);

        final SQLiteDatabase db = getGoodWriteDatabase(pLogStr+" > "+pTABLE);

        try {
            return db.insert(pTABLE, null, initialValues);

        } finally {
        }
    }

    /**
     * Returns the number of rows changed, widened to long. As in deleteRow, where gets no bound
     * arguments, and a null where updates every row.
     */
    public long updateRowFromCV(String pLogStr, String pTABLE, ContentValues initialValues, String where) {
        Logger.d("DbManager", LOG_TAG2, "updateRowFromCV() table, where : "+pTABLE+", "+where);

        final SQLiteDatabase db = getGoodWriteDatabase(pLogStr+" > "+pTABLE);

        try {
            return db.update(pTABLE, initialValues, where, null);

        } finally {
        }
    }

    /**
     * Lombok adds a getter and a setter for both fields.
     */
    @Getter @Setter
    public static class DeleteQuerySt {
        private String whereClause;
        private String[] whereArgs;

        /**
         * Pairs a where clause with the arguments for its placeholders and stores both through the
         * generated setters.
         */
        public DeleteQuerySt(String pWhereClause, String[] pWhereArgs) {
            setWhereClause(pWhereClause);
            setWhereArgs(pWhereArgs);
        }
    }

}
