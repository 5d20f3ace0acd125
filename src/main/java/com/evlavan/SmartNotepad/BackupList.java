/*
 * Lists the backup files in the app's directory on external storage and lets the user back up,
 * restore, delete or open them. onCreate wires the footer buttons, menu and an ad banner. Each
 * onResume rebuilds the list: the sorted file names fill parallel arrays (size label, modified
 * date, permission string, XML parse result), and those arrays, indexed by list position, are what
 * onListItemClick and the selection buttons read back. Restoring parses a backup with
 * NoteBackupReader and writes each record through the notes content provider, optionally wiping
 * the table first.
 */
package com.evlavan.SmartNotepad;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.evlavan.SmartNotepad.utils.CustomButton;
import com.evlavan.SmartNotepad.utils.CustomTabs;
import com.evlavan.SmartNotepad.fragments.ItemBackupFragment;
import com.evlavan.SmartNotepad.utils.Common;
import com.evlavan.SmartNotepad.utils.CommonUtils;
import com.evlavan.SmartNotepad.utils.FileUtils;
import com.evlavan.SmartNotepad.utils.Logger;
import com.evlavan.SmartNotepad.utils.SimpleErrorHandler;
import com.evlavan.SmartNotepad.util.NoteBackupReader;
import com.evlavan.SmartNotepad.util.NoteRecord;
import com.nbpcorp.mobilead.sdk.MobileAdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.IllegalFormatConversionException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import net.daum.adam.publisher.AdView;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Checkable is implemented by delegating to selectionCheckBox; each method does nothing, or
 * returns false, while that box is null. The ad listener callback onReceive only logs the code it
 * gets.
 */
public class BackupList extends ListActivity implements View.OnClickListener, Checkable, com.nbpcorp.mobilead.sdk.MobileAdListener
{
	/**
	 * File names in the backup directory, sorted case-insensitively in onResume; null when storage
	 * is not mounted or the directory cannot be listed.
	 */
	String[] files = null;

	private static int BUFFER_SIZE = 4096;

	String directoryPath;
	/**
	 * Divisor for size labels, with integer division: 2500 bytes gives 2500 / 1024 = 2, so "Size :
	 * 2 KB".
	 */
	private static final int ONE_KB = 1024;
	/**
	 * Set in onResume to the number of listed files, or 0 when there are none; the clear-all menu
	 * opens its dialog only when this is above zero.
	 */
	int fileCount;

	// options menu item ids
	private static final int MENU_CLEAR_ALL = 2;
	private static final int MENU_FILE_MANAGER = 3;

	private CustomTabs tabs = null;
	
	// ad
	String adKind;
	String adKindPreference;
	long adUpdatedTime;
	private AdView daumAdView = null;
	private com.google.android.gms.ads.AdView adMobView = null;
	private MobileAdView mobileAdView = null;
	private static final String AD_UNIT_ID_ADMOB = "YOUR_ADMOB_AD_UNIT_ID";
	private static final String AD_UNIT_ID_ADAM = "YOUR_ADAM_CLIENT_ID";
	private static final String AD_UNIT_ID_ADPOST = "YOUR_ADPOST_UNIT_ID";

	private CustomButton backupAllButton;
	private CustomButton restoreAllButton;
	View view;

	SharedPreferences preferences;

	// preference
	String backgroundTheme;
	String fontSize;
	String typeface;
	boolean textStyle;
	// preference end

	private CustomButton restoreSelectedButton;
	private CustomButton deleteSelectedButton;
	private CustomButton cancelSelectedButton;

	/**
	 * Handed to the restore-selected and delete-selected listeners; null or empty shows a toast
	 * instead of a dialog, and an empty list hides the footer in onResume.
	 */
	ArrayList selectedItems;
	/**
	 * Parallel arrays: index i describes files[i], which is also the list position, so all of them
	 * must be reallocated together whenever files changes.
	 */
	String[] dataNAME;
	String[] dataXmlValidity;
	String[] dataFileSize;
	Drawable[] dataIcon;
	String[] dataLabel;
	String[] dataCreatedAt;
	String[] dataPermission;

