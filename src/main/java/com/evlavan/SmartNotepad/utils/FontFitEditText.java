package com.evlavan.SmartNotepad.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.Objects;

/**
 * 텍스트 길이에 맞춰 폰트 크기가 자동으로 조절되는 사용자 정의 EditText 클래스.
 * AppCompatEditText를 상속받아 텍스트 입력 시 너비를 초과하면 폰트 크기를 줄입니다.
 */
public class FontFitEditText extends AppCompatEditText {

	/** 초기 설정된 텍스트 크기 (픽셀 단위). 폰트 크기 계산 기준으로 사용됩니다. */
	private float maxTextSizePx;

	/**
	 * 코드에서 직접 View를 생성할 때 사용되는 생성자.
	 * @param context 현재 컨텍스트
	 */
	public FontFitEditText(Context context) {
		super(context);
		initialise();
	}

	/**
	 * XML 레이아웃 파일에서 View를 인플레이트할 때 사용되는 생성자.
	 * @param context 현재 컨텍스트
	 * @param attrs XML 속성 집합
	 */
	public FontFitEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// initialise() does not refit here. The first fit waits until onSizeChanged reports a
		// nonzero width.
		initialise();
	}

	/**
	 * 스타일 속성이 적용된 View를 XML에서 인플레이트할 때 사용되는 생성자.
	 * @param context 현재 컨텍스트
	 * @param attrs XML 속성 집합
	 * @param defStyleAttr 기본 스타일 속성
	 */
	public FontFitEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialise();
	}

	/** 초기 최대 텍스트 크기를 설정합니다. */
	private void initialise() {
		// 생성자 호출 시점의 XML 레이아웃 등에서 정의된 텍스트 크기를 기준으로 최대 크기 설정
		maxTextSizePx = getTextSize();
	}

	/**
	 * 주어진 텍스트와 너비에 맞게 폰트 크기를 조절합니다.
	 * 텍스트 너비가 EditText 너비를 초과하지 않을 때까지 폰트 크기를 줄입니다.
	 *
	 * @param text 크기를 조절할 텍스트
	 * @param textWidth 텍스트를 표시할 영역의 너비 (픽셀)
	 */
	private void refitText(String text, int textWidth) {
		// 유효한 너비 값일 때만 실행
		if (textWidth > this.getPaddingLeft() + this.getPaddingRight()) {
			int availableWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
			float trySize = maxTextSizePx; // 시작 크기를 최대 크기로 설정

			TextPaint textPaint = new TextPaint(); // 텍스트 측정을 위한 Paint 객체
			textPaint.set(getPaint()); // 현재 EditText의 페인트 설정 복사

			textPaint.setTextSize(trySize); // 시도할 텍스트 크기 설정
			// 텍스트 너비가 가용 너비보다 크면 크기를 1씩 줄이며 반복
			while (textPaint.measureText(text) > availableWidth) {
				trySize -= 1; // 크기 감소
				textPaint.setTextSize(trySize); // 새 크기 적용
			}
			// EditText의 실제 텍스트 크기 업데이트 (픽셀 단위)
			this.setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
		}
	}

	/**
	 * 뷰의 크기가 변경될 때 호출됩니다.
	 * 너비가 변경된 경우 텍스트 크기 조절을 다시 수행합니다.
	 *
	 * @param w 새로운 너비
	 * @param h 새로운 높이
	 * @param oldw 이전 너비
	 * @param oldh 이전 높이
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 너비가 변경되었을 때만 크기 조절 수행
		if (w != oldw) {
			Editable text = this.getText();
			// getText() is declared nullable on EditText. requireNonNull throws a
			// NullPointerException here rather than passing null into refitText.
			refitText(Objects.requireNonNull(text).toString(), w);
		}
	}

	/**
	 * EditText의 텍스트가 변경될 때 호출됩니다.
	 * 새로운 텍스트에 맞춰 텍스트 크기 조절을 수행합니다.
	 *
	 * @param text 변경된 텍스트
	 * @param start
	 * @param lengthBefore
	 * @param lengthAfter
	 */
	@Override
	public void onTextChanged(final CharSequence text, final int start,
								 final int lengthBefore, final int lengthAfter) {
		// This can fire while the superclass constructor sets the initial text, before
		// initialise() runs. The width is still 0 at that point, so refitText exits before it
		// reads maxTextSizePx.
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// 현재 너비를 기준으로 텍스트 크기 조절
		refitText(text.toString(), this.getWidth());
	}
}
