package com.evlavan.SmartNotepad.utils;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Firebase Analytics 기능을 관리하는 싱글톤 클래스.
 * 이벤트 로깅 및 사용자 속성 설정을 위한 래퍼(wrapper) 역할을 합니다.
 * 애플리케이션 전체에서 FirebaseAnalytics 인스턴스를 중앙에서 관리합니다.
 */
public class FirebaseAnalyticsManager {

    /** 로그 태그: 이 클래스/객체 자체를 식별하는 데 사용 */
    private static final String LOG_TAG1 = "FirebaseAnalyticsManager";
    /** 로그 태그: 애플리케이션 전체의 로그를 필터링하는 데 사용 */
    private static final String LOG_TAG2 = "SmartNotes";

    /**
     * The instance is created lazily on first use and kept for the life of the process. Access is
     * guarded by the synchronized getInstance().
     */
    private static FirebaseAnalyticsManager instance;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * 생성자. 외부에서 직접 생성하는 것을 막아 싱글톤 패턴을 강제합니다.
     * FirebaseAnalytics 인스턴스 초기화를 시도합니다.
     *
     * @param context 컨텍스트. 내부적으로 애플리케이션 컨텍스트를 사용하여 메모리 누수 가능성 방지.
     */
    private FirebaseAnalyticsManager(@NonNull Context context) { // Context가 null이 아님을 보장
        // If initialization fails, firebaseAnalytics stays null for good, because the instance is
        // cached. Every method below then only logs a debug line and does nothing else.
        try {
            // 컨텍스트 누수를 방지하기 위해 항상 애플리케이션 컨텍스트 사용
            this.firebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
        } catch (Exception e) {
            // 초기화 실패 시 로깅 및 null 처리
            Logger.e(LOG_TAG1, LOG_TAG2, "FirebaseAnalytics 초기화 실패", e);
            this.firebaseAnalytics = null;
        }
    }

    /**
     * 앱 전체에서 단일 인스턴스를 반환합니다.
     *
     * @param context 컨텍스트. 인스턴스 최초 생성 시 애플리케이션 컨텍스트를 얻는 데 사용됩니다.
     * @return FirebaseAnalyticsManager 인스턴스.
     */
    public static synchronized FirebaseAnalyticsManager getInstance(@NonNull Context context) {
        // The context is used only on the first call. Later calls ignore their argument.
        if (instance == null) {
            instance = new FirebaseAnalyticsManager(context);
        }
        return instance;
    }

    /**
     * 지정된 이름과 파라미터로 분석 이벤트를 기록합니다.
     *
     * @param eventName 기록할 이벤트의 이름. null 이거나 비어 있으면 로깅하지 않음.
     * @param params    이벤트와 함께 전송할 파라미터 Bundle. 파라미터가 불필요한 경우 null 또는 빈 Bundle 전달 가능.
     */
    public void logEvent(@NonNull String eventName, @Nullable Bundle params) {
        try {
            // firebaseAnalytics 가 null 이거나 eventName 이 유효하지 않으면 로깅 안 함
            if (firebaseAnalytics != null && eventName != null && !eventName.isEmpty()) {
                // A null params Bundle is passed through unchanged. The one-argument overload
                // relies on this.
                firebaseAnalytics.logEvent(eventName, params);
            } else {
                Logger.d(LOG_TAG1, LOG_TAG2, "logEvent: firebaseAnalytics null or eventName empty");
            }
        } catch (Exception e) {
            // 로그 시도 중 예외 발생 시 기록
            Logger.e(LOG_TAG1, LOG_TAG2, "logEvent 예외 발생: " + eventName, e);
        }
    }

    /**
     * 파라미터 없이 분석 이벤트를 기록하는 편의 메소드.
     *
     * @param eventName 기록할 이벤트의 이름.
     */
    public void logEvent(@NonNull String eventName) {
        // 내부적으로 params 가 null 인 logEvent 호출
        logEvent(eventName, null);
    }

    /**
     * 지정된 이름과 클래스 이름으로 화면 조회 이벤트를 기록합니다.
     * 사용자가 어떤 화면(Activity, Fragment)을 보고 있는지 추적하는 데 사용됩니다.
     *
     * @param screenName  화면의 이름 (사람이 읽을 수 있는 형태). null 이거나 비어 있으면 로깅하지 않음.
     * @param screenClass 화면을 구현하는 클래스의 이름. null 이거나 비어 있으면 로깅하지 않음.
     */
    public void logScreenView(@NonNull String screenName, @NonNull String screenClass) {
        try {
            // firebaseAnalytics, screenName, screenClass 가 유효하지 않으면 로깅 안 함
            if (firebaseAnalytics != null && screenName != null && !screenName.isEmpty()
                    && screenClass != null && !screenClass.isEmpty()) {

                Logger.d(LOG_TAG1, LOG_TAG2, "logScreenView() - screenClass : " + screenClass); // 디버깅 로그
                // For example, screenName "Editor" and screenClass "EditorActivity" produce one
                // screen_view event carrying both values.
                Bundle params = new Bundle();
                // Firebase 에서 권장하는 파라미터 이름 사용
                params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
                params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass);
                // 표준 이벤트 이름 사용
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
            } else {
                Logger.d(LOG_TAG1, LOG_TAG2, "logScreenView: 파라미터 누락 또는 firebaseAnalytics null");
            }
        } catch (Exception e) {
            // 로그 시도 중 예외 발생 시 기록
            Logger.e(LOG_TAG1, LOG_TAG2, "logScreenView 예외 발생: " + screenName + "/" + screenClass, e);
        }
    }

    /**
     * 사용자 속성을 설정합니다.
     * 특정 사용자 그룹을 분석하는 데 유용합니다 (예: 언어 설정, 선호 항목 등).
     *
     * @param key   설정할 사용자 속성의 이름. null 이거나 비어 있으면 설정하지 않음.
     * @param value 설정할 사용자 속성의 값 (문자열). null 값은 속성 제거를 의미할 수 있음.
     */
    public void setUserProperty(@NonNull String key, @Nullable String value) {
        try {
            // firebaseAnalytics 또는 key 가 유효하지 않으면 설정 안 함
            if (firebaseAnalytics != null && key != null && !key.isEmpty()) {
                // A null value is passed through to FirebaseAnalytics unchanged. Only the key is
                // validated.
                firebaseAnalytics.setUserProperty(key, value);
            } else {
                Logger.d(LOG_TAG1, LOG_TAG2, "setUserProperty: firebaseAnalytics null or key empty");
            }
        } catch (Exception e) {
            // 설정 시도 중 예외 발생 시 기록
            Logger.e(LOG_TAG1, LOG_TAG2, "setUserProperty 예외 발생: " + key, e);
        }
    }
}
