/* Stand-in for the maker's StopListener interface: told when a running job is to stop. */
package com.common.ui;

public interface StopListener {

	void setDownloadCancelled(boolean cancelled);
}
