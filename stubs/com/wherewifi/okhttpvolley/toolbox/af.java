/* Stand-in for the maker's repackaged Volley request future (obfuscated name toolbox.af): Volley's RequestFuture. */
package com.wherewifi.okhttpvolley.toolbox;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public final class af implements com.wherewifi.okhttpvolley.y, com.wherewifi.okhttpvolley.x {

	private final RequestFuture<JSONObject> future = RequestFuture.newFuture();

	public static af a() {
		return new af();
	}

	@Override
	public void onResponse(JSONObject response) {
		future.onResponse(response);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		future.onErrorResponse(error);
	}

	public JSONObject get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		return future.get(timeout, unit);
	}
}
