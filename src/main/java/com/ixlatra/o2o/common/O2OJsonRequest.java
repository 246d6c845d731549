/*
 * Builds one Volley request whose reply is a JSONObject. The caller constructs it, adds post
 * fields and query items, then calls commit, which puts it on the app's shared queue. Volley then
 * reads getUrl, getHeaders and getParams to send it, and calls parseNetworkResponse and
 * deliverResponse to hand the object to the listener. The header map is static, shared and guarded
 * by its own lock, so a header set once goes with every request sent after that.
 */
package com.ixlatra.o2o.common;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request whose reply body is a JSON object. Post fields go form-encoded in the body, query
 * items are appended to the URL, and the common headers go with every request.
 */
public class O2OJsonRequest extends Request<JSONObject> {

	/**
	 * A put for a name already present replaces its value for all requests sent from then on.
	 */
	private static final Map<String, String> sCommonHeaders = new HashMap<String, String>();

	private final Response.Listener<JSONObject> mListener;
	private final String mTag;
	private final Map<String, String> mPostParams = new HashMap<String, String>();
	/**
	 * Kept apart from the base URL and joined to it only in getUrl, so super.getUrl stays as given
	 * to the constructor.
	 */
	private final StringBuilder mQuery = new StringBuilder();

	public O2OJsonRequest(int method, String url, String tag, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mTag = tag;
		mListener = listener;
	}

	public static void setCommonHeaderEntry(String name, String value) {
		synchronized (sCommonHeaders) {
			sCommonHeaders.put(name, value);
		}
	}

	public void putPostString(String name, String value) {
		mPostParams.put(name, value);
	}

	public void putPostInteger(String name, int value) {
		mPostParams.put(name, String.valueOf(value));
	}

	/**
	 * Adds name=value to the URL's query; call it before commit.
	 */
	public void addQueryItem(String name, String value) {
		// Only items after the first get an '&': adding a=1 then b=2 gives "a=1&b=2".
		if (mQuery.length() > 0) {
			mQuery.append('&');
		}
		mQuery.append(CommonUtils.URLEncode(name)).append('=').append(CommonUtils.URLEncode(value));
	}

	@Override
	public String getUrl() {
		String url = super.getUrl();
		if (mQuery.length() == 0) {
			return url;
		}
		// A base URL that already has a query gets '&' instead of '?': "/p?x=1" plus "a=1" becomes
		// "/p?x=1&a=1".
		return url + (url.contains("?") ? "&" : "?") + mQuery;
	}

	@Override
	public String getCacheKey() {
		// Because the key holds the method and the full query, a GET and a POST to one URL get
		// different keys.
		return getMethod() + ":" + getUrl();
	}

	public void commit() {
		commit(mTag);
	}

	public void commit(String tag) {
		AppController.getInstance().addToRequestQueue(this, tag);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		synchronized (sCommonHeaders) {
			// Hands out a copy, so a header set while this request is being sent cannot change the
			// map Volley is reading.
			return new HashMap<String, String>(sCommonHeaders);
		}
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return mPostParams;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			String body = new String(response.data, "UTF-8");
			return Response.success(new JSONObject(body), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			// A body that is not a JSON object, such as an array, becomes a ParseError for the
			// error listener.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		mListener.onResponse(response);
	}
}
