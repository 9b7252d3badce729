/*
 * Saves the body of a URL to a file under Constants.cacheDir and returns a code. It makes no
 * request when the file is already there, and it removes a partly written file when any I/O step
 * fails.
 */
package com.ixroria.chebangtong.client.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件到 Constants.cacheDir/目录/文件名
 */
public class HttpDownloader {

	/** 返回 0 成功, 1 文件已存在, -1 失败 */
	public int downFile(String urlStr, String path, String fileName) {
		// path is joined to fileName with no separator, so path must end in "/" itself: "img/" and
		// "a.png" give cacheDir/img/a.png.
		File file = new File(Constants.cacheDir + "/" + path + fileName);
		if (file.exists()) {
			return 1;
		}
		file.getParentFile().mkdirs();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			conn.disconnect();
			return 0;
		} catch (IOException e) {
			file.delete();
			return -1;
		}
	}
}
