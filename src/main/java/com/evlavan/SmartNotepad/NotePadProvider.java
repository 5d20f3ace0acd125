/*
 * Serves the notes table of a SQLite database through an Android content provider, routing each
 * URI to one of three codes. Code 1 is all notes, code 2 is one note by id and code 3 is the
 * live-folder listing. All operations go through the static DatabaseHelper that onCreate creates,
 * so the package-level findAdjacentNote and its getTimestamp helper work only after the provider
 * has been created. Insert, update and delete call notifyChange, so cursors that query registered
 * with setNotificationUri are told to re-query.
 */
package com.evlavan.SmartNotepad;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import com.evlavan.SmartNotepad.utils.Logger;

import java.util.HashMap;

public class NotePadProvider extends ContentProvider {
	
	/**
	 * Path "notes" gives 1, "notes/<number>" gives 2 and "live_folders/notes" gives 3; anything
	 * else gives NO_MATCH, which every switch below turns into IllegalArgumentException.
	 */
	private static final UriMatcher uriMatcher;
	private static HashMap notesProjectionMap;
	private static HashMap liveFolderProjectionMap;	
	/**
	 * Static, so it is shared by all provider instances and the static helpers; it stays null
	 * until onCreate runs.
	 */
	private static DatabaseHelper dbHelper;
	
	/**
	 * Reads the "created" or "modified" timestamp of the note the uri points to.
	 * Returns 0 when it cannot be read.
	 */
	private static long getTimestamp(String item, Uri uri)	{
	    long ts = 0;
	    // The id is the last path segment, so the uri must address a single note such as
	    // .../notes/7; it is bound as a query argument.
	    String noteId = uri.getLastPathSegment();
	    SQLiteDatabase db = dbHelper.getReadableDatabase();
	    
	    String sql = "";
	    if( item.equals("created"))
	    	sql = "SELECT created FROM notes WHERE _id = ?";
	    else if( item.equals( "modified"))
	    	sql = "SELECT modified FROM notes WHERE _id = ?";
	    
	    Cursor cursor = db.rawQuery(sql, new String[]{noteId});
	    
	    if( null != cursor)
	    	cursor.moveToFirst();
	    if( null != cursor)	{
	    	try		{
	    		// Reading through a string works whether the column holds text or an integer; a
	    		// null or non-numeric value throws and is caught as 0.
	    		ts = Long.parseLong(cursor.getString(0));
	    	}
	    	catch ( CursorIndexOutOfBoundsException e)	{
	    		ts = 0;
	    	}
	    	catch ( IllegalStateException e)			{
	    		ts = 0;
	    	}
	    	catch ( Exception e)							{
	    		ts = 0;
	    	}
	    	// Every exception is caught above, so the cursor is closed on each path once it is
	    	// non-null.
	    	cursor.close();
	    }
	    
	    return ts;
	}
    
