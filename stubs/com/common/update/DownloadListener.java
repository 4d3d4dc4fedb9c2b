/* Stand-in for the maker's update library: listener of a Downloader. */
package com.common.update;

import java.io.File;

public interface DownloadListener {

	/** Content length in bytes (-1 when the server gives none). */
	void onDownloadStart(int length);

	/** Bytes received so far. */
	void onDownloadProgress(int bytes);

	void onFileSaved(File file);

	/** 1 for a time-out, 0 for any other failure. */
	void onDownloadError(int errorId);
}
