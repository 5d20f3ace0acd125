/*
 * Builds a screen of cards promoting other apps and keeps a consent-aware banner ad running while
 * the screen is visible. onCreate loads the layout, fetches the consent manager and logs its
 * state, then sets up the action bar, the views and one card per row of SMARTWHO_APPS. Each card
 * shows whether its package is installed; tapping the card launches the app if it is installed and
 * opens a store page if not. The banner manager is created lazily from onStart through a posted
 * runnable, then resumed, paused and destroyed along with the activity. The options menu shares
 * the consent manager to decide whether a privacy-settings entry appears.
 */
package com.evlavan.SmartNotepad.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;

import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.evlavan.SmartNotepad.R;
import com.evlavan.SmartNotepad.utils.AdmobBannerManager;
import com.evlavan.SmartNotepad.utils.CommonUtils;
import com.evlavan.SmartNotepad.utils.FirebaseAnalyticsManager;
import com.evlavan.SmartNotepad.utils.GoogleMobileAdsConsentManager;
import com.evlavan.SmartNotepad.utils.Logger;
import com.evlavan.SmartNotepad.utils.SmartAppsUtils;

/**
 * 다른 앱 소개 페이지
 *
 */
public class SmartwhoAppIntroActivity extends AppCompatActivity implements View.OnClickListener {

    // Local Variables
    private static final String LOG_TAG1 = "SmartwhoAppIntroActivity";
    private static final String LOG_TAG2 = "SmartNotes";

    // 앱 목록 (앱 이름, 패키지명, 아이콘 리소스명)
    private static final String[][] SMARTWHO_APPS = {
            {"appname_all_currency_converter", "com.smartwho.SmartAllCurrencyConverter", "appicon_all_currency_converter"},
            {"appname_smart_quick_settings", "com.smartwho.SmartQuickSettings", "appicon_smart_quick_settings"},
            {"appname_smart_app_manager", "com.evlavan.SmartUninstaller", "appicon_smart_app_manager"},
            {"appname_smart_file_manager", "com.smartwho.SmartFileManager", "appicon_smart_file_manager"},
            {"appname_smart_calculator", "com.evlavan.SmartCalculator", "appicon_smart_calculator"},
            {"appname_smart_password_manager", "com.smartwho.smartpassword", "appicon_smart_password_manager"},
            {"appname_smart_translator", "com.evlavan.GGTranslate", "appicon_smart_translator"},
            {"appname_magnetic_field_meter", "com.smartwho.smartmetaldetector", "appicon_magnetic_field_meter"},
            {"appname_police_siren", "com.evlavan.PoliceSiren", "appicon_police_siren"},
            {"appname_noise_meter", "com.smartwho.smartsoundmeter", "appicon_noise_meter"},
            {"appname_special_day_reminder", "com.smartwho.smartdday", "appicon_special_day_reminder"}
    };

    // USER CONSENT (UMP)
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

    // Admob 배너 광고 관련
    private AdmobBannerManager bannerAdManager;
    /**
     * Looked up again on every onStart, but it is passed to AdmobBannerManager only when the
     * manager is first built, so later lookups just return the same view.
     */
    private FrameLayout adContainerView;

    // MainUI
    private TextView customActionBarTitle;
    /**
     * Assigned in initViews during onCreate; onResume dereferences it without a check, so
     * initViews must keep running before the first resume.
     */
    private LinearLayout mainLayout;

    /*****************************************************************************************************
     * Event Handler
     *****************************************************************************************************/
    @Override
    public void onClick(View view) {
    }

    /*****************************************************************************************************
     * Life Cycle
     *****************************************************************************************************/
    @Override
    @SuppressLint("InflateParams")
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate");
        super.onCreate(savedInstanceState);

        /*****************************************************************************************************
         * Setting UI
         *****************************************************************************************************/
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        // Content fitting inside the system bars is set before the layout is inflated, so the
        // layout never draws under the status or navigation bar.
        setContentView(R.layout.activity_smartwho_app_intro);

        /*****************************************************************************************************
         * UMP SDK
         *****************************************************************************************************/
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(getApplicationContext());
        // Has to follow the getInstance call above, because logUmpStatus and later
        // onCreateOptionsMenu both read googleMobileAdsConsentManager without a null check.
        logUmpStatus();

        /*****************************************************************************************************
         * Setting ActionBar
         *****************************************************************************************************/
        setupActionBar();

        /*****************************************************************************************************
         * 뷰 초기화
         *****************************************************************************************************/
        initViews();

