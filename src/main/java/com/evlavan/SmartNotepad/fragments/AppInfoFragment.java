package com.evlavan.SmartNotepad.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.evlavan.SmartNotepad.MainActivity;
import com.evlavan.SmartNotepad.R;
import com.evlavan.SmartNotepad.activities.SmartwhoAppIntroActivity;
import com.evlavan.SmartNotepad.utils.AdmobBannerManager;
import com.evlavan.SmartNotepad.utils.CommonUtils;
import com.evlavan.SmartNotepad.utils.FirebaseAnalyticsManager;
import com.evlavan.SmartNotepad.utils.GoogleMobileAdsConsentManager;
import com.evlavan.SmartNotepad.utils.Logger;
import com.evlavan.SmartNotepad.utils.SmartAppsUtils;

import java.util.Locale;

/**
 * About screen: shows the installed version, contact and legal links and a banner ad. While its
 * view is resumed it also adds two options-menu items.
 */
public class AppInfoFragment extends Fragment implements View.OnClickListener {
    static final private String LOG_TAG1 = "AppInfoFragment" ;
    static final private String LOG_TAG2 = "SmartNotes" ;

    private static final int MENU_SMARTWHO_APP_INTRO = 1201 ;
    private static final int MENU_RECOMMEND			 = 1008 ;

    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager ;

    private FrameLayout adContainerView ;
    private SharedPreferences prefsDefault ;
    // AdMob manager for optimized banner ads
    private AdmobBannerManager bannerAdManager ;

    /**
     * Returns the package versionName, falling back to "1.0" only when the package lookup throws.
     * A null versionName is returned as is.
     */
    private String getAppVersion() {
        String mVersionInfo = "1.0" ;
        try {
            PackageInfo packageInfo = requireActivity().getPackageManager().getPackageInfo(requireActivity().getPackageName(), 0);
            mVersionInfo = packageInfo.versionName ;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e( LOG_TAG1, LOG_TAG2, e );
        }
        return mVersionInfo ;
    }

    /** Called when leaving the fragment */
    @Override
    public void onPause() {
        // bannerAdManager stays null until the callback posted in initAdmob has run, so each
        // lifecycle use checks it first.
        Logger.d( LOG_TAG1, LOG_TAG2, "onPause()" );
        // Pause AdMob banner using manager
        if (bannerAdManager != null) {
            bannerAdManager.pause();
        }
        super.onPause();
    }

    /** Called when returning to the fragment */
    @Override
    public void onResume() {
        Logger.d( LOG_TAG1, LOG_TAG2, "onResume()" );
        super.onResume();

        ((MainActivity) requireActivity()).setActionBarTitleNum( 4 );
        ((MainActivity) requireActivity()).setDrawerMenuChecked( R.id.left_main_menu_05 );
        FirebaseAnalyticsManager.getInstance( requireContext() ).logScreenView( "NOTES_AppInfoFragment", "NOTES_AppInfoFragment" );

        // Runs on every resume, so texts and click listeners are re-applied each time the fragment
        // comes back. It needs requireView(), which is valid from onCreateView until
        // onDestroyView.
        initViews();

        // Resume AdMob banner
        if (bannerAdManager != null) {
            bannerAdManager.resume();
        }
    }