	/**
	 * Both adapters show the same command strings; the first is used for .txt rows and the second
	 * for .xml rows, each with its own listener.
	 */
	ArrayAdapter commandAdapter;
	ArrayAdapter xmlCommandAdapter;
	ListView listView;

	private CheckBox selectionCheckBox;

	/**
	 * Reads line by line and rebuilds the text with "\n" after every line, so "a\r\nb" comes back
	 * as "a\nb\n". A missing file yields an empty string, and a read error returns whatever was
	 * read so far; the reader is closed in finally in both cases.
	 */
	public static String readFileToString(File file)
	{
		String textFile = "";
		FileReader fr = null;
		try
		{
			fr = new FileReader(file);

			BufferedReader reader = new BufferedReader(fr);
			for (;;)
			{
				String line = reader.readLine();
				if (line == null)
					break;
				textFile = textFile + line + "\n";
			}
		}
		catch (FileNotFoundException exception)
		{
			exception.printStackTrace();
		}
		catch (IOException ioException)
		{
			ioException.printStackTrace();
		}
		finally
		{
			try
			{
				if (fr != null)
					fr.close();
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
			}
		}

		return textFile;
	}

	/**
	 * Names from list() are appended straight to directory, so directory must already end with a
	 * separator (directoryPath built in onResume does). An empty match list deletes nothing.
	 */
	public final void deleteFilesMatching(String directory, String extension)
	{
		ItemBackupFragment.ExtensionFilter filter = new ItemBackupFragment.ExtensionFilter(extension);
		String[] data = new File(directory).list(filter);

		if (data.length != 0)
		{
			for (int i = 0; i < data.length; i++)
			{
				new File(directory + data[i]).delete();
			}
		}
	}

	// footer: 1 hides the button panel, 2 shows it
	public final void setFooterVisible(int status)
	{
		Logger.i("BackupList", "SmartNotepad", "buttonPanelSelect(s) : " + status);
		// Any status other than 1 or 2 does nothing.
		if (status == 1)
		{
			LinearLayout layout = (LinearLayout) findViewById(R.id.app_footer);
			// The visibility check makes the animation play only on a real change, so repeated
			// calls with the same status do not replay it.
			if (layout.getVisibility() != View.GONE)
			{
				layout.setVisibility(View.GONE);
				layout.startAnimation(AnimationUtils.loadAnimation(BackupList.this, R.anim.footer_disappear));
			}
		}
		else if (status == 2)
		{
			LinearLayout layout = (LinearLayout) findViewById(R.id.app_footer);
			if (layout.getVisibility() == View.GONE)
			{
				layout.setVisibility(View.VISIBLE);
				layout.startAnimation(AnimationUtils.loadAnimation(BackupList.this, R.anim.footer_appear));
			}
		}
	}