    /**
     * Finds the next or previous unlocked note in the given sort order.
     * Title orders are not supported and give null.
     */
	static Uri findAdjacentNote( String direction, String noteSort, Uri docUri)	{
	    // Stays null for title sorts, when no neighbour exists, or when the id cannot be read.
	    Uri uriResult = null;
	    
	    SQLiteDatabase db = dbHelper.getReadableDatabase();
	    
	    Cursor cursor = null;
	    Logger.d( "NotePadProvider", "SmartNotepad", "LKJ noteSort:" + noteSort);
	    // Any direction other than "next" is treated as previous.
	    if( direction.equals("next"))	{
	    	if( noteSort.equals("created DESC"))	{
		    	// The comparisons are strict and only rows with lock 'N' count. With created times
		    	// 100, 200 and 300 and the current note at 200, "next" picks the note at 300 and
		    	// previous picks the one at 100. A note sharing the current timestamp is skipped,
		    	// and the current note itself is never returned.
		    	long createValue = getTimestamp("created", docUri);
		    	cursor = db.rawQuery("SELECT _id FROM notes WHERE lock ='N' and created > ? order by created asc limit 1", 
		    			new String[]{ String.valueOf( createValue)});
		    	Logger.d( "NotePadProvider", "SmartNotepad", "LKJ here:11");
		    }
	    	else if( noteSort.equals("created ASC"))	{
		    	// For ascending order the comparisons flip, so "next" takes the nearest strictly
		    	// earlier time.
		    	long createValue = getTimestamp("created", docUri);
		    	cursor = db.rawQuery("SELECT _id FROM notes WHERE lock ='N' and created < ? order by created desc limit 1", 
		    			new String[]{ String.valueOf( createValue)});
		    	Logger.d( "NotePadProvider", "SmartNotepad", "LKJ here:12");
		    }
	    	else if( noteSort.equals("modified DESC"))	{
		    	long modifyValue = getTimestamp("modified", docUri);
		    	cursor = db.rawQuery("SELECT _id FROM notes WHERE lock ='N' and modified > ? order by modified asc limit 1", 
		    			new String[]{ String.valueOf( modifyValue)});
		    	Logger.d( "NotePadProvider", "SmartNotepad", "LKJ here:13");
		    }
	    	else if( noteSort.equals("modified ASC"))	{
		    	long modifyValue = getTimestamp("modified", docUri);
		    	cursor = db.rawQuery("SELECT _id FROM notes WHERE lock ='N' and modified < ? order by modified desc limit 1", 
		    			new String[]{ String.valueOf( modifyValue)});
		    	Logger.d( "NotePadProvider", "SmartNotepad", "LKJ here:14");
		    }
	    	else if( noteSort.equals("title ASC"))	{
	    		Logger.d( "NotePadProvider", "SmartNotepad", "LKJ here:15");
	    	}
	    	else if( noteSort.equals("title DESC"))	{
	    		Logger.d( "NotePadProvider", "SmartNotepad", "LKJ here:16");
	    	}
	    }
	    else	{
	    	if( noteSort.equals("created DESC"))	{
		    	// The previous-note branches mirror the "next" branches with the comparisons
		    	// swapped.
		    	long createValue = getTimestamp("created", docUri);
		    	cursor = db.rawQuery("SELECT _id FROM notes WHERE lock ='N' and created < ? order by created desc limit 1", 
		    			new String[]{ String.valueOf( createValue)});
		    	Logger.d( "NotePadProvider", "SmartNotepad", "LKJ here:21");
	    	}
	    	else if( noteSort.equals("created ASC"))	{
		    	long createValue = getTimestamp("created", docUri);
		    	cursor = db.rawQuery("SELECT _id FROM notes WHERE lock ='N' and created > ? order by created asc limit 1", 
		    			new String[]{ String.valueOf( createValue)});
		    	Logger.d( "NotePadProvider", "SmartNotepad", "LKJ here:22");
	    	}
	    	else if( noteSort.equals("modified DESC"))	{
		    	long modifyValue = getTimestamp("modified", docUri);
		    	cursor = db.rawQuery("SELECT _id FROM notes WHERE lock ='N' and modified < ? order by modified desc limit 1", 
		    			new String[]{ String.valueOf( modifyValue)});
		    	Logger.d( "NotePadProvider", "SmartNotepad", "LKJ here:23");
	    	}
	    	else if( noteSort.equals("modified ASC"))	{
		    	long modifyValue = getTimestamp("modified", docUri);
		    	cursor = db.rawQuery("SELECT _id FROM notes WHERE lock ='N' and modified > ? order by modified asc limit 1", 
		    			new String[]{ String.valueOf( modifyValue)});
		    	Logger.d( "NotePadProvider", "SmartNotepad", "LKJ here:24");
	    	}
	    	else if( noteSort.equals("title ASC"))	{
	    		Logger.d( "NotePadProvider", "SmartNotepad", "LKJ here:25");
	    	}
	    	else if( noteSort.equals("title DESC"))	{
	    		Logger.d( "NotePadProvider", "SmartNotepad", "LKJ here:26");
	    	}
	    }
	    if( null != cursor)
	    	cursor.moveToFirst();
	    int noteid  = 0;
	    if( null != cursor)	{
	    	try		{
	    		// No row means getString throws CursorIndexOutOfBoundsException, which is
	    		// swallowed and leaves the result null; otherwise the id is appended to the
	    		// contract's content URI.
	    		noteid = Integer.parseInt(cursor.getString(0));
	    		uriResult = ContentUris.withAppendedId(NotePadContract.CONTENT_URI, noteid);
	    	}
	    	catch ( CursorIndexOutOfBoundsException e)	{
	    	}
	    	catch ( IllegalStateException e)			{
	    	}
	    	catch ( Exception e)							{
	    	}
	    	cursor.close();
	    }
	    return uriResult;
	}
	
    static {
    	uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    	uriMatcher.addURI("com.evlavan.SmartNotepad.NotePad", "notes", 1);
        uriMatcher.addURI("com.evlavan.SmartNotepad.NotePad", "notes/#", 2);
        uriMatcher.addURI("com.evlavan.SmartNotepad.NotePad", "live_folders/notes", 3);
        
        // Maps each column name to itself, so clients can ask for any notes column by its own
        // name.
        notesProjectionMap = new HashMap();
        notesProjectionMap.put("_id", "_id");
        notesProjectionMap.put("title", "title");
        notesProjectionMap.put("note", "note");
        notesProjectionMap.put("created", "created");
        notesProjectionMap.put("modified", "modified");
        notesProjectionMap.put("color", "color");
        notesProjectionMap.put("lock", "lock");
        notesProjectionMap.put("protect", "protect");
        notesProjectionMap.put("complete", "complete");
        
        liveFolderProjectionMap = new HashMap();
        // Live-folder clients get _id and the title renamed as "name".
        liveFolderProjectionMap.put("_id", "_id AS _id");
        liveFolderProjectionMap.put("name", "title AS name");
    }	
    
