/*
 * Hosts the notepad's main screen: a toolbar with a custom title view, a navigation drawer that
 * swaps content fragments in one container, and a menu action that opens the note editor. onCreate
 * installs the note list under the tag "NoteListFragment"; drawer selections replace it with other
 * fragments under their own tags, and onBackPressed reads the current tag to choose between
 * leaving the activity and returning to the list. Each pause starts a background copy of the app's
 * database file to a fixed backup file when auto backup is on. Each start broadcasts a home-screen
 * shortcut request once the date stored in shared preferences is more than 50 days old.
 */
package com.evlavan.SmartNotepad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import com.google.android.material.navigation.NavigationView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.evlavan.SmartNotepad.activity.NoteAdd;
import com.evlavan.SmartNotepad.db.DbBase;
import com.evlavan.SmartNotepad.fragments.ItemBackupFragment;
import com.evlavan.SmartNotepad.fragments.CalendarFragment;
import com.evlavan.SmartNotepad.fragments.DbBackupFragment;
import com.evlavan.SmartNotepad.fragments.NoteListFragment;
import com.evlavan.SmartNotepad.fragments.AppInfoFragment;
import com.evlavan.SmartNotepad.fragments.AppSettingsFragment;
import com.evlavan.SmartNotepad.fragments.TrashBoxFragment;
import com.evlavan.SmartNotepad.utils.Logger;
import com.evlavan.SmartNotepad.utils.FontFitTextView;
import com.evlavan.SmartNotepad.utils.CommonUtils;
import com.evlavan.SmartNotepad.utils.SmartWhoNotificationManager;
import com.evlavan.SmartNotepad.utils.Common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

import org.joda.time.DateTime;

public class NoteList extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{
	/**
	 * Inflated once in onCreate and reused by setActionBarTitle, which only changes its text
	 * before installing it as the action bar's custom view.
	 */
	View actionBarView;
	LayoutInflater layoutInflater;

	/**
	 * Filled from the nav_drawer_items array; selectDrawerItem indexes it by position, so that
	 * position must lie inside the array.
	 */
	String[] drawerItems;
	private String[] drawerLabels;
	int selectedPosition = 0;

	/**
	 * Tag of the fragment last chosen in the drawer; these strings are the fragment manager tags
	 * that onBackPressed compares against.
	 */
	private String currentFragmentTag;

	private boolean pendingReset = false;
	private long lastShortcutCheck = 0L;

