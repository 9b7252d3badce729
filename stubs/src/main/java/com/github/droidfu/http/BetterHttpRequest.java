// Stand-in for droid-fu's BetterHttpRequest (no registry serves droid-fu): sends one request.
package com.github.droidfu.http;

import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public class BetterHttpRequest {

	private final HttpClient httpClient;
	private final HttpUriRequest request;

	BetterHttpRequest(HttpClient httpClient, HttpUriRequest request) {
		this.httpClient = httpClient;
		this.request = request;
	}

	/**
	 * Executes once and returns any status code, with no retry or expected-code check.
	 */
	public BetterHttpResponse send() throws IOException {
		return new BetterHttpResponse(httpClient.execute(request));
	}
}
