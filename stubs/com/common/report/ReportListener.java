/* Stand-in for the maker's log report library: receives the server's answer to an upload. */
package com.common.report;

public interface ReportListener {

	void onLogUploaded(String result);
}