    /** Called when about to start */
    @Override
    public void onStart() {
        Logger.d( LOG_TAG1, LOG_TAG2, "onStart()" );
        super.onStart();

        // Runs on every start. The manager is built only on the first pass for each view; later
        // starts only ask it to show the banner again.
        initAdmob();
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
        // Clean up AdMob resources using manager
        if (bannerAdManager != null) {
            // onDestroyView releases the manager with its view; this covers one that the posted
            // initAdmob callback built after that.
            bannerAdManager.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Logger.d( LOG_TAG1, LOG_TAG2, "onDestroyView()" );
        // The manager holds this view's ad container, so a recreated view gets a new one in onStart.
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
            bannerAdManager = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Logger.d( LOG_TAG1, LOG_TAG2, "onDetach()" );
        super.onDetach();
    }

    /** Called when the fragment is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d( LOG_TAG1, LOG_TAG2, "onCreate()" );
        super.onCreate(savedInstanceState);

        prefsDefault = androidx.preference.PreferenceManager.getDefaultSharedPreferences( requireContext() );

        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance( requireActivity() );
        // Both calls only log the consent state; nothing on this screen branches on them.
        Logger.d( LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK: isGDPR()->" + googleMobileAdsConsentManager.isGDPR( requireActivity() ) );
        Logger.d( LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK: canRequestAds()->" + googleMobileAdsConsentManager.canRequestAds() );
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Logger.d( LOG_TAG1, LOG_TAG2, "onSaveInstanceState()" );
        super.onSaveInstanceState(outState);
    }

    /** Create fragment and its components */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d( LOG_TAG1, LOG_TAG2, "onCreateView()" );
        return inflater.inflate(R.layout.fragment_app_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        Logger.d( LOG_TAG1, LOG_TAG2, "onViewCreated()" );
        super.onViewCreated(view, savedInstanceState);
        // The menu provider is bound to getViewLifecycleOwner(), which exists only once the view
        // has been created.
        setupMenu();
    }

    private void initViews() {
        requireView().findViewById(R.id.buttonUpdate).setOnClickListener(this);

        // Get application version ---------------------------------------------
        TextView versionText = requireView().findViewById(R.id.Text03);
        versionText.setText( getAppVersion() );

        // Get development organization ---------------------------------------------
        TextView developerText = requireView().findViewById(R.id.Text05);
        developerText.setOnClickListener(this);
        // The underline only makes the text look like a link; the click comes from the listener
        // set above. FROM_HTML_MODE_LEGACY needs API 24 or later.
        developerText.setText(Html.fromHtml("<u>Example Studio Co</u>", Html.FROM_HTML_MODE_LEGACY));

        // Send an e-mail -----------------------------------------
        TextView emailText = requireView().findViewById(R.id.Text07);
        emailText.setOnClickListener(this);
        emailText.setText(Html.fromHtml("<u>" + getString( R.string.text_value_email) + "</u>", Html.FROM_HTML_MODE_LEGACY));

        TextView descriptionText = requireView().findViewById(R.id.Text10);
        descriptionText.setText( getText(R.string.text_detail_desc));

        TextView copyrightText = requireView().findViewById(R.id.TextCopyright);
        copyrightText.setOnClickListener(this);
        copyrightText.setText(Html.fromHtml("<u>" + getString( R.string.text_copyright) + "</u>", Html.FROM_HTML_MODE_LEGACY));

        TextView privacyPolicyText = requireView().findViewById(R.id.TextPrivacyPolicy);
        privacyPolicyText.setOnClickListener(this);
        privacyPolicyText.setText(Html.fromHtml("<u>" + getString( R.string.text_privacy) + "</u>", Html.FROM_HTML_MODE_LEGACY));
    }

    private void openDeveloperLink() {
        try {
            Intent i = new Intent( Intent.ACTION_VIEW, Uri.parse(getString( R.string.text_smartwho_link) ) );
            startActivity(i);
        } catch ( Exception e ) {
            Logger.e( LOG_TAG1, LOG_TAG2, e );
        }
    }

    /**
     * Opens the privacy URI from a string resource in whatever app handles ACTION_VIEW. Any
     * exception, such as no app being able to view it, is logged.
     */
    private void openPrivacyPolicy() {
        try {
            Intent i = new Intent( Intent.ACTION_VIEW, Uri.parse(getString( R.string.text_privacy_link) ) );
            startActivity(i);
        } catch ( Exception e ) {
            Logger.e( LOG_TAG1, LOG_TAG2, e );
        }
    }

    /**
     * The body starts with three blank lines for the user's message, then a device summary, e.g.
     * "(maker, model, en, SDK 34)". The language comes from the first configured locale.
     */
    private void sendEmail() {
        try{
            Locale locale = getResources().getConfiguration().getLocales().get(0);
            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { getString( R.string.text_value_email ) });
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString( R.string.app_name ));
            emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\n(" +
                    android.os.Build.MANUFACTURER + ", " +
                    android.os.Build.MODEL + ", " +
                    locale.getLanguage() + ", " +
                    "SDK " + android.os.Build.VERSION.SDK_INT + ") \n"
            );
            startActivity(emailIntent);
        } catch(Exception e) {
            Logger.e( LOG_TAG1, LOG_TAG2, e );
        }
    }

    @Override
    public void onClick(View v) {
        // Text05 and TextCopyright both lead to openDeveloperLink. Views without a matching id are
        // ignored.
        if( v.getId() == R.id.buttonUpdate ) {
            SmartAppsUtils.linkCheckForUpdates( requireContext() );

        } else if( v.getId() == R.id.Text07 ) {
            sendEmail();

        } else if( v.getId() == R.id.TextCopyright ) {
            openDeveloperLink();
        } else if( v.getId() == R.id.Text05 ) {
            openDeveloperLink();
        } else if( v.getId() == R.id.TextPrivacyPolicy ) {
            openPrivacyPolicy();
        }

    }

    private void setupMenu() {
        // Add menu items without overriding methods in the Activity
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clears every item already in the menu, including any added earlier by the
                // activity, before this screen's two items are added.
                menu.clear();
                // Add menu items here
                menu.add( Menu.NONE, MENU_SMARTWHO_APP_INTRO , Menu.NONE ,
                        CommonUtils.stringFirstUpper(getString( R.string.title_smartwho_app_intro))
                ).setIcon(R.drawable.ic_energy_program_saving_24px).setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM );
                menu.add( Menu.NONE, MENU_RECOMMEND, Menu.NONE ,
                        CommonUtils.stringFirstUpper(getString( R.string.text_recommend))
                );

            }
            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // Returning false hands unknown items on to other providers and the activity.
                if (menuItem.getItemId() == MENU_RECOMMEND) {
                    SmartAppsUtils.linkAppShare( getActivity() );
                    return true;
                } else if (menuItem.getItemId() == MENU_SMARTWHO_APP_INTRO) {
                    try {
                        Intent intent = new Intent(requireContext(), SmartwhoAppIntroActivity.class);
                        startActivity(intent);
                    } catch (Exception e) {
                        Logger.e(LOG_TAG1, LOG_TAG2, e);
                    }
                    return true;
                } else {
                    // Activity event receives the menu event
                    return false;
                }
            }
        };
        // With RESUMED the items appear only while the view lifecycle is resumed. They are removed
        // automatically when the view is destroyed, so no manual removal is needed.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED );
    }


    // Initialize the AdMob banner
    private void initAdmob() {
        // Looked up again on each start so it refers to the current view.
        adContainerView = requireView().findViewById(R.id.ad_view_container);

        // Post to view tree AFTER layout is complete (ensures width is calculated)
        adContainerView.post(() -> {

            // Create banner manager once
            if (bannerAdManager == null) {
                // Created once per view; the null check keeps later onStart posts from building a
                // second manager for the same view.
                bannerAdManager = new AdmobBannerManager(
                        this,
                        adContainerView,
                        "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"  // Replace with actual ad unit ID
                );
            }

            // Fetch consent and show banner if allowed
            bannerAdManager.showBannerIfAllowed();

        });
    }
}
