/*
 * Shows the app settings screen, inflated from an XML resource, and keeps the status bar
 * notification shortcut in step with two settings. The fragment listens for preference changes
 * only between onResume and onPause. When either of the two settings changes, it rebuilds the
 * notification from the stored integration value. Each resume also copies the stored integration
 * value into its list preference and drops one entry from the main category. The screen adds a
 * menu provider that empties the options menu while the fragment is resumed.
 */
package com.evlavan.SmartNotepad.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.evlavan.SmartNotepad.MainActivity;
import com.evlavan.SmartNotepad.R;
import com.evlavan.SmartNotepad.utils.FirebaseAnalyticsManager;
import com.evlavan.SmartNotepad.utils.Logger;
import com.evlavan.SmartNotepad.utils.SmartWhoNotificationManager;

import java.util.Map;
import java.util.Objects;

public class AppSettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, 
																			 View.OnClickListener {
	static final private String LOG_TAG1 = "AppSettingsFragment" ;
	static final private String LOG_TAG2 = "SmartNotes" ;
	
	SharedPreferences sharedPreferences;
	Context mContext = null;
	
	/** Called when leaving the fragment */
	@Override
    public void onPause() {
    	Logger.d( LOG_TAG1, LOG_TAG2, "onPause()" );
    	// Undoes the registration made in onResume, so changes made while the screen is paused
    	// never resend the notification. requireNonNull throws if the screen has no
    	// SharedPreferences.
    	Objects.requireNonNull(getPreferenceScreen().getSharedPreferences()).unregisterOnSharedPreferenceChangeListener(this);
    	super.onPause();
    }
    
    /** Called when returning to the fragment */
    @Override
    public void onResume() {
    	Logger.d( LOG_TAG1, LOG_TAG2, "onResume()" );
    	super.onResume();

        // The casts need the host to be MainActivity. Any exception here is only logged, so the
        // rest of onResume still runs.
        try {
            ((MainActivity) requireActivity()).setActionBarTitleNum(5);
            ((MainActivity) requireActivity()).setDrawerMenuChecked(R.id.left_main_menu_06);
        } catch (Exception e) {
            Logger.e( LOG_TAG1, LOG_TAG2, e );
        }

		FirebaseAnalyticsManager.getInstance( requireContext() ).logScreenView( "NOTES_AppSettingsFragment", "NOTES_AppSettingsFragment" );
		
		Objects.requireNonNull(getPreferenceScreen().getSharedPreferences()).registerOnSharedPreferenceChangeListener(this);

		try {
			// sharedPreferences is set in onCreatePreferences, which the preference fragment runs
			// during creation, so it is non-null here.
			Map<String, ?> allPreferences = sharedPreferences.getAll();
			for (Map.Entry<String, ?> preferenceEntry : allPreferences.entrySet()) {
				Logger.d( LOG_TAG1, LOG_TAG2, "onResume() - preferenceEntry.getKey() : " + preferenceEntry.getKey() ) ;
				Logger.d( LOG_TAG1, LOG_TAG2, "onResume() - preferenceEntry.getValue() : " + preferenceEntry.getValue() );

				// Sync the status bar integration preference with its stored value
				if( preferenceEntry.getKey().equals( "PREFERENCE_STATUSBAR_INTEGRATION" ) != false ) {
					((ListPreference) findPreference("PREFERENCE_STATUSBAR_INTEGRATION")).setValue( preferenceEntry.getValue().toString() );
				}
			}
		} catch ( Exception e ) {
			Logger.e( LOG_TAG1, LOG_TAG2, e );
		}


		try {
			// Runs on every resume. If the category lookup returns null, the exception is caught
			// and logged.
			PreferenceCategory pcTarget = findPreference("setting_main");
			pcTarget.removePreference(findPreference("app_list"));
		} catch (Exception e) {
			Logger.e( LOG_TAG1, LOG_TAG2, e );
		}

    }
    
    /** Called when about to start */
	@Override
    public void onStart() {
    	Logger.d( LOG_TAG1, LOG_TAG2, "onStart()" );
		super.onStart();
    }
    
    /** Called when about to stop */
	@Override
    public void onStop() {
    	Logger.d( LOG_TAG1, LOG_TAG2, "onStop()" );
		super.onStop();
    }
	
	/** Called when the fragment is destroyed */
	@Override
    public void onDestroy() {
    	Logger.d( LOG_TAG1, LOG_TAG2, "onDestroy()" );
		super.onDestroy();
	}
    
	/** Called when the preferences are created. */
	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		addPreferencesFromResource(R.xml.app_settings);

		// mContext and sharedPreferences are assigned here and nowhere else, and onResume reads
		// sharedPreferences.
		mContext = requireContext();
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext );
	}
    
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    	Log.d( getClass( ).getSimpleName( ), "onSaveInstanceState()" );
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
    	Logger.d( LOG_TAG1, LOG_TAG2, "onViewCreated()" );
        super.onViewCreated(view, savedInstanceState);
		setupMenu();
    }
    
    
    @Override
    public void onClick(View v) {
    }
    
    
    private void setupMenu() {
        // Add menu items without overriding methods in the Activity

        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clears whatever items the menu holds when this provider runs, so this screen
                // adds nothing of its own.
                menu.clear();
            }
            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {

                // Activity event receives the menu event
                return false;
            }
        };

        // Tied to the view lifecycle, so the provider is removed when the view is destroyed and a
        // recreated view does not stack a second one.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED );

    }
    
    
	@Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    	Logger.d( LOG_TAG1, LOG_TAG2, "onSharedPreferenceChanged() - key : " + key );
    	// Notification shortcut setting changing
		if( "PREFERENCE_STATUSBAR_INTEGRATION".equals(key) 
		 || "PREFERENCE_INVERSE_VIEW_COLOR".equals(key)
		) {
			updateStatusbarShortcut( sharedPreferences );
		}
    	
    }
    
    private void updateStatusbarShortcut(SharedPreferences sharedPreferences) {
    	Logger.d( LOG_TAG1, LOG_TAG2, "updateStatusbarShortcut() DEVUSER01" );

		// The list preference stores its value as a string, so it is parsed. For example "2"
		// yields 2, and an absent key falls back to "0". A non-numeric string would make parseInt
		// throw NumberFormatException, which is not caught here.
		int statusBarIntegration = Integer.parseInt( sharedPreferences.getString( "PREFERENCE_STATUSBAR_INTEGRATION", "0" ) );

		SmartWhoNotificationManager.sendNotificationForNotiLink( requireContext(), statusBarIntegration );
    }
}
