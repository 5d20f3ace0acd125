package com.evlavan.SmartNotepad.utils;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

/**
 * 진행 상태 표시(ProgressDialog, Progress Bar 등)를
 * 지정된 지연 시간(delayMs) 후에만 표시하도록 관리하는 유틸리티 헬퍼 클래스.
 * <p>
 * 작업이 빠르게 완료될 경우 사용자가 불필요하게 대화상자를 보는 현상을 방지합니다.
 * {@link #showDelayed()} 호출 후 지정된 시간이 지나도 아직 준비 상태일 경우에만
 * 대화상자를 표시합니다. 작업 완료 시에는 {@link #dismiss()}를 호출하여
 * 상태를 정리합니다.
 * </p>
 */
public class DelayedProgressHelper {

    /** 로그 태그: 이 클래스/객체 자체를 식별하는 데 사용 */
    private static final String LOG_TAG1 = "DelayedProgressHelper";
    /** 로그 태그: 애플리케이션 전체의 로그를 필터링하는 데 사용 */
    private static final String LOG_TAG2 = "SmartNotes";

    /**
     * The Handler is bound to the main looper, so showRunnable always runs on the main thread,
     * whichever thread called showDelayed().
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long delayMs;
    private final Runnable showRunnable;
    private final Runnable dismissRunnable;

    private boolean isShowing = false; // 진행 상태 애니메이션이 실제로 표시되었는지 여부
    private boolean isRequested = false; // 지연 후 표시 요청이 된 상태인지 여부
    private boolean isDismissed = false; // dismiss()가 호출되어 작업이 완료/취소되었는지 여부

    /**
     * DelayedProgressHelper 생성자.
     *
     * @param showTask 지정된 지연 시간 후 진행 상태 대화상자를 표시하는 실행 가능 작업.
     * @param dismissTask 진행 상태 대화상자를 숨기거나 제거하는 실행 가능 작업.
     * @param delayMs 대화상자 표시 전 대기할 시간 (밀리초). 음수일 경우 0으로 처리됨.
     * @throws IllegalArgumentException showTask 또는 dismissTask가 null인 경우.
     */
    public DelayedProgressHelper(@NonNull Runnable showTask, @NonNull Runnable dismissTask, long delayMs) {
        if (showTask == null || dismissTask == null) {
            throw new IllegalArgumentException("Runnable must not be null");
        }
        // A negative delay such as -500 becomes 0, which posts the show for the next pass of the
        // main message loop.
        this.delayMs = delayMs < 0 ? 0 : delayMs; // 음수 지연 방지

        // Runnable 객체 내에 실행 조건 검사 로직을 포함시킴
        this.showRunnable = new Runnable() {
            @Override
            public void run() {
                // The flags are checked when the runnable fires, not when it is posted, so a
                // dismiss() in between prevents the show.
                showIfRequested(showTask);
            }
        };
        this.dismissRunnable = new Runnable() {
            @Override
            public void run() {
                dismissIfActive(dismissTask);
            }
        };
    }

