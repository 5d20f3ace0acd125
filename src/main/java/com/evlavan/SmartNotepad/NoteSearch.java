/*
 * Shows the notes from the content provider as a list, either all of them or, when started with a
 * search intent, only those whose title or body contains the query. Each onResume reruns the
 * query, copies every row into parallel arrays and NoteRow objects, closes the cursor and sets a
 * NoteRowAdapter. Tapping a row opens the note, asks for a password first when the note's flag is
 * "Y", or hands the note URI back to the caller for pick requests. onCreate also sets up at most
 * one banner ad view, chosen by a stored preference, and onDestroy releases it.
 */
package com.evlavan.SmartNotepad;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.SearchManager;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.evlavan.SmartNotepad.utils.CustomButton;
import com.evlavan.SmartNotepad.utils.CustomTabs;
import com.evlavan.SmartNotepad.utils.Logger;
import com.evlavan.SmartNotepad.utils.NoteColumns;
import com.nbpcorp.mobilead.sdk.MobileAdView;

import java.util.ArrayList;
import java.util.Locale;

import net.daum.adam.publisher.AdView;

/**
 * The Checkable methods only forward to selectCheckBox, which is looked up in onResume, so before
 * the first resume they return false or do nothing.
 */
public class NoteSearch extends ListActivity implements View.OnClickListener,
		Checkable,
		com.nbpcorp.mobilead.sdk.MobileAdListener 
{
	/**
	 * Set to "SEARCH" or "LIST" by onResume according to the intent action.
	 */
	private String 		listMode;
	private CheckBox 	selectCheckBox;
	View 		rootView;

	String	preferenceFontSizeInput;
	String	preferenceFontSizeOutput;
	String	preferenceFontColorInput;
	String	preferenceFontColorOutput;
	String	preferenceSort;
	String	preferencePassword;
	String	preferenceBackgroundTheme;
	String	preferenceTypeface;
	boolean	preferenceToast;
	boolean	preferenceVibrate;
	boolean preferenceTextStyle;
	String 	languageName;

	ListView	contentList;
	ListView	activeListView;

	/**
	 * These arrays are parallel: index i holds the values of the i-th cursor row, which is also
	 * list position i, so onListItemClick can read them by position.
	 */
	String[] noteTitles;
	long[] 	createdTimes;
	String[] noteTags;
	String[] noteContents;
	String[] noteLabels;
	String[] noteColors;
	String[] notePasswordFlags;
	Integer[] rowIds;
	/**
	 * Row count of the last query; it sizes the arrays above.
	 */
	int			resultCount;

	String		queryString;
	ArrayAdapter listAdapter;
	ArrayList 	rowList;

	private CustomTabs tabs = null;
	private AdView adamView = null;
	private com.google.android.gms.ads.AdView admobView = null;
	private MobileAdView adpostView = null;

	String preferenceAdKind;
	long preferenceAdUpdatedTime;
	String currentAdKind;

	/**
	 * Closed and set to null at the end of onResume, so onDestroy normally finds it null.
	 */
	Cursor mCursor;
	/**
	 * Assigned in onCreate and read again in every onResume.
	 */
	SharedPreferences prefs;

	@Override
	public final void onReceive(int code) 
	{
		Logger.d("NoteSearch", "SmartNotepad", "Nhn onReceive() : " + code);
	}

	public boolean isChecked() 
	{
		if (selectCheckBox != null) 
		{
			return selectCheckBox.isChecked();
		} 
		else 
		{
			return false;
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		// The search button starts the platform search UI, whose result comes back to this
		// activity as an ACTION_SEARCH intent.
		if (v.getId() == R.id.buttonSearch)
		{
				onSearchRequested();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		Logger.d("NoteSearch","SmartNotepad", "onCreate()");
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_trash_box);

		tabs = (CustomTabs) findViewById(R.id.check_menu);
		tabs.selectTab(0);

		contentList = (ListView) findViewById(android.R.id.list);
		
	    //Get the device's current language
		languageName = getResources().getConfiguration().locale.getDisplayLanguage(Locale.ENGLISH);	
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// If no data was given in the intent (because we were started
		// as a MAIN activity), then use our default content provider.
		setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);
		Intent intent = getIntent();

		// onResume and onListItemClick both build their query and note URIs from
		// getIntent().getData(), so a missing URI is filled in here before they run.
		if (intent.getData() == null) 
		{
			intent.setData(NotePadContract.CONTENT_URI);
		}
		
		getListView().setOnCreateContextMenuListener(this);

		CustomButton searchButton = (CustomButton) findViewById(R.id.buttonSearch);
		searchButton.setOnClickListener(this);
		searchButton.setBackgroundResources(R.drawable.button_bg_general_up, R.drawable.bg_button_pressed);

		String[] homeArray = getResources().getStringArray(R.array.listCommands);
		listAdapter = new ArrayAdapter<String>(this, R.layout.style_menu_dialog, homeArray);	

		//get ad info from prefs.
		preferenceAdKind = prefs.getString("PREFERENCE_AD_KIND", 
				String.valueOf(3));
		preferenceAdUpdatedTime = prefs.getLong("PREFERENCE_AD_UPDATED_TIME", 
				0);
		currentAdKind = preferenceAdKind;

		Logger.d("NoteSearch","SmartNotepad", "preferenceAdKind : " + preferenceAdKind);
		Logger.d("NoteSearch","SmartNotepad", "preferenceAdUpdatedTime : " + preferenceAdUpdatedTime);

		// Branch trace: "9" sets up no ad, "1" uses adamView, "5" uses adpostView, and any other
		// value, including the default "3", builds admobView.
		if(currentAdKind.equals("9")) 
		{
			// no ads
		} 
		else if(currentAdKind.equals("1")) 
		{
			Logger.d("NoteSearch","SmartNotepad", "AD initAdam()");

			adamView = (AdView) findViewById(R.id.ad_view_container);
			adamView.setRequestInterval(2);
			adamView.a(new AdamLoadListener2(this));
			adamView.a(new AdamClickListener2(this)); 
			adamView.a(new AdamFailListener2(this));
			adamView.a(new AdamCloseListener(this)); 
			adamView.a(new AdamExpandListener(this)); 
			adamView.setClientId("YOUR_ADAM_CLIENT_ID");
			adamView.setRequestInterval(30);
			adamView.setAnimationType(AdView.AnimationType.FLIP_HORIZONTAL);
			adamView.setVisibility(View.VISIBLE);
		} 
		else if(!currentAdKind.equals("5")) 
		{
			Logger.d("NoteSearch","SmartNotepad", "AD initAdmob()");

			admobView = new com.google.android.gms.ads.AdView(this);
			admobView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID"); 
			admobView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);

			LinearLayout adWholeLayout = (LinearLayout) findViewById(R.id.ad_view_container);
			adWholeLayout.addView(admobView);

			AdRequest.Builder adBuilder = new AdRequest.Builder();
			// The emulator is registered as a test device for ad requests.
			adBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);

			AdRequest adRequest = adBuilder.build();
			admobView.loadAd(adRequest);
		} 
		else 
		{
			Logger.d("NoteSearch","SmartNotepad", "AD initAdpost()");

			LinearLayout adWholeLayout = (LinearLayout) findViewById(R.id.ad_view_container);

			adpostView = new MobileAdView(this);
			adpostView.setListener(this);
			adpostView.setChannelID("YOUR_ADPOST_ID");
			adpostView.a();
			adpostView.b();
			adWholeLayout.addView(adpostView);
		} 
		
	}	

	@Override
	protected void onDestroy() 
	{
		Logger.d("NoteSearch", "SmartNotepad", "onDestroy");
		super.onDestroy();
		
		// clear all
		try 
		{
			if (tabs != null) 
			{
				tabs = null;
			}
		} 
		catch (Exception e) {}

		try
		{
			// onResume closes the cursor itself, so this only matters if the activity is destroyed
			// while a cursor is still open.
			if (mCursor != null) {
				Logger.d("NoteSearch", "SmartNotepad", "mCursor close 3 :" + mCursor);
				mCursor.close();
				mCursor = null;		
			}
		}
		catch (Exception e)	{}

		if(adamView != null) {
			adamView.destroy();
			adamView = null;
		}

		if(admobView != null) {
			admobView = null;
		}

		if(adpostView != null) {
			adpostView.destroy();
			adpostView = null;
		}
	}

	@Override
	/**
	 * This method is called when the user selects an item in the list.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		super.onListItemClick(l, v, position, id);

		Logger.i("NoteSearch", "SmartNotepad", "position:" + position + ",id:" + id);

		try
		{		 
			// Constructs a new URI from the incoming URI and the row ID
			int   rowId         = rowIds[position].intValue();
			String notePasswordFlag = notePasswordFlags[position];
			Logger.i("NoteSearch", "SmartNotepad", "position:" + position + ",rowId:" + rowId);
			Uri uri = ContentUris.withAppendedId(getIntent().getData(), rowId);

			// Password-protected notes ask for the password first
			if(notePasswordFlag.equals("Y"))
			{	
		        LayoutInflater factory = LayoutInflater.from(this);
		        final View textEntryView = factory.inflate(R.layout.activity_check_pwd, null);
		        new AlertDialog.Builder(this)
		            .setTitle(R.string.text_pwd_title1)
		            .setView(textEntryView)
		            .setPositiveButton(android.R.string.ok,  
		                new PasswordOkListener(this, textEntryView, uri))
		            .setNegativeButton(android.R.string.cancel, 
		            	new PasswordCancelListener(this))
		            .create().show();
			}
			else
			{
				// Gets the action that triggered the intent filter for this list
				String action = getIntent().getAction();

				// Handles requests for note data from other Activities
				if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) 
				{
					// Sets the result to return to the component that called this Activity. The
					// result contains the new URI
					setResult(RESULT_OK, new Intent().setData(uri));
				} 
				else
				{
					// Starts the NoteView activity with the note ID URI.
					startActivity(new Intent("com.evlavan.SmartNotepad.action.NoteView", uri));
					// Passing 0 for both animations switches off the transition to the note view.
					overridePendingTransition(0, 0);
				}
			}

		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}		
	}

	@Override
	public void onResume() 
	{
		super.onResume();

		Logger.d("NoteSearch","SmartNotepad", "onResume()");

		// get preference controls
		preferenceToast             = 
				prefs.getBoolean("PREFERENCE_TOAST", true);
		preferenceVibrate           = 
				prefs.getBoolean("PREFERENCE_VIBRATE", true);
		preferenceFontSizeInput     = 
				prefs.getString("PREFERENCE_FONTSIZE_INPUT", "14");
		preferenceFontSizeOutput    = 
				prefs.getString("PREFERENCE_FONTSIZE_OUTPUT", "14");
		preferenceFontColorInput    = 
				prefs.getString("PREFERENCE_FONTCOLOR_INPUT", "size3");
		preferenceFontColorOutput    = 
				prefs.getString("PREFERENCE_FONTCOLOR_OUTPUT", "size3");
		// The sort preference is passed as the SQL sort order, newest first by default.
		preferenceSort              = 
				prefs.getString("PREFERENCE_NOTE_SORT", "created DESC");
		preferencePassword          = 
				prefs.getString("PREFERENCE_PWD", "");
		preferenceBackgroundTheme   =
				prefs.getString("PREFERENCE_BACKGROUND_THEME", "G");
		preferenceTypeface   =
				prefs.getString("PREFERENCE_TYPEFACE", "default");
		preferenceTextStyle = prefs.getBoolean("PREFERENCE_TEXTSTYLE", false);
		//end preference		

		Logger.d("NoteSearch","SmartNotepad", "preferenceBackgroundTheme : " + preferenceBackgroundTheme);

		// The list background is always white, whatever preferenceBackgroundTheme holds.
		contentList.setBackgroundColor(Color.WHITE);
		ArrayList 	rows 		= new ArrayList();
		selectCheckBox = (CheckBox) findViewById(R.id.checkBox);

		// The query is rerun each time the Activity resumes, so the list reflects
		// any changes made while it was stopped
		Intent intent = getIntent();

		// If this Activity is called as a search activity
		if (intent.getAction().equals(Intent.ACTION_SEARCH)) 
		{
			queryString = intent.getStringExtra(SearchManager.QUERY);
			Toast.makeText(this, queryString, Toast.LENGTH_SHORT).show();
			
			// Single quotes are doubled so the query stays inside the SQL string literal
			String escapedQuery = queryString != null ? queryString.replace("'", "''") : null;
			String selection = "title" + " like " + "'%" + escapedQuery + "%'" + " or " + "note" + " like " + "'%" + escapedQuery + "%'";
			
			mCursor = 
					getContentResolver().query(
							getIntent().getData(), 
							NoteColumns.PROJECTION, 
							selection, 
							null, 
							preferenceSort
					);

			listMode = "SEARCH";
			Logger.d("NoteSearch", "SmartNotepad","SEARCH MODE");
		}
		else 
		{
			mCursor = 
					getContentResolver().query(
							getIntent().getData(), 
							NoteColumns.PROJECTION, 
							null, 
							null, 
							preferenceSort);
			listMode = "LIST";
			Logger.d("NoteSearch","SmartNotepad", "LIST MODE");
		}  

		// get listview count, notes
		resultCount   =  mCursor.getCount();

		Logger.d("NoteSearch","SmartNotepad", "mCursor.getCount() :" + mCursor.getCount());

		// On an empty cursor moveToFirst leaves it after the last row, so the loop below is
		// skipped.
		mCursor.moveToFirst();

		// Data number
		rowIds = new Integer[resultCount];
		noteTitles   = new String[resultCount];
		createdTimes = new long[resultCount];
		noteTags    = new String[resultCount];
		noteContents = new String[resultCount];
		noteLabels   = new String[resultCount]; 
		noteColors   = new String[resultCount]; 
		notePasswordFlags   = new String[resultCount];

		int i = 0;

		// Columns are read by index 0 to 7, so they depend on the column order of
		// NoteColumns.PROJECTION.
		while (!mCursor.isAfterLast()) 
		{ 
			rowIds[i]         = mCursor.getInt(0);
			noteTitles[i]     = mCursor.getString(1);
			createdTimes[i]   = mCursor.getLong(2);						
			noteTags[i]      = mCursor.getString(3);
			noteContents[i]   = mCursor.getString(4);
			noteLabels[i]     = mCursor.getString(5);
			noteColors[i]     = mCursor.getString(6);
			notePasswordFlags[i]     = mCursor.getString(7);

			// Replace line breaks in the title with spaces
			noteTitles[i] = noteTitles[i].replaceAll("\r\n", " ");
			noteTitles[i] = noteTitles[i].replaceAll("\r", " ");
			noteTitles[i] = noteTitles[i].replaceAll("\n", " ");
			// Moving the cursor before building the NoteRow is harmless because the values are
			// already copied into the arrays.
			mCursor.moveToNext();

			rows.add 	(new NoteRow(this, 
					rowIds[i], 
					noteTitles[i],
					createdTimes[i],
					noteTags[i],
					noteLabels[i], 
					noteColors[i],
					notePasswordFlags[i]));

			i++;
		}

		// Closing here means no cursor stays open between resumes; the rows live only in the
		// arrays and NoteRow objects.
		if(mCursor != null) 
		{
			Logger.d("NoteSearch", "SmartNotepad","mCursor :" + mCursor);
			mCursor.close();
			mCursor = null;
		}


		Logger.d("NoteSearch","SmartNotepad", "rows.size() :" + rows.size());

		// An adapter is always set, so the list never keeps a previous adapter after a requery.
		if (rows.size() > 0) 
		{	
			setListAdapter(new NoteRowAdapter(this, rows)); 
		} 
		else 
		{
			// With no results a single placeholder row with id 0 and title "NULL" is shown instead
			// of an empty list.
			rows.add(new NoteRow(this, 0, "NULL", 0, null, null, null, null));
			setListAdapter(new NoteRowAdapter(this, rows));
		}

		// Refreshed on each resume.
		activeListView = getListView();
	}

	@Override
	public boolean onSearchRequested() 
	{
		Logger.d("NoteSearch", "SmartNotepad", "onSearchRequested()");

		// Returns whatever the platform returns, which reports whether the search UI was started.
		return super.onSearchRequested();
	}

	//Analytics
	@Override
	protected void onStart() 
	{
		Logger.d("NoteSearch", "SmartNotepad", "onStart");
		super.onStart();
		// Analytics tracking starts here and stops in onStop, so each visible period of the
		// activity is counted once.
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() 
	{
		Logger.d("NoteSearch", "SmartNotepad", "onStop()");
		super.onStop();
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Has no effect until onResume has found the checkbox.
	 */
	public void setChecked(boolean checked) 
	{
		if (selectCheckBox != null) 
		{
			selectCheckBox.setChecked(checked);
		}
	}

	/**
	 * Like setChecked, this does nothing while selectCheckBox is still null.
	 */
	public void toggle() 
	{
		if (selectCheckBox != null) 
		{
			selectCheckBox.toggle();
		}
	}

}
