/*
 * Lists events read from the device calendar provider and copies the chosen ones into the app's
 * notes table. onCreate wires the list, three buttons and a READ_CALENDAR permission request. Each
 * onResume rereads preferences, reloads events through loadEvents into parallel arrays and the
 * calendarEvents list, and builds a fresh CalendarAdapter, which also resets selectedPositions. A
 * row tap opens a command dialog whose first entry copies that event through copyEventToNote,
 * while the copy button asks for confirmation and then copies each position held in
 * selectedPositions. Row check boxes and the select and deselect buttons all read and write the
 * same selectedPositions list.
 */
package com.evlavan.SmartNotepad.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.evlavan.SmartNotepad.R;
import com.evlavan.SmartNotepad.db.DbManager;
import com.evlavan.SmartNotepad.utils.CommonUtils;
import com.evlavan.SmartNotepad.utils.FirebaseAnalyticsManager;
import com.evlavan.SmartNotepad.utils.Logger;
import com.evlavan.SmartNotepad.utils.NotesUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GoogleCalendarActivity extends AppCompatActivity implements View.OnClickListener, Checkable {

	/**
	 * Application context set in onCreate; getView passes it to CommonUtils.getFontSize.
	 */
	Context context;
	
    /**
     * Looked up in onResume from the activity layout by R.id.checkBox; the Checkable methods at
     * the end of the class delegate to it and do nothing while it is null.
     */
    private CheckBox checkBox;

    LayoutInflater inflater;
	View actionBarView;

	String language;
    SharedPreferences preferences;
    
	ListView activeListView;
	ListView listView;
	Button selectCopyButton;
	Button selectAllButton;
	Button deselectAllButton;
	/**
	 * List positions, not calendar ids, of the checked rows. Both places that add to it check
	 * membership first, so a position appears at most once; it is replaced by an empty list
	 * whenever a CalendarAdapter is built.
	 */
	ArrayList<Integer> selectedPositions;
	ArrayAdapter<String> commandAdapter;
    
	/**
	 * Rows shown by the adapter; rebuilt on every onResume and, when no event is found, holding
	 * only the placeholder row.
	 */
	ArrayList<CalendarEvent> calendarEvents;
	View itemView;
	
	/**
	 * Number of real events, taken before the placeholder is added, so an empty calendar gives 0.
	 */
	int itemCount;
	String fontSizeInput, fontSizeOutput, fontColorInput, fontColorOutput, noteSort, password;
	boolean vibrateEnabled, notificationEnabled, toastEnabled;
	LinearLayout mainLayout;
	
	/**
	 * Kept as a field so onDestroy can drop the reference.
	 */
	PermissionListener permissionListener;
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_google_calendar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		inflater = LayoutInflater.from(this);

		actionBarView = inflater.inflate(R.layout.actionbar_custom_title, null);

		TextView titleTextView = (TextView) actionBarView.findViewById(R.id.actionbar_title);
		titleTextView.setText(R.string.subtitle_google_calendar);
		getSupportActionBar().setCustomView(actionBarView);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

		mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		
		/**
         * 프레퍼런스의 상태를 받는 부분.
         */
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        
        listView = (ListView) findViewById(android.R.id.list);
        // Dispatcher code 0 routes taps to onEventItemClick, which receives the tapped list
        // position.
        listView.setOnItemClickListener(new ItemClickDispatcher(this, 0));
        
        /**
         * 선택한 언어의 설정 부분.
         */
        language = CommonUtils.getLanguageCode(this);
        
        /*
         * 버튼과의 연결부분.
         */
        selectCopyButton = (Button) findViewById(R.id.buttonSelectCopy);
        selectAllButton = (Button) findViewById(R.id.buttonSelectAll);
        deselectAllButton = (Button) findViewById(R.id.buttonDeselectAll);
        
        selectCopyButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        deselectAllButton.setOnClickListener(this);
        
        // Entries come from the googleCalendarCommands array; onEventItemClick acts only on entry
        // 0, the copy command.
        commandAdapter = new ArrayAdapter<String>(this, R.layout.style_menu_dialog,
        		getResources().getStringArray(R.array.googleCalendarCommands));

        context = getApplicationContext();
      
        // Granting does nothing here because events are loaded in onResume; a denial shows a toast
        // naming the denied permissions.
        permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {

            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                try {
                    Toast.makeText(GoogleCalendarActivity.this,
                            getString(R.string.text_permission_denied) + "\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // loadEvents does not wait for this answer; if its query throws, the exception is caught
        // and the list shows only the placeholder row.
        TedPermission.create()
                .setPermissionListener(permissionListener)
                .setDeniedMessage(getString(R.string.text_permission_settings))
                .setPermissions(Manifest.permission.READ_CALENDAR)
                .check();
    }
    /** Called when app trying to be close. or user press back button.*/
    @Override
    protected void onDestroy() {
    	// Closes and clears mCursor if one is set, ignoring any error, then drops the permission
    	// listener before the framework teardown.
    	Logger.d("GoogleCalendar", "SmartNotes", "onDestroy");
    	try{
	    	if(mCursor!=null){
				Logger.d("GoogleCalendar", "SmartNotes", "mCursor close 3 :" + mCursor);
				mCursor.close();
	    		mCursor=null;
	    	}
    	}catch(Exception e){
    		
    	}
    	try {
			if(permissionListener != null) {
				permissionListener = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
    	// Back always finishes this activity; nothing is saved, because copies are written to the
    	// database as they happen.
    	finish();
    } 
    
    /** Called when user select menu item by using menu button*/
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The action bar up arrow also just finishes instead of navigating to a parent
			// activity.
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Logger.d("GoogleCalendar", "SmartNotes", "onPrepareOptionsMenu()");
		return super.onPrepareOptionsMenu(menu);
	}
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Logger.d("GoogleCalendar", "SmartNotes", "onCreateOptionsMenu()");
		super.onCreateOptionsMenu(menu);
		return true;
	}
    
    @Override
	protected void onStart() {
		Logger.d("GoogleCalendar", "SmartNotes", "onStart");
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		Logger.d("GoogleCalendar", "SmartNotes", "onStop()");
		super.onStop();		
	}
	
	/** onResume() for user when come back to this app */ 
    @Override
	public void onResume() {
		super.onResume();
		Logger.d("GoogleCalendar", "SmartNotes", "onResume()");

		/** These codes read values from Preferences. */
		toastEnabled = preferences.getBoolean("PREFERENCE_TOAST", true);
		vibrateEnabled = preferences.getBoolean("PREFERENCE_VIBRATE", true);
		fontSizeInput = preferences.getString("PREFERENCE_FONTSIZE_INPUT", "14");
		fontSizeOutput = preferences.getString("PREFERENCE_FONTSIZE_OUTPUT", "14");
		fontColorInput = preferences.getString("PREFERENCE_FONTCOLOR_INPUT", "size3");
		fontColorOutput  = preferences.getString("PREFERENCE_FONTCOLOR_OUTPUT", "size3");
		noteSort = preferences.getString("PREFERENCE_NOTE_SORT", "0");
		password = preferences.getString("PREFERENCE_PWD", "");
		notificationEnabled = preferences.getBoolean("PREFERENCE_NOTIFICATION", true);
		listView.setBackgroundColor(Color.WHITE);
		/** This reloads the calendar events. */
		calendarEvents = new ArrayList<CalendarEvent>();
		loadEvents();
		
		checkBox = (CheckBox)findViewById(R.id.checkBox);
        
        itemCount = calendarEvents.size();
        Logger.d("GoogleCalendar", "SmartNotes", "mLists.size() :" + calendarEvents.size());
        CalendarAdapter adapter;
        // With no events a placeholder row titled with the literal "NULL" and zero times is added;
        // getView shows the empty-calendar text for it and hides its check box.
        if(calendarEvents.size() > 0) {
        	
        	adapter = new CalendarAdapter(this,R.layout.activity_google_calendar, calendarEvents);	
        } else {
        	CalendarEvent empty = new CalendarEvent(0, "NULL", "", 0, 0);
        	calendarEvents.add(empty);
        	adapter = new CalendarAdapter(this,R.layout.activity_google_calendar, calendarEvents);	
        }
        // Building the adapter just above resets selectedPositions, so any earlier selection is
        // lost on every resume.
        listView.setAdapter(adapter);
        
        // The button handlers reach the adapter and the row count through this reference.
        activeListView = listView;
		
		Logger.d("GoogleCalendar", "SmartNotes", "onResume()" + "SmartNotes#GoogleCalendar");
		//Analytics
		FirebaseAnalyticsManager.getInstance(this).logScreenView("NOTES_GoogleCalendarActivity", "NOTES_GoogleCalendarActivity");
	}
    
    /**
     * Display snapshot of one event; itemId comes from the calendar_id column, and only the title
     * and the two times have getters.
     */
    class CalendarEvent {
    	private String title;
    	private String description;
    	private long startDate;
    	private long endDate;
    	private Integer itemId;
    	
    	public CalendarEvent(Integer id, String title, String description, long startDate, long endDate) {
    		this.itemId = id;
    		this.title = title;
    		this.description = description;
    		this.startDate = startDate;
    		this.endDate = endDate;
    	}
    	public String getTitle() {
			return title;
		}
    	public long getStartDate() {
    		return startDate;
    	}
    	public long getEndDate() {
    		return endDate;
    	}
    }
    //Google Calendar ID, Title, EventLocation, Description, DTSTART, DTEND
	int[] ids;
	String[] titles;
	String[] locations;
	String[] descriptions;
	long[] startTimes;
	long[] endTimes;
	String[] durations;
    
	public void loadEvents() {
		Cursor cursor = null;
		try {
			Uri calendars; 
			// Before Froyo the provider authority is "calendar"; from Froyo on it is
			// "com.android.calendar".
			if (android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.FROYO) { 
				calendars = Uri.parse("content://calendar/events"); 
			} else { 
				calendars = Uri.parse("content://com.android.calendar/events"); 
			} 

			final String[] EVENT_PROJECTION = new String[] {
		 		    "calendar_id",	// 0
		 		    "title",	// 1
		 		    "eventLocation",	// 2
		 		    "description",	// 3
		 		    "dtstart",	// 4
		 		    "dtend",	// 5
		 		    "duration",	// 6
			};
			// only events that ended within the last 365 days
			long finalTime = System.currentTimeMillis() - 31536000000L;
			Logger.d("GoogleCalendar", "SmartNotes", "limitTime :" + new Date(System.currentTimeMillis()));
			Logger.d("GoogleCalendar", "SmartNotes", "limitTime :" + System.currentTimeMillis());
			Logger.d("GoogleCalendar", "SmartNotes", "limitTime :" + finalTime);
			Logger.d("GoogleCalendar", "SmartNotes", "limitTime :" + new Date(finalTime));
			// Drops untitled events and keeps those whose dtend is after the cutoff, so an event
			// that ended 400 days ago is left out; sorting by dtstart descending puts the
			// latest-starting event at position 0.
			String selection = " title <> ''  and dtend > " + finalTime;
			String sortOrder = " dtstart desc ";
			
			cursor = getContentResolver().query(
					calendars, 
					EVENT_PROJECTION, 
					selection,
					null, sortOrder);
			
		    // Iterate over all the events found.
	        if (cursor.moveToFirst()) {
	        	
	        	// Every array is sized to the cursor's row count, and the loop below walks exactly
	        	// that many rows.
	        	ids = new int[cursor.getCount()];
	    		titles = new String[cursor.getCount()];
	    		locations = new String[cursor.getCount()];
	    		descriptions = new String[cursor.getCount()];
	    		startTimes = new long[cursor.getCount()];
	    		endTimes = new long[cursor.getCount()];
	    		durations = new String[cursor.getCount()];
	    		
	            // Each pass reads the current row into slot i, then moveToNext at the end of the
	            // body advances the cursor.
	            for (int i = 0; i < titles.length; i++) {
	            	ids[i] = cursor.getInt(0);
	            	Log.i("Calendar","ID : " + ids[i]);
	    			titles[i] = cursor.getString(1);
	    			Log.i("Calendar","title : " + titles[i]);
	    			locations[i] = cursor.getString(2);
	    			Log.i("Calendar","eventLocation : " + locations[i]);
	    			descriptions[i] = cursor.getString(3);
	    			Log.i("Calendar","description : " + descriptions[i]);
	    			startTimes[i] = cursor.getLong(4);
	    			Log.i("Calendar","dtstart : " + startTimes[i]);
	    			endTimes[i] = cursor.getLong(5);
	    			Log.i("Calendar","dtend : " +  endTimes[i]);
	    			
	    			Date begin = new Date(startTimes[i]);
	    			Date end = new Date(endTimes[i]);
	    			Log.i("Calendar","begin : " +  begin);
	    			Log.i("Calendar","end : " +  end);
	    			  
	    			durations[i] = cursor.getString(6);
	    			Log.i("Calendar","duration : " + durations[i]);
	    			Log.i("Calendar","------------------------------------------------------------------------------ ");
	    			// Only rows with a non-null title become list entries.
	    			if(titles[i] != null) {
		    			CalendarEvent event = new CalendarEvent(ids[i], titles[i], descriptions[i], startTimes[i], endTimes[i]);
		    			calendarEvents.add(event);
	    			}
	    			cursor.moveToNext();
	            }
	        }
			
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			// Closed whether the query found rows, found none or a read threw.
			if(cursor != null) cursor.close();
		}
	}
    
    /**
     * Builds a five-line note from the array slots at position, formats the dates by language,
     * inserts the row into TB_NOTES through DbManager and refreshes the home screen widget.
     */
    private void copyEventToNote(int position) {
    	String message="";
    	
    	String startDate = "";
    	String endDate = "";

    	String title = titles[position];
    	String description = descriptions[position];
    	long starTimeNumber = startTimes[position];
    	long endTimeNumber = endTimes[position];
		Date startDateDate = new Date(starTimeNumber);
		Date endDateDate = new Date(endTimeNumber);
		
		// "ko" gives year-month-day with the full weekday name, "en" puts the short weekday and
		// month name first, and every other language code uses day.month.year.
		if (language.equals("ko")) {
			startDate = new SimpleDateFormat("yyyy-MM-dd (EEEE) a h:mm:ss").format(startDateDate);
			endDate = new SimpleDateFormat("yyyy-MM-dd (EEEE) a h:mm:ss").format(endDateDate);
		} else if(language.equals("en")) {
			startDate = new SimpleDateFormat("E MMM dd yyyy a h:mm:ss").format(startDateDate);
			endDate = new SimpleDateFormat("E MMM dd yyyy a h:mm:ss").format(endDateDate);
		}  else {
			startDate = new SimpleDateFormat("E dd.MM.yyyy a h:mm:ss").format(startDateDate);
			endDate = new SimpleDateFormat("E dd.MM.yyyy a h:mm:ss").format(endDateDate);
		}
		
		Logger.i("GoogleCalendar", "SmartNotes", "begin : " + startDate);
		Logger.i("GoogleCalendar", "SmartNotes", "end : " + endDate);
		
		// String concatenation turns a null description or location into the text "null".
		message += getString(R.string.text_gc_title) + " "  + title + "\n";
		message += getString(R.string.text_gc_description) + " "  + description + "\n";
		message += getString(R.string.text_gc_start) + " " + startDate + "\n";
		message += getString(R.string.text_gc_end) + " " + endDate + "\n";
		message += getString(R.string.text_gc_location) + " " + locations[position] + "\n";
		
		ContentValues values = new ContentValues();
		// The note title gets the header string as prefix; created and modified take the event's
		// start and end times rather than the current time, and COLOR stores the int Color.BLACK.
		values.put("TITLE", getString(R.string.text_gc_title_header) + " " + title);
		values.put("NOTE", message);
		values.put("CREATED_DATE", starTimeNumber);
		values.put("MODIFIED_DATE", endTimeNumber);
		values.put("COLOR", Color.BLACK);
		values.put("LOCK", "N");
		values.put("PROTECT", "N");
		values.put("COMPLETE", "N");
		values.put("STATUS", "1");
		
		// A failure to get the manager or to insert is printed, and the widget refresh still runs
		// afterwards.
		DbManager notesDBManager = null;
		try {
			notesDBManager = DbManager.getInstance(this);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		long longData;
		try {
			longData = notesDBManager.insertRowFromCV("GoogleCalendar", "TB_NOTES", values);
			Logger.d("GoogleCalendar", "SmartNotes", "doCopy() INSERT RETURN VALUE IS : " + longData);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		NotesUtils.refreshHomeScreenWidget(this);
	}
    
    Cursor mCursor;
	private void copySelectedEvents() {
		
		// The same list object as selectedPositions, so checks changed while the dialog is open
		// are seen when OK is pressed.
		final ArrayList<Integer> selected = selectedPositions;
		if(selected == null || selected.size() == 0) {
			Toast.makeText(GoogleCalendarActivity.this, R.string.text_no_select_calendar, Toast.LENGTH_LONG).show();
		} else {
			
		    // Dispatcher code 0 routes OK to onConfirmEventsClick; the null cancel listener only
		    // dismisses the dialog.
		    DialogInterface.OnClickListener doCopy = new DialogClickDispatcher(this, selected, 0);

		    new AlertDialog.Builder(this)
	        	.setTitle(R.string.text_alert)
	        	.setMessage(R.string.text_copy_msg)
	        	.setPositiveButton(android.R.string.ok, doCopy)
	        	.setNegativeButton(android.R.string.cancel, null)
	        	.create().show();
			
		} //end of building AlertDialog
		
	}

	/**
	 * Item click on an event row (ItemClickDispatcher code 0): a dialog of googleCalendarCommands.
	 */
	public static void onEventItemClick(final GoogleCalendarActivity act, AdapterView parent, final View v, final int position, long id) {
            	try {
            		Logger.i("GoogleCalendar", "SmartNotes", "position:" +  position + "," + "id:" + id);
            		// The dialog title is read from the titles array at the tapped position.
            		final String title =  act.titles[position];
                	
            		new AlertDialog.Builder(act).setTitle("" + title)
                    .setIcon(R.drawable.ic_content_copy_24px)
            		.setAdapter(act.commandAdapter, new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int whichButtun) {
            				// Only command 0 does anything; other entries just close the dialog.
            				switch (whichButtun) {
							case 0:
								act.copyEventToNote(position);
								Toast.makeText(act.getBaseContext(), act.getString(R.string.text_copy_success), Toast.LENGTH_LONG).show();
								break;
							default:
								break;
							}
            			}
            		})
            		.setNegativeButton(R.string.text_close, null).show();
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
	}

	/**
	 * OK of the copy-selected confirm dialog (DialogClickDispatcher code 0).
	 */
	public static void onConfirmEventsClick(GoogleCalendarActivity act, ArrayList<Integer> selected, DialogInterface dialog, int whichButton) {
					// Copies follow the order in which rows were checked, not list order; an error
					// on one position is printed and the loop goes on, and the success toast
					// appears after the loop in every case.
					int size = selected.size();
			        
					for(int i = 0; i < size; i++) {
						int itemPosition = 0;
						try {
					        itemPosition = selected.get(i);

					        Logger.d("GoogleCalendar", "GoogleCalendar",
									"itemPosition : " + itemPosition);
					        
					        //call DB
					        act.copyEventToNote(itemPosition);
				        
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					Toast.makeText(act.getBaseContext(),
							act.getString(R.string.text_copy_success),
							Toast.LENGTH_LONG).show();
	}
    
    
    @Override
	public void onClick(View v) {
    	int id = v.getId();
    	
		if (id == R.id.buttonSelectCopy) {
			try {
				// copySelectedEvents shows a toast when nothing is selected and otherwise opens
				// the confirm dialog.
				copySelectedEvents();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (id == R.id.buttonSelectAll) {
			// Every row of the data is selected, not only the rows on screen; getView then shows
			// each row's check box from selectedPositions. itemCount counts the events alone, so
			// the placeholder row of an empty list is never selected.
			int iCount = itemCount;
			Logger.d("GoogleCalendar", "SmartNotes", "buttonSelectAll getCount :" + iCount);
			for(int i=0;i<iCount;i++) {
				if(!selectedPositions.contains(i)) selectedPositions.add(i);
			}
			((BaseAdapter) activeListView.getAdapter()).notifyDataSetChanged();
			if(toastEnabled) Toast.makeText(getBaseContext(), R.string.text_select_all_complate, Toast.LENGTH_SHORT).show();
		} else if (id == R.id.buttonDeselectAll) {
			// Same reach as select all: every row of the data is deselected.
			int iUnCount = activeListView.getCount();
			Logger.d("GoogleCalendar", "SmartNotes", "buttonUnselectAll getCount :" + iUnCount);
			for(int i=0;i<iUnCount;i++) {
				selectedPositions.remove(Integer.valueOf(i));
			}
			((BaseAdapter) activeListView.getAdapter()).notifyDataSetChanged();
			if(toastEnabled) Toast.makeText(getBaseContext(), R.string.text_unselect_all_complate, Toast.LENGTH_SHORT).show();
		}
    	
    }
    
    /*
     * Custom Adpater
     */
	private class CalendarAdapter extends BaseAdapter {
		private ArrayList<CalendarEvent> items;
		/**
		 * The context and resource id are ignored; replacing selectedPositions here ties the
		 * selection's lifetime to the adapter.
		 */
		public CalendarAdapter(Context context, int textViewResourceId, ArrayList<CalendarEvent> items) {
			this.items = items;
			
			selectedPositions = new ArrayList<Integer>();
		}
		public String getTitleAt(int position) {
			return items.get(position).getTitle();
		}
		/** 배열 adatper에서 getCount()호출하도록 한다. **/
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the row's title string rather than the CalendarEvent itself.
			return getTitleAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled convertView is reused; only a null one triggers inflation of the item
			// layout.
			itemView = convertView;
			if(itemView == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				itemView = vi.inflate(R.layout.activity_google_calendar_items,null);
			}
			
			final CalendarEvent event =  items.get(position);
			if(event != null) {
				TextView title = (TextView)itemView.findViewById(R.id.textTitle);
				TextView startDate = (TextView)itemView.findViewById(R.id.textStartDate);
				TextView endDate = (TextView)itemView.findViewById(R.id.textEndDate);
				
				try {
					// Defaults of 14 and 10 px stay in use if the font size lookup throws; the
					// first value sizes the title, the second both dates.
					Float[] floats = new Float[]{14f, 10f};
		            try {
		            	floats = CommonUtils.getFontSize(context, fontSizeOutput);
		            } catch (Exception e) {
					}
		            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, floats[0]);
		            startDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, floats[1]);
		            endDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, floats[1]);
				} catch (Exception e) {
				}
				
				LinearLayout layout = (LinearLayout)itemView.findViewById(R.id.listBackgroundColor);
				final CheckBox checkBox = (CheckBox)itemView.findViewById(R.id.checkBox);
				if(checkBox != null) {
					// Setting the listener before setChecked below means that call fires it with
					// this row's position, and since the checked state matches membership the add
					// or remove changes nothing; it also replaces a recycled view's listener for
					// its old position.
					checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if(!isChecked) {
				           		for(int index=0; index<selectedPositions.size(); index++) {
			           				// The stored Integer is unboxed, so this compares numeric
			           				// values.
			           				if(selectedPositions.get(index) == position) {
			           					selectedPositions.remove(index);
			           					break;
			           				}
			           			}
							} else {
								boolean isIncluded = false;
								for(int index=0; index<selectedPositions.size(); index++) {
			           				if(selectedPositions.get(index) == position) {
			           					isIncluded = true;
			           					break;
			           				}
			           			}
								if(!isIncluded) {
									selectedPositions.add(position);
								}
							}
						}
					});
					boolean check = false;
					for(int index=0; index<selectedPositions.size(); index++) {
           				if(selectedPositions.get(index) == position) {
           					checkBox.setChecked(true);
           					check = true;
           					break;
           				}
           			}
					if(!check) {
						checkBox.setChecked(false);
					}
				
				}
				if (title != null){
					// Reference equality matches the placeholder because it was built from the
					// same string literal; a real event titled "NULL" read from the cursor is a
					// different object and shows normally.
					if(event.getTitle() == "NULL") {
						title.setText(getString(R.string.text_calendar_empty));
						title.setSingleLine();
						title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
						title.setSelected(true);
						checkBox.setVisibility(View.GONE);
					} else {
						title.setText(event.getTitle());
					}
					
				}
				if(startDate != null) {
					String nowDateString = "";
					// Dates appear only when positive, so the placeholder's zero times leave both
					// fields blank; the pattern uses a 24-hour clock.
					if(event.getStartDate() > 0) {
						nowDateString = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(
				        		event.getStartDate());
					}
					startDate.setText(nowDateString);
					
				}
				if(endDate != null) {
					String endDateString = "";
					if(event.getEndDate() > 0) {
						endDateString = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(
				        		event.getEndDate());
					}
					
					endDate.setText(endDateString);
				}
				
			}
			
			
			return itemView;
		}
	}
	/**
	 * Checkable reports and changes the activity-level check box, not any row's check box.
	 */
	@Override
	public boolean isChecked() {
    	if (checkBox != null) {
    		return checkBox.isChecked();
    	}
    	
        return false;
	}
	@Override
	public void setChecked(boolean checked) {
    	if (checkBox != null) {
    		checkBox.setChecked(checked);
    	}
	}
	@Override
	public void toggle() {
		if (checkBox != null) {
    		checkBox.toggle();
    	}
	}
}
