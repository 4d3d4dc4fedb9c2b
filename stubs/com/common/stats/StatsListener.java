/* Stand-in for the maker's stats library: receives the server's answer to a report. */
package com.common.stats;

public interface StatsListener {

	void onAliveResponse(String result);
}
