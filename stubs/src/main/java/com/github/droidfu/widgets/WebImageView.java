// Stand-in for droid-fu's WebImageView (no registry serves droid-fu): an ImageView that fetches the
// image at its URL in the background and shows it.
package com.github.droidfu.widgets;

import java.io.InputStream;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * droid-fu's WebImageView is a ViewSwitcher with a spinner; this is a plain uncached ImageView.
 */
public class WebImageView extends ImageView {

	private String imageUrl;
	private boolean loaded;

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void loadImage() {
		final String url = imageUrl;
		new Thread() {
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					post(new Runnable() {
						public void run() {
							setImageBitmap(bitmap);
							loaded = bitmap != null;
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
