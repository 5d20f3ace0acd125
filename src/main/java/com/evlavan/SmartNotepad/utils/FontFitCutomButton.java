package com.evlavan.SmartNotepad.utils;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

/**
 * 텍스트 길이에 맞춰 폰트 크기가 자동으로 조절되는 사용자 정의 버튼 클래스.
 * AppCompatButton을 상속받아 텍스트가 버튼 너비를 초과할 경우 크기를 줄입니다.
 * 또한, 터치 이벤트에 따라 다른 배경 이미지를 설정할 수 있습니다.
 */
public class FontFitCutomButton extends AppCompatButton{

	/** 기본 배경 이미지 리소스 ID. */
	int normalBitmapId;

	/** 버튼이 눌렸을 때 사용할 배경 이미지 리소스 ID. */
	int clickedBitmapId;

	/** 초기 설정된 텍스트 크기 (픽셀 단위). 폰트 크기 계산 기준으로 사용됩니다. */
	private float maxTextSizePx;

	/**
	 * 코드에서 직접 View를 생성할 때 사용되는 생성자.
	 * @param context 현재 컨텍스트
	 */
	public FontFitCutomButton(Context context) {
		super(context);
		// getWidth() is still 0 during construction, so this refit returns without doing anything.
		// The first real fit happens in onSizeChanged.
		initialise();
	}

	/**
	 * XML 레이아웃 파일에서 View를 인플레이트할 때 사용되는 생성자.
	 * @param context 현재 컨텍스트
	 * @param attrs XML 속성 집합
	 */
	public FontFitCutomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialise();
	}

	/**
	 * 스타일 속성이 적용된 View를 XML에서 인플레이트할 때 사용되는 생성자.
	 * @param context 현재 컨텍스트
	 * @param attrs XML 속성 집합
	 * @param defStyleAttr 기본 스타일 속성
	 */
	public FontFitCutomButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialise();
	}

	/** 초기 최대 텍스트 크기를 설정하고 텍스트 크기 조절을 시작합니다. */
	private void initialise() {
		// 생성자 호출 시점의 XML 레이아웃 등에서 정의된 텍스트 크기를 기준으로 최대 크기 설정
		maxTextSizePx = getTextSize();
		// 초기 텍스트로 크기 조절 수행
		refitText(this.getText().toString(), getWidth());
	}

	/**
	 * 주어진 텍스트와 너비에 맞게 폰트 크기를 조절합니다.
	 * 텍스트 너비가 버튼 너비를 초과하지 않을 때까지 폰트 크기를 줄입니다.
	 *
	 * @param text 크기를 조절할 텍스트
	 * @param textWidth 텍스트를 표시할 영역의 너비 (픽셀)
	 */
	private void refitText(String text, int textWidth) {
		// 유효한 너비 값일 때만 실행
		if (textWidth > this.getPaddingLeft() + this.getPaddingRight()) {
			int availableWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
			// Every fit starts again from the size captured at construction, so the text can grow
			// back when the width or text later allows it.
			float trySize = maxTextSizePx; // 시작 크기를 최대 크기로 설정

			TextPaint textPaint = new TextPaint(); // 텍스트 측정을 위한 Paint 객체
			textPaint.set(getPaint()); // 현재 버튼의 페인트 설정 복사

			textPaint.setTextSize(trySize); // 시도할 텍스트 크기 설정
			// 텍스트 너비가 가용 너비보다 크면 크기를 1씩 줄이며 반복
			while (textPaint.measureText(text) > availableWidth) {
				trySize -= 1; // 크기 감소
				textPaint.setTextSize(trySize); // 새 크기 적용
			}
			// 버튼의 실제 텍스트 크기 업데이트 (픽셀 단위)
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
			refitText(this.getText().toString(), w);
		}
	}

	/**
	 * 버튼의 텍스트가 변경될 때 호출됩니다.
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
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// 현재 너비를 기준으로 새 텍스트 크기 조절
		refitText(text.toString(), this.getWidth());
	}

	/**
	 * 버튼 터치 이벤트를 처리합니다.
	 * 터치 상태에 따라 배경 이미지를 변경합니다.
	 * 주의: 이 방식은 OnTouchListener를 사용하는 것이 더 일반적이며,
	 *       배경 이미지 변경 시 StateListDrawable 사용을 권장합니다.
	 *
	 * @param event MotionEvent 객체
	 * @return 이벤트 소비 여부 (true)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// super is called first so the normal press and click handling still runs. Its result is
		// ignored, and the method always returns true, so later events in the gesture keep coming
		// to this view.
		super.onTouchEvent(event); // 부모 클래스의 터치 이벤트 처리 호출

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: // 버튼이 눌렸을 때
				// The background is swapped on every DOWN, UP and CANCEL. MOVE and other actions
				// leave it unchanged.
				this.setBackgroundResource(clickedBitmapId); // 눌린 상태의 배경 이미지로 변경
				break;
			case MotionEvent.ACTION_UP: // 버튼에서 손가락을 뗐을 때
			case MotionEvent.ACTION_CANCEL: // 터치 동작이 취소되었을 때
				this.setBackgroundResource(normalBitmapId); // 일반 상태의 배경 이미지로 복구
				break;
		}

		// 뷰를 다시 그리도록 요청 (배경 변경이 즉시 반영되도록)
		this.invalidate();

		return true; // 터치 이벤트를 소비했음을 의미
	}

}
