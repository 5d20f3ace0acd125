/*
 * Shows the app settings screen. onCreate sets a custom action bar title, then puts
 * AppSettingsFragment into the window's content container and runs that transaction at once. The
 * options menu adds a recommend entry that starts an app share, and the home button closes the
 * activity. Each resume logs a screen view to analytics.
 */
package com.evlavan.SmartNotepad.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evlavan.SmartNotepad.R;
import com.evlavan.SmartNotepad.fragments.AppSettingsFragment;
import com.evlavan.SmartNotepad.utils.CommonUtils;
import com.evlavan.SmartNotepad.utils.FirebaseAnalyticsManager;
import com.evlavan.SmartNotepad.utils.Logger;
import com.evlavan.SmartNotepad.utils.SmartAppsUtils;

import java.util.Objects;

public class AppSettingsActivity extends AppCompatActivity {

  private static final String LOG_TAG2 = "SmartNotes";
  private static final String LOG_TAG1 = "AppSettingsAtivity";

  /**
   * Menu item id for the recommend entry, matched in onOptionsItemSelected.
   */
  private static final int MENU_RECOMMEND = 1008;
  //----------------------------------------
  // Instance variables
  //----------------------------------------
  View abView;
  LayoutInflater inflator;

  //----------------------------------------
  // Activity methods
  //----------------------------------------
  @SuppressLint("InflateParams")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    /////////////////////////
    // Apply customize action bar
    /////////////////////////
    Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    // Custom display must be on for setCustomView to show the inflated title, and the platform
    // title is hidden so only the custom one appears.
    getSupportActionBar().setDisplayShowCustomEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    inflator = LayoutInflater.from(this);
    // Inflated without a parent because the action bar attaches it, which is why the InflateParams
    // lint warning is suppressed.
    abView = inflator.inflate(R.layout.actionbar_custom_title, null);
    ((TextView) abView.findViewById(R.id.actionbar_title)).setText(R.string.subtitle_appsettings);
    getSupportActionBar().setCustomView(abView);
    getSupportActionBar().setCustomView(abView);
    //----------------------------------------

    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    // The fragment fills the activity's root content container, and the tag lets the fragment
    // manager find it by name.
    ft.replace(android.R.id.content, new AppSettingsFragment(), "AppSettingsFragment");
    ft.commit();
    // Runs the commit synchronously, so the fragment is attached before onCreate returns.
    fm.executePendingTransactions();
  }

  //--- Create menu items here ---
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    Logger.d(LOG_TAG1, LOG_TAG2, "onCreateOptionsMenu()");
    super.onCreateOptionsMenu(menu);
    // Share
    menu.add(Menu.NONE, MENU_RECOMMEND, Menu.NONE, CommonUtils.stringFirstUpper(getString(R.string.text_recommend)));
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The up arrow enabled in onCreate arrives as android.R.id.home and closes this screen.
      case android.R.id.home:
        finish();
        break;

      case MENU_RECOMMEND:
        SmartAppsUtils.linkAppShare(this);
        break;

      default:
        // Activity not needs to process other menu item selections.
        return super.onOptionsItemSelected(item);
    }
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    Logger.d(LOG_TAG1, LOG_TAG2, "onPrepareOptionsMenu()");
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onResume() {
    super.onResume();
    Logger.d(LOG_TAG1, LOG_TAG2, " onResume");
    //[Analytic Logging]
    FirebaseAnalyticsManager.getInstance(this).logScreenView("NOTES_AppSettingsAtivity", "NOTES_AppSettingsAtivity");
  }
}
