/*
 * Settings screen: onCreate swaps the action bar title for a custom view and places
 * AppSettingsFragment over the whole content area on first creation. The options menu adds two
 * entries whose ids are matched in onOptionsItemSelected to share the app or open
 * SmartAppsActivity, and the up arrow closes the screen.
 */
package com.evlavan.SmartNotepad.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.evlavan.SmartNotepad.R;
import com.evlavan.SmartNotepad.fragments.AppSettingsFragment;
import com.evlavan.SmartNotepad.utils.CommonUtils;
import com.evlavan.SmartNotepad.utils.Logger;
import com.evlavan.SmartNotepad.utils.SmartAppsUtils;

public class AppSettingsActivity extends AppCompatActivity {
	LayoutInflater inflater;
	View actionBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Needs a theme that supplies an action bar, since getSupportActionBar is dereferenced
		// directly here.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		inflater = LayoutInflater.from(this);

		// Inflated without a parent because setCustomView attaches it to the action bar.
		actionBarView = inflater.inflate(R.layout.actionbar_custom_title, null);

		TextView titleTextView = (TextView) actionBarView.findViewById(R.id.actionbar_title);
		titleTextView.setText(R.string.subtitle_appsettings);
		getSupportActionBar().setCustomView(actionBarView);
		getSupportActionBar().setCustomView(actionBarView);

        // Display the fragment as the main content. After recreation the restored fragment stays.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            Fragment fragment = new AppSettingsFragment();
            // Replacing into android.R.id.content makes the fragment fill the whole screen, so no
            // setContentView is needed.
            transaction.replace(android.R.id.content, fragment, "AppSettingsFragment");
            transaction.commit();
            // Runs the commit immediately, so the fragment is already attached and findable by its
            // tag once onCreate returns.
            fragmentManager.executePendingTransactions();
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	Logger.d("AppSettingsAtivity", "SmartNotes", "onCreateOptionsMenu()");
    	super.onCreateOptionsMenu(menu);
    	//MenuItem도 LocaleUtil.multiLanguage(String)을 적용해서 String을 넣어줘야함.
    	menu.add(0, 1008, 0, CommonUtils.stringFirstUpper(getString(R.string.text_recommend)));
    	menu.add(0, 11, 0, 
    			CommonUtils.stringFirstUpper(getString(R.string.text_smartwho_apps_title)));
    	return true;
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1008: // recommend app
			SmartAppsUtils.linkAppShare(this);
			return true;
		case 11: // SmartWho apps
			// A failed launch is only printed, and the item still counts as handled by returning
			// true.
			try {
				startActivity(new Intent(this, SmartAppsActivity.class));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return true;
		// This is the up arrow enabled in onCreate; finishing returns to whichever activity opened
		// this one.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
    
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Only logs before the default handling; the menu is not changed here.
		Logger.d("AppSettingsAtivity", "SmartNotes", "onPrepareOptionsMenu()");
		return super.onPrepareOptionsMenu(menu);
	}
}
