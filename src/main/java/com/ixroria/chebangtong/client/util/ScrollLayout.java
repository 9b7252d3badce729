/*
 * Paged horizontal container. Each child is sized to the container and laid out side by side, and
 * one child fills the view at a time. A drag past the touch slop is taken away from the children
 * and moves the content. On release, fling speed or the nearest page picks the target, and
 * snapToScreen animates there through the Scroller, which computeScroll steps each frame.
 * mCurScreen holds the page index that layout, snapping and the listener share.
 */
package com.ixroria.chebangtong.client.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.ixroria.chebangtong.client.SwitchView.scroll.OnViewChangeListener;

/**
 * 左右滑动分页的容器，每个子View占一屏（widget.ViewFlow 也以它翻页）
 */
public class ScrollLayout extends ViewGroup {
	/**
	 * Pixels per second, matching the units of computeCurrentVelocity(1000) below.
	 */
	private static final int SNAP_VELOCITY = 600;
	protected Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	protected int mCurScreen;
	private float mLastMotionX;
	protected boolean mDragging;
	private int mTouchSlop;
	private OnViewChangeListener mOnViewChangeListener;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Child i covers [i*w, (i+1)*w): with w 480, page 2 spans x 960 to 1440.
			getChildAt(i).layout(i * w, 0, (i + 1) * w, b - t);
		}
		// When no animation is running, a fresh layout, such as after a size change, lines the
		// scroll up with the current page again.
		if (mScroller.isFinished()) {
			scrollTo(mCurScreen * w, 0);
		}
	}

	public void snapToScreen(int whichScreen) {
		// Keeps the target within existing pages: with three children, -1 becomes 0 and 5 becomes
		// 2.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int dx = whichScreen * getWidth() - getScrollX();
		// The duration is one millisecond per pixel, so a 480-px move takes 480 ms. The listener
		// hears of the new page at once, before the animation ends.
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		mCurScreen = whichScreen;
		invalidate();
		if (mOnViewChangeListener != null) {
			mOnViewChangeListener.OnViewChange(mCurScreen);
		}
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	public void setOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastMotionX = ev.getX();
			// A touch that lands while a snap is still animating is taken at once, so the page can
			// be caught mid-move.
			mDragging = !mScroller.isFinished();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
			mDragging = true;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mLastMotionX = x;
			mDragging = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// Scrolls opposite to the finger: a 20-px drag to the left scrolls 20 px to the right.
			scrollBy((int) (mLastMotionX - x), 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int v = (int) mVelocityTracker.getXVelocity();
			// Kept at least 1 so the nearest-page division cannot divide by zero.
			int w = Math.max(1, getWidth());
			if (v > SNAP_VELOCITY) {
				snapToScreen(mCurScreen - 1);
			} else if (v < -SNAP_VELOCITY) {
				snapToScreen(mCurScreen + 1);
			} else {
				// Rounds to the closest page: scrollX 700 with w 480 gives (700 + 240) / 480 = 1.
				snapToScreen((getScrollX() + w / 2) / w);
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		return true;
	}
}
