/*
 * A ListView with a pull-down header and a pull-up footer. onTouchEvent grows the header as the
 * finger drags down from the top, or counts upward drag at the bottom, and on release starts a
 * refresh or a load once the pull passes mDistance, calling the listener. The caller ends each one
 * with stopRefresh or stopLoadMore. The header wrapper is added in the constructor, and the
 * clickable footer is added on the first setAdapter.
 */
package com.ixroria.chebangtong.ckt.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixroria.chebangtong.R;

/**
 * 下拉刷新, 上拉加载更多的ListView
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private IXListViewListener mListener;
	private float mLastY = -1;
	/** 拉过这个距离(像素)松开才刷新或加载 */
	private int mDistance;
	/**
	 * Pixels dragged upward while the last row is showing; reset on every down and every release.
	 */
	private int mPullUp;

	private View mHeader;
	private View mHeaderContent;
	private View mHeaderArrow;
	private View mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;

	private View mFooter;
	private View mFooterContent;
	private View mFooterProgress;
	private TextView mFooterHint;
	private boolean mFooterAdded;

	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad;
	private boolean mPullRefreshing;
	private boolean mPullLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 density-independent pixels, for example 120 px at density 2.0.
		mDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout header = new LinearLayout(context);
		mHeader = inflater.inflate(R.layout.xlistview_header, null);
		// The header starts at height 0 inside a wrapper, so it stays hidden until pulled;
		// setHeaderHeight changes this height.
		header.addView(mHeader, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeader.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = mHeader.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeader.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeader.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeader.findViewById(R.id.xlistview_header_time);
		addHeaderView(header);

		mFooter = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooter.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = mFooter.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooter.findViewById(R.id.xlistview_footer_hint_textview);
		// 点击"查看更多"也可载入更多
		mFooter.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mEnablePullLoad && !mPullLoading) {
					startLoadMore();
				}
			}
		});
		// The footer content starts hidden until the caller enables loading.
		setPullLoadEnable(false);
	}

	private void startLoadMore() {
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setVisibility(View.INVISIBLE);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 加载更多放在最后一行
		if (!mFooterAdded) {
			mFooterAdded = true;
			// The flag stops a second setAdapter from adding the footer twice; the footer is added
			// before super.setAdapter because older ListView versions accept footers only before
			// an adapter is set.
			addFooterView(mFooter);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mPullLoading = false;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		mFooterProgress.setVisibility(View.INVISIBLE);
		mFooterHint.setVisibility(View.VISIBLE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.INVISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			// Collapsing the header to 0 hides it again.
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.INVISIBLE);
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private int headerHeight() {
		return mHeader.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		mHeader.getLayoutParams().height = Math.max(height, 0);
		mHeader.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// With no previous y, as after a release, the move counts as zero distance.
			float dy = mLastY == -1 ? 0 : ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// A header that is already open keeps tracking even on upward moves, so dragging back
			// up shrinks it.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0 && (headerHeight() > 0 || dy > 0)) {
				// 下拉: 头部跟着手指拉开
				setHeaderHeight(headerHeight() + (int) (dy / 1.8f));
				mHeaderHint.setText(headerHeight() > mDistance ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1 && dy < 0) {
				// 到底后上拉
				mPullUp -= dy;
				mFooterHint.setText(mPullUp > mDistance ? R.string.xlistview_footer_hint_ready
						: R.string.xlistview_footer_hint_normal);
			}
			break;
		default:
			mLastY = -1;
			// Any action other than down or move, such as up or cancel, ends the gesture.
			if (mEnablePullRefresh && !mPullRefreshing && headerHeight() > mDistance) {
				mPullRefreshing = true;
				mHeaderArrow.setVisibility(View.INVISIBLE);
				mHeaderProgress.setVisibility(View.VISIBLE);
				mHeaderHint.setText(R.string.xlistview_header_hint_loading);
				// The header stays open at exactly mDistance while refreshing, until stopRefresh
				// closes it.
				setHeaderHeight(mDistance);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (!mPullRefreshing) {
				setHeaderHeight(0);
			}
			if (mEnablePullLoad && !mPullLoading && mPullUp > mDistance) {
				startLoadMore();
			}
			mPullUp = 0;
			break;
		}
		// Every event also goes to ListView, so the list still scrolls normally.
		return super.onTouchEvent(ev);
	}
}
