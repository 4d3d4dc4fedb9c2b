/* Stand-in for the maker's repackaged Volley error class (obfuscated name p): wraps a Volley error. */
package com.wherewifi.okhttpvolley;

import com.android.volley.VolleyError;

public class p extends VolleyError {

	public p(VolleyError cause) {
		super(cause);
	}
}
