/*
 * download either shows a cached bitmap at once or starts an AsyncTask that fetches and decodes
 * the URL off the main thread. The task then caches the bitmap and sets it on the main thread. The
 * cache is static, so every instance shares one pool.
 */
package com.ixroria.chebangtong.imageviewloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台把网络图片加载到 ImageView，已加载的图片留在内存缓存里。
 * ImageView 的 tag 记着它最后要显示的地址，列表行被复用时旧图不会盖上新图。
 */
public class ImageDownloader {
	/**
	 * The 4 MB limit is counted in bytes, since sizeOf returns row bytes times height. A 200×200
	 * ARGB_8888 image costs 160,000 bytes, so about 26 fit.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	public ImageDownloader(Context context) {
	}

	public void download(String url, ImageView imageView) {
		// The tag is set before the cache check. A slower task for an earlier URL then finds the
		// tag changed and leaves the view alone.
		imageView.setTag(url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			new DownloadTask(imageView).execute(url);
		}
	}

	private static class DownloadTask extends AsyncTask<String, Void, Bitmap> {
		private ImageView imageView;
		private String url;

		DownloadTask(ImageView imageView) {
			this.imageView = imageView;
		}

		protected Bitmap doInBackground(String... params) {
			url = params[0];
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				InputStream in = conn.getInputStream();
				try {
					// decodeStream gives null for data it cannot decode. That result, like any
					// exception, makes onPostExecute do nothing.
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
					conn.disconnect();
				}
			} catch (Exception e) {
				return null;
			}
		}

		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap == null) {
				return;
			}
			// The bitmap is cached even when the view has since moved to another URL, so a later
			// request for it is served from memory.
			cache.put(url, bitmap);
			if (url.equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
