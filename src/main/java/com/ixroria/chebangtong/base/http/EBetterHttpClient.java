package com.ixroria.chebangtong.base.http;

import com.ixroria.chebangtong.base.utils.JSONUtil;
import com.ixroria.chebangtong.base.utils.UnicodeUtil;
import com.github.droidfu.http.BetterHttp;
import com.github.droidfu.http.BetterHttpRequest;
import com.github.droidfu.http.BetterHttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * HttpClient
 */
public class EBetterHttpClient
{
	public static final int HTTP_GET = 0;

	public static final int HTTP_POST = 1;

	/**
	 * Socket timeout in milliseconds: 15000 means 15 seconds.
	 */
	public static final int TIME_OUT = 15000;
	
	public EBetterHttpClient()
	{
		// These settings apply to BetterHttp's shared static client, so making a second instance
		// configures it again.
		BetterHttp.setupHttpClient();
		BetterHttp.enableGZIPEncoding();
		BetterHttp.setSocketTimeout(TIME_OUT);
	}

	/**
	 * 通过url获取Html
	 * 
	 * @param url
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public String getAsString(String url, HashMap<String, Object> params) throws Exception
	{
		return get(url, params).getResponseBodyAsString();
	}
	
	/**
	 * 发送GET请求，参数拼接在url后
	 * @param url
	 * @param params
	 * @return
	 * @throws Exception 
	 */
	public BetterHttpResponse get(String url, HashMap<String, Object> params) throws Exception
	{
		if (params != null && params.size() > 0)
		{
			String paramsStr = parseRequestParamsForGet(params);
			// The separator depends on whether the url already has a query: "a?x=1" with {y=2}
			// becomes "a?x=1&y=2&".
			url += (url.indexOf("?") > -1 ? "&" + paramsStr : ("?" + paramsStr));
		}
		System.out.println("get url parm:" + url);
		
		return this.request(url, null, HTTP_GET);
	}

	/**
	 * 不带参数发送POST请求
	 * 
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public String post(String url) throws Exception
	{
		// Sends an empty form body, not a null entity.
		return post(url, new HashMap<String, Object>());
	}

	public String post(String url, HashMap<String, Object> params) throws Exception
	{
		UrlEncodedFormEntity entity = null;
		if (params != null)
		{
			// Values are form-encoded as UTF-8. Passing null params sends the request with a null
			// entity.
			entity = new UrlEncodedFormEntity(parseRequestParams(params), "UTF-8");
		}
		return post(url, entity);
	}

	/**
	 * @param url
	 * @param clz
	 * @return
	 * @throws Exception
	 */
	public <T> T post(String url, Class<T> clz) throws Exception
	{
		return post(url, new HashMap<String, Object>(), clz);
	}
	
	/**
	 * 发送方法
	 * 
	 * @param url
	 * @param params
	 * @param clz
	 * @return
	 * @throws Exception
	 */
	public <T> T post(String url, HashMap<String, Object> params, Class<T> clz) throws Exception
	{
		String result = post(url, params);
		// Decoded only for logging; the raw result is what gets parsed.
		System.out.println(UnicodeUtil.decodeUnicode(result));
		// The response body must be JSON matching clz.
		return JSONUtil.fromJson(result, clz);
	}
	
	/**
	 * @param url
	 * @param entity
	 * @return
	 * @throws IOException
	 */
	public String post(String url, HttpEntity entity) throws IOException
	{
		return this.request(url, entity, HTTP_POST).getResponseBodyAsString();
	}
	
	/**
	 * @param url
	 * @param entity
	 * @param httpMethod
	 * @return
	 * @throws IOException
	 */
	public BetterHttpResponse request(String url, HttpEntity entity, int httpMethod) throws IOException
	{
		BetterHttpRequest request = null;
		// httpMethod must be HTTP_GET or HTTP_POST; any other value leaves request null.
		switch (httpMethod)
		{
			case HTTP_GET:
				request = BetterHttp.get(url);
				break;
	
			case HTTP_POST:
				request = BetterHttp.post(url, entity);
				break;
		}
		
		return request.send();
	}
	
	/**
	 * 关闭连接
	 */
	public void shutdownHttpClient()
	{
		HttpClient httpClient = BetterHttp.getHttpClient();
		// Either part may be null if the client was never set up.
		if(httpClient != null && httpClient.getConnectionManager() != null)
		{
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * 初始化HttpRequest的参数(post)
	 * 
	 * @param params
	 * @return
	 */
	private List<NameValuePair> parseRequestParams(HashMap<String, Object> params)
	{
		if (params == null || params.size() == 0)
		{
			// 空列表：UrlEncodedFormEntity 不接受 null
			return new ArrayList<NameValuePair>(0);
		}
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(params.size());
		Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry<String, Object> mapEntry = it.next();
			// Values are converted with "" + value, so a null value is sent as the text "null".
			nameValuePairs.add(new BasicNameValuePair(mapEntry.getKey(), "" + mapEntry.getValue()));
		}
		return nameValuePairs;
	}

	/**
	 * 拼接GET请求的参数串
	 * @param params
	 * @return
	 */
	private String parseRequestParamsForGet(HashMap<String, Object> params)
	{
		String paramStr = "";
		if (params == null || params.size() == 0)
		{
			return paramStr;
		}
		// HashMap order is unspecified, so parameter order can vary between calls.
		Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry<String, Object> mapEntry = it.next();
			// Keys and values are URL-encoded as UTF-8, and every pair ends with "&": {a=1}
			// gives "a=1&".
			paramStr += URLEncodedUtils.format(Collections.<NameValuePair> singletonList(
					new BasicNameValuePair("" + mapEntry.getKey(), "" + mapEntry.getValue())), "UTF-8") + "&";
		}
		return paramStr;
	}
	
}
