// Stand-in for droid-fu's BetterHttp (no registry serves droid-fu): one shared Apache HttpClient
// that makes GET and POST requests.
package com.github.droidfu.http;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public class BetterHttp {

	private static HttpClient httpClient;
	private static boolean gzip;
	private static int socketTimeout;

	public static void setupHttpClient() {
		build();
	}

	public static void enableGZIPEncoding() {
		gzip = true;
		build();
	}

	public static void setSocketTimeout(int timeout) {
		socketTimeout = timeout;
		build();
	}

	/**
	 * Each setter builds a new client instead of changing droid-fu's existing one, so requests
	 * made earlier keep the old client.
	 */
	private static void build() {
		// Plain http only: android-all's own org.apache.http.conn.ssl classes shadow HttpClient's.
		HttpClientBuilder builder = HttpClientBuilder.create().setConnectionManager(new PoolingHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.setDefaultRequestConfig(
				RequestConfig.custom().setSocketTimeout(socketTimeout).setConnectTimeout(socketTimeout).build());
		if (!gzip) {
			builder.disableContentCompression();
		}
		httpClient = builder.build();
	}

	public static HttpClient getHttpClient() {
		return httpClient;
	}

	public static BetterHttpRequest get(String url) {
		return new BetterHttpRequest(httpClient, new HttpGet(url));
	}

	public static BetterHttpRequest post(String url, HttpEntity entity) {
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		return new BetterHttpRequest(httpClient, post);
	}
}
