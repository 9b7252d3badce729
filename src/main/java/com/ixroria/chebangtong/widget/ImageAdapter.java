/*
 * Supplies banner images to an adapter view by reporting Integer.MAX_VALUE items and mapping each
 * position onto the five drawables by remainder, so the images repeat without end in both
 * directions.
 */
package com.ixroria.chebangtong.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixroria.chebangtong.R;

/**
 * 首页横幅图片。数量近乎无限，按位置循环取图，所以可以从中间向两边滑
 */
public class ImageAdapter extends BaseAdapter {
	private static final int[] home = { R.drawable.maintopimg0, R.drawable.maintopimg1, R.drawable.maintopimg2,
			R.drawable.maintopimg3, R.drawable.maintopimgad };
	private Context context;

	public ImageAdapter(Context context, String type) {
		this.context = context;
	}

	public int getCount() {
		return Integer.MAX_VALUE;
	}

	public Object getItem(int position) {
		// Returns the drawable resource id; for example, position 7 gives index 2.
		return home[position % home.length];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is cast back to an ImageView, so convertView must be one made by this
		// method.
		ImageView view = convertView == null ? new ImageView(context) : (ImageView) convertView;
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setImageResource(home[position % home.length]);
		return view;
	}
}
