/*
 * Pages through adapter views horizontally on top of ScrollLayout and keeps as children only the
 * views within mSideBuffer positions of the current adapter index. fill rebuilds that window
 * around a position and reuses the views that stay inside it. setSelection jumps straight to a
 * position, and snapToScreen animates one step while re-centring the window. A Handler reposts
 * itself every timeSpan milliseconds to advance a page, and the linked CircleFlowIndicator is
 * invalidated after every refill.
 */
package com.ixroria.chebangtong.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.util.ScrollLayout;

import java.util.ArrayList;

/**
 * 横向滑动的图片流：只在当前项两侧各保留 sideBuffer 个View，可定时自动翻页。
 * 指示器画的圆点数也取 sideBuffer（调用方设为实际图片数）。
 */
public class ViewFlow extends ScrollLayout {
	private ArrayList<View> mLoadedViews = new ArrayList<View>();
	private Adapter mAdapter;
	private int mCurrentAdapterIndex, mSideBuffer;
	private CircleFlowIndicator mIndicator;
	private long timeSpan = 3000;
	/**
	 * The handler skips the page turn while mDragging is set or before layout gives the view a
	 * width, but it always reschedules itself. The timer therefore runs until onDetachedFromWindow
	 * removes its messages.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!mDragging && getWidth() > 0) {
				snapToScreen(mCurScreen + 1);
			}
			sendEmptyMessageDelayed(0, timeSpan);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
		mSideBuffer = a.getInt(R.styleable.ViewFlow_sidebuffer, 2);
		a.recycle();
	}

	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
		// Refills at the current index so that the new buffer size takes effect at once.
		fill(mCurrentAdapterIndex);
	}

	public int getViewsCount() {
		return mSideBuffer;
	}

	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		// Removing pending messages first keeps repeated calls from running several timers at the
		// same time.
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, timeSpan);
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		mIndicator = indicator;
		indicator.setViewFlow(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeMessages(0);
		super.onDetachedFromWindow();
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		setSelection(0);
	}

	public int getSelectedItemPosition() {
		return mCurrentAdapterIndex;
	}

	public void setSelection(int position) {
		mScroller.forceFinished(true);
		fill(position);
		scrollTo(mCurScreen * getWidth(), 0);
	}

	private void fill(int position) {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		// Clamps the position into the adapter's range. With no adapter or an empty one, first is
		// 0 and last is -1, so the loop adds nothing and mCurScreen becomes 0.
		position = Math.max(0, Math.min(position, count - 1));
		// This is the adapter index of the first child currently loaded.
		int oldFirst = mCurrentAdapterIndex - mCurScreen;
		int first = Math.max(0, position - mSideBuffer);
		int last = Math.min(count - 1, position + mSideBuffer);
		ArrayList<View> views = new ArrayList<View>();
		for (int i = first; i <= last; i++) {
			// Reuses the old child that showed the same adapter index. For example, a buffer of 2
			// centred on 5 held indexes 3 to 7, so moving to 6 reuses old slots 1 to 4 for 4 to 7
			// and asks the adapter for index 8 afresh.
			int old = i - oldFirst;
			views.add(mAdapter.getView(i, old >= 0 && old < mLoadedViews.size() ? mLoadedViews.get(old) : null, this));
		}
		removeAllViewsInLayout();
		for (View v : views) {
			addViewInLayout(v, -1, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT), true);
		}
		mLoadedViews = views;
		mCurrentAdapterIndex = position;
		mCurScreen = position - first;
		requestLayout();
		invalidate();
		if (mIndicator != null) {
			mIndicator.invalidate();
		}
	}

	/** 翻到缓冲中的第 whichScreen 个View，再以它为中心重新填充两侧 */
	@Override
	public void snapToScreen(int whichScreen) {
		if (mLoadedViews.isEmpty()) {
			return;
		}
		whichScreen = Math.max(0, Math.min(whichScreen, mLoadedViews.size() - 1));
		int w = getWidth();
		int target = whichScreen;
		fill(mCurrentAdapterIndex + whichScreen - mCurScreen);
		// Shifts the scroll so the picture stays in place after the children moved. For example,
		// with width 480, slot 2 and scroll 960, snapping to slot 3 re-centres the window so
		// mCurScreen stays 2, x becomes 480, and the scroller then animates from 480 to 960 over
		// 500 ms.
		int x = getScrollX() + (mCurScreen - target) * w;
		scrollTo(x, 0);
		mScroller.startScroll(x, 0, mCurScreen * w - x, 0, 500);
		invalidate();
	}
}