	// restoreNotes
	public final boolean restoreNotes(String resetDatabase, String restoreFile)
	{
		try
		{
			// Returns true only after every record is written. It returns false when parsing
			// fails, in which case nothing is deleted, or when any exception is thrown, in which
			// case rows inserted before it stay in place.
			NoteBackupReader reader = new NoteBackupReader();

			if (reader.parse(restoreFile))
			{
				// For modify restore, Delete all first, once the backup has been read
				if (resetDatabase.equals("1"))
				{
					DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
					SQLiteDatabase db = dbHelper.getReadableDatabase();
					db.delete("notes", null, null);
					if (db != null)
						db.close();
					dbHelper.close();
				}

				// A backup with no records still returns true; with reset "1" that leaves the
				// table empty.
				List<NoteRecord> records = reader.getRecords();

				for (int i = 0; i < records.size(); i++)
				{					
					// Each note costs two provider calls: an empty insert to get the new row's
					// uri, then an update of that row with the record's fields.
					Uri uri = getContentResolver().insert(NotePadContract.CONTENT_URI, null);
					ContentValues values = new ContentValues();

					values.put("title", records.get(i).title);
					values.put("note", records.get(i).note);
					// Timestamps go through Double.valueOf; a value it cannot convert throws, and
					// the outer catch then returns false with earlier notes already written.
					values.put("created", Double.valueOf(records.get(i).created));
					values.put("modified", Double.valueOf(records.get(i).modified));
					values.put("color", records.get(i).color);
					values.put("lock", records.get(i).lock);
					values.put("protect", records.get(i).protect);
					values.put("complete", records.get(i).complete);

					getContentResolver().update(uri, values, null, null);
				}
				return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return false;
	}

	// Set Interface method

	@Override
	public boolean isChecked()
	{
		// Reports false while no checkbox is attached.
		return selectionCheckBox != null ? selectionCheckBox.isChecked() : false;
	}

	@Override
	public void onBackPressed()
	{
		finish();
		// Passing 0, 0 right after finish suppresses the exit animation.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClick(View view)
	{
		// The ids match the buttons registered in onCreate; any other view is ignored.
		int id = view.getId();
		if (id == R.id.ButtonBackupAll)
			{
				new AlertDialog.Builder(BackupList.this).setIcon(R.drawable.ic_archive_24px)
						.setTitle(getString(R.string.text_new_backup_all_title))
						.setMessage(getString(R.string.text_new_backup_all_detail))
						.setPositiveButton(android.R.string.ok, new BackupAllListener(BackupList.this))
						.setNegativeButton(android.R.string.cancel, new BackupAllCancelListener(BackupList.this))
						.show();

			}

		else if (id == R.id.ButtonRestoreAll)
			{
				new AlertDialog.Builder(BackupList.this).setIcon(R.drawable.ic_settings_backup_restore_24px)
						.setTitle(getString(R.string.text_restore_all))
						.setMessage(getString(R.string.text_restore_all_detail))
						.setPositiveButton("OK", new RestoreAllListener(BackupList.this))
						.show();

			}

		else if (id == R.id.buttonSelRestore)
			{
				try
				{
					// Nothing is selected, so no confirmation dialog is built.
					if (selectedItems == null || selectedItems.size() == 0)
					{
						Toast.makeText(BackupList.this, R.string.text_no_app_selected, 5 * 1000).show();
					}
					else
					{
						// The listener gets selectedItems and only acts if OK is pressed; cancel
						// dismisses with no action.
						DialogInterface.OnClickListener restoreListener = new RestoreSelectedListener(BackupList.this, selectedItems);
						new AlertDialog.Builder(BackupList.this)
						.setTitle(R.string.text_alert)
						.setMessage(R.string.text_install_msg)
						.setPositiveButton(android.R.string.ok, restoreListener)
						.setNegativeButton(android.R.string.cancel, null)
						.create()
						.show();
					}
				}
				catch (Exception exception)
				{
					exception.printStackTrace();
				}

			}

		else if (id == R.id.buttonSelDelete)
			{
				try
				{
					if (selectedItems == null || selectedItems.size() == 0)
					{
						Toast.makeText(BackupList.this, R.string.text_no_app_selected, 5 * 1000).show();
					}
					else
					{
						DialogInterface.OnClickListener deleteListener = new DeleteSelectedListener(BackupList.this, selectedItems);
						new AlertDialog.Builder(BackupList.this)
						.setTitle(R.string.text_alert)
						.setMessage(R.string.text_delete_msg)
						.setPositiveButton(android.R.string.ok, deleteListener)
						.setNegativeButton(android.R.string.cancel, null)
						.create().show();
					}
				}
				catch (Exception exception)
				{
					exception.printStackTrace();
				}

			}

		else if (id == R.id.buttonSelCancel)
			{
				// Calling onResume directly re-reads the directory and rebuilds the adapter, which
				// drops the list state and hides the footer when selectedItems is empty.
				onResume();
			}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Logger.i("BackupList", "SmartNotepad", "onCreate");
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, otherwise the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_db_backup);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// initialize.tabs
		tabs = (CustomTabs) findViewById(R.id.check_menu);
		tabs.selectTab(2);

		// initialize.listview
		listView = (ListView) findViewById(android.R.id.list);

		// Both adapters draw their items from the saveCommands string array.
		commandAdapter = new ArrayAdapter(BackupList.this, R.layout.style_menu_dialog, getResources().getStringArray(R.array.saveCommands));
		xmlCommandAdapter = new ArrayAdapter(BackupList.this, R.layout.style_menu_dialog, getResources().getStringArray(R.array.saveCommands));

		backupAllButton = (CustomButton) findViewById(R.id.ButtonBackupAll);
		restoreAllButton = (CustomButton) findViewById(R.id.ButtonRestoreAll);

		backupAllButton.setOnClickListener(BackupList.this);
		restoreAllButton.setOnClickListener(BackupList.this);

		backupAllButton.setBackgroundResources(R.drawable.button_bg_general_up, R.drawable.bg_button_pressed);
		restoreAllButton.setBackgroundResources(R.drawable.button_bg_general_up, R.drawable.bg_button_pressed);

		restoreSelectedButton = (CustomButton) findViewById(R.id.buttonSelRestore);
		deleteSelectedButton = (CustomButton) findViewById(R.id.buttonSelDelete);
		cancelSelectedButton = (CustomButton) findViewById(R.id.buttonSelCancel);

		restoreSelectedButton.setOnClickListener(this);
		deleteSelectedButton.setOnClickListener(this);
		cancelSelectedButton.setOnClickListener(this);

		restoreSelectedButton.setBackgroundResources(R.drawable.button_bg_general_up,
				R.drawable.bg_button_pressed);
		deleteSelectedButton.setBackgroundResources(R.drawable.button_bg_general_up,
				R.drawable.bg_button_pressed);
		cancelSelectedButton.setBackgroundResources(R.drawable.button_bg_general_up,
				R.drawable.bg_button_pressed);

		// initialize ad: "9" no ad, "1" Adam, "5" Adpost, anything else AdMob
		adKindPreference = preferences.getString("PREFERENCE_AD_KIND", "3");
		// The update time is only read and logged in this activity.
		adUpdatedTime = preferences.getLong("PREFERENCE_AD_UPDATED_TIME", 0L);
		adKind = adKindPreference;

		Logger.i("BackupList", "SmartNotepad", "preferenceAdKind : " + adKindPreference);
		Logger.i("BackupList", "SmartNotepad", "preferenceAdUpdatedTime : " + adUpdatedTime);

		// Exactly one banner kind is set up; onDestroy releases whichever of the three view fields
		// ended up non-null.
		if (!adKind.equals("9"))
		{
			if (adKind.equals("1"))
			{
				Logger.i("BackupList", "SmartNotepad", "AD initAdam()");
				daumAdView = (AdView) findViewById(R.id.ad_view_container);		
				daumAdView.setRequestInterval(2);
				daumAdView.a(new AdamAdListener(BackupList.this));
				daumAdView.a(new AdamAdErrorListener(BackupList.this));
				daumAdView.a(new AdamAdEventListener(BackupList.this));
				daumAdView.a(new AdamAdLoadListener(BackupList.this));
				daumAdView.a(new AdamAdClickListener(BackupList.this));	
				daumAdView.setClientId(AD_UNIT_ID_ADAM);
				daumAdView.setRequestInterval(30);
				daumAdView.setAnimationType(AdView.AnimationType.FLIP_HORIZONTAL);
				daumAdView.setVisibility(View.VISIBLE);			
			}
			else if (adKind.equals("5"))
			{
				// ad adpost
				Logger.i("BackupList", "SmartNotepad", "AD initAdpost()");
				final LinearLayout adWholeLayout = (LinearLayout) findViewById(R.id.ad_view_container);				
				// This banner is created in code and added to the container layout, unlike the one
				// above, which is taken from the layout itself.
				mobileAdView = new MobileAdView(BackupList.this);
				mobileAdView.setListener(this);
				mobileAdView.setChannelID(AD_UNIT_ID_ADPOST);
				mobileAdView.a();
				mobileAdView.b();
				adWholeLayout.addView(mobileAdView);			
			}
			else
			{
				// ad admob
				Logger.i("BackupList", "SmartNotepad", "AD initAdmob()");
				adMobView = new com.google.android.gms.ads.AdView(BackupList.this);
				adMobView.setAdUnitId(AD_UNIT_ID_ADMOB);
				adMobView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
				LinearLayout adWholeLayout = (LinearLayout) findViewById(R.id.ad_view_container);
				adWholeLayout.addView(adMobView);
				// The emulator is registered as a test device, so requests from it are served test
				// ads.
				AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
				adMobView.loadAd(adRequest);
			}
		}
		// adInit end
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		// Clear-all uses Menu.NONE as its order and the file-manager item uses 4, which sets their
		// order in the menu.
		menu.add(0, MENU_CLEAR_ALL, Menu.NONE, R.string.text_clear_all).setIcon(R.drawable.ic_clear_all_24px);
		menu.add(0, MENU_FILE_MANAGER, 4, R.string.appname_smart_file_manager).setIcon(R.drawable.ic_save_24px);

		return true;
	}

	@Override
	protected void onDestroy()
	{
		Logger.i("BackupList", "SmartNotepad", "onDestroy");
		// Ad views are released after super.onDestroy; each field is nulled so the views are not
		// kept referenced.
		super.onDestroy();
		
		try
		{
			if (tabs != null)
			{
				tabs = null;
			}	
		}
		catch(Exception e)	{	};

		if (daumAdView != null)
		{
			daumAdView.destroy();
			daumAdView = null;
		}

		if (adMobView != null)
		{
			adMobView = null;
		}

		if (mobileAdView != null)
		{
			mobileAdView.destroy();
			mobileAdView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View itemView, int position, long id)
	{
		super.onListItemClick(listView, itemView, position, id);

		try
		{
			Logger.d("BackupList", "SmartNotepad", "position:" + position + ",id:" + id);

			// With no files, the list shows one placeholder row while dataNAME is empty or null,
			// so tapping it throws ArrayIndexOutOfBounds or NullPointer, which the catches below
			// swallow; the tap then does nothing.
			String fileName = dataNAME[position];
			Drawable fileIcon = dataIcon[position];

			if (fileName != null)
			{
				// indexOf matches ".txt" anywhere in the name, not only as a suffix, and it is
				// tested before ".xml", so "a.xml.txt" and "a.txt.xml" both open the text dialog.
				if (fileName.indexOf(".txt") >= 0)
				{
					new AlertDialog.Builder(this).setTitle(fileName)
							.setIcon(fileIcon)
							.setAdapter(commandAdapter, new TextFileActionListener(BackupList.this, fileName))
							.setNegativeButton(R.string.text_close, null)
							.show();
				}
				else if (fileName.indexOf(".xml") >= 0)
				{
					new AlertDialog.Builder(this).setIcon(fileIcon)
							.setTitle(fileName)
							.setAdapter(xmlCommandAdapter, new XmlFileActionListener(BackupList.this, fileName))
							.setNegativeButton(R.string.text_close, null)
							.show();
				}
				else
				{
					Toast.makeText(getBaseContext(), getString(R.string.text_item_restore_etc_fail), Toast.LENGTH_SHORT).show();
				}
			}
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case MENU_CLEAR_ALL:
			// With an empty or unreadable directory the menu item does nothing.
			if (fileCount > 0)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(BackupList.this);
				builder.setMessage(R.string.text_delete_all_detail).setCancelable(false)
						.setPositiveButton("Yes", new DeleteAllConfirmListener(BackupList.this))
						.setNegativeButton("No", new DeleteAllCancelListener(BackupList.this));

				AlertDialog alert = builder.create();
				alert.setTitle(R.string.text_delete_title);
				alert.setIcon(android.R.drawable.ic_dialog_alert);
				alert.show();
			}
			break;

		case MENU_FILE_MANAGER:
			Uri backupDirUri = Uri.fromFile(new File(Common.getAppDirPath(BackupList.this)));

			// The intent has a null action and the backup directory as data, and targets one
			// activity by explicit package and class name.
			Intent fileManagerIntent = new Intent(null, backupDirUri);			
			fileManagerIntent.setClassName("com.smartwho.SmartFileManager", "com.smartwho.SmartFileManager.FileManager");
			Uri fileManagerUri = Uri.parse("market://details?id=com.smartwho.SmartFileManager");

			// open the file manager, or its market page when it is not installed
			final Intent[] intents = {
					fileManagerIntent,
					new Intent(Intent.ACTION_VIEW, fileManagerUri), };

			// If that app is missing, startActivity throws ActivityNotFoundException and its
			// market page is opened instead; any other failure takes the same fallback.
			try
			{
				startActivity(intents[0]);
			}
			catch (ActivityNotFoundException ex)
			{
				CommonUtils.startActivitySafety(BackupList.this, intents[1]);
			}
			catch (Exception ex)
			{
				CommonUtils.startActivitySafety(BackupList.this, intents[1]);
			}
			break;

		default:
			break;
		}
		// Super is called for every item, including the two handled above, and its result is
		// returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		Logger.i("BackupList", "SmartNotepad", "onResume");

		// These values are read again on each resume, so changes made in settings apply on return;
		// only the theme is logged.
		backgroundTheme = preferences.getString("PREFERENCE_BACKGROUND_THEME", "G");
		fontSize = preferences.getString("PREFERENCE_FONTSIZE_OUTPUT", "14");
		typeface = preferences.getString("PREFERENCE_TYPEFACE", "default");
		textStyle = preferences.getBoolean("PREFERENCE_TEXTSTYLE", false);

		Logger.i("BackupList", "SmartNotepad", "preferenceBackgroundTheme : " + backgroundTheme);

		listView.setBackgroundColor(0xFFFFFFFF);

		ArrayList<ItemBackupFragment.CustomObject> data = new ArrayList<ItemBackupFragment.CustomObject>();

		// Only mounted external storage is listed; in every other state files becomes null.
		if (Environment.getExternalStorageState().contentEquals(Environment.MEDIA_MOUNTED))
		{
			// The trailing separator lets deleteFilesMatching append file names directly.
			directoryPath = Common.getAppDirPath(BackupList.this) + "/" + File.separator;
			files = new File(directoryPath).list();
		}
		else
		{
			files = null;
		}

		try
		{
			// Arrays.sort throws NullPointerException on a null array; catching it lets onResume
			// go on and show a placeholder row.
			Arrays.sort(files,String.CASE_INSENSITIVE_ORDER);
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}

		if (files != null)
		{
			dataNAME = new String[files.length];
			dataXmlValidity = new String[files.length];
			dataCreatedAt = new String[files.length];
			dataIcon = new Drawable[files.length];
			dataLabel = new String[files.length];
			dataFileSize = new String[files.length];
			dataPermission = new String[files.length];

			// One factory is shared by the loop, and each XML file gets a fresh parser from it;
			// validation is off, so only well-formedness is checked.
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();

			parserFactory.setValidating(false);
			parserFactory.setNamespaceAware(true);

			for (int i = 0; i < files.length; i++)
			{
				String pathName = Common.getAppDirPath(BackupList.this) + "/" + files[i];
				Logger.i("BackupList", "SmartNotepad", "pathName : " + pathName);

				try
				{
					dataNAME[i] = files[i];
					Logger.i("BackupList", "SmartNotepad", "arrayJData01[i] : " + dataNAME[i]);
				}
				catch (NullPointerException E)
				{
					E.printStackTrace();
				}

				Logger.i("BackupList", "SmartNotepad", "data4 : " + dataIcon[i] + ", data5 : " + dataLabel[i] + ", data6 : " + dataFileSize[i]);

				try
				{
					File file = new File(pathName);

					long fileSizeCheck = file.length();
					long fileSize = 0L;

					Logger.i("BackupList", "SmartNotepad", "fileSizeCheck " + fileSizeCheck);

					// File.length returns 0 for both an empty and a missing file, so both are
					// labelled "Size : n/a".
					if (fileSizeCheck > 0)
					{
						try
						{
							fileSize = fileSizeCheck;
							Logger.i("BackupList", "SmartNotepad", "fileSize " + fileSize);

							// 512 gives "Size : 512 B", 1023 still B, 1024 gives "Size : 1 KB",
							// and 1536 also gives "1 KB" because the division truncates.
							if ((fileSize < ONE_KB) && (fileSize >= 0))
							{
								dataFileSize[i] = "Size : " + fileSize + " B";
							}
							else if (fileSize >= ONE_KB)
							{
								String bSize = (fileSize / ONE_KB) + " KB";
								dataFileSize[i] = "Size : " + bSize;

							}
							else
							{
								dataFileSize[i] = "Size : n/a";
							}
						}
						catch (NumberFormatException E)
						{
							dataFileSize[i] = "Size : n/a";
							E.printStackTrace();
						}
						catch (IllegalFormatConversionException E)
						{
							dataFileSize[i] = "Size : n/a";
							E.printStackTrace();
						}
					}
					else
					{
						dataFileSize[i] = "Size : n/a";
					}

					// lastModified is 0 for a file that cannot be read, which formats as the epoch
					// date.
					final long fileLastModified = file.lastModified();
					Date fileModifiedDate = new Date(fileLastModified);

					String langselect = CommonUtils.getLanguageCode(BackupList.this);

					SimpleDateFormat dateFormat;

					// The pattern depends on the app language code; the patterns carry no explicit
					// locale, so day and month names and the AM/PM marker follow the device's
					// default locale.
					if (langselect.equals("ko"))
					{
						dateFormat = new SimpleDateFormat("yyyy-MM-dd (EEEE) a h:mm:ss");
					}
					else if (langselect.equals("en"))
					{
						dateFormat = new SimpleDateFormat("E MMM dd yyyy a h:mm:ss");
					}
					else
					{
						dateFormat = new SimpleDateFormat("E dd.MM.yyyy a h:mm:ss");						
					}
					
					dataCreatedAt[i] = dateFormat.format(fileModifiedDate);					
					
					// Three characters: "-", then r or -, then w or -; a readable but not writable
					// file gives "-r-", and the NullPointerException path stores "---".
					String permissions;
					if (file.canRead() == true)
					{
						permissions = "-" + "r";
					}
					else
					{
						permissions = "-" + "-";
					}

					if (file.canWrite() == true)
					{
						permissions = permissions + "w";
					}
					else
					{
						permissions = permissions + "-";
					}

					dataPermission[i] = permissions;
				}
				catch (NullPointerException e)
				{
					e.printStackTrace();
					dataFileSize[i] = "Size : n/a";
					dataPermission[i] = "---";
				}

				// Every row gets the text-file icon whatever its extension.
				dataIcon[i] = getResources().getDrawable(R.drawable.file_txt);
				// "2": not an xml file, "1": xml parses, "0": xml fails to parse
				String isEntityValidXML = "2";

				// ".xml" anywhere in the name triggers a full parse; the result stays "1" unless
				// the parse throws, and any exception gives "0".
				if (dataNAME[i].indexOf(".xml") >= 0)
				{
					try
					{
						File xmlFilePath = new File(Common.getAppDirPath(BackupList.this) + "/" + dataNAME[i]);
						
						Uri xmlFileUri = FileUtils.getUri(xmlFilePath);
						
						Logger.i("BackupList", "SmartNotepad", "xmlFilePath : " + xmlFilePath);
						Logger.i("BackupList", "SmartNotepad", "xmlFileUri : " + xmlFileUri);
										
						XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();
						
						SimpleErrorHandler xmlErrorHandler = new SimpleErrorHandler();
						xmlReader.setErrorHandler(xmlErrorHandler);
						// The file URI string is the system id, so the parser opens and reads the
						// file itself.
						xmlReader.parse(new InputSource(xmlFileUri.toString()));
						
						isEntityValidXML = "1";
					}
					catch (SAXException e)
					{
						e.printStackTrace();
						isEntityValidXML = "0";
					}
					catch (ParserConfigurationException e)
					{
						e.printStackTrace();
						isEntityValidXML = "0";				
					}
					catch (IOException e)
					{
						e.printStackTrace();
						isEntityValidXML = "0";
					}
					catch (Exception e)
					{
						e.printStackTrace();
						isEntityValidXML = "0";
					}					
				}

				dataXmlValidity[i] = isEntityValidXML;
				// Argument order must match the CustomObject constructor: label, name, size, icon,
				// date, permission, validity.
				data.add(new ItemBackupFragment.CustomObject(dataLabel[i], dataNAME[i], dataFileSize[i], dataIcon[i], dataCreatedAt[i], dataPermission[i], dataXmlValidity[i]));
			}
		}

		// Mounted with files shows their rows. Mounted with none, including an unlistable
		// directory, shows a "NULL" row; unmounted shows "SDCARD UNMOUNT!".
		if ((Environment.getExternalStorageState().contentEquals(Environment.MEDIA_MOUNTED)) == true)
		{
			if (data.size() > 0)
			{
				BackupListAdapter adapter = new BackupListAdapter(BackupList.this, BackupList.this, data);
				setListAdapter(adapter);
			}
			else
			{
				data.add(new ItemBackupFragment.CustomObject("", "NULL", "", null, "", "", ""));
				BackupListAdapter adapter = new BackupListAdapter(BackupList.this, BackupList.this, data);
				setListAdapter(adapter);
			}
		}
		else
		{
			data.add(new ItemBackupFragment.CustomObject("", "SDCARD UNMOUNT!", "", null, "", "", ""));
			BackupListAdapter adapter = new BackupListAdapter(BackupList.this, BackupList.this, data);
			setListAdapter(adapter);
		}

		try
		{

			// Resetting first keeps fileCount at 0 when files is null and the next assignment
			// throws.
			fileCount = 0;

		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
			fileCount = 0;

		}

		try
		{
			fileCount = files.length;
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}

		// The footer stays hidden until something is selected.
		if (selectedItems.size() <= 0)
		{
			setFooterVisible(1);
		}

	}

	// analytics.google
	@Override
	protected void onStart()
	{
		Logger.i("BackupList", "SmartNotepad", "onStart");
		super.onStart();

		// Starts analytics tracking for this activity; onStop ends it with activityStop.
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop()
	{
		Logger.i("BackupList", "SmartNotepad", "onStop()");
		super.onStop();

		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public final void onReceive(final int code)
	{
		// The ad callback only logs the code it receives.
		Logger.i("BackupList", "SmartNotepad", "Nhn onReceive() : " + code);
	}

	@Override
	public void setChecked(boolean checked)
	{
		if (selectionCheckBox != null)
		{
			selectionCheckBox.setChecked(checked);
		}
	}

	@Override
	public void toggle()
	{
		if (selectionCheckBox != null)
		{
			selectionCheckBox.toggle();
		}
	}

}
