/*
 * Downloads and decodes an image from a URL in one blocking call, closing the stream whether
 * decoding succeeds or not.
 */
package com.ixroria.chebangtong.ckt.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

/**
 * 图片工具
 */
public class BitmapUtil {

	/**
	 * 从网络地址取图片, 失败返回null
	 */
	public static Bitmap getBitmapFromURL(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
