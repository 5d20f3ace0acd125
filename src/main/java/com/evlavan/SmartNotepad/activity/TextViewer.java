package com.evlavan.SmartNotepad.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evlavan.SmartNotepad.R;
import com.evlavan.SmartNotepad.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class TextViewer extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Preference strings read in onResume: fontSizeInput picks the dimension bucket for both
	 * views, fontSizeOutput gives the viewer's first sp size.
	 */
	String fontSizeInput;
	String fontSizeOutput;
	SharedPreferences preferences;
	InputMethodManager inputMethodManager;
	/**
	 * Kept as a field so the finally block in readFile can close it.
	 */
	BufferedReader reader;
	/**
	 * Never cleared, so each readFile call appends to whatever earlier calls left here and returns
	 * all of it.
	 */
	StringBuffer contents = new StringBuffer();
	LinearLayout rootLayout;
	TextView viewer;
	/**
	 * Assigned only inside the try block of onCreate after the file has been read, so it stays
	 * null when reading fails.
	 */
	EditText pathField;
	
	Context appContext;

	GoogleAnalytics analytics;
	Tracker tracker;

	LayoutInflater inflater;
	View titleView;
	
	/**
	 * Reads line by line and appends each line plus the platform line separator, so line endings
	 * become the platform's and non-empty text always ends with one; on Android a file holding
	 * "a\r\nb" comes back as "a\nb\n".
	 */
	public String readFile(File file) throws IOException {
		try {
			reader = new BufferedReader(new FileReader(file));

			String line = null;
			while ((line = reader.readLine()) != null) {
				contents.append(line).append(System.getProperty("line.separator"));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// A failure while closing is only printed, so it neither replaces the returned text
			// nor an exception already on its way out.
			try {
				if (reader != null) {
					reader.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return contents.toString();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		viewer.findFocus();
		
		if (v.getId() == R.id.textPath) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d("TextViewer", "SmartNotes", "onCreate()");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_text_viewer);
		// Swaps the default title for a custom view: custom display on, plain title off, then the
		// inflated actionbar_custom_title holding the text viewer subtitle is installed.
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		inflater = LayoutInflater.from(this);
		// Inflated with no parent, since setCustomView attaches it to the action bar.
		titleView = inflater.inflate(R.layout.actionbar_custom_title, null);
		TextView titleTextView = (TextView)titleView.findViewById(R.id.actionbar_title);
		titleTextView.setText(R.string.subtitle_textviewer);
		getSupportActionBar().setCustomView(titleView);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		appContext = this.getApplicationContext();
		inputMethodManager = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		getSupportActionBar().setDisplayUseLogoEnabled(true);

		rootLayout = (LinearLayout) findViewById(R.id.LinearLayout01);

		Uri path = getIntent().getData();
		String filePath = path.toString();
		
		if (filePath.indexOf("file://") != -1) {
			filePath = path.toString().substring(7);
		}

		viewer = (TextView) findViewById(R.id.textViewer);
		// Any exception from decoding, reading or setting up the views lands in the catch below,
		// which replaces the content with an error message and leaves pathField unset.
		try {
			String decodedPath = Uri.decode(filePath);
			Logger.d("TextViewer", "SmartNotes", "filePath : " + decodedPath);

			String content = readFile(new File(decodedPath));

			pathField = (EditText) findViewById(R.id.textPath);
			pathField.setText(decodedPath);

			viewer.setLinksClickable(false);
			viewer.setText(content);
			
			// Hides any soft keyboard for the windows of both views once the content is shown.
			inputMethodManager.hideSoftInputFromWindow(pathField.getWindowToken(), 0);
			inputMethodManager.hideSoftInputFromWindow(viewer.getWindowToken(), 0);
		} catch (Exception e) {
			viewer.setText("File read error!");
		}
		final HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView01);
		// Posted to the view's queue with a 500 ms delay, so the scroll to the right edge runs
		// after onCreate has returned rather than during it.
		scrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		}, 500L);
		
		/** Google Analytics */
		// Instantiate the GoogleAnalytics singleton for your application.
		analytics = GoogleAnalytics.getInstance(appContext);
		// Create a tracker from the analytics_config XML resource
		tracker = analytics.newTracker(0); // R.xml.analytics_config is in no resource
		/** Google Analytics*/
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();

		// Inflates the sub_main menu, whose close item is handled in onOptionsItemSelected;
		// returning true lets the menu show.
		inflater.inflate(R.menu.sub_main, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		Logger.d("TextViewer", "SmartNotes", "onDestroy()");
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The home button and the close item both finish the activity and report the item as
		// handled; any other item goes to the default handling.
		if (id == android.R.id.home || id == R.id.action_close_menu) {
			finish();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Only logs; the menu is left as the superclass prepares it.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Logger.d("TextViewer", "SmartNotes", "onPrepareOptionsMenu()");
		
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Runs on every return to the screen, so font preferences changed elsewhere take effect here,
	 * and each run also sends a screen view through the tracker built in onCreate.
	 */
	@Override
	protected void onResume() {
		Logger.d("TextViewer", "SmartNotes", "onResume()");

		super.onResume();

		// Both preferences are strings defaulting to "14"; the output size reaches the viewer as
		// an sp value and is replaced by a pixel size below whenever the try block completes.
		fontSizeOutput = preferences.getString("PREFERENCE_FONTSIZE_OUTPUT", "14");
		fontSizeInput = preferences.getString("PREFERENCE_FONTSIZE_INPUT", "14");
		
		rootLayout.setBackgroundColor(Color.WHITE);
		viewer.setTextSize(Float.valueOf(fontSizeOutput));

		Float listContentFont;
		Float readPathFont;
		// If anything here throws, for example when pathField stayed null after a failed read,
		// sizes stay as already set and the analytics step still runs.
		try {
			Float defaultFont = Float.valueOf(14F);
			Float originFont = Float.valueOf(18F);

			// "10", "12", "14", "16" and "18" map to list_content_font_size_01 through _05, and
			// any other value falls back to the "14" bucket. The path field uses the same
			// dimension plus 8, 7, 6, 5 or 4 pixels, a margin that shrinks as sizes grow; for "16"
			// with a 40 px dimension, content gets 40 px and the path 45 px.
			if (fontSizeInput.equals("10")) {
				listContentFont = Float.valueOf(getResources().getDimension(R.dimen.list_content_font_size_01));
				readPathFont = Float.valueOf(getResources().getDimension(R.dimen.list_content_font_size_01));
				readPathFont += 8F;
			} else if (fontSizeInput.equals("12")) {
				listContentFont = Float.valueOf(getResources().getDimension(R.dimen.list_content_font_size_02));
				readPathFont = Float.valueOf(getResources().getDimension(R.dimen.list_content_font_size_02));
				readPathFont += 7F;
			} else if (fontSizeInput.equals("14")) {
				listContentFont = Float.valueOf(getResources().getDimension(R.dimen.list_content_font_size_03));
				readPathFont = Float.valueOf(getResources().getDimension(R.dimen.list_content_font_size_03));
				readPathFont += 6F;
			} else if (fontSizeInput.equals("16")) {
				listContentFont = Float.valueOf(getResources().getDimension(R.dimen.list_content_font_size_04));
				readPathFont = Float.valueOf(getResources().getDimension(R.dimen.list_content_font_size_04));
				readPathFont += 5F;
			} else if (fontSizeInput.equals("18")) {
				listContentFont = Float.valueOf(getResources().getDimension(R.dimen.list_content_font_size_05));
				readPathFont = Float.valueOf(getResources().getDimension(R.dimen.list_content_font_size_05));
				readPathFont += 4F;
			} else {
				listContentFont = Float.valueOf(getResources().getDimension(R.dimen.list_content_font_size_03));
				readPathFont = Float.valueOf(getResources().getDimension(R.dimen.list_content_font_size_03));
				readPathFont += 6F;
			}

			Logger.d("TextViewer", "SmartNotes", "list_content_font_size_01, list_content_font_size_02 :" + listContentFont + " - " + readPathFont);
			
			// getDimension returns pixels for the current display, hence COMPLEX_UNIT_PX here
			// instead of the sp unit used above.
			pathField.setTextSize(TypedValue.COMPLEX_UNIT_PX, readPathFont);
			viewer.setTextSize(TypedValue.COMPLEX_UNIT_PX, listContentFont);
		} catch (Exception e) {
			// do nothing.
		}

		/** Google Analytics */
		Logger.d("TextViewer", "SmartNotes", "onResume()SmartNotes#TextViewer");
		// Set the screen name
		tracker.setScreenName("SmartNotes#TextViewer");
		// Send a screen view
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		/** Google Analytics*/
	}

	/**
	 * onStart, onStop and onDestroy only log the callback before delegating to the superclass.
	 */
	@Override
	protected void onStart() {
		Logger.d("TextViewer", "SmartNotes", "onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Logger.d("TextViewer", "SmartNotes", "onStop()");
		super.onStop();
	}
}
