package com.ixroria.chebangtong.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.ixroria.chebangtong.R;

import java.util.ArrayList;

/**
 * 横向滑动的图片流：只在当前项两侧各保留 sideBuffer 个View，可定时自动翻页。
 * 指示器画的圆点数也取 sideBuffer（调用方设为实际图片数）。
 */
public class ViewFlow extends AdapterView<Adapter> {
	private static final int SNAP_VELOCITY = 600;
	private ArrayList<View> mLoadedViews = new ArrayList<View>();
	private Adapter mAdapter;
	private int mCurrentAdapterIndex, mCurrentBufferIndex, mSideBuffer;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private float mLastMotionX;
	private boolean mDragging;
	private int mTouchSlop;
	private CircleFlowIndicator mIndicator;
	private long timeSpan = 3000;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!mDragging && getWidth() > 0) {
				snapToScreen(mCurrentBufferIndex + 1);
			}
			sendEmptyMessageDelayed(0, timeSpan);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
		mSideBuffer = a.getInt(R.styleable.ViewFlow_sidebuffer, 2);
		a.recycle();
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
		fill(mCurrentAdapterIndex);
	}

	public int getViewsCount() {
		return mSideBuffer;
	}

	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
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

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		setSelection(0);
	}

	@Override
	public View getSelectedView() {
		return mLoadedViews.isEmpty() ? null : mLoadedViews.get(mCurrentBufferIndex);
	}

	@Override
	public int getSelectedItemPosition() {
		return mCurrentAdapterIndex;
	}

	@Override
	public void setSelection(int position) {
		mScroller.forceFinished(true);
		fill(position);
		scrollTo(mCurrentBufferIndex * getWidth(), 0);
	}

	private void fill(int position) {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		position = Math.max(0, Math.min(position, count - 1));
		int oldFirst = mCurrentAdapterIndex - mCurrentBufferIndex;
		int first = Math.max(0, position - mSideBuffer);
		int last = Math.min(count - 1, position + mSideBuffer);
		ArrayList<View> views = new ArrayList<View>();
		for (int i = first; i <= last; i++) {
			int old = i - oldFirst;
			views.add(mAdapter.getView(i, old >= 0 && old < mLoadedViews.size() ? mLoadedViews.get(old) : null, this));
		}
		removeAllViewsInLayout();
		for (View v : views) {
			addViewInLayout(v, -1, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT), true);
		}
		mLoadedViews = views;
		mCurrentAdapterIndex = position;
		mCurrentBufferIndex = position - first;
		requestLayout();
		invalidate();
		if (mIndicator != null) {
			mIndicator.invalidate();
		}
	}

	private void snapToScreen(int whichScreen) {
		if (mLoadedViews.isEmpty()) {
			return;
		}
		whichScreen = Math.max(0, Math.min(whichScreen, mLoadedViews.size() - 1));
		int w = getWidth();
		int target = whichScreen;
		fill(mCurrentAdapterIndex + whichScreen - mCurrentBufferIndex);
		int x = getScrollX() + (mCurrentBufferIndex - target) * w;
		scrollTo(x, 0);
		mScroller.startScroll(x, 0, mCurrentBufferIndex * w - x, 0, 500);
		invalidate();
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
			getChildAt(i).layout(i * w, 0, (i + 1) * w, b - t);
		}
		if (mScroller.isFinished()) {
			scrollTo(mCurrentBufferIndex * w, 0);
		}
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
			scrollBy((int) (mLastMotionX - x), 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int v = (int) mVelocityTracker.getXVelocity();
			int w = Math.max(1, getWidth());
			if (v > SNAP_VELOCITY) {
				snapToScreen(mCurrentBufferIndex - 1);
			} else if (v < -SNAP_VELOCITY) {
				snapToScreen(mCurrentBufferIndex + 1);
			} else {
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
