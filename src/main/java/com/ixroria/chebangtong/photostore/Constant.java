/*
 * Holds the two coupon image folder names, the accepted image extensions and two plain data
 * holders for grid cells and folder contents. The folder names begin with "/" so they can be
 * appended straight to Constants.cacheDir.
 */
package com.ixroria.chebangtong.photostore;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 优惠券图片目录(Constants.cacheDir 之下)与九宫格的数据类
 */
public class Constant {

	/** 未使用的优惠券 */
	public static String imageshome = "/couponimages";
	/** 已使用的优惠券 */
	public static String imageshomesy = "/couponimagessy";

	/** 可显示的图片扩展名, 大写 */
	public static ArrayList<String> getExtens() {
		// Returns a new list on every call, so callers may change it freely. The entries are
		// uppercase, so an extension must be uppercased before a contains check.
		return new ArrayList<String>(Arrays.asList("JPG", "JPEG", "PNG", "GIF", "BMP"));
	}

	public static class gridItemEntity {
		public Drawable image;
		public String path;
		public int index;
	}

	public static class ImageFolderInfo {
		public String path;
		public ArrayList<String> filePathes = new ArrayList<String>();
	}
}
