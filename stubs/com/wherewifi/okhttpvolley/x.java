/* Stand-in for the maker's repackaged Volley error listener (obfuscated name x). */
package com.wherewifi.okhttpvolley;

import com.android.volley.Response;

public interface x extends Response.ErrorListener {
}
