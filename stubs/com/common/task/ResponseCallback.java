/* Stand-in for the maker's stats library: receives the server's answer to a report. */
package com.common.task;

public interface ResponseCallback {

	void onResponse(String result);
}
