/*
 * Robolectric tests of two screens: the app-info screen reached from the drawer header, and the
 * intro screen that lists other apps. openAppInfo builds MainActivity, clicks the header's info
 * image and returns the view of the fragment tagged "ProgramInfoFragment". Each test then clicks
 * views and reads the next started intent from the activity's shadow. Rx io work is forced onto
 * the calling thread, so results are ready once the main looper has been idled.
 */
package com.evlavan.SmartNotepad;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlavan.SmartNotepad.activities.SmartwhoAppIntroActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** App info (header button) and the developer's other apps screen. */
@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {
    private MainActivity main;

    @Before
    public void setUp() {
        // Trampoline runs io work at once on the calling thread, so nothing is still pending on a
        // background thread when the assertions run.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        // Resets every Rx plugin hook so the scheduler swap does not carry into other test
        // classes.
        RxJavaPlugins.reset();
    }

    private View openAppInfo() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.<NavigationView>findViewById(R.id.nav_view).getHeaderView(0).findViewById(R.id.imageInfo).performClick();
        // Runs the work the click posted to the main looper, so the fragment can be found by its
        // tag.
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentByTag("ProgramInfoFragment").requireView();
    }

    @Test
    public void appInfoShowsVersionAndOpensMailPrivacyDeveloperAndIntro() {
        View info = openAppInfo();
        assertEquals("1.0", ((TextView) info.findViewById(R.id.Text03)).getText().toString());

        info.findViewById(R.id.Text07).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/plain", mail.getType());
        // The send intent must address exactly one recipient, the app's own contact string.
        assertArrayEquals(new String[] {main.getString(R.string.text_value_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        info.findViewById(R.id.TextPrivacyPolicy).performClick();
        assertEquals(main.getString(R.string.text_privacy_link), shadowOf(main).getNextStartedActivity().getDataString());
        info.findViewById(R.id.Text05).performClick();
        assertEquals(main.getString(R.string.text_smartwho_link), shadowOf(main).getNextStartedActivity().getDataString());

        // Options item 1201 is expected to start SmartwhoAppIntroActivity.
        shadowOf(main).clickMenuItem(1201);
        assertEquals(SmartwhoAppIntroActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void introOpensInstalledAppOrItsStorePage() {
        ComponentName quickSettings = new ComponentName("com.smartwho.SmartQuickSettings", "com.smartwho.SmartQuickSettings.Main");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registering an activity with a MAIN/LAUNCHER filter makes the shadow package manager
        // return a launch intent for this package, so it counts as installed.
        pm.addActivityIfNotPresent(quickSettings);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(quickSettings, launcher);

        SmartwhoAppIntroActivity intro = Robolectric.buildActivity(SmartwhoAppIntroActivity.class).setup().get();
        ViewGroup cards = intro.findViewById(R.id.layout_app_list);
        // The first card is the currency converter, which is not registered here, so a web store
        // page carrying its package id is expected.
        cards.getChildAt(0).performClick();
        assertEquals("https://apps.samsung.com/appquery/appDetail.as?appId=com.smartwho.SmartAllCurrencyConverter",
                shadowOf(intro).getNextStartedActivity().getDataString());
        cards.getChildAt(1).performClick();
        // The second card's package is registered, so the started intent names its launcher
        // activity directly.
        assertEquals(quickSettings, shadowOf(intro).getNextStartedActivity().getComponent());
    }

    @Test
    public void introHasNoPrivacyEntryAndEmptyBanner() {
        SmartwhoAppIntroActivity intro = Robolectric.buildActivity(SmartwhoAppIntroActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(intro);
        intro.onCreateOptionsMenu(menu);
        // Menu id 1008 must be offered and menu id 1119 must not.
        assertNotNull(menu.findItem(1008));
        assertNull(menu.findItem(1119));

        ShadowLooper.idleMainLooper();
        ViewGroup banner = intro.findViewById(R.id.ad_view_container);
        assertEquals(1, banner.getChildCount());
        banner.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        // The banner container keeps one child yet measures to zero height at an exact 1080-pixel
        // width, so it takes up no screen space.
        assertEquals(0, banner.getMeasuredHeight());
    }

    /** Slip: the update check linked the store page of com.example.SmartNotepad. */
    @Test
    public void updateCheckOpensOwnStorePage() {
        openAppInfo().findViewById(R.id.buttonUpdate).performClick();
        assertEquals("https://apps.samsung.com/appquery/appDetail.as?appId=com.evlavan.SmartNotepad",
                shadowOf(main).getNextStartedActivity().getDataString());
    }
}
