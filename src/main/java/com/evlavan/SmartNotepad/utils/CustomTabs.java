package com.evlavan.SmartNotepad.Utils;

import android.app.Activity;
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
import com.evlavan.SmartNotepad.CalendarActivity;
import com.evlavan.SmartNotepad.NoteList;
import com.evlavan.SmartNotepad.R;
import com.evlavan.SmartNotepad.Settings;

/**
 * A bar of four tabs, each opening one screen. Index 0..3 matches tab_01..tab_04 in every array.
 */
public class CustomTabs extends LinearLayout implements View.OnClickListener {

	Context context;
	View view;
	ImageView[] tabIcons;
	TextView[] tabTexts;
	LinearLayout[] tabLayouts;

	public CustomTabs(Context context) {
		super(context);
		this.init2(context);
	}
	public CustomTabs(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init2(context);
	}

	/**
	 * Inflates custom_tabs straight into this layout, so the tab views become its children.
	 * tabLayouts, tabIcons and tabTexts are parallel arrays of length 4, filled in the same order.
	 */
	private void init2(Context context){
		/** init member */
		Logger.log("CustomTabs", "SmartNotepad", "init()");
		this.context = context;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.view = inflater.inflate(R.layout.custom_tabs, this);
		
		this.tabLayouts = new LinearLayout[4];
		this.tabLayouts[0] = (LinearLayout)this.view.findViewById(R.id.tab_01);
		this.tabLayouts[1] = (LinearLayout)this.view.findViewById(R.id.tab_02);
		this.tabLayouts[2] = (LinearLayout)this.view.findViewById(R.id.tab_03);
		this.tabLayouts[3] = (LinearLayout)this.view.findViewById(R.id.tab_04);
		
		/** init tab icon */
		this.tabIcons = new ImageView[4];
		this.tabIcons[0] = (ImageView)this.view.findViewById(R.id.tabsIcon01);
		this.tabIcons[1] = (ImageView)this.view.findViewById(R.id.tabsIcon02);
		this.tabIcons[2] = (ImageView)this.view.findViewById(R.id.tabsIcon03);
		this.tabIcons[3] = (ImageView)this.view.findViewById(R.id.tabsIcon04);
		Drawable tab1 = this.getResources().getDrawable(R.drawable.ic_menu_archive);
		Drawable tab2 = this.getResources().getDrawable(R.drawable.ic_menu_today);
		Drawable tab3 = this.getResources().getDrawable(R.drawable.ic_menu_save);
		Drawable tab4 = this.getResources().getDrawable(R.drawable.perm_group_system_tools);
		this.tabIcons[0].setImageDrawable(tab1);
		this.tabIcons[1].setImageDrawable(tab2);
		this.tabIcons[2].setImageDrawable(tab3);
		this.tabIcons[3].setImageDrawable(tab4);

		/** init tab text */
		this.tabTexts = new TextView[4];
		this.tabTexts[0] = (TextView)this.view.findViewById(R.id.tabsText01);
		this.tabTexts[1] = (TextView)this.view.findViewById(R.id.tabsText02);
		this.tabTexts[2] = (TextView)this.view.findViewById(R.id.tabsText03);
		this.tabTexts[3] = (TextView)this.view.findViewById(R.id.tabsText04);
		String tabText1 = this.getResources().getString(R.string.tab_title_tab1);
		String tabText2 = this.getResources().getString(R.string.tab_title_tab2);
		String tabText3 = this.getResources().getString(R.string.tab_title_tab3);
		String tabText4 = this.getResources().getString(R.string.tab_title_tab4);
		this.tabTexts[0].setText(tabText1);
		this.tabTexts[1].setText(tabText2);
		this.tabTexts[2].setText(tabText3);
		this.tabTexts[3].setText(tabText4);

		/** init listeners */
		for(LinearLayout tab:this.tabLayouts) {
			// All four tabs share this listener; onClick tells them apart by view id.
			tab.setOnClickListener(this);
		}
	}
	/**
	 * Only the first intent is started and any others are ignored. With no intents, the index
	 * error is caught and the toast is shown.
	 */
	private void launchActivity(Intent... intents){
		try{
			this.context.startActivity(intents[0]);
			((Activity) this.context).overridePendingTransition(R.anim.fade, R.anim.hold);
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
	 * Marks one tab, position 0..3, as current. It never clears the other tabs, so call it once
	 * per screen. An index out of range is caught and only printed.
	 */
	public final void selectTab(int position){
		try {
			this.tabLayouts[position].setBackgroundResource(R.drawable.tabs_selected);
			this.tabTexts[position].setTextColor(this.getResources().getColor(R.color.solid_white));
			this.tabTexts[position].setSelected(true);
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	/** handle clicking events */
	@Override
	public void onClick(View v) {
		// Every target gets CLEAR_TOP, so reopening a screen already in the back stack drops the
		// screens above it instead of stacking a copy. "mFlag" is always sent as an empty string.
		Intent intent;
		switch (v.getId()) {
			case R.id.tab_01:
				intent = new Intent(this.context, NoteList.class).putExtra("mFlag", "").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.launchActivity(intent);
				break;

			case R.id.tab_02:
				intent = new Intent(this.context, CalendarActivity.class).putExtra("mFlag", "").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.launchActivity(intent);
				break;

			case R.id.tab_03:
				intent = new Intent(this.context, BackupList.class).putExtra("mFlag", "").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.launchActivity(intent);
				break;

			case R.id.tab_04:
				intent = new Intent(this.context, Settings.class).putExtra("mFlag", "").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.launchActivity(intent);
				break;
		}
	}
}
