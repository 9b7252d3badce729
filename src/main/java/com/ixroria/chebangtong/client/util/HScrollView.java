/*
 * Horizontal scroll view that, after each scroll change, tells one listener whether the content
 * sits at the left edge, at the right edge or in between. With no listener set, nothing is
 * reported.
 */
package com.ixroria.chebangtong.client.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 横向滚动条，滚到最左、最右或在中间时通知监听者
 */
public class HScrollView extends HorizontalScrollView {
	private OnScrollListener1 onScrollListener;

	public HScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener1 onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener == null) {
			return;
		}
		if (l <= 0) {
			onScrollListener.onLeft();
		} else if (getChildCount() > 0 && l + getWidth() >= getChildAt(0).getWidth()) {
			onScrollListener.onRight();
		} else {
			onScrollListener.onScroll();
		}
	}

	public interface OnScrollListener1 {
		void onScroll();

		void onRight();

		void onLeft();
	}
}
