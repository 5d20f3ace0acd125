/*
 * Loads and shows a Google Mobile Ads adaptive banner inside a given FrameLayout, holding a weak
 * reference to either an Activity or a Fragment as its host. Callers start with
 * showBannerIfAllowed, which posts a task to the container. That task finds a live host Activity,
 * hides the container if the ad-free check passes, and otherwise builds a fresh AdView sized from
 * the container width. The single adView field is shared by loading and by the resume, pause and
 * destroy methods, which the host is expected to forward. Load outcomes only increment counters
 * that appear in log messages.
 */
package com.evlavan.SmartNotepad.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.lang.ref.WeakReference;

public class AdmobBannerManager {
    private final static String LOG_TAG1 = "AdmobBannerManager";
    private final static String LOG_TAG2 = "SmartNotes";

    /**
     * Receives the AdView; its width sets the ad size, and its message queue runs the show step.
     */
    private final FrameLayout adContainerView;

    /**
     * Exactly one of fragmentRef and activityRef is non-null, depending on which constructor ran;
     * the weak references do not keep a finished host from being collected.
     */
    @Nullable
    private final WeakReference<Fragment> fragmentRef;
    @Nullable
    private final WeakReference<Activity> activityRef;

    /**
     * Replaced on every load and cleared by destroy; it is null before the first load and after
     * destroy.
     */
    private AdView adView;
    private final String adUnitId;

    /**
     * Updated by the listener callbacks and used only in log text; they keep counting across
     * reloads because each new listener writes to the same fields.
     */
    private int loadedCount = 0;
    private int failedCount = 0;
    private int impressionCount = 0;


    /**
     * Activity-hosted variant, so resolveActivity only ever finds a host through activityRef.
     */
    public AdmobBannerManager(@NonNull Activity activity, @NonNull FrameLayout adContainerView, @NonNull String adUnitId) {
        this.fragmentRef = null;
        this.activityRef = new WeakReference<>(activity);
        this.adContainerView = adContainerView;
        this.adUnitId = adUnitId;

        Logger.w(LOG_TAG1, LOG_TAG2, "ads BannerAdManager() 생성 (Activity: " + activity.getClass().getSimpleName() + ")");
    }

    public AdmobBannerManager(@NonNull Fragment fragment, @NonNull FrameLayout adContainerView, @NonNull String adUnitId) {
        this.fragmentRef = new WeakReference<>(fragment);
        this.activityRef = null;
        this.adContainerView = adContainerView;
        this.adUnitId = adUnitId;

        Logger.w(LOG_TAG1, LOG_TAG2, "ads BannerAdManager() 생성 (Fragment: " + fragment.getClass().getSimpleName() + ")");
    }

