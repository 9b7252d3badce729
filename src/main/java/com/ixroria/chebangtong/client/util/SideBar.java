/*
 * Vertical A–Z index. The letters are spread evenly down the view, and a touch maps its y position
 * to one letter. While the finger is down, the bar is shaded and the letter shows in a TextView
 * the caller supplies. On release, the host activity's own class is started again with the letter
 * and the stored type as extras, and the current instance finishes. Without setTextView, only the
 * shading changes.
 */
package com.ixroria.chebangtong.client.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 字母索引条：按住时在浮层显示字母，松手后按该字母重新打开列表
 */
public class SideBar extends View {
	private static final String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextView mDialogText;
	private Activity activity;
	private String type;
	/**
	 * Index of the held letter, or -1 when the bar is not touched. onDraw shades the bar only when
	 * this is 0 or more.
	 */
	private int choose = -1;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextView(TextView mDialogText, Activity activity, String type) {
		this.mDialogText = mDialogText;
		this.activity = activity;
		this.type = type;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (choose >= 0) {
			canvas.drawColor(0x22000000);
		}
		float h = getHeight() / (float) letters.length;
		// Each letter gets an equal band. The text size is the smaller of 80% of the band and 60%
		// of the width, and the baseline sits 80% of the way down the band.
		paint.setTextSize(Math.min(h * 0.8f, getWidth() * 0.6f));
		for (int i = 0; i < letters.length; i++) {
			canvas.drawText(letters[i], getWidth() / 2f, h * i + h * 0.8f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With height 520, y 130 gives 130 / 520 * 26 = 6.5, so index 6, "G". Clamping keeps the
		// index in range when the finger slides above or below the view.
		int i = (int) (event.getY() / getHeight() * letters.length);
		i = Math.max(0, Math.min(i, letters.length - 1));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			choose = i;
			if (mDialogText != null) {
				mDialogText.setText(letters[i]);
				mDialogText.setVisibility(View.VISIBLE);
			}
			break;
		case MotionEvent.ACTION_UP:
			choose = -1;
			if (mDialogText != null) {
				mDialogText.setVisibility(View.INVISIBLE);
			}
			if (activity != null) {
				Intent intent = new Intent(activity, activity.getClass());
				// The letter under the finger at release is the one sent, so the choice follows
				// the last position after sliding.
				intent.putExtra("letter", letters[i]);
				intent.putExtra("type", type);
				activity.startActivity(intent);
				activity.finish();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			if (mDialogText != null) {
				mDialogText.setVisibility(View.INVISIBLE);
			}
			break;
		}
		invalidate();
		return true;
	}
}
