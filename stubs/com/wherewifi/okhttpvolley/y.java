/* Stand-in for the maker's repackaged Volley response listener (obfuscated name y). */
package com.wherewifi.okhttpvolley;

import com.android.volley.Response;

import org.json.JSONObject;

public interface y extends Response.Listener<JSONObject> {
}
