/*
 * A guide screen that fills a ScrollLayout with one image page per entry of pages. The layout
 * reports page changes through OnViewChange, which marks the current dot and shows the exit button
 * only on the last page. Leaving opens MainAppList only when type is splash, and the screen always
 * finishes.
 */
package com.ixroria.chebangtong.client.SwitchView.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.MainAppList;
import com.ixroria.chebangtong.client.SwitchView.scroll.OnViewChangeListener;
import com.ixroria.chebangtong.client.util.ScrollLayout;

/**
 * 引导页：左右滑动浏览，最后一页点“立即体验”离开。
 * type 为 "splash"（首次启动）时离开后进入主界面，为 "more" 时返回原界面。
 */
public class SwitchViewActivity extends Activity implements OnViewChangeListener {
	private static final int[] pages = { R.drawable.guide01, R.drawable.guide02, R.drawable.guide03, R.drawable.guide04 };
	private ScrollLayout mScrollLayout;
	private LinearLayout pointLayout;
	private Button gohome;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.switchviewlayout);
		type = getIntent().getStringExtra("type");
		mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayout);
		pointLayout = (LinearLayout) findViewById(R.id.llayout);
		gohome = (Button) findViewById(R.id.gohome);
		for (int i = 0; i < pages.length; i++) {
			// Inflating with the parent but with attachToRoot false applies the XML layout params
			// without adding the view; addView then adds it.
			ImageView page = (ImageView) getLayoutInflater().inflate(R.layout.switchviewmain, mScrollLayout, false);
			page.setImageResource(pages[i]);
			mScrollLayout.addView(page);
		}
		mScrollLayout.setOnViewChangeListener(this);
		gohome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if ("splash".equals(type)) {
					startActivity(new Intent(SwitchViewActivity.this, MainAppList.class));
					overridePendingTransition(R.anim.splash_screen_fade, R.anim.splash_screen_hold);
				}
				finish();
			}
		});
		// Called once by hand so that the dots and the button match page 0 before any scroll.
		OnViewChange(0);
	}

	public void OnViewChange(int view) {
		for (int i = 0; i < pointLayout.getChildCount(); i++) {
			// The dots come from the layout rather than from pages, so dot i marks page i when the
			// two counts agree.
			pointLayout.getChildAt(i).setBackgroundResource(i == view ? R.drawable.guide_dot_white : R.drawable.guide_dot_black);
		}
		gohome.setVisibility(view == pages.length - 1 ? View.VISIBLE : View.GONE);
	}
}
