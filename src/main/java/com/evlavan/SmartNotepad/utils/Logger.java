package com.evlavan.SmartNotepad.utils;

import android.util.Log;

/**
 * 디버깅 및 로깅을 위한 유틸리티 클래스.
 * 개발 중 로그를 표시하거나 릴리즈 빌드 시 로그를 비활성화하는 기능을 제공합니다.
 * `showLogs` 플래그를 통해 로그 출력 활성화 여부를 제어합니다.
 */
public final class Logger {
    /**
     * 릴리즈 빌드 시 false로 변경하여 로깅 코드를 비활성화한다.
     * 컴파일 시점 상수이므로 `if (false)` 블록 내의 코드는 제거됩니다.
     */
    private static final boolean showLogs = false;

    /**
     * DEBUG 레벨 로그를 출력합니다.
     * 가변 인자를 받아 포맷팅된 로그 메시지를 생성하고 로깅합니다.
     *
     * @param logTag1 사용자 정의 로그 태그 (첫 번째)
     * @param logTag2 사용자 정의 로그 태그 (두 번째)
     * @param values  로그에 포함될 추가 정보 (객체, 변수 등)
     */
    public static void d(String logTag1, String logTag2, Object... values) {
        // 컴파일 시점에 showLogs 값이 false 이면 if 블록 내부는 생략되어 성능 저하가 없음
        if (showLogs) {
            // Because showLogs is false, nothing is formatted or written. Callers still build
            // their varargs array and any concatenated arguments before the call.
            String log = formatLog(logTag1, logTag2, values); // 로그 메시지 포맷팅
            // Every level logs under the fixed tag "AppLog". The two custom tags appear only
            // inside the message text, so filter on that text rather than on the logcat tag.
            Log.d("AppLog", log); // 실제 로깅 수행 (태그 고정)
        }
    }

    /**
     * DEBUG 레벨 로그를 출력합니다.
     * 예외 객체의 정보를 로그로 출력합니다.
     *
     * @param logTag1  사용자 정의 로그 태그 (첫 번째)
     * @param logTag2  사용자 정의 로그 태그 (두 번째)
     * @param throwable 예외 객체
     */
    public static void d(String logTag1, String logTag2, Exception throwable) {
        if (showLogs) {
            // toString() gives only the exception class and message, with no stack trace.
            Log.d("AppLog", logTag1 + " > " + logTag2 + " >> " + throwable.toString()); // 로그 메시지 포맷팅
        }
    }

    /**
     * ERROR 레벨 로그를 출력합니다.
     * 가변 인자를 받아 포맷팅된 로그 메시지를 생성하고 로깅합니다.
     *
     * @param logTag1 사용자 정의 로그 태그 (첫 번째)
     * @param logTag2 사용자 정의 로그 태그 (두 번째)
     * @param values  로그에 포함될 추가 정보 (객체, 변수 등)
     */
    public static void e(String logTag1, String logTag2, Object... values) {
        if (showLogs) {
            String log = formatLog(logTag1, logTag2, values);
            Log.e("AppLog", log);
        }
    }

    /**
     * ERROR 레벨 로그를 출력합니다.
     * 예외 객체의 정보를 로그로 출력합니다.
     *
     * @param logTag1  사용자 정의 로그 태그 (첫 번째)
     * @param logTag2  사용자 정의 로그 태그 (두 번째)
     * @param throwable 예외 객체
     */
    public static void e(String logTag1, String logTag2, Exception throwable) {
        // A call like e(tag1, tag2, e) picks this overload. e(tag1, tag2, "message", e) picks the
        // varargs overload, and there the exception appears only through its toString() in the
        // joined list.
        if (showLogs) {
            Log.e("AppLog", logTag1 + " > " + logTag2 + " >> " + throwable.toString()); // 로그 메시지 포맷팅
        }
    }

    /**
     * INFO 레벨 로그를 출력합니다.
     * 가변 인자를 받아 포맷팅된 로그 메시지를 생성하고 로깅합니다.
     *
     * @param logTag1 사용자 정의 로그 태그 (첫 번째)
     * @param logTag2 사용자 정의 로그 태그 (두 번째)
     * @param values  로그에 포함될 추가 정보 (객체, 변수 등)
     */
    public static void i(String logTag1, String logTag2, Object... values) {
        if (showLogs) {
            String log = formatLog(logTag1, logTag2, values);
            Log.i("AppLog", log);
        }
    }

