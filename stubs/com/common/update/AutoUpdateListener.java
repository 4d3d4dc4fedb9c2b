/* Stand-in for the maker's update library: listener of a periodic check (failures are not reported). */
package com.common.update;

public interface AutoUpdateListener {

	void onAutoUpdateFound(VersionInfo info);
}
