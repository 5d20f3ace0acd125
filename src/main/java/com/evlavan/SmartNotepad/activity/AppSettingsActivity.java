package com.evlavan.SmartNotepad.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.evlavan.SmartNotepad.R;
import com.evlavan.SmartNotepad.fragment.SettingsFragment;
import com.evlavan.SmartNotepad.util.FontFitTextView;
import com.evlavan.SmartNotepad.util.LocaleUtil;
import com.evlavan.SmartNotepad.util.AppLog;
import com.evlavan.SmartNotepad.util.AppLauncher;

public class AppSettingsActivity extends AppCompatActivity {
	LayoutInflater inflater;
	View actionBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		inflater = LayoutInflater.from(this);

		actionBarView = inflater.inflate(R.layout.actionbar_custom_title, null);

		// The view at acionbar_title must be a FontFitTextView, or this cast throws.
		TextView titleTextView = (FontFitTextView) actionBarView.findViewById(R.id.acionbar_title);
		titleTextView.setText(R.string.subtitle_appsettings);
		getSupportActionBar().setCustomView(actionBarView);
		getSupportActionBar().setCustomView(actionBarView);

        // Display the fragment as the main content.
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();

        Fragment fragment = new SettingsFragment();
        // Replacing into android.R.id.content makes the fragment fill the whole screen, so no
        // setContentView is needed. This runs on every creation, so after recreation a restored
        // fragment is swapped for a new one.
        mFragmentTransaction.replace(android.R.id.content, fragment, "AppSettingsFragment");
        mFragmentTransaction.commit();
		// Runs the commit at once, so the fragment is attached before onCreate returns.
		mFragmentManager.executePendingTransactions();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	AppLog.debug("AppSettingsAtivity", "SmartNotes", "onCreateOptionsMenu()");
    	super.onCreateOptionsMenu(menu);
    	//MenuItem도 LocaleUtil.multiLanguage(String)을 적용해서 String을 넣어줘야함.
    	menu.add(0, 1008, 0, LocaleUtil.multiLanguage(getString(R.string.link_menu_recommend)));
    	// Item ids 1008 and 11 must match the cases in onOptionsItemSelected.
    	menu.add(0, 11, 0, 
    			LocaleUtil.multiLanguage(getString(R.string.smartwho_apps)));
    	return true;
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int mId = item.getItemId();
		switch (mId) {
		case 1008: // recommend app
			AppLauncher.shareRecommendApp(this);
			return true;
		case 11: // SmartWho apps
			// A failed launch is only logged, and the item still counts as handled.
			try {
				startActivity(new Intent(this, SmartAppsActivity.class));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return true;
		case android.R.id.home:
			finish();
			// Called right after finish() so the closing slide animation replaces the default one.
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
    
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		AppLog.debug("AppSettingsAtivity", "SmartNotes", "onPrepareOptionsMenu()");
		return super.onPrepareOptionsMenu(menu);
	}
}