	// clears pendingReset when a message with what == 1 arrives
	private Handler resetHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				pendingReset = false;
			}
		}
	};

	/**
	 * Assigned in onCreate; onStart and onPause read it, relying on the lifecycle calling onCreate
	 * first.
	 */
	public SharedPreferences prefs;
	private boolean shortcutRun;
	private long shortcutRunDate;

	public Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

		// custom title view
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		layoutInflater = LayoutInflater.from(this);

		// Inflated with a null parent because its host is the action bar, which setActionBarTitle
		// attaches it to.
		actionBarView = layoutInflater.inflate(R.layout.actionbar_custom_title, null);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.text_navigation_drawer_open, R.string.text_navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Aligns the toggle icon with the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

		// 아래 한줄이 화이트 -> 원본으로
		navigationView.setItemIconTintList(null);

        drawerItems  = getResources().getStringArray(R.array.nav_drawer_items);
        drawerLabels = getResources().getStringArray(R.array.nav_drawer_items);

        NoteListFragment initialFragment = null;

		// The INTENT_KIND extra is only logged; the list fragment is installed whatever its value.
		try
		{
			String targetFragment = getIntent().getStringExtra("INTENT_KIND");
			Logger.d("NoteList", "SmartNotes", "INTENT onCreate() targetFragment : " + targetFragment);
		}
		catch(Exception e)
		{
		}

		initialFragment = new NoteListFragment();

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// onBackPressed checks this "NoteListFragment" tag to decide whether back may close the
		// activity.
		transaction.replace(R.id.frame_container, initialFragment, "NoteListFragment");

		transaction.commit();
		// Runs the replace immediately, so the container already holds a tagged fragment when
		// onBackPressed calls getTag on it.
		fragmentManager.executePendingTransactions();

		appContext = this.getApplicationContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Stored as a string; the default "2" parses to 2, and a non-numeric stored value would
		// make parseInt throw out of onCreate.
		String preferenceStatusBarEx = prefs.getString("PREFERENCE_STATUSBAR_INTEGRATION", "2");
		int preferenceStatusBarInt = Integer.parseInt(preferenceStatusBarEx);

		SmartWhoNotificationManager.sendNotificationForNotiLink(appContext, preferenceStatusBarInt);

    }


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_for_new_note, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		// Opens NoteAdd with any data URI this activity was launched with; launch failures are
		// swallowed, and the item still falls through to the superclass handler.
		if(id == R.id.action_write)
		{
			try
			{
				Intent intent = new Intent(this, NoteAdd.class);
				intent.setData(getIntent().getData());

				CommonUtils.startActivitySafety(this, intent);
			}
			catch(Exception e)
			{
			}
		}

		return super.onOptionsItemSelected(item);
	}

    /**
     * An index outside drawerItems throws ArrayIndexOutOfBoundsException before selectedPosition
     * changes.
     */
    public void selectDrawerItem(int position)
    {
		setActionBarTitle(drawerItems[position]);

		selectedPosition = position;
    }

	public void setActionBarTitle(String titleString)
	{
		Logger.d("NoteList", "SmartNotes", "setActionBarTitle() title : " + titleString);

		FontFitTextView textView = (FontFitTextView) actionBarView.findViewById(R.id.actionbar_title);
		textView.setText(titleString);

		// Installs the view on every call, so the new title shows even on the first call, when no
		// custom view has been set yet.
		getSupportActionBar().setCustomView(actionBarView);
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem menuItem)
	{
		// Each branch pairs a new fragment with the tag it is stored under; an unknown id leaves
		// fragment null, so the container keeps its content while the tag still becomes
		// "NoteListFragment".
		Fragment fragment = null;

		int id = menuItem.getItemId();

		if(id == R.id.left_main_menu_01)
		{
			fragment = new NoteListFragment();
			currentFragmentTag = "NoteListFragment";
		}
		else if(id == R.id.left_main_menu_02)
		{
			fragment = new CalendarFragment();
			currentFragmentTag = "CalendarFragment";
		}
		else if(id == R.id.left_main_menu_03)
		{
			fragment = new ItemBackupFragment();
			currentFragmentTag = "BackupFragment";
		}
		else if(id == R.id.left_main_menu_04)
		{
			fragment = new TrashBoxFragment();
			currentFragmentTag = "TrashBoxFragment";
		}
		else if(id == R.id.left_main_menu_05)
		{
			fragment = new AppInfoFragment();
			currentFragmentTag = "ProgramInfoFragment";
		}
		else if(id == R.id.left_main_menu_06)
		{
			fragment = new AppSettingsFragment();
			currentFragmentTag = "SettingsFragment";
		}
		else if(id == R.id.left_main_menu_07)
		{
			fragment = new DbBackupFragment();
			currentFragmentTag = "DbBackupFragment";
		}
		else
		{
			currentFragmentTag = "NoteListFragment";
		}

		if(fragment != null)
		{
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(R.id.frame_container, fragment, currentFragmentTag);
			ft.commit();
			// Runs the replace synchronously, before the drawer closes.
			fragmentManager.executePendingTransactions();
		}

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The drawer closes for every selection, including ids that load nothing, and returning
		// true marks the item as selected.
		drawer.closeDrawer(GravityCompat.START);

		return true;
	}
    
    @Override
    public void onBackPressed()
    {
		FragmentManager fragManager = getSupportFragmentManager();
		Fragment lastFragment = fragManager.findFragmentById(R.id.frame_container);
		// Assumes the container always holds a fragment, which onCreate ensures by installing the
		// list synchronously.
		String lastTag = lastFragment.getTag();

		Logger.d("NoteList", "SmartNotes", "onBackPressed() lastTag : " + lastTag);

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

		// An open drawer takes the back press first, so back never leaves the screen while the
		// drawer is showing.
		if (drawer.isDrawerOpen(Gravity.START))
		{
			drawer.closeDrawer(Gravity.START);
		}
		else
		{
			// Only the list screen passes back to the default handling, which closes the activity;
			// any other screen, such as one tagged "CalendarFragment", is replaced with a new list
			// fragment, and nothing is added to the back stack.
			if (lastTag.equals("NoteListFragment"))
			{
		        Logger.d("NoteList", "SmartNotes", "onBackPressed() Here 1");

				super.onBackPressed();
			}
			else
			{
				Logger.d("NoteList", "SmartNotes", "onBackPressed() Here 2");

				FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
				tx.replace(R.id.frame_container, new NoteListFragment(), "NoteListFragment");
				tx.commit();
			}
		}

    }

    @Override
	public void onResume()
	{
        Logger.d("NoteList", "SmartNotes", "onResume()");

		super.onResume();
	}

	@Override
	public void onPause()
	{
        Logger.d("NoteList", "SmartNotes", "onPause()");

		try
		{
			// Defaults to on when the preference was never saved, so every pause starts a new
			// BackupTask unless the user has turned it off.
			boolean preferenceAutoBackup = prefs.getBoolean("PREFERENCE_AUTO_BACKUP", true);

			if (preferenceAutoBackup)
			{
				Logger.d("NoteList", "SmartNotes", "onPause() - preferenceAutoBackup : " + preferenceAutoBackup);
				// doInBackground reads indexes 0 to 2, so fewer than three arguments would throw
				// inside its try block and cancel the task.
				new BackupTask().execute("BACKUP", "", "");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}


		super.onPause();
	}

	@Override
	public void onStart()
	{
		Logger.d("NoteList", "SmartNotes", "onStart()");

		super.onStart();

		try
		{
			// With the defaults, a first start has a date of 0L, so compareDate is 4,320,000,000
			// ms after the epoch, long past, and the shortcut is added.
			shortcutRun = prefs.getBoolean("PREFERENCE_SHORTCUT_RUN", true);
			shortcutRunDate = prefs.getLong("PREFERENCE_SHORTCUT_RUN_DATE", 0L);

			Logger.d("NoteList", "SmartNotes", "Shortcut - preferenceShortcutRun:" + shortcutRun);

			if (shortcutRun)
			{
				long nowDate = System.currentTimeMillis();
				// 50 × 24 × 60 × 60 × 1000 = 4,320,000,000 ms; the L suffix keeps the product in
				// long, since as an int it would exceed 2,147,483,647 and wrap around.
				long compareDate = shortcutRunDate + (50L * 24 * 60 * 60 * 1000);

				Logger.d("NoteList", "SmartNotes", "Shortcut - nowDate:" + nowDate);
				Logger.d("NoteList", "SmartNotes", "Shortcut - preferenceShortcutRunDate:" + shortcutRunDate);
				Logger.d("NoteList", "SmartNotes", "Shortcut - compareDate:" + compareDate);

				if (nowDate > compareDate)
				{
					addShortcut();

					// The run date is saved whether or not the launcher accepted the shortcut,
					// because addShortcut swallows its own exceptions. Either way, the next
					// attempt waits another 50 days.
					shortcutRunDate = nowDate;

					saveShortcutRunDate(nowDate);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * commit writes synchronously, so the date is on disk before onStart returns.
	 */
	private void saveShortcutRunDate(long nowDate)
	{
		Logger.d("NoteList", "SmartNotes", "saveShortcutRunDate() nowDate:" + nowDate);
		try
		{
			SharedPreferences.Editor editor = prefs.edit();

			editor.putLong("PREFERENCE_SHORTCUT_RUN_DATE", nowDate);
			editor.commit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Runs exportDatabase off the main thread, with command selecting the action; an exception is
	 * kept in errorMessage and cancels the task, after which AsyncTask calls onCancelled instead
	 * of onPostExecute.
	 */
	private class BackupTask extends AsyncTask<String, Void, Boolean>
	{
		String command = "";
		String firstArg = "";
		String secondArg = "";

		boolean succeeded = false;

		private String errorMessage = null;

		@Override
		protected void onPreExecute()
		{
			Logger.d("NoteList", "SmartNotes", "BackgroundJob onPreExecute()");
		}

		@Override
		protected Boolean doInBackground(String... args)
		{
			Logger.d("NoteList", "SmartNotes", "BackgroundJob doInBackground() args[0] : " + args[0]);

			try
			{
				this.command = args[0];
				this.firstArg = args[1];
				this.secondArg = args[2];

				if (command.equals("BACKUP"))
				{
					succeeded = exportDatabase();
				}
			}
			catch (IllegalArgumentException ex)
			{
				errorMessage = ex.getMessage();
				this.cancel(true);
			}
			catch (Exception ex)
			{
				errorMessage = ex.getMessage();
				this.cancel(true);
			}

			return true;
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			handleResult(result);
		}

		/**
		 * Only logs; the outcome of the copy is not reported to the user.
		 */
		protected void handleResult(Boolean result)
		{
			Logger.d("NoteList", "SmartNotes", "BackgroundJob onPostExecute()");
		}
	}

	/**
	 * Returns true only when the app directory is writable and the copy finishes; any exception,
	 * such as a missing database file, is printed and yields false.
	 */
	private boolean exportDatabase()
	{
		Logger.d("NoteList", "SmartNotes", "exportDB()");

		boolean succeeded = false;

		try
		{
			File sd = new File (Common.getAppDirPath(appContext));
			File data = Environment.getDataDirectory();

			Logger.d("NoteList", "SmartNotes", "exportDB() - data.toString() : " + data.toString());
			Logger.d("NoteList", "SmartNotes", "exportDB() - now : " + DateTime.now().toString("yyyyMMdd_HHmmss"));

			if (sd.canWrite())
			{
				// This is resolved under the data directory, e.g. "/data" +
				// "/data/com.evlavan.SmartNotepad/databases/" + the database name.
				String currentDBPath = "/data/com.evlavan.SmartNotepad/databases/" + DbBase.DATABASE_NAME;
				// A fixed name, so each backup replaces the previous one: FileOutputStream
				// truncates an existing file before writing.
				String backupDBPath  = "AUTO_BACKUP_SmartNotes.db";

				Logger.d("NoteList", "SmartNotes", "exportDB() - currentDBPath : " + currentDBPath);
				Logger.d("NoteList", "SmartNotes", "exportDB() - backupDBPath : " + backupDBPath);

				File currentDB = new File(data, currentDBPath);
				File backupDB = new File(sd, backupDBPath);

				// try-with-resources closes both channels even when the transfer throws.
				try (FileChannel src = new FileInputStream(currentDB).getChannel();
					 FileChannel dst = new FileOutputStream(backupDB).getChannel())
				{
					// Copies from position 0 in one call, with the length taken from the source's
					// size at that moment.
					dst.transferFrom(src, 0, src.size());
				}
				succeeded = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return succeeded;
	}

	/**
	 * Broadcasts the launcher's INSTALL_SHORTCUT action with a launch intent, name and icon; the
	 * launcher decides whether to act on it, and no result comes back to the caller.
	 */
	private void addShortcut()
	{
		Logger.d("NoteList", "SmartNotes", "addShortcut()");

		try
		{
			Intent activityIntent = new Intent();

			activityIntent.setAction(Intent.ACTION_MAIN);
			activityIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			// getClass().getName() names this activity, so the shortcut opens NoteList; NEW_TASK
			// lets it start from the home screen, and CLEAR_TOP removes activities above an
			// existing instance.
			activityIntent.setClassName(appContext, getClass().getName());
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			Intent.ShortcutIconResource shortcutIconResource = Intent.ShortcutIconResource.fromContext(this, R.mipmap.ic_launcher);

			Intent shortCutIntent = new Intent();
			shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, activityIntent);
			shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, this.getResources().getString(R.string.app_name));
			shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shortcutIconResource);
			// Asks launchers that honour this extra not to add a second icon with the same name.
			shortCutIntent.putExtra("duplicate", false);
			shortCutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

			this.sendBroadcast(shortCutIntent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