    /**
     * INFO 레벨 로그를 출력합니다.
     * 예외 객체의 정보를 로그로 출력합니다.
     *
     * @param logTag1  사용자 정의 로그 태그 (첫 번째)
     * @param logTag2  사용자 정의 로그 태그 (두 번째)
     * @param throwable 예외 객체
     */
    public static void i(String logTag1, String logTag2, Exception throwable) {
        if (showLogs) {
            Log.i("AppLog", logTag1 + " > " + logTag2 + " >> " + throwable.toString()); // 로그 메시지 포맷팅
        }
    }

    /**
     * VERBOSE 레벨 로그를 출력합니다.
     * 가장 상세한 로그 레벨로, 가변 인자를 받아 포맷팅된 메시지를 로깅합니다.
     *
     * @param logTag1 사용자 정의 로그 태그 (첫 번째)
     * @param logTag2 사용자 정의 로그 태그 (두 번째)
     * @param values  로그에 포함될 추가 정보 (객체, 변수 등)
     */
    public static void v(String logTag1, String logTag2, Object... values) {
        if (showLogs) {
            String log = formatLog(logTag1, logTag2, values);
            Log.v("AppLog", log);
        }
    }

    /**
     * VERBOSE 레벨 로그를 출력합니다.
     * 예외 객체의 정보를 로그로 출력합니다.
     *
     * @param logTag1  사용자 정의 로그 태그 (첫 번째)
     * @param logTag2  사용자 정의 로그 태그 (두 번째)
     * @param throwable 예외 객체
     */
    public static void v(String logTag1, String logTag2, Exception throwable) {
        if (showLogs) {
            Log.v("AppLog", logTag1 + " > " + logTag2 + " >> " + throwable.toString()); // 로그 메시지 포맷팅
        }
    }

    /**
     * WARN 레벨 로그를 출력합니다.
     * 가변 인자를 받아 포맷팅된 로그 메시지를 생성하고 로깅합니다.
     *
     * @param logTag1 사용자 정의 로그 태그 (첫 번째)
     * @param logTag2 사용자 정의 로그 태그 (두 번째)
     * @param values  로그에 포함될 추가 정보 (객체, 변수 등)
     */
    public static void w(String logTag1, String logTag2, Object... values) {
        if (showLogs) {
            String log = formatLog(logTag1, logTag2, values);
            Log.w("AppLog", log);
        }
    }

    /**
     * WARN 레벨 로그를 출력합니다.
     * 예외 객체의 정보를 로그로 출력합니다.
     *
     * @param logTag1  사용자 정의 로그 태그 (첫 번째)
     * @param logTag2  사용자 정의 로그 태그 (두 번째)
     * @param throwable 예외 객체
     */
    public static void w(String logTag1, String logTag2, Exception throwable) {
        if (showLogs) {
            Log.w("AppLog", logTag1 + " > " + logTag2 + " >> " + throwable.toString()); // 로그 메시지 포맷팅
        }
    }

    /**
     * 로그 메시지를 사용자 정의 태그와 가변 인자를 조합하여 포맷팅합니다.
     * 로그를 여러 값들을 쉽게 확인하기 위함
     *
     * @param logTag1 사용자 정의 로그 태그 (첫 번째)
     * @param logTag2 사용자 정의 로그 태그 (두 번째)
     * @param values  로그에 포함될 추가 정보 (객체, 변수 등)
     * @return 포맷팅된 로그 메시지 문자열 ("logTag2 > logTag1  >>  값 | 값 | ...")
     */
    private static String formatLog(String logTag1, String logTag2, Object... values) {
        final StringBuilder formattedLog = new StringBuilder(); // 로그 메시지 빌더

        // logTag2 comes first. For example, ("DelayedProgressHelper", "SmartNotes", "dismiss()")
        // becomes "SmartNotes > DelayedProgressHelper  >>  dismiss() | ".
        formattedLog.append(logTag2).append(" > ").append(logTag1).append("  >>  "); // 태그 추가
        for (Object value : values) { // 가변 인자 값들을 구분자(" | ")와 함께 추가
            // Every value, including the last, is followed by " | ". A null value appears as
            // "null", and no values leave the message ending at "  >>  ".
            formattedLog.append(value).append(" | ");
        }
        return formattedLog.toString(); // 최종 문자열 반환
    }
}
