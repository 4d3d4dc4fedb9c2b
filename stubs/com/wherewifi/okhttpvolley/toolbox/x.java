/* Stand-in for the maker's repackaged Volley extra error listener (obfuscated name toolbox.x). */
package com.wherewifi.okhttpvolley.toolbox;

import com.wherewifi.okhttpvolley.p;

public interface x {

	void a(p error);
}