    /**
     * 진행 상태 표시 요청이 여전히 유효할 경우에만 표시 작업을 실행합니다.
     * (isRequested=true, isShowing=false, isDismissed=false 상태 확인)
     *
     * @param showTask 실행할 대화상자 표시 작업.
     */
    void showIfRequested(Runnable showTask) {
        // 표시 요청 상태가 아니거나, 이미 표시 중이거나, 작업이 완료되었다면 실행 안 함
        if (!isRequested || isShowing || isDismissed) {
            return;
        }
        // The flag is set before showTask runs, so a showTask that throws still counts as shown
        // and a later dismiss() still runs dismissTask.
        isShowing = true; // 표시 시도 상태로 변경
        try {
            showTask.run(); // 실제 대화상자 표시 로직 실행
        } catch (Exception e) {
            // Runnable 실행 중 예외 발생 시 로깅
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * 표시 중이거나 표시 요청 상태일 경우에만 해제 작업을 실행하고 상태를 초기화합니다.
     *
     * @param dismissTask 실행할 대화상자 해제 작업.
     */
    void dismissIfActive(Runnable dismissTask) {
        // 표시되지도, 요청되지도 않은 상태라면 아무 작업도 하지 않음
        if (!isShowing && !isRequested) {
            return;
        }
        try {
            dismissTask.run(); // 실제 대화상자 해제 로직 실행
        } catch (Exception e) {
            // Runnable 실행 중 예외 발생 시 로깅
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        // 해제 작업 후 관련 상태 변수들을 초기화
        isShowing = false;
        isRequested = false;
        // This latches: later showDelayed() calls do nothing until reset() clears it.
        isDismissed = true; // 한 번 해제되면, reset() 전까지는 다시 표시되지 않도록 설정
    }

    /**
     * 진행 상태 대화상자를 즉시 해제하려는 요청을 처리합니다.
     * 지연 타이머를 취소하고, 대화상자가 표시되어 있거나 표시 요청 상태일 경우
     * 해제 작업을 실행합니다. 작업 완료 또는 취소 시 호출되어야 합니다.
     */
    public void dismiss() {
        Logger.d(LOG_TAG1, LOG_TAG2, "dismiss()"); // 디버깅 로그
        // The pending show is cancelled before the state check, so it can never fire after
        // dismiss(), even when nothing was requested.
        handler.removeCallbacks(showRunnable); // 예약된 표시 작업 취소

        // 대화상자가 표시되어 있거나 표시 요청 상태일 경우에만 해제 작업 실행
        if (!isShowing && !isRequested) {
            return;
        }
        try {
            // This runs dismissIfActive on the calling thread rather than posting it, so
            // dismissTask has finished before dismiss() returns.
            dismissRunnable.run(); // 등록된 dismissTask 실행
        } catch (Exception e) {
            // Runnable 실행 중 예외 발생 시 로깅
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        // 해제 작업 후 상태 초기화
        isShowing = false;
        isRequested = false;
        isDismissed = true; // 해제되었음을 표시
    }

    /**
     * 현재 진행 상태 대화상자가 실제로 표시되어 있는지 확인합니다.
     *
     * @return 대화상자가 표시되어 있으면 true, 아니면 false.
     */
    public boolean isShowing() {
        // This is true from the moment showTask was started, even if showTask threw.
        Logger.d(LOG_TAG1, LOG_TAG2, "isShowing()"); // 디버깅 로그
        return isShowing;
    }

    /**
     * 헬퍼의 내부 상태를 초기화합니다.
     * 다음 작업을 위해 재사용할 경우 명시적으로 호출합니다.
     * 예약된 표시 작업이 있다면 취소합니다.
     */
    public void reset() {
        // reset() does not run dismissTask, so a dialog that is already visible stays on screen.
        isShowing = false;
        isRequested = false;
        isDismissed = false;
        handler.removeCallbacks(showRunnable); // 혹시 남아있는 작업 제거
    }

    /**
     * 지정된 delayMs만큼 지연 후 진행 상태 대화상자를 표시하도록 예약합니다.
     * 현재 상태가 이미 'dismissed' (isDismissed=true) 상태이면 요청을 무시합니다.
     * 작업 시작 시 호출해야 합니다.
     */
    public void showDelayed() {
        Logger.d(LOG_TAG1, LOG_TAG2, "showDelayed()"); // 디버깅 로그

        if (isDismissed) {
            return; // 이미 해제된 상태면 표시 요청 안 함
        }

        // 표시 요청 상태로 설정하고, 아직 표시되지 않은 상태임을 명시
        isRequested = true;
        isShowing = false;

        // 이전에 예약된 표시 작업이 있다면 제거
        handler.removeCallbacks(showRunnable);
        // Removing the old callback first and then posting restarts the timer. Two calls 300 ms
        // apart with a 500 ms delay show at 800 ms, not 500 ms.
        try {
            // 새 표시 작업 예약
            handler.postDelayed(showRunnable, delayMs);
        } catch (Exception ex) {
            // 메시지 큐 관련 예외 처리
            Logger.e(LOG_TAG1, LOG_TAG2, ex);
        }
    }
}
