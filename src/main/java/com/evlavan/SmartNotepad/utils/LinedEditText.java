package com.evlavan.SmartNotepad.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 각 줄 아래에 구분선을 그리는 사용자 정의 EditText 클래스.
 * AppCompatEditText를 상속하여 종이 공책 형태를 시뮬레이션합니다.
 * 텍스트 라인의 베이스라인과 descent에 맞춰 구분선을 그리도록 `onDraw`를 오버라이드합니다.
 */
public class LinedEditText extends AppCompatEditText {

    /** 선 아래 패딩 (dp 단위) - 선과 텍스트 사이의 간격 */
    private static final int LINE_PADDING_BELOW_DESCENT = 2;
    /** 줄 번호 영역 패딩 (dp 단위) - 줄 번호 텍스트 양쪽 여백 */
    private static final int LINE_NUM_AREA_PADDING = 3; // dp
    /** 줄 번호 텍스트 크기 (sp 단위) - UI 크기를 시스템 글꼴 크기 설정에 맞춤 */
    private static final int LINE_NUMBER_TEXT_SIZE = 12; // sp
    /** 줄 번호 영역 오른쪽 끝에서 줄 번호 텍스트까지의 여백 (dp 단위) - 줄 번호 영역 패딩과 일치 */
    private static final int LINE_NUMBER_MARGIN_RIGHT = 3; // dp
    /** 패딩 레프트 기본 값 (dp 단위) - 줄 번호 영역 패딩과 같을 수 있음 */
    private static final int DEFAULT_PADDING_LEFT = 3; // dp (LINE_NUM_AREA_PADDING 와 일치시킬 수 있음)
    /**
     * The rule lines use a 1 px, non-antialiased stroke, so each line stays one crisp device
     * pixel.
     */
    private final Paint mPaint;         // 구분선을 그리는 데 사용되는 페인트 객체
    private final Paint mPaintLineNum;  // 줄 번호를 그리는 데 사용되는 페인트 객체
    private final Rect mRect;           // 줄 번호 텍스트 크기 측정에 사용되는 사각형 객체
    private boolean showLineNumbers = true; // 줄 번호 표시 여부 상태 변수
    /**
     * This is the pixel width of the line-number gutter. It is 0 while numbers are hidden. onDraw
     * uses it both as the rule's start X and as the anchor for right-aligned numbers.
     */
    private int lineNumberWidth = 0;    // 계산된 줄 번호 영역의 너비 (픽셀 단위)

    /**
     * 코드에서 직접 View를 생성할 때 사용되는 생성자.
     *
     * @param context 현재 컨텍스트
     */
    public LinedEditText(Context context) {
        super(context);
        mPaint = new Paint();
        mPaintLineNum = new Paint();
        mRect = new Rect();
        // initPaint() ends with updatePadding(), so any left padding set in XML is replaced during
        // construction.
        initPaint(); // 페인트 초기화
    }

