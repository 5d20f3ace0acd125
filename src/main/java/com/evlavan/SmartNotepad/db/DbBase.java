/*
 * Defines the note database's file name, schema version, table and column names, and builds the
 * CREATE TABLE statement for the live notes table or its staging copy. Both schemas have the same
 * ten columns. Only the live table gives LOCK, PROTECT and COMPLETE a default of 'N' and STATUS a
 * default of '1'. mDb is declared here so that subclasses share one connection field.
 */
package com.evlavan.SmartNotepad.db;

import android.database.sqlite.SQLiteDatabase;

import com.evlavan.SmartNotepad.utils.Logger;

public class DbBase {
    private static final String LOG_TAG1 = "DbBase";
    private static final String LOG_TAG2 = "SmartNotes";
    
    /**
     * Null until a subclass first fetches a connection, and public, so any holder of the object
     * can reach the current connection directly.
     */
    public SQLiteDatabase mDb;
	
    public static final String DATABASE_NAME = "smart_notepad.db";
    /**
     * An instance field rather than a static one, so it can only be read through an object; the
     * open helper compares it with the version stored in the file to choose between creating and
     * upgrading.
     */
    public final int DATABASE_VERSION = 3;

    public static final String TB_NOTES = "TB_NOTES";
    /**
     * Name of the earliest notes table, read only as the copy source when upgrading from version 2
     * or lower.
     */
    public static final String TB_NOTES_OLD = "notes";
    public static final String TB_NOTES_TEMP = "TB_NOTES_TEMP";

    public static final String _ID = "_id";
    public static final String TITLE = "TITLE";
    public static final String NOTE = "NOTE";
    public static final String CREATED_DATE = "CREATED_DATE";
    public static final String MODIFIED_DATE = "MODIFIED_DATE";
    public static final String COLOR = "COLOR";
    public static final String LOCK = "LOCK";
    public static final String PROTECT = "PROTECT";
    public static final String COMPLETE = "COMPLETE";
    public static final String STATUS = "STATUS";

    /**
     * Returns an empty string for any name other than the two tables; a null name throws
     * NullPointerException at the equals call.
     */
    public static String getCreateTableQuery(String _table) {
        Logger.d(LOG_TAG1, LOG_TAG2, "getCreateTableQuery() _table : " + _table);

        String myCreateTableQuery = "";

        if (_table.equals(TB_NOTES)) {
            myCreateTableQuery = "CREATE TABLE "+TB_NOTES+" ("
                    + _ID +" INTEGER PRIMARY KEY,"
                    + TITLE +" TEXT,"
                    + NOTE +" TEXT,"
                    + CREATED_DATE +" INTEGER,"
                    + MODIFIED_DATE +" INTEGER,"
                    + COLOR +" TEXT,"
                    + LOCK +" TEXT DEFAULT 'N',"
                    + PROTECT +" TEXT DEFAULT 'N',"
                    + COMPLETE +" TEXT DEFAULT 'N',"
                    + STATUS +" TEXT DEFAULT '1' "
                    + "); ";
        } else if (_table.equals(TB_NOTES_TEMP)) {
            // Same columns with no defaults, so rows copied in keep exactly the values the source
            // row held, NULLs included.
            myCreateTableQuery = "CREATE TABLE "+TB_NOTES_TEMP+" ("
                    + _ID +" INTEGER PRIMARY KEY,"
                    + TITLE +" TEXT,"
                    + NOTE +" TEXT,"
                    + CREATED_DATE +" INTEGER,"
                    + MODIFIED_DATE +" INTEGER,"
                    + COLOR +" TEXT,"
                    + LOCK +" TEXT,"
                    + PROTECT +" TEXT,"
                    + COMPLETE +" TEXT,"
                    + STATUS +" TEXT"
                    + "); ";
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "getCreateTableQuery() myCreateTableQuery : " + myCreateTableQuery);

        return myCreateTableQuery;
    }

}
