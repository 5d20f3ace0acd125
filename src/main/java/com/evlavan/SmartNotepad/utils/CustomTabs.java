/*
 * Builds a bar of four tabs, each an icon and a label, from the custom_tabs layout, and opens a
 * screen when a tab is tapped. init inflates the layout into this view, fills the three parallel
 * arrays by index 0 to 3 and makes this the click listener of every tab. onClick matches the
 * tapped view to an index and hands an intent to launchActivity. selectTab highlights one index on
 * request and leaves the others as they are.
 */
package com.evlavan.SmartNotepad.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlavan.SmartNotepad.BackupList;
import com.evlavan.SmartNotepad.MainActivity;
import com.evlavan.SmartNotepad.R;
import com.evlavan.SmartNotepad.activities.AppSettingsActivity;

public class CustomTabs extends LinearLayout implements View.OnClickListener {

	Context context;
	View view;
	ImageView[] tabIcons;
	TextView[] tabTexts;
	LinearLayout[] tabLayouts;

	public CustomTabs(Context context) {
		super(context);
		this.init(context);
	}
	public CustomTabs(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	private void init(Context context){
		/** init member */
		Logger.d("CustomTabs", "SmartNotepad", "init()");
		this.context = context;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this as root the inflated children are attached here and the returned view is this
		// layout itself, so the lookups below search it.
		this.view = inflater.inflate(res("custom_tabs", "layout"), this);
		
		// Index i in tabLayouts, tabIcons, tabTexts and the onClick branches must all refer to the
		// same tab.
		this.tabLayouts = new LinearLayout[4];
		this.tabLayouts[0] = (LinearLayout)this.view.findViewById(res("tab_01", "id"));
		this.tabLayouts[1] = (LinearLayout)this.view.findViewById(res("tab_02", "id"));
		this.tabLayouts[2] = (LinearLayout)this.view.findViewById(res("tab_03", "id"));
		this.tabLayouts[3] = (LinearLayout)this.view.findViewById(res("tab_04", "id"));
		
		/** init tab icon */
		this.tabIcons = new ImageView[4];
		this.tabIcons[0] = (ImageView)this.view.findViewById(res("tabsIcon01", "id"));
		this.tabIcons[1] = (ImageView)this.view.findViewById(res("tabsIcon02", "id"));
		this.tabIcons[2] = (ImageView)this.view.findViewById(res("tabsIcon03", "id"));
		this.tabIcons[3] = (ImageView)this.view.findViewById(res("tabsIcon04", "id"));
		Drawable tab1 = this.getResources().getDrawable(R.drawable.ic_archive_24px);
		Drawable tab2 = this.getResources().getDrawable(R.drawable.ic_today_24px);
		Drawable tab3 = this.getResources().getDrawable(R.drawable.ic_save_24px);
		Drawable tab4 = this.getResources().getDrawable(R.drawable.ic_settings_applications_48px);
		this.tabIcons[0].setImageDrawable(tab1);
		this.tabIcons[1].setImageDrawable(tab2);
		this.tabIcons[2].setImageDrawable(tab3);
		this.tabIcons[3].setImageDrawable(tab4);

		/** init tab text */
		this.tabTexts = new TextView[4];
		this.tabTexts[0] = (TextView)this.view.findViewById(res("tabsText01", "id"));
		this.tabTexts[1] = (TextView)this.view.findViewById(res("tabsText02", "id"));
		this.tabTexts[2] = (TextView)this.view.findViewById(res("tabsText03", "id"));
		this.tabTexts[3] = (TextView)this.view.findViewById(res("tabsText04", "id"));
		String tabText1 = this.getResources().getString(R.string.sub_menu_01);
		String tabText2 = this.getResources().getString(R.string.sub_menu_02);
		String tabText3 = this.getResources().getString(R.string.sub_menu_03);
		String tabText4 = this.getResources().getString(R.string.sub_menu_06);
		this.tabTexts[0].setText(tabText1);
		this.tabTexts[1].setText(tabText2);
		this.tabTexts[2].setText(tabText3);
		this.tabTexts[3].setText(tabText4);

		/** init listeners */
		for(LinearLayout tab:this.tabLayouts) {
			// Only the four tab containers get this listener, so onClick receives one of them as
			// v.
			tab.setOnClickListener(this);
		}
	}
	/**
	 * Starts only intents[0]; any failure, including an empty call that throws
	 * ArrayIndexOutOfBoundsException inside the try, ends in the same short toast rather than a
	 * crash.
	 */
	private void launchActivity(Intent... intents){
		try{
			this.context.startActivity(intents[0]);
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(this.context, "Not found Activity!", Toast.LENGTH_SHORT).show();
		}
		catch (Exception e) {
			Toast.makeText(this.context, "Not found Activity!", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * A position outside 0 to 3 throws inside the try and is only printed, so no tab changes; tabs
	 * highlighted earlier are not cleared.
	 */
	public final void selectTab(int position){
		try {
			this.tabLayouts[position].setBackgroundResource(res("tabs_selected", "drawable"));
			this.tabTexts[position].setTextColor(this.getResources().getColor(android.R.color.white));
			this.tabTexts[position].setSelected(true);
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	/** handle clicking events */
	@Override
	public void onClick(View v) {
		Intent intent;
			// Tabs 0 and 1 build the same intent, so both open MainActivity; CLEAR_TOP removes any
			// activities above an existing instance of the target in the task.
			if (v == this.tabLayouts[0]) {
				intent = new Intent(this.context, MainActivity.class).putExtra("mFlag", "").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.launchActivity(intent);
			}

			else if (v == this.tabLayouts[1]) {
				intent = new Intent(this.context, MainActivity.class).putExtra("mFlag", "").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.launchActivity(intent);
			}

			else if (v == this.tabLayouts[2]) {
				intent = new Intent(this.context, BackupList.class).putExtra("mFlag", "").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.launchActivity(intent);
			}

			else if (v == this.tabLayouts[3]) {
				intent = new Intent(this.context, AppSettingsActivity.class).putExtra("mFlag", "").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.launchActivity(intent);
		}
	}

	// The layout custom_tabs, its tab_*, tabsIcon* and tabsText* ids and tabs_selected are in no resource, so they are looked up by name.
	private int res(String name, String type) {
		// getIdentifier returns 0 when no resource of that name and type exists in the app
		// package.
		return getResources().getIdentifier(name, type, this.context.getPackageName());
	}
}
