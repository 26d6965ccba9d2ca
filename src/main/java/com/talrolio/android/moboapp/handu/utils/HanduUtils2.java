/*
 * Fetches JSON over HTTP GET and uses ETags to make conditional requests. getData calls
 * getJSONString, which sends If-None-Match with any ETag saved for the same URI. A 200 reply has
 * its Etag header stored in etagMap and its body read by getString; a 304 reply becomes the string
 * "304". getData turns "304", an empty body or any failure into null, so callers cannot tell
 * not-modified from an error. getChild and getChildArray reparse the string value under a key as a
 * nested object or array, and the ETag map lasts only as long as the instance.
 */
package com.talrolio.android.moboapp.handu.utils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class HanduUtils2 {
	/**
	 * Keyed by URI equality, so addresses whose query strings differ in any way are separate
	 * entries.
	 */
	private HashMap<URI, String> etagMap = new HashMap<URI, String>();

	/**
	 * optString turns the value under key into text; if that text is not a JSON array, parsing
	 * fails and null is returned.
	 */
	private JSONArray getChildArray(JSONObject jo, String key) {
		JSONArray goods = null;
		if (jo != null) {
			try {
				String str = jo.optString(key);
				goods = getDataArray(str);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return goods;
	}

	private JSONArray getDataArray(String jsonStr) {
		JSONArray jo = null;
		try {
			jo = new JSONArray(jsonStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jo;
	}

	/**
	 * Same as getChildArray but parses an object; null input or text that is not a JSON object
	 * gives null.
	 */
	public JSONObject getChild(JSONObject jo, String key) {
		JSONObject goods = null;
		if (jo != null) {
			try {
				String str = jo.optString(key);
				goods = getDataInfo(str);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return goods;
	}

	private JSONObject getDataInfo(String jsonStr) {
		JSONObject jo = null;
		try {
			jo = new JSONObject(jsonStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jo;
	}

	/**
	 * Both the request URL and the response text are printed to standard output.
	 */
	public JSONObject getData(String url) {
		System.out.println(url);
		JSONObject jo = null;
		try {
			String jsonStr = getJSONString(url);
			if (jsonStr != null) {
				System.out.println(jsonStr);
			}
			if (jsonStr != null && !"".equals(jsonStr)
					&& !"304".equals(jsonStr))
				jo = new JSONObject(jsonStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jo;
	}

	private String getJSONString(String urlStr) {
		HttpGet httpRequest = new HttpGet(urlStr);
		BasicHttpParams params = new BasicHttpParams();
		// Five-second connect timeout and fifteen-second read timeout; a new client is created for
		// each request.
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 15000);
		HttpClient client = new DefaultHttpClient(params);
		try {
			URI uri = httpRequest.getURI();
			String etag = getEtag(uri);
			if (etag != null)
				httpRequest.addHeader("If-None-Match", etag);
			HttpResponse httpResponse = client.execute(httpRequest);
			// Any status other than 200 or 304, and any exception, ends in a null return.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				InputStream in = httpResponse.getEntity().getContent();
				Header h = httpResponse.getFirstHeader("Etag");
				String e = null;
				if (h != null) {
					e = httpResponse.getFirstHeader("Etag").getValue();
					saveEtag(uri, e);
				}
				return getString(in, "UTF-8");
			} else if (httpResponse.getStatusLine().getStatusCode() == 304) {
				// content not modified since the cached ETag
				return "304";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private String getString(InputStream is, String encoding) {
		try {
			if (is != null) {
				StringBuffer sb = new StringBuffer();
				InputStreamReader isr = new InputStreamReader(is, encoding);
				// Reads 1000 characters at a time and appends each chunk until read returns no
				// more characters.
				char[] buf = new char[1000];
				int length;
				while ((length = isr.read(buf)) > 0) {
					sb.append(String.copyValueOf(buf, 0, length));
				}
				return sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null when nothing has been saved yet or when the URI has no entry.
	 */
	public String getEtag(URI uri) {
		String etag = null;
		if (etagMap != null && etagMap.size() > 0)
			etag = etagMap.get(uri);
		return etag;
	}

	public void saveEtag(URI uri, String Etag) {
		// Stores a value only when both the ETag and the URI are non-null; & evaluates both sides,
		// which changes nothing here because neither side has side effects.
		boolean i = Etag == null ? false : true;
		boolean j = uri == null ? false : true;
		if (i & j) {
			etagMap.put(uri, Etag);
		}
	}
}
