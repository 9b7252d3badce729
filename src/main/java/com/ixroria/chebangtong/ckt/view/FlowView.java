/*
 * Lays out children in rows that wrap at the view's width. onMeasure and onLayout walk the
 * children with the same wrap rule, so the measured height matches the rows that are placed.
 */
package com.ixroria.chebangtong.ckt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局: 子View从左到右排列, 排不下时换行, 四周与相互之间留viewMargin
 */
public class FlowView extends ViewGroup {

	private int viewMargin = 0;

	public FlowView(Context context) {
		super(context);
	}

	public FlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewMargin(int viewMargin) {
		this.viewMargin = viewMargin;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int x = viewMargin;
		int y = viewMargin;
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// A child always goes onto an empty row, so a child wider than the view sits alone
			// instead of forcing empty rows. For example, with width 300 and margin 10, three
			// 120-wide children land at x 10 and 140, and the third wraps because 270 + 120 > 300.
			if (x > viewMargin && x + child.getMeasuredWidth() > width) {
				x = viewMargin;
				y += rowHeight + viewMargin;
				rowHeight = 0;
			}
			x += child.getMeasuredWidth() + viewMargin;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		// The height is the last row's bottom plus one margin, then bounded by the parent's height
		// spec.
		setMeasuredDimension(width, resolveSize(y + rowHeight + viewMargin, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int x = viewMargin;
		int y = viewMargin;
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > viewMargin && x + w > width) {
				x = viewMargin;
				y += rowHeight + viewMargin;
				rowHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + viewMargin;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
