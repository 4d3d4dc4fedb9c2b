/*
 * Callbacks for the remote disable check's reply and the disable dialog's choice.
 */
package com.elravia.coolify.update;

public interface VersionCallback{
	void onVersionInfo(String flag, int versionCode);
	void onDisableResult(boolean getFree);
}
