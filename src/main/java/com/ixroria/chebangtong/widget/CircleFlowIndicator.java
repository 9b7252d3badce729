/*
 * Draws one dot per page of a linked ViewFlow, centred in the view, with the dot at the flow's
 * current position in the active paint and the rest in the inactive one. ViewFlow.setFlowIndicator
 * links the two, and ViewFlow invalidates this view after each refill, so onDraw reads the count
 * and the position fresh each time.
 */
package com.ixroria.chebangtong.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixroria.chebangtong.R;

/**
 * ViewFlow 的圆点指示器：当前项实心高亮，其余为淡色
 */
public class CircleFlowIndicator extends View {
	private Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private ViewFlow viewFlow;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		activePaint.setColor(a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF));
		inactivePaint.setColor(a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x66FFFFFF));
		// The default radius is 4 dp in pixels, so at density 2 it is 8 px.
		radius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4 * getResources().getDisplayMetrics().density);
		a.recycle();
	}

	public void setViewFlow(ViewFlow viewFlow) {
		this.viewFlow = viewFlow;
		requestLayout();
		invalidate();
	}

	private int count() {
		// This is zero only while no flow is linked; a linked flow that reports zero pages still
		// gets one dot.
		return viewFlow == null ? 0 : Math.max(1, viewFlow.getViewsCount());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int n = count();
		// Each dot takes a slot three radii wide, its diameter plus one radius of gap, so 5 dots
		// of radius 8 need 120 px plus padding.
		int w = (int) (n * 3 * radius) + getPaddingLeft() + getPaddingRight();
		int h = (int) (2 * radius) + getPaddingTop() + getPaddingBottom() + 1;
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int n = count();
		if (n == 0) {
			return;
		}
		// Wraps the position into the dot range, so position 7 with five dots lights dot 2.
		int active = viewFlow.getSelectedItemPosition() % n;
		// This is the centre of the first slot: for width 200, five dots and radius 8, (200 - 120)
		// / 2 + 12 = 52, so the dots fall at 52, 76, 100, 124 and 148.
		float left = (getWidth() - n * 3 * radius) / 2 + 1.5f * radius;
		float y = getHeight() / 2f;
		for (int i = 0; i < n; i++) {
			canvas.drawCircle(left + i * 3 * radius, y, radius, i == active ? activePaint : inactivePaint);
		}
	}
}
