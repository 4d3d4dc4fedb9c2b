/* Stand-in for the maker's update library: the newest version as the update server describes it. */
package com.common.update;

public final class VersionInfo {

	private final String version, versionCode, size, description, downloadUrl;

	public VersionInfo(String version, String versionCode, String size, String description, String downloadUrl) {
		this.version = version;
		this.versionCode = versionCode;
		this.size = size;
		this.description = description;
		this.downloadUrl = downloadUrl;
	}

	public String getVersion() {
		return version;
	}

	public String getVersionCode() {
		return versionCode;
	}

	/** Size of the download in bytes, as text. */
	public String getSize() {
		return size;
	}

	/** HTML text. */
	public String getDescription() {
		return description;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
