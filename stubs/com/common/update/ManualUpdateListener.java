/* Stand-in for the maker's update library: listener of a check the user started. */
package com.common.update;

public interface ManualUpdateListener {

	void onUpdateFound(VersionInfo info);

	void onCheckFailed();
}