    /** 광고 adaptive size 계산 */
    private AdSize getAdaptiveAdSize(@NonNull Activity activity) {
        // Converts the container width from pixels to dp and asks the SDK for an anchored adaptive
        // size for the current orientation; for example, 1080 px at density 2.75 gives 392 dp. Any
        // exception falls back to the fixed standard banner size.
        try {
            int widthPixels = adContainerView.getWidth();

            // 아직 레이아웃이 계산되기 전이면 (화면 전체 폭으로 fallback)
            if (widthPixels <= 0) {
                Display display = null;
                DisplayMetrics metrics = new DisplayMetrics();

                // Activity.getDisplay exists only from API 30; older versions read the
                // WindowManager's default display. If no display is available there, metrics keeps
                // width 0, and the size is requested for 0 dp.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    display = activity.getDisplay(); // API 30+
                    display.getRealMetrics(metrics);
                } else {
                    WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                    if (wm != null && wm.getDefaultDisplay() != null) {
                        // 구버전 호환 (getDefaultDisplay deprecated)
                        wm.getDefaultDisplay().getMetrics(metrics);
                    }
                }
                widthPixels = metrics.widthPixels;
            }

            float density = adContainerView.getResources().getDisplayMetrics().density;
            // The cast truncates rather than rounds, and Math.max keeps the width from going
            // negative.
            int adWidth = Math.max(0, (int) (widthPixels / density));

            // 배너 광고 권장 크기(어댑티브) 가져오기
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
        } catch (Exception e) {
            Logger.w(LOG_TAG1, LOG_TAG2, "ads getAdaptiveAdSize(): Exception, using fallback banner size", e);
            return AdSize.BANNER;
        }
    }

    /** 광고 배너 표시 */
    private void showBannerInternal() {
        // Runs on the UI thread from the posted task, and stops when neither host is alive, so no
        // AdView is built for a finishing or destroyed Activity.
        Activity activity = resolveActivity();
        if (activity == null) {
            Logger.w(LOG_TAG1, LOG_TAG2, "ads showBannerIfAllowed(): host Activity null → 스킵");
            return;
        }

        try {
            // 결제되면 광고 컨테이너 자체를 숨김
            if (isAdFreePurchased()) {
                Logger.w(LOG_TAG1, LOG_TAG2, "ads showBannerIfAllowed(): 결제됨 → GONE");
                adContainerView.setVisibility(View.GONE);
                return;
            }

            Logger.w(LOG_TAG1, LOG_TAG2, "ads showBannerIfAllowed(): 결제안됨 → 로드");
            adContainerView.setVisibility(View.VISIBLE);
            loadBannerInternal(activity);   // 메인 스레드에서 1회 로드

        } catch (Exception e) {
            Logger.w(LOG_TAG1, LOG_TAG2, "ads showBannerIfAllowed(): Exception occurred", e);
            // 예외 발생 시에도 배너 로드 시도
            adContainerView.setVisibility(View.VISIBLE);
            loadBannerInternal(activity);
        }
    }

    /** 결제 여부 판별 */
    public boolean isAdFreePurchased() {
        Logger.w(LOG_TAG1, LOG_TAG2, "ads isAdFreePurchased()");
        return false;
    }

    private void loadBannerInternal(@NonNull Activity activity) {
        Logger.w(LOG_TAG1, LOG_TAG2, "ads loadBannerInternal()");

        try {
            if (adContainerView == null) {
                Logger.w(LOG_TAG1, LOG_TAG2, "ads loadBannerInternal(): adContainerView is null → abort");
                return;
            }

            // 기존 배너 파기
            if (adView != null) {
                adView.destroy();
                adView = null;
            }

            // 새 AdView 생성
            adView = new AdView(adContainerView.getContext());
            adView.setAdUnitId(adUnitId);

            // 컨테이너 비우고 배너 삽입
            adContainerView.removeAllViews();
            adContainerView.addView(adView);

            // 광고 사이즈 설정
            AdSize adaptiveSize = getAdaptiveAdSize(activity);
            adView.setAdSize(adaptiveSize);

            // 광고 요청
            AdRequest adRequest = new AdRequest.Builder().build();

            // 광고 리스너 장착
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    // 사용자가 광고 클릭 이벤트 발생
                    Logger.w(LOG_TAG1, LOG_TAG2, "ads onAdClicked(): 사용자가 광고를 클릭함");
                }
                @Override
                public void onAdClosed() {
                    // 사용자가 광고의 클릭으로 인해 열린 오버레이를 닫은 후 호출
                    Logger.w(LOG_TAG1, LOG_TAG2, "ads onAdClosed(): 광고 오버레이(외부 창)가 닫힘");
                }
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    failedCount++;
                    Logger.w(LOG_TAG1, LOG_TAG2, "ads onAdFailedToLoad():  광고 로드 에러 " + adError + " (" + failedCount + ")");
                }
                @Override
                public void onAdImpression() {
                    impressionCount++;
                    Logger.w(LOG_TAG1, LOG_TAG2, "ads onAdImpression(): 배너 광고가 실제로 화면에 노출됨 (" + impressionCount + ")");
                }
                @Override
                public void onAdLoaded() {
                    loadedCount++;
                    Logger.w(LOG_TAG1, LOG_TAG2, "ads onAdLoaded(): 배너 광고가 로드됨 (" + loadedCount + ")");
                }
                @Override
                public void onAdOpened() {
                    // 사용자가 광고를 클릭한 후 광고가 화면에 표시된 후 호출
                    Logger.w(LOG_TAG1, LOG_TAG2, "ads onAdOpened(): 배너 클릭후 광고가 화면에 표시");
                }
            });

            // 광고 로드
            adView.loadAd(adRequest);

        } catch (Exception ex) {
            Logger.e(LOG_TAG1, LOG_TAG2, "ads loadBannerInternal() - Exception", ex);
        }
    }

    // Activity 해석 유틸
    @Nullable
    private Activity resolveActivity() {
        // Prefers the directly held Activity and then the Fragment's host; a finishing or
        // destroyed Activity counts as absent, and a Fragment yields its host only while it is
        // added.
        Activity activity = activityRef != null ? activityRef.get() : null;
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed())
            return activity;

        Fragment fragment = fragmentRef != null ? fragmentRef.get() : null;
        if (fragment != null && fragment.isAdded()) {
            Activity hosted = fragment.getActivity();
            if (hosted != null && !hosted.isFinishing() && !hosted.isDestroyed())
                return hosted;
        }

        return null;
    }

    @Nullable
    private Context resolveAppContext() {
        // Uses the same order and liveness checks as resolveActivity, but returns the application
        // context, which outlives either host.
        Activity activity = activityRef != null ? activityRef.get() : null;
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed())
            return activity.getApplicationContext();

        Fragment fragment = fragmentRef != null ? fragmentRef.get() : null;
        if (fragment != null && fragment.isAdded()) {
            try {
                Context context = fragment.getContext();
                if (context != null)
                    return context.getApplicationContext();
            } catch (Exception e) {
                // Fragment < 다른 LifeCycle 상태에서 context 접근시 Exception
                Logger.w(LOG_TAG1, LOG_TAG2, "ads resolveAppContext(): Fragment context access failed", e);
            }
        }

        return null;    // 액티비티/프래그먼트 모두 안 살아있으면 null 반환
    }

    // 라이프사이클 관리
    public void resume() {
        Logger.w(LOG_TAG1, LOG_TAG2, "ads resume()");
        // Each lifecycle call does nothing before the first load or after destroy, and exceptions
        // from the SDK are logged instead of thrown.
        if (adView != null) {
            try { adView.resume(); }
            catch (Exception e) { Logger.w(LOG_TAG1, LOG_TAG2, "ads resume(): Exception", e); }
        }
    }

    public void pause() {
        Logger.w(LOG_TAG1, LOG_TAG2, "ads pause()");
        if (adView != null) {
            try { adView.pause(); }
            catch (Exception e) { Logger.w(LOG_TAG1, LOG_TAG2, "ads pause(): Exception", e); }
        }
    }

    public void destroy() {
        Logger.w(LOG_TAG1, LOG_TAG2, "ads destroy()");
        if (adView != null) {
            try {
                adView.destroy();
                // Nulling the field stops later pause or resume calls from touching the destroyed
                // view; a later show call builds a new one.
                adView = null;
            } catch (Exception e) { Logger.w(LOG_TAG1, LOG_TAG2, "ads destroy(): Exception", e); }
        }
    }


    /** 광고 베너 표시 */
    public void showBannerIfAllowed() {
        Logger.w(LOG_TAG1, LOG_TAG2, "ads showBannerIfAllowed()");

        if (adContainerView == null) {
            Logger.w(LOG_TAG1, LOG_TAG2, "ads showBannerIfAllowed(): adContainerView is null → 스킵");
            return;
        }

        // Posting defers the show step until the container's queue runs it on the UI thread,
        // usually after layout, so getWidth is more likely to be nonzero by then.
        adContainerView.post(() -> showBannerInternal());      // Lambda 블록은 해당 객체를 직접 들고 있음
    }
}