        /*****************************************************************************************************
         * 앱 목록 설정
         *****************************************************************************************************/
        setupAppList();
    }

    @Override
    public void onStart() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
        super.onStart();
        // Runs on every start, including returns from the background; runSetupBannerAd reuses an
        // existing manager, so repeated starts only re-ask it to show the banner.
        setupBannerAd();
    }

    @Override
    public void onResume() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
        super.onResume();
        FirebaseAnalyticsManager.getInstance(this)
                .logScreenView("NOTES_SmartwhoAppIntroActivity", "NOTES_SmartwhoAppIntroActivity");
        mainLayout.setBackgroundColor(Color.WHITE);
        // The manager is built in a runnable posted from onStart, so this check covers the case
        // where it does not exist yet.
        if (bannerAdManager != null) {
            bannerAdManager.resume();
        }
    }

    @Override
    public void onPause() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");
        // The ad is paused before super.onPause, while the activity is still in its resumed state.
        if (bannerAdManager != null) {
            bannerAdManager.pause();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");
        // Releases the banner before the activity is torn down; if no runnable ever ran, there is
        // nothing to release.
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
        }
        super.onDestroy();
    }

    /*****************************************************************************************************
     * OPTIONS MENU
     *****************************************************************************************************/
    private static final int MENU_RECOMMEND = 1008;
    /**
     * Item ids for the two entries added in onCreateOptionsMenu, matched again in
     * onOptionsItemSelected.
     */
    private static final int MENU_PRIVACY_OPTION = 1119;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The recommend entry is always added. The privacy entry appears only when the consent
        // manager says privacy options are required, so MENU_PRIVACY_OPTION can only arrive at
        // onOptionsItemSelected in that case.
        super.onCreateOptionsMenu(menu);
        // 추천하기
        menu.add(0, MENU_RECOMMEND, 0,
                CommonUtils.stringFirstUpper(getString(R.string.text_recommend)));
        // Privacy Setting
        if (googleMobileAdsConsentManager.isPrivacyOptionsRequired()) {
            menu.add(0, MENU_PRIVACY_OPTION, 0,
                    CommonUtils.stringFirstUpper(getString(R.string.text_privacy)));
        }
        // Returning true makes the menu visible.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The home id comes from the up arrow that setupActionBar enables; it closes this screen
        // instead of navigating to a parent.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId == MENU_RECOMMEND) {
            SmartAppsUtils.linkAppShare(this);
            return true;
        } else if (itemId == MENU_PRIVACY_OPTION) {
            showPrivacyOptionsForm();
            return true;
        }
        // Any other id is handed to the superclass for default handling.
        return super.onOptionsItemSelected(item);
    }

    /*****************************************************************************************************
     * ACTIONBAR
     *****************************************************************************************************/
    /*
     * Action Bar 설정
     */
    @SuppressLint("InflateParams")
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // With a theme that has no action bar, the whole setup is skipped and customActionBarTitle
        // stays null.
        if (actionBar == null) {
            return;
        }

        // The built-in title is hidden so that the inflated custom view is the only title shown,
        // next to the up arrow.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // The view is inflated with no parent, which the InflateParams suppression on this method
        // covers; setCustomView supplies its layout parameters.
        View actionbarCustomView = LayoutInflater.from(this)
                .inflate(R.layout.actionbar_custom_title, null);
        actionBar.setCustomView(actionbarCustomView);

        customActionBarTitle = actionbarCustomView.findViewById(R.id.actionbar_title);
        customActionBarTitle.setText(getString(R.string.title_smartwho_app_intro));

        final Drawable appbar3DDrawable = ContextCompat.getDrawable(this, R.drawable.bg_appbar_3d);
        actionBar.setBackgroundDrawable(appbar3DDrawable);
        // Elevation is in pixels here, not dp, so it does not scale with screen density.
        actionBar.setElevation(8.0f);
    }

    /*****************************************************************************************************
     * 초기화
     *****************************************************************************************************/
    /*
     * 뷰 초기화
     */
    private void initViews() {
        mainLayout = findViewById(R.id.main_layout);

        Button btnAllSmartwho = findViewById(R.id.btn_all_smartwho);
        // The button only shows a not-supported toast through openAllAppsPage.
        btnAllSmartwho.setOnClickListener(v -> openAllAppsPage());
    }

    /*****************************************************************************************************
     * 앱 목록 설정
     *****************************************************************************************************/
    private void setupAppList() {
        LinearLayout appListLayout = findViewById(R.id.layout_app_list);
        LayoutInflater inflater = LayoutInflater.from(this);

        // One card per table row, added in table order, so reordering SMARTWHO_APPS reorders the
        // screen.
        for (String[] app : SMARTWHO_APPS) {
            addAppCard(inflater, appListLayout, app);
        }
    }

    /*****************************************************************************************************
     * ADMOB
     *****************************************************************************************************/
    private void setupBannerAd() {
        adContainerView = findViewById(R.id.ad_view_container);
        // post queues runSetupBannerAd to run later on the main thread, after onStart returns and
        // the container is attached to the window.
        adContainerView.post(this::runSetupBannerAd);
    }

    private void runSetupBannerAd() {
        // Initialize AdmobBannerManager
        if (bannerAdManager == null) {
            // Built only once per activity instance and reused by later onStart calls; onDestroy
            // releases it.
            bannerAdManager = new AdmobBannerManager(
                    this,
                    adContainerView,
                    "ca-app-pub-0000000000000000/0000000000"
            );
        }

        // Show banner if user has consent
        bannerAdManager.showBannerIfAllowed();
    }

    /*****************************************************************************************************
     * USER CONSENT (UMP)
     *****************************************************************************************************/
    private void showPrivacyOptionsForm() {
        try {
            // The static method reference receives the result when the form closes; exceptions
            // thrown while opening it are only logged, and the user sees nothing.
            UserMessagingPlatform.showPrivacyOptionsForm(this, SmartwhoAppIntroActivity::logPrivacyFormError);
        } catch (Exception exception) {
            Logger.e(LOG_TAG1, LOG_TAG2, exception);
        }
    }

    static void logPrivacyFormError(FormError formError) {
        // The dismiss callback can pass a null FormError when the form closes without error, so
        // only a non-null error is logged.
        if (null != formError) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Privacy form error: " + formError.getMessage());
        }
    }

    private void logUmpStatus() {
        // Diagnostics only: logs the GDPR flag, whether ads may be requested and whether privacy
        // options are required, as read from the consent manager at creation time.
        Logger.w(LOG_TAG1, LOG_TAG2, "UMP SDK: isGDPR() -> " + googleMobileAdsConsentManager.isGDPR(getApplicationContext()));
        Logger.w(LOG_TAG1, LOG_TAG2, "UMP SDK: canRequestAds() -> " + googleMobileAdsConsentManager.canRequestAds());
        Logger.w(LOG_TAG1, LOG_TAG2, "UMP SDK: isPrivacyOptionsRequired() -> " + googleMobileAdsConsentManager.isPrivacyOptionsRequired());
    }


    /*****************************************************************************************************
     * 앱 목록 설정
     *****************************************************************************************************/

    /**
     * 앱 히어로 카드 추가
     */
    private void addAppCard(LayoutInflater inflater, LinearLayout parent, String[] appInfo) {
        // Each row holds a string resource name, a package name and a drawable resource name, in
        // that order.
        String appNameId = appInfo[0];
        String packageName = appInfo[1];
        String iconResName = appInfo[2];

        // R.string에서 앱 이름 가져오기
        int stringResId = getResources().getIdentifier(appNameId, "string", getPackageName());
        // getIdentifier returns 0 when no string of that name exists, so the raw key is shown
        // instead; e.g. a missing "appname_noise_meter" displays exactly that text.
        String appName = stringResId != 0 ? getString(stringResId) : appNameId;

        // 아이콘 리소스 가져오기
        int iconResId = getResources().getIdentifier(iconResName, "drawable", getPackageName());

        // Install state is checked once, when the card is built; installing or removing an app
        // while this screen is open does not update the card.
        boolean isInstalled = isAppInstalled(packageName);
        // Scale factor from dp to pixels used by every helper; e.g. 40 dp at density 2.75 gives
        // (int) 110.0 = 110 px, and the cast drops any fraction.
        float density = getResources().getDisplayMetrics().density;

        CardView cardView = createCardView(density);
        LinearLayout card = createContainer(density);

        ImageView iconView = createIconView(iconResId, density);
        LinearLayout textContainer = createTextContainer(appName, isInstalled, density);
        LinearLayout actionContainer = createButtonContainer(packageName, isInstalled, density);

        // Children go left to right: icon, text column (weighted to take the free width), then
        // action buttons.
        card.addView(iconView);
        card.addView(textContainer);
        card.addView(actionContainer);
        cardView.addView(card);

        // The card click repeats what the buttons offer: launch when installed, store page
        // otherwise, using the install state captured above.
        cardView.setOnClickListener(v -> {
            if (isInstalled) {
                launchApp(packageName);
            } else {
                openMarket(packageName);
            }
        });

        parent.addView(cardView);
    }

    @NonNull
    private LinearLayout createButtonContainer(String packageName, boolean isInstalled, float density) {
        LinearLayout actionContainer = new LinearLayout(this);
        actionContainer.setOrientation(LinearLayout.HORIZONTAL);
        actionContainer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        // Both buttons are 40 dp squares; e.g. at density 2.0 that is 80 px.
        int buttonSize = (int) (40 * density);

        // The selector is looked up by name; if it is not found the id is 0 and createImageButton
        // falls back to a flat background color.
        int selectorResId = getResources().getIdentifier("bg_circle_button_selector", "drawable", getPackageName());

        ImageButton openButton = createImageButton(R.drawable.ic_animated_images_24px, buttonSize, selectorResId);
        LinearLayout.LayoutParams openParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        // Only the open button gets an end margin, which sets the gap before the shop button.
        openParams.setMarginEnd((int) (5 * density)); // 버튼 사이 간격

        if (isInstalled) {
            // Installed apps get an enabled, blue-tinted open button that launches the package.
            openButton.setColorFilter(Color.parseColor("#2C6DA2"));
            openButton.setEnabled(true);
            openButton.setOnClickListener(v -> launchApp(packageName));
        } else {
            // Not-installed apps get a grey, disabled open button with no listener, so only the
            // shop button and the card click stay active.
            openButton.setColorFilter(Color.parseColor("#BBBBBB"));
            openButton.setEnabled(false);
        }
        // These parameters replace the ones createImageButton set, adding the margin while keeping
        // the same size.
        openButton.setLayoutParams(openParams);

        ImageButton shopButton = createImageButton(R.drawable.ic_shop_24px, buttonSize, selectorResId);
        shopButton.setColorFilter(Color.parseColor("#2C6DA2"));
        // The shop button is active whether or not the app is installed, so an installed app can
        // still be opened in the store.
        shopButton.setOnClickListener(v -> openMarket(packageName));

        actionContainer.addView(openButton);
        actionContainer.addView(shopButton);

        return actionContainer;
    }

    @NonNull
    private CardView createCardView(float density) {
        CardView cardView = new CardView(this);
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // The bottom margin spaces consecutive cards in the vertical list.
        cardParams.bottomMargin = (int) (12 * density);
        cardView.setLayoutParams(cardParams);
        cardView.setRadius(12 * density);
        cardView.setCardElevation(1 * density);
        // Compat padding is off, so the card adds no extra inset around its content.
        cardView.setUseCompatPadding(false);
        return cardView;
    }

    private LinearLayout createContainer(float density) {
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.HORIZONTAL);
        card.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (10 * density);
        // 10 dp on the sides and 12 dp at the top and bottom; e.g. at density 3.0 that is 30 px
        // and 36 px.
        card.setPadding(padding, (int) (12 * density), padding, (int) (12 * density));

        // The pressed-state selector is looked up by name; if it is not found, the row gets a
        // plain white background with no press feedback.
        int selectorResId = getResources().getIdentifier("bg_app_card_selector", "drawable", getPackageName());
        if (selectorResId != 0) {
            card.setBackgroundResource(selectorResId);
        } else {
            card.setBackgroundColor(Color.WHITE);
        }
        return card;
    }

    private ImageView createIconView(int iconResId, float density) {
        ImageView iconView = new ImageView(this);
        // An id of 0 means no drawable matched the table's icon name, so the platform's default
        // app icon is shown.
        if (iconResId != 0) {
            iconView.setImageResource(iconResId);
        } else {
            iconView.setImageResource(android.R.drawable.sym_def_app_icon);
        }

        int iconSize = (int) (40 * density);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconParams.setMarginEnd((int) (12 * density));
        iconView.setLayoutParams(iconParams);
        // CENTER_CROP fills the 40 dp square and trims any part of the icon that does not fit.
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return iconView;
    }

    /**
     * ImageButton 생성 (아이콘 + 배경)
     */
    private ImageButton createImageButton(int iconResId, int size, int backgroundResId) {
        ImageButton btn = new ImageButton(this);
        btn.setImageResource(iconResId);
        // 배경 리소스가 없으면 기본 색상 사용
        if (backgroundResId != 0) {
            btn.setBackgroundResource(backgroundResId);
        } else {
            btn.setBackgroundColor(Color.parseColor("#F0F4F8"));
        }
        // Default square size; the open button's parameters are later replaced with ones that add
        // a margin.
        btn.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        // CENTER draws the icon at its own size without scaling it to the button.
        btn.setScaleType(ImageView.ScaleType.CENTER);
        return btn;
    }

    private TextView createStatusBadge(boolean isInstalled, float density) {
        TextView statusBadge = new TextView(this);
        LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        badgeParams.topMargin = (int) (5 * density);
        statusBadge.setLayoutParams(badgeParams);

        int paddingH = (int) (10 * density);
        int paddingV = (int) (4 * density);
        statusBadge.setPadding(paddingH, paddingV, paddingH, paddingV);

        // The single-argument setTextSize is in sp, so the badge follows the user's font scale.
        statusBadge.setTextSize(10);
        statusBadge.setTypeface(null, android.graphics.Typeface.BOLD);
        statusBadge.setLetterSpacing(0.02f);

        // Installed apps get a green label, on a drawable badge when one named bg_badge_installed
        // exists and on a light green fill otherwise.
        if (isInstalled) {
            statusBadge.setText(getString(R.string.text_installed));
            statusBadge.setTextColor(Color.parseColor("#2E7D32"));

            int badgeSelectorResId = getResources().getIdentifier("bg_badge_installed", "drawable", getPackageName());
            if (badgeSelectorResId != 0) {
                statusBadge.setBackgroundResource(badgeSelectorResId);
            } else {
                statusBadge.setBackgroundColor(Color.parseColor("#E8F5E9"));
            }
        } else {
            // Not-installed apps always get a grey label on a flat grey fill; no drawable is
            // looked up.
            statusBadge.setText(getString(R.string.text_download));
            statusBadge.setTextColor(Color.parseColor("#757575"));
            statusBadge.setBackgroundColor(Color.parseColor("#F5F5F5"));
        }
        return statusBadge;
    }

    @NonNull
    private LinearLayout createTextContainer(String appName, boolean isInstalled, float density) {
        LinearLayout textContainer = new LinearLayout(this);
        textContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f
        );
        // Zero width with weight 1 lets this column take all space left between the icon and the
        // buttons, so long names cannot push the buttons off screen.
        textContainer.setLayoutParams(textParams);

        TextView nameText = new TextView(this);
        nameText.setText(appName);
        nameText.setTextSize(15);
        nameText.setTypeface(null, android.graphics.Typeface.BOLD);
        // Long names are kept to one line and end with an ellipsis.
        nameText.setMaxLines(1);
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        nameText.setTextColor(Color.parseColor("#121212"));
        nameText.setLetterSpacing(0.01f);

        TextView statusBadge = createStatusBadge(isInstalled, density);

        textContainer.addView(nameText);
        textContainer.addView(statusBadge);
        return textContainer;
    }

    /**
     * 앱 설치 여부 확인
     */
    private boolean isAppInstalled(String packageName) {
        // getPackageInfo throws NameNotFoundException when the package is not found, which is
        // turned into false; flags 0 requests no extra package details.
        try {
            // 설치된 패키지 확인
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 앱 실행
     */
    void launchApp(String packageName) {
        // The launch intent is null when the package is missing or has no launcher activity; in
        // that case the tap does nothing and no message is shown.
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * 마켓(삼성 갤럭시 스토어) 열기
     */
    void openMarket(String packageName) {
        try {
            // A web store detail page built from the package name is tried first. If nothing can
            // handle it, startActivity throws, and the market: scheme is tried next. If that fails
            // too, a toast is the last resort.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.samsung.com/appquery/appDetail.as?appId=" + packageName));
            startActivity(intent);
        } catch (Exception e) {
            try {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName));
                startActivity(marketIntent);
            } catch (Exception e2) {
                Toast.makeText(this, getString(R.string.text_market_link_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 모든 앱 페이지 열기 (현재는 미지원 안내만 표시)
     */
    private void openAllAppsPage() {
        try {
            // Only shows a not-supported message; no other page is opened.
            Toast.makeText(this, getString(R.string.text_not_supported), Toast.LENGTH_SHORT).show();
        } catch (ActivityNotFoundException e) {
            Logger.d(LOG_TAG1, LOG_TAG2, "마켓 인텐트 실패");
            Toast.makeText(this, getString(R.string.text_not_supported), Toast.LENGTH_SHORT).show();
        }
    }

}
