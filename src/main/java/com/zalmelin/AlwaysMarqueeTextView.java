/*
 * A text view that, once started, draws its own text and slides it two pixels left per frame, from
 * the screen's right edge until it has fully left the left edge, then starts again from the right.
 * init must run after the text is set and before startScroll, because it fixes the screen width,
 * the text width and the start position.
 */
package com.zalmelin;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 一直横向滚动的文字,从屏幕右边进入,左边移出后重新进入,直到stopScroll
 */
public class AlwaysMarqueeTextView extends TextView {
	// 屏幕宽度
	private float screenWidth = 0f;
	// 文字宽度
	private float textWidth = 0f;
	// 文字当前的横坐标
	private float x = 0f;
	// 是否正在滚动
	private boolean scrolling = false;

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 取屏幕宽度和文字宽度,文字从屏幕右边开始
	public void init(WindowManager windowManager) {
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// Measured only here, so text set after init keeps the old width in the wrap test.
		textWidth = getPaint().measureText(getText().toString());
		x = screenWidth;
	}

	public void setColor(int color) {
		setTextColor(color);
	}

	public void startScroll() {
		scrolling = true;
		invalidate();
	}

	public void stopScroll() {
		scrolling = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!scrolling) {
			super.onDraw(canvas);
			return;
		}
		getPaint().setColor(getCurrentTextColor());
		canvas.drawText(getText().toString(), x, getBaseline(), getPaint());
		x -= 2;
		// 文字全部移出左边后,从右边重新进入
		if (x < -textWidth) {
			x = screenWidth;
		}
		// Each draw asks for the next one, so the text keeps moving until stopScroll makes onDraw
		// fall back to normal drawing.
		invalidate();
	}
}