    /**
     * XML 레이아웃 파일에서 View를 인플레이트할 때 사용되는 생성자.
     *
     * @param context 현재 컨텍스트
     * @param attrs   XML 속성 집합
     */
    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaintLineNum = new Paint();
        mRect = new Rect();
        initPaint(); // 페인트 초기화
    }

    /**
     * 스타일 속성이 적용된 View를 XML에서 인플레이트할 때 사용되는 생성자.
     *
     * @param context      현재 컨텍스트
     * @param attrs        XML 속성 집합
     * @param defStyleAttr 기본 스타일 속성
     */
    public LinedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mPaintLineNum = new Paint();
        mRect = new Rect();
        initPaint(); // 페인트 초기화
    }

    /**
     * dp 단위를 현재 화면 밀도에 맞는 픽셀(px) 단위로 변환합니다.
     *
     * @param dp 변환할 dp 값
     * @return 변환된 px 값
     */
    private int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // For example, 3 dp at density 2.75 gives 8.25, which rounds to 8 px.
        return Math.round((float) dp * density); // 반올림하여 정수 픽셀로 변환
    }

    /** 구분선(mPaint)과 줄 번호(mPaintLineNum)를 그리는 데 사용될 Paint 객체들을 초기화합니다. */
    private void initPaint() {
        // 구분선용 페인트 설정
        mPaint.setStyle(Paint.Style.STROKE); // 외곽선만 그리기
        mPaint.setColor(0xFFD0D9E2); // 옅은 회청색 계열
        mPaint.setStrokeWidth(1f);     // 선 굵기 1px
        mPaint.setAntiAlias(false);    // 안티앨리어싱 비활성화 (1px 선명도 향상)

        // 줄 번호용 페인트 설정
        mPaintLineNum.setStyle(Paint.Style.FILL); // 채우기
        mPaintLineNum.setColor(0xFF8B9CAD);       // 회청색 계열
        // scaledDensity includes the user's font-scale setting. For example, 12 sp at 3.0 gives 36
        // px.
        mPaintLineNum.setTextSize(spToPx(LINE_NUMBER_TEXT_SIZE)); // sp 단위를 픽셀로 변환하여 설정
        mPaintLineNum.setAntiAlias(true);         // 텍스트는 안티앨리어싱 활성화
        mPaintLineNum.setTextAlign(Paint.Align.RIGHT); // 텍스트 오른쪽 정렬

        // 초기 패딩 설정
        updatePadding();
    }

    /** sp 단위를 현재 화면 밀도 및 폰트 크기 설정에 맞는 픽셀(px) 단위로 변환합니다. */
    private float spToPx(int sp) {
        float scaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
        return sp * scaledDensity; // sp 값을 px 값으로 변환
    }

    /**
     * 줄 번호 표시 여부에 따라 EditText의 왼쪽 패딩을 동적으로 업데이트합니다.
     * 줄 번호가 표시될 때는 줄 번호 영역의 너비를 패딩으로 사용하고,
     * 숨겨질 때는 기본 패딩을 사용합니다.
     */
    private void updatePadding() {
        if (showLineNumbers) {
            // 줄 번호 영역 너비 계산
            mPaintLineNum.getTextBounds("9999", 0, 4, mRect); // 4자리 숫자 너비 측정
            // The gutter is sized for four digits. The width measured is the tight ink bounds of
            // "9999" in the line-number paint.
            int textWidth = mRect.width(); // 측정된 텍스트 너비
            // 너비 = 텍스트 너비 + 왼쪽/오른쪽 패딩
            lineNumberWidth = dpToPx(LINE_NUM_AREA_PADDING) * 2 + textWidth;
        } else {
            lineNumberWidth = 0; // 줄 번호 숨김 시 너비 0
        }

        // EditText의 왼쪽 패딩을 설정
        setPadding(
                showLineNumbers ? lineNumberWidth : dpToPx(DEFAULT_PADDING_LEFT), // 왼쪽
                getPaddingTop(),    // 위쪽 (기존 값 유지)
                getPaddingRight(),  // 오른쪽 (기존 값 유지)
                getPaddingBottom()  // 아래쪽 (기존 값 유지)
        );
    }

    /**
     * View가 화면에 그려질 때 호출됩니다.
     * 텍스트 레이아웃 정보를 기반으로 각 줄 아래에 구분선을 그립니다.
     * 줄 번호 표시 설정이 되어 있다면 구분선 왼쪽에 줄 번호를 그립니다.
     * 구분선과 줄 번호를 먼저 그린 뒤, 마지막에 super.onDraw(canvas)로
     * 텍스트와 커서 등을 그 위에 그립니다.
     *
     * @param canvas 그림을 그릴 캔버스
     */
    @Override
    public void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        // layout이 null일 수 있으므로 확인 후 처리
        if (layout == null) {
            // Before the first layout pass there are no line positions, so only the text is drawn
            // and no rules appear.
            super.onDraw(canvas); // 레이아웃 없으면 부모 onDraw 호출하고 종료
            return;
        }

        // 0. 필요한 모든 치수 계산 및 획득
        final int paddingRight = getPaddingRight();
        // The text layout is drawn below the top padding, so its line positions are offset by it.
        final int paddingTop = getTotalPaddingTop();

        final int scrollY = getScrollY(); // 수직 스크롤 양
        final int viewHeight = getHeight(); // 뷰의 전체 높이

        final int lineHeight = getLineHeight(); // 한 줄의 전체 높이 (ascent+descent+line_spacing)
        final int linesInLayout = layout.getLineCount(); // 레이아웃의 총 라인 수
        final float lineDescent = getPaint().getFontMetrics().descent; // 폰트의 descent 값
        // Drawing starts at the first visible line, which skips lines scrolled off the top.
        final int firstVisibleLine = layout.getLineForVertical(scrollY - paddingTop); // 화면에 보이는 첫 번째 라인의 인덱스
        // 텍스트 라인 수와 화면을 채우는 라인 수(+2 여분) 중 큰 값까지 그림
        final int maxLine = Math.max(linesInLayout, viewHeight / lineHeight + 2);

        // 구분선 시작 X 좌표 및 끝 X 좌표
        // (줄 번호가 있으면 줄 번호 영역 너비, 없으면 기본 패딩 사용)
        final int startX = showLineNumbers ? lineNumberWidth : dpToPx(DEFAULT_PADDING_LEFT); // 기본 패딩도 적용
        final int endX = getWidth() - paddingRight;
        // 구분선 그리기 끝 X = 뷰의 너비 - 오른쪽 패딩
        final float paddingBelow = dpToPx(LINE_PADDING_BELOW_DESCENT);

        // 1. 각 라인에 대해 루프: 구분선 그리기 및 줄 번호 그리기
        for (int i = firstVisibleLine; i < maxLine; i++) {
            float baseline; // 현재 줄의 베이스라인 Y 좌표
            float lineY;    // 구분선을 그릴 Y 좌표

            if (i < linesInLayout) {
                // (실제 텍스트가 있는 라인) 베이스라인을 직접 가져옴
                baseline = paddingTop + layout.getLineBaseline(i);
            } else {
                // (텍스트 없는 가상 라인) 마지막 텍스트 라인의 베이스라인을 기준으로 계산
                baseline = paddingTop + layout.getLineBaseline(linesInLayout - 1)
                        + ((i - linesInLayout + 1) * lineHeight);
            }

            // For example, baseline 140 plus descent 11 plus 2 dp (6 px at density 3) places the
            // rule at 157. This keeps descenders above the line.
            lineY = baseline + lineDescent + paddingBelow; // 구분선 Y = 베이스라인 + 아래쪽 여백(descent) + 추가 패딩

            // 구분선 그리기
            canvas.drawLine(startX, lineY, endX, lineY, mPaint);

            // 줄 번호 그리기 (줄 번호 표시 활성화 상태이고, 실제 텍스트가 있는 라인만)
            if (showLineNumbers && i < linesInLayout) {
                String num = String.valueOf(i + 1); // 1부터 시작하는 줄 번호
                // 줄 번호 그릴 X 좌표 계산 (줄 번호 영역 너비에서 오른쪽 여백만큼 뺀 위치)
                float numX = lineNumberWidth - dpToPx(LINE_NUMBER_MARGIN_RIGHT);
                // Numbers share the text baseline, so each one lines up with its own line of text.
                canvas.drawText(num, numX, baseline, mPaintLineNum); // 줄 번호 그리기
            }
        }
        // super runs last so the text, selection and cursor are painted over the rules and
        // numbers.
        super.onDraw(canvas);
    }

    /**
     * 줄 번호 표시 여부를 설정합니다.
     * 상태가 변경되면 패딩을 업데이트하고 뷰를 다시 그립니다.
     *
     * @param show 줄 번호를 보이려면 true, 숨기려면 false
     */
    public void setShowLineNumbers(boolean show) {
        // Nothing happens when the value is unchanged, which avoids resetting the padding and
        // redrawing for nothing.
        if (showLineNumbers != show) {
            showLineNumbers = show;
            updatePadding(); // 패딩 업데이트
            invalidate();    // 뷰 무효화하여 다시 그리도록 요청
        }
    }
}