    /**
     * For code 2 the id from the path is prepended and the caller's selection is ANDed in
     * parentheses: notes/5 with "lock='N'" deletes where "_id=5 AND (lock='N')". Code 3 is
     * rejected. The return value is the number of rows removed, and the change is notified for the
     * uri passed in.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        
        switch (uriMatcher.match(uri)) {
    
        	case 1:
        		count = db.delete("notes", selection, selectionArgs);
        		break;
            
        	case 2:
        		String noteId = uri.getPathSegments().get(1);
        		count = db.delete("notes", "_id" 
        				+ "=" + noteId 
        				+ (!TextUtils.isEmpty(selection) 
        					? " AND (" + selection + ')' 
        					: ""), selectionArgs);
        		break;
        	
        	default:
        		throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
    
    /**
     * Codes 1 and 3 are reported as directory types and code 2 as a single-item type.
     */
    @Override
    public String getType(Uri uri) {
        String result = "";
        switch(uriMatcher.match(uri)) {
    
        	case 1:
        	case 3:
        		result = "vnd.android.cursor.dir/vnd.james.notepad";
        		break;
    
        	case 2:
        		result = "vnd.android.cursor.item/vnd.james.notepad";
        		break;
    
        	default:
        		throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return result;
    }
    
    /**
     * Only code 1 is accepted. The caller's values are copied, so its object is left unchanged,
     * and each missing column gets a default. Created and modified share one current-time value,
     * the title comes from the system "untitled" string, and the flags default to "N". A
     * non-positive row id, including -1 on failure, ends in SQLException; otherwise the new note's
     * uri is notified and returned.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uriMatcher.match(uri) != 1) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    
        ContentValues updatedValues =
            (values != null) ? new ContentValues(values) : new ContentValues();
    
        Long now = System.currentTimeMillis();
        if (!updatedValues.containsKey("created")) updatedValues.put("created", now);
        if (!updatedValues.containsKey("modified")) updatedValues.put("modified", now);
    
        if (!updatedValues.containsKey("title")) {
            updatedValues.put("title", Resources.getSystem().getString(android.R.string.untitled));
        }
    
        if (!updatedValues.containsKey("note")) updatedValues.put("note", "");
        if (!updatedValues.containsKey("color")) updatedValues.put("color", Color.BLACK);
        if (!updatedValues.containsKey("lock")) updatedValues.put("lock", "N");
        if (!updatedValues.containsKey("protect")) updatedValues.put("protect", "N");
        if (!updatedValues.containsKey("complete")) updatedValues.put("complete", "N");
   
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId = db.insert("notes", "note", updatedValues);
        if (rowId > 0) {
            Uri noteUri = ContentUris.withAppendedId(NotePadContract.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(noteUri, null);
            return noteUri;
        }
    
        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Because dbHelper is static, each new provider instance replaces the helper that the static
     * methods use.
     */
    @Override
    public boolean onCreate() {
    	dbHelper = new DatabaseHelper(getContext());
        return true;
    }
    
    /**
     * For code 2 the builder adds an _id filter from the path, which it combines with the caller's
     * selection. A null or empty sortOrder falls back to "modified DESC". The cursor is registered
     * for change notification on the requested uri.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("notes");
        switch (uriMatcher.match(uri)) {
            case 1:
                qb.setProjectionMap(notesProjectionMap);
                break;
            case 2:
                qb.setProjectionMap(notesProjectionMap);
                qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
                break;
            case 3:
                qb.setProjectionMap(liveFolderProjectionMap);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = "modified DESC";
        } else {
            orderBy = sortOrder;
        }
    
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection,
        		selection,
        		selectionArgs,
                null, 
                null, 
                orderBy);
        
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }
    
    /**
     * Follows the same routing as delete, including the "_id=<id> AND (selection)" form for code
     * 2. The return value is the number of rows changed, and notifyChange runs even when it is 0.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (uriMatcher.match(uri)) {
        	case 1:
            	count = db.update("notes",
            			values, selection, selectionArgs);
            	break;
            	
        	case 2:
            	String noteId = uri.getPathSegments().get(1);
            	count = db.update("notes", values, "_id" 
            			+ "=" + noteId 
            			+ (!TextUtils.isEmpty(selection) 
            			? " AND (" + selection + ')' 
            			: ""), selectionArgs);
            	break;
            	
        	default:
        		throw new IllegalArgumentException("Unknown URI " + uri);
        }
    
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
