package com.elravia.coolify.gui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * Request tied to a SliderLoader; getHeaders() supplies the map from
 * SettingsActivity.getRequestHeaders(), and a failure is also told to the extra error listener.
 */
final class SliderRequest extends JsonObjectRequest {
	final SliderLoader loader;
	private Response.ErrorListener extraErrorListener;

	SliderRequest(SliderLoader sliderloader, String s, JSONObject jsonobject,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(s, jsonobject, listener, errorListener);
		loader = sliderloader;
	}

	@Override
	public final Map getHeaders() {
		return SettingsActivity.getRequestHeaders();
	}

	final void setExtraErrorListener(Response.ErrorListener listener) {
		extraErrorListener = listener;
	}

	@Override
	public void deliverError(VolleyError error) {
		super.deliverError(error);
		if (extraErrorListener != null)
			extraErrorListener.onErrorResponse(error);
	}
}
