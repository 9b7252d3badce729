/*
 * Full-screen viewer for local image files. It reads the path list and start index from the
 * launching intent. Each show decodes one file, scaled down by a power of two, into the switcher's
 * hidden view and flips to it. Horizontal flings step the index by one. Out-of-range indexes are
 * ignored, so the first and last images stay in place.
 */
package com.ixroria.chebangtong.photostore;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.ixroria.chebangtong.R;

import java.util.ArrayList;

/**
 * 大图浏览：显示 "pathes" 中第 "index" 张，左右滑动切换上一张、下一张
 */
public class ImageSwitcher extends Activity implements ViewSwitcher.ViewFactory {
	private android.widget.ImageSwitcher switcher;
	private ArrayList<String> pathes;
	private int index;
	private GestureDetector detector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_view);
		pathes = getIntent().getStringArrayListExtra("pathes");
		switcher = (android.widget.ImageSwitcher) findViewById(R.id.switcher);
		// The factory must be set before the first show, because the switcher builds its two child
		// views from makeView.
		switcher.setFactory(this);
		detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// Only flings more horizontal than vertical count. A negative x velocity, with the
				// finger moving left, goes to the next image.
				if (Math.abs(vx) > Math.abs(vy)) {
					show(vx < 0 ? index + 1 : index - 1);
				}
				return true;
			}
		});
		show(getIntent().getIntExtra("index", 0));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	private void show(int i) {
		if (pathes == null || i < 0 || i >= pathes.size()) {
			return;
		}
		index = i;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This first pass reads only the image size and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathes.get(i), opts);
		int screen = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
		int size = Math.max(opts.outWidth, opts.outHeight);
		opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		// Doubles the sample size until the longer side is at most twice the screen's longer side:
		// a 4000-px image on a 1280-px screen stops at 2, since 2000 ≤ 2560. If the size pass
		// fails, both sizes are -1 and the sample stays 1.
		while (size / opts.inSampleSize > screen * 2) {
			opts.inSampleSize *= 2;
		}
		((ImageView) switcher.getNextView()).setImageBitmap(BitmapFactory.decodeFile(pathes.get(i), opts));
		// Flips to the view just filled, so the two views take turns on each show.
		switcher.showNext();
	}

	public View makeView() {
		ImageView view = new ImageView(this);
		view.setBackgroundColor(Color.BLACK);
		view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		return view;
	}
}
