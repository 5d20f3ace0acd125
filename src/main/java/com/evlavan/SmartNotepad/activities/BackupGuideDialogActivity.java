package com.evlavan.SmartNotepad.activities;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;

import com.evlavan.SmartNotepad.R;
import com.evlavan.SmartNotepad.utils.FirebaseAnalyticsManager;
import com.evlavan.SmartNotepad.utils.Logger;

/**
 * Shows the backup guide. Tapping the footer, the cancel button or the home arrow closes it.
 */
public class BackupGuideDialogActivity extends AppCompatActivity implements View.OnClickListener {

  private static final String LOG_TAG2 = "SmartNotes";
  private static final String LOG_TAG1 = "BackupGuideDialogActivity";
  private TextView customActionBarTitle;//custom action bar's title
  LinearLayout linearFooter;
  Button textCancel;

  /**
   * Lets the window content fit inside the system bars, draws opaque colored status and
   * navigation bars, and requests a light navigation bar on Android 8 and later.
   */
  private void disableEdgeToEdge() {
    Window window = getWindow();

    WindowCompat.setDecorFitsSystemWindows(window, true); // content is laid out inside the system bars

    // Remove translucent system bars
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    // Draw the system bar backgrounds with our own colors
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    // The bar colors take effect only because the translucent flags are cleared and
    // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set above.
    window.setStatusBarColor(Color.parseColor("#042847"));
    window.setNavigationBarColor(Color.parseColor("#F5F7F9"));

    //--- For Android 8 or higher: Light Navigation Bar
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android Oreo (API 26)
      View decorView = window.getDecorView();
      // ORs the flag into the existing visibility so other flags stay set. A light navigation bar
      // uses dark icons, which keeps them visible on the light color set above.
      decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }

    //--- For Android 15 (API 35) and later
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
      // Attempted only on API 35 and later. Any exception is logged and skipped, so the flags and
      // colors set above stay in effect.
      try {
      } catch (Exception ex) {
        Logger.e(LOG_TAG1, LOG_TAG2, ex);
      }
    }
  }

  private void setupActionBar() {
    ActionBar ab = getSupportActionBar();
    if (ab != null) {
      ab.setDisplayShowTitleEnabled(false);
      ab.setDisplayShowCustomEnabled(true);//if not, can not set customView
      ab.setDisplayHomeAsUpEnabled(true);
      ab.setDisplayShowHomeEnabled(true);

      //Create Custom view (from XML) and Setting customView to ActionBar
      LayoutInflater inflator = LayoutInflater.from(this);
      // A null root is used because the action bar becomes the parent once setCustomView attaches
      // the view.
      @SuppressLint("InflateParams") View abCustomView = inflator.inflate(R.layout.actionbar_custom_title, null);
      ab.setCustomView(abCustomView);

      //Init ActionBar's Title
      customActionBarTitle = abCustomView.findViewById(R.id.actionbar_title);
      customActionBarTitle.setText(getString(R.string.text_data_guide));

      //Set custom actionbar (action bar) background image
      ab.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_appbar_3d));
      ab.setElevation(8); //8dp
    }
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    // The footer and the cancel button share this listener. Clicks on any other view are ignored.
    if (id == R.id.linearFooter || id == R.id.textCancel) {
      finish();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Called before super.onCreate and setContentView, so the window flags and bar colors are set
    // before any content is attached.
    disableEdgeToEdge();
    Logger.d(LOG_TAG1, LOG_TAG2, "onCreate");
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_backup_guide);

    //Init Toolbar
    setupActionBar();

    textCancel = findViewById(R.id.textCancel);
    // The activity itself handles the click, which routes it to onClick.
    textCancel.setOnClickListener(this);

    //Handling Footer
    linearFooter = findViewById(R.id.linearFooter);
    linearFooter.setOnClickListener(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Logger.d(LOG_TAG1, LOG_TAG2, " onDestroy");
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
      default:
        return super.onOptionsItemSelected(item);
    }
    return true;
  }

  @Override
  public void onPause() {
    super.onPause();
    Logger.d(LOG_TAG1, LOG_TAG2, " onPause");
  }

  @Override
  public void onRestart() {
    super.onRestart();
    Logger.d(LOG_TAG1, LOG_TAG2, " onRestart");
  }

  @Override
  public void onResume() {
    super.onResume();
    Logger.d(LOG_TAG1, LOG_TAG2, " onResume");
    //[Analytic Logging]
    FirebaseAnalyticsManager.getInstance(this).logScreenView("NOTES_BackupGuideDialogActivity", "NOTES_BackupGuideDialogActivity");
  }

  @Override
  public void onStart() {
    super.onStart();
    Logger.d(LOG_TAG1, LOG_TAG2, " onStart");
  }

  @Override
  public void onStop() {
    super.onStop();
    Logger.d(LOG_TAG1, LOG_TAG2, " onStop");
  }
}
