package com.evlavan.SmartNotepad.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Google Mobile Ads SDK의 사용자 동의(UMP: User Messaging Platform)를 관리하는 클래스.
 * GDPR 등 개인 정보 보호 규정을 준수하기 위해 사용자에게 동의 양식을 표시하고,
 * 동의 상태를 확인 및 관리합니다. 싱글톤 패턴으로 구현되었습니다.
 */
public class GoogleMobileAdsConsentManager {

    /** 로그 태그: 이 클래스/객체 자체를 식별하는 데 사용 */
    private static final String LOG_TAG1 = "GoogleMobileAdsConsentManager";
    /** 로그 태그: 애플리케이션 전체의 로그를 필터링하는 데 사용 */
    private static final String LOG_TAG2 = "SmartNotes";

    /** 동의 정보 관리를 위한 UMP SDK의 핵심 인터페이스 */
    private final ConsentInformation consentInformation;
    /** 클래스의 단일 인스턴스 */
    static private GoogleMobileAdsConsentManager instance;

    /**
     * 생성자. 외부에서의 직접적인 인스턴스 생성을 방지하기 위해 private으로 선언합니다.
     * UMP SDK의 ConsentInformation 객체를 초기화합니다.
     *
     * @param context 컨텍스트.
     */
    private GoogleMobileAdsConsentManager(Context context) {
        // UMP SDK로부터 ConsentInformation 인스턴스를 가져옵니다.
        this.consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    /**
     * 이 클래스의 단일 인스턴스를 반환합니다.
     * 인스턴스가 아직 생성되지 않았다면 생성합니다.
     * 여러 스레드에서 동시에 호출될 가능성을 고려하여 synchronized 처리할 수 있으나,
     * 일반적으로 Application 시작 시점에서 한 번 호출되므로 필수는 아닙니다.
     *
     * @param context 컨텍스트 (최초 생성 시 ConsentInformation 획득에 사용).
     * @return GoogleMobileAdsConsentManager의 단일 인스턴스.
     */
    static public GoogleMobileAdsConsentManager getInstance(Context context) {
        // getInstance() is not synchronized. Only the first caller's context is used to obtain
        // ConsentInformation, and later arguments are ignored.
        if (instance == null) {
            // 인스턴스가 없으면 새로 생성
            instance = new GoogleMobileAdsConsentManager(context);
        }
        return instance;
    }

    /**
     * 현재 동의 상태가 광고 로드를 허용하는지 확인합니다.
     *
     * @return 광고 로드를 요청할 수 있으면 true, 그렇지 않으면 false.
     */
    public boolean canRequestAds() {
        // This reads the consent state the SDK currently holds. It does not wait for
        // gatherConsent() to finish.
        return consentInformation.canRequestAds();
    }

    /**
     * 사용자 동의 정보 수집 절차를 시작합니다.
     * 동의 양식이 필요한 경우 이 메소드 호출 후 자동으로 표시될 수 있습니다.
     * 사용자의 현재 동의 상태를 업데이트하고, 완료되면 콜백을 호출합니다.
     *
     * @param activity 현재 Activity (폼 표시 시 필요).
     * @param onConsentGatheringCompleteListener 동의 정보 업데이트 완료 시 호출될 리스너.
     */
    public void gatherConsent(
            Activity activity, final OnConsentGatheringCompleteListener onConsentGatheringCompleteListener) {
        // 테스트를 위해 EEA(유럽) 지역으로 지리적 위치 설정
        ConsentDebugSettings debugSettings =
                new ConsentDebugSettings.Builder(activity)
                        .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                        .build();

        // 동의 정보 요청 파라미터 설정
        ConsentRequestParameters params =
                new ConsentRequestParameters.Builder()
                        .setConsentDebugSettings(debugSettings) // 디버그 설정 적용
                        .build();

        // 동의 정보 업데이트 요청
        consentInformation.requestConsentInfoUpdate(
                activity, // 컨텍스트
                params, // 요청 파라미터
                // 성공 시 리스너
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    // After a successful update, the form is loaded and shown only if UMP decides
                    // one is required. The completion listener then receives a FormError, or null
                    // when there was no error. A failed update calls the same listener with its
                    // FormError, so callers always get exactly one completion call either way. The
                    // request always carries debug settings that force the EEA geography.
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // 필요한 경우 동의 양식 로드 및 표시
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                activity, // 폼 표시 가능한 Activity
                                onConsentGatheringCompleteListener::consentGatheringComplete // 완료 리스너
                        );
                    }
                },
                // 실패 시 리스너 (파라미터 FormError)
                // 실패 시에도 완료 리스너를 호출하여 프로세스가 멈추지 않도록 함
                onConsentGatheringCompleteListener::consentGatheringComplete
        );
    }

    /**
     * SharedPreferences를 통해 해당 사용자가 GDPR 적용 대상인지 확인합니다.
     * UMP SDK 표준 키 ("IABTCF_gdprApplies")를 사용합니다.
     *
     * @param context 컨텍스트.
     * @return GDPR 적용 대상이면 Boolean.TRUE, 아니면 Boolean.FALSE. (오류 발생 시 FALSE 반환)
     */
    public Boolean isGDPR(Context context) {
        // 기본값 FALSE (오류 발생 시 또는 값이 없을 때)
        boolean gdprApplies = false;
        // packageName + "_preferences" names the app's default SharedPreferences file, for example
        // "com.example.app_preferences". This is the file the IABTCF_gdprApplies key is read from.
        try {
            // 앱별 SharedPreferences 이름 가져오기
            String shareprefs = context.getPackageName() + "_preferences";
            // SharedPreferences 인스턴스 가져오기
            SharedPreferences pref = context.getSharedPreferences(shareprefs, Context.MODE_PRIVATE);
            // UMP SDK 표준 키("IABTCF_gdprApplies")로 값 읽기 (기본값 0: GDPR 미적용)
            gdprApplies = pref.getInt("IABTCF_gdprApplies", 0) == 1; // 값이 1이면 TRUE
        } catch (Exception e) {
            // SharedPreferences 접근 등에서 오류 발생 시 오류 로그 없이 기본값(false) 반환
        }
        // Only a stored int equal to 1 yields true. A missing key, any other number, or any
        // exception yields false, and that includes a value stored under another type, which makes
        // getInt throw. The boxed result is never null.
        return gdprApplies;
    }

    /**
     * 개인 정보 설정 변경 옵션(개인정보처리방침 등)을 표시해야 하는지 여부를 확인합니다.
     * 예를 들어, GDPR 지역 사용자에게 설정 변경 버튼을 보여주어야 할 경우 true를 반환합니다.
     *
     * @return 개인 정보 설정 옵션 표시가 필요하면 true, 아니면 false.
     */
    public boolean isPrivacyOptionsRequired() {
        // 개인 정보 설정 옵션 요구 상태가 REQUIRED 인지 확인
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * 사용자에게 개인 정보 설정 변경 양식을 표시합니다.
     * 일반적으로 설정 메뉴의 버튼 클릭 이벤트 핸들러 내에서 호출됩니다.
     *
     * @param activity 현재 Activity.
     * @param onConsentFormDismissedListener 개인 정보 설정 양식이 닫혔을 때(사용자가 닫기 버튼을 눌렀거나 설정이 완료되었을 때) 호출될 리스너. 오류 발생 시 FormError 객체를 인자로 받음.
     */
    public void showPrivacyOptionsForm(
            Activity activity, ConsentForm.OnConsentFormDismissedListener onConsentFormDismissedListener) {
        // The dismissed listener receives null after a normal close, or a FormError if the form
        // could not be shown.
        UserMessagingPlatform.showPrivacyOptionsForm(
                activity, // 폼 표시 가능한 Activity
                onConsentFormDismissedListener); // 해제/완료 리스너
    }

    /**
     * 동의 수집 절차가 완료되었을 때 호출되는 콜백 인터페이스입니다.
     * 성공 또는 실패에 상관없이 절차가 끝나면 호출됩니다.
     */
    public interface OnConsentGatheringCompleteListener {
        /**
         * 동의 수집 절차가 완료되었을 때 호출됩니다.
         *
         * @param consentError 동의 양식 표시 또는 정보 업데이트 중 오류 발생 시 해당 오류 객체 (FormError). 성공 시 null일 수 있습니다.
         */
        void consentGatheringComplete(FormError consentError);
    }
}
