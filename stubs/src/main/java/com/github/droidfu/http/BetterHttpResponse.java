// Stand-in for droid-fu's BetterHttpResponse (no registry serves droid-fu): reads a response body.
package com.github.droidfu.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class BetterHttpResponse {

	private final HttpResponse response;

	BetterHttpResponse(HttpResponse response) {
		this.response = response;
	}

	public String getResponseBodyAsString() throws IOException {
		return response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
