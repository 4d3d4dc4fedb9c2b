/* Stand-in for the maker's native library loader: told how loading went. */
package com.lib.loader;

public interface LoadListener {

	void onSuccess();

	void onFailure(Throwable t);
}
