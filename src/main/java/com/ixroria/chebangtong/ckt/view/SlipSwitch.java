/*
 * A toggle drawn from three bitmaps given to setImageResource. It sizes itself to the on
 * background, paints the background for the current state with the slider at the left or right,
 * and flips on each touch release, telling the listener; updateSwitchState changes only the
 * picture.
 */
package com.ixroria.chebangtong.ckt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动开关: 开/关两张背景图和一个滑块, 点击切换并通知监听器
 */
public class SlipSwitch extends View {

	private Bitmap mOnBg;
	private Bitmap mOffBg;
	private Bitmap mSlip;
	private boolean mSwitchOn = false;
	private OnSwitchListener mListener;

	public interface OnSwitchListener {
		void onSwitched(boolean isSwitchOn);
	}

	public SlipSwitch(Context context) {
		super(context);
	}

	public SlipSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageResource(int onBg, int offBg, int slip) {
		mOnBg = BitmapFactory.decodeResource(getResources(), onBg);
		mOffBg = BitmapFactory.decodeResource(getResources(), offBg);
		mSlip = BitmapFactory.decodeResource(getResources(), slip);
		requestLayout();
		invalidate();
	}

	/**
	 * 只改显示状态, 不通知监听器
	 */
	public void updateSwitchState(boolean on) {
		mSwitchOn = on;
		invalidate();
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Before images are set, the view measures like a plain View; after that, it takes the on
		// image's exact size and ignores the parent's spec.
		if (mOnBg == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(mOnBg.getWidth(), mOnBg.getHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mOnBg == null) {
			return;
		}
		canvas.drawBitmap(mSwitchOn ? mOnBg : mOffBg, 0, 0, null);
		// When on, the slider's right edge meets the background's right edge; when off, the slider
		// sits at x 0.
		canvas.drawBitmap(mSlip, mSwitchOn ? mOnBg.getWidth() - mSlip.getWidth() : 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		// Returning true for every action keeps the gesture, so ACTION_UP is delivered.
		return true;
	}

	@Override
	public boolean performClick() {
		mSwitchOn = !mSwitchOn;
		invalidate();
		if (mListener != null) {
			mListener.onSwitched(mSwitchOn);
		}
		return super.performClick();
	}
}
