/*
 * Reads and writes whole text files as UTF-8 under a "chebangtong" folder on external storage,
 * inside a subfolder the caller names. Both methods build the path through getFile, so text
 * written with a given dir and fileName is read back by readString with the same pair.
 */
package com.ixroria.chebangtong.client.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 读写存储卡上应用目录(chebangtong)下的文本文件, 编码UTF-8
 */
public class FileUtils {

	private File getFile(String dir, String fileName) {
		// dir is appended right after "/chebangtong/", so dir "notes" gives
		// .../chebangtong/notes/fileName.
		return new File(Environment.getExternalStorageDirectory().getPath() + "/chebangtong/" + dir, fileName);
	}

	/** 文件不存在或读失败时返回"" */
	public String readString(String dir, String fileName) {
		File file = getFile(dir, fileName);
		if (!file.exists()) {
			return "";
		}
		try {
			InputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			// Copies in 1024-byte chunks until read returns -1, and decodes only once every byte
			// is in, so a multi-byte UTF-8 character split across two chunks still decodes whole.
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	public void writeString(String dir, String fileName, String content) {
		File file = getFile(dir, fileName);
		// The folders must exist before the stream opens. The write replaces any earlier content
		// rather than appending.
		file.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(file);
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
