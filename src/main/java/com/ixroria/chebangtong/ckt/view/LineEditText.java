/*
 * Draws a gray one-pixel line along the bottom edge of a normal EditText, after the field's own
 * drawing.
 */
package com.ixroria.chebangtong.ckt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.ixroria.chebangtong.R;

/**
 * 带线的EditText
 * <p />
 * 底部带线edittext
 */
public class LineEditText extends EditText
{
	// 线的画笔
	private Paint mPaint = new Paint();
	
	public LineEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// 设置为空心
		mPaint.setStyle(Paint.Style.STROKE);
		// 设置线的颜色为灰色
		mPaint.setColor(getResources().getColor(R.color.col_808080));
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		// super draws first so the line lies over the field's background; height minus 1 keeps the
		// line inside the view's bounds.
		super.onDraw(canvas);
		// 画分割线
		canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, mPaint);
	}
}
