/* Stand-in for the maker's repackaged Volley JSON object request (obfuscated name toolbox.w):
   Volley's JsonObjectRequest (POST when the body is non-null), headers from a(), an extra error listener. */
package com.wherewifi.okhttpvolley.toolbox;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.wherewifi.okhttpvolley.p;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class w extends JsonObjectRequest {

	private x extraListener;

	public w(String url, JSONObject body, com.wherewifi.okhttpvolley.y listener,
			com.wherewifi.okhttpvolley.x errorListener) {
		super(url, body, listener, errorListener);
	}

	/** The request headers; none by default. */
	public Map a() {
		return new HashMap();
	}

	@Override
	public Map<String, String> getHeaders() {
		return a();
	}

	/** Adds a listener that is also told, with a p, when the request fails. */
	public void a(x listener) {
		extraListener = listener;
	}

	@Override
	public void deliverError(VolleyError error) {
		super.deliverError(error);
		if (extraListener != null)
			extraListener.a(new p(error));
	}
}
