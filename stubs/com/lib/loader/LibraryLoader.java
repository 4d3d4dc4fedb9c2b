/* Stand-in for the maker's native library loader: loads lib<name>.so from the app's own folders. */
package com.lib.loader;

import android.content.Context;

import java.io.File;

public final class LibraryLoader {

	/** System.load of lib&lt;name&gt;.so from nativeLibraryDir, else from getFilesDir(). */
	public static void loadLibrary(Context context, String name, LoadListener listener) {
		String fileName = "lib" + name + ".so";
		File file = new File(context.getApplicationInfo().nativeLibraryDir, fileName);
		if (!file.exists())
			file = new File(context.getFilesDir(), fileName);
		try {
			System.load(file.getAbsolutePath());
			listener.onSuccess();
		} catch (Throwable t) {
			listener.onFailure(t);
		}
	}
}
