/*
 * Sends form-encoded HTTP requests and returns the response as text, as a raw stream or as a
 * bitmap. The map-based doRequest opens its own POST connection. The string and byte overloads and
 * getHttpBitmap all go through goRequest. When Constants.Type_Mobile_Wap is set, goRequest sends
 * the request to Constants.Proxy_host and names the real host in an X-Online-Host header. Every
 * IOException is wrapped in a JEException, so callers handle one checked type.
 */
package com.ixroria.chebangtong.client.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixroria.chebangtong.client.model.JEException;
import com.ixroria.chebangtong.client.util.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public class BaseAuthenticationHttpClient {

	/**
	 * Keys are appended as given and only values are URL-encoded as UTF-8. A null value becomes
	 * the text "null" through String.valueOf. Pairs follow HashMap iteration order, which is
	 * unspecified.
	 */
	public static String doRequest(String uri, HashMap<String, String> params)
			throws JEException {
		try {
			java.net.URL url = new java.net.URL(uri);
			java.net.HttpURLConnection uc = (java.net.HttpURLConnection) url
					.openConnection();
			uc.setRequestProperty("User-Agent", "Mozilla/5.0"); // 设置用户代理
			uc.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded"); // 设置Content-Type
			uc.setRequestProperty("Connection", "close");
			uc.setDoInput(true); // 可读
			uc.setDoOutput(true); // 可写
			uc.setRequestMethod("POST"); // 设置请求方式 POST
			// 生成POST内容
			if (null != params && !params.isEmpty()) {
				StringBuffer buf = new StringBuffer();
				for (String key : params.keySet()) {
					buf.append("&").append(key).append("=")
							.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
				}
				// Each pair was written with a leading "&", so for {a="1 2", b="x"} the buffer
				// starts "&a=1+2&b=x" (in some order) and this drops that first "&". The map is
				// non-empty here, so the buffer is never empty.
				buf.deleteCharAt(0); // 删除最第一个&
				uc.getOutputStream().write(buf.toString().getBytes("UTF-8"));
				uc.getOutputStream().close();
			}
			// 获取输出
			InputStream content = uc.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					content, "UTF-8"));
			StringBuffer body = new StringBuffer();
			String line;
			// readLine strips each line terminator, so every line is rejoined with "\n". The final
			// trim then removes the last "\n" and any whitespace at either end of the body.
			while ((line = in.readLine()) != null) {
				body.append(line).append("\n");
			}
			in.close();
			return body.toString().trim(); // 去掉两端空格
		} catch (IOException e) {
			throw new JEException(e);
		}
	}

	public static String doRequest(String uri, String datapost)
			throws JEException {
		try {
			System.out.println(uri);
			StringBuffer line = new StringBuffer("");
			java.io.InputStream content = goRequest(uri, false, datapost, null);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					content, "UTF-8"));

			// Reading one character at a time keeps the response exactly as sent, line breaks
			// included, unlike the map-based overload.
			for (;;) {
				int rr = in.read();
				if (rr == -1)
					break;
				line.append((char) rr);
			}
			in.close();
			System.out.println(line.toString());
			return line.toString();
		} catch (IOException e) {
			throw new JEException(e);
		}
	}

	public static String doRequest(String uri, byte[] datagetbyte)
			throws JEException {
		try {
			StringBuffer line = new StringBuffer("");
			java.io.InputStream content = goRequest(uri, true, "", datagetbyte);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					content, "UTF-8"));

			for (;;) {
				int rr = in.read();
				if (rr == -1)
					break;
				line.append((char) rr);
			}
			in.close();
			return line.toString();
		} catch (IOException e) {
			throw new JEException(e);
		}
	}

	/**
	 * isdate selects the byte body. datapost must not be null because its length is read, and a
	 * NullPointerException is not wrapped. The doRequest overloads close the returned stream
	 * through their readers.
	 */
	public static java.io.InputStream goRequest(String uri, boolean isdate,
			String datapost, byte[] datagetbyte) throws JEException {

		java.net.URL url;
		java.net.HttpURLConnection uc;
		String HttpStringIP = "";
		String HttpStringAdd = "";
		String HttpPort = ""; // 端口
		if (Constants.Type_Mobile_Wap) {
			int i, getByteGT = 0;
			// 查找"http://"之后的第一个"/"，分出主机与路径
			for (i = 7; i < uri.length(); i++) {
				if (uri.charAt(i) == '/') {
					getByteGT = i;
					i = uri.length();
				}
			}
			if (getByteGT > 0) {

				HttpStringIP = uri.substring(7, getByteGT);
				int portnums = 0;
				// The first colon splits host from port, so "a.b:8080" gives host "a.b" and port
				// "8080". Without a colon the port is 80.
				for (i = 0; i < HttpStringIP.length(); i++) {
					if (HttpStringIP.charAt(i) == ':') {
						portnums = i;
						i = HttpStringIP.length();
					}
				}
				// 取端口
				if (portnums != 0) {
					HttpPort = HttpStringIP.substring(portnums + 1,
							HttpStringIP.length());
					HttpStringIP = HttpStringIP.substring(0, portnums);
				} else {
					// 默认为80端口
					HttpPort = "80";
				}

				HttpStringAdd = uri.substring(getByteGT, uri.length());

			}

			try {
				// 生成url
				url = new URL("http://" + Constants.Proxy_host + HttpStringAdd);
				uc = (HttpURLConnection) url.openConnection();
				// The URL holds the proxy and only the path, e.g. "/m/x.php", while the real
				// "a.b:8080" travels in this header.
				uc.setRequestProperty("X-Online-Host",
						new StringBuilder(HttpStringIP)
								.append(":").append(HttpPort).toString());
			} catch (IOException e) {
				throw new JEException(e);
			}

		} else {
			try {
				// 生成url
				url = new java.net.URL(uri);
				uc = (java.net.HttpURLConnection) url.openConnection();
			} catch (IOException e) {
				throw new JEException(e);
			}
		}
		try {
			uc.setRequestProperty("User-Agent", "Mozilla/5.0"); // 设置用户代理
			uc.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded"); // 设置Content-Type
			uc.setRequestProperty("Connection", "close");
			// No method is set in this path. With java.net's HttpURLConnection, asking for the
			// output stream turns the default GET into POST, so only a request that writes a body
			// goes out as POST.
			uc.setDoOutput(true); // 可写
			// 生成POST内容
			if (isdate) {
				uc.getOutputStream().write(datagetbyte);
				uc.getOutputStream().close();
			}
			if (datapost.length() > 0) {
				uc.getOutputStream().write(datapost.getBytes("UTF-8"));
				uc.getOutputStream().close();
			}
			// 获取输出
			java.io.InputStream content = uc.getInputStream();
			return content;
		} catch (IOException e) {
			throw new JEException(e);
		}
	}

	/**
	 * BitmapFactory.decodeStream returns null when the bytes are not an image, so a null result
	 * means an undecodable response rather than a thrown failure.
	 */
	public static Bitmap getHttpBitmap(String uri) throws JEException {
		try {
			java.io.InputStream content = goRequest(uri, false, "", null);
			Bitmap bm = BitmapFactory.decodeStream(content);
			return bm;

		} catch (Exception e) {
			throw new JEException(e);
		}

	}

}
