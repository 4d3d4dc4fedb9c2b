/*
 * Receives the result of the fallback library load. Success does nothing, and a failure is written
 * as a crash report, with any exception from that write swallowed.
 */
package com.elravia.coolify;

import com.lib.loader.LoadListener;
import com.elravia.coolify.crash.CrashHandler;

final class LibraryLoadListener implements LoadListener {
	
	/**
     * Instantiates a new library load listener.
     */
    LibraryLoadListener() {
		
	}

	@Override
	public final void onSuccess() {
		
	}

	@Override
	public final void onFailure(Throwable t) {
		try {
			CrashHandler.getInstance().writeReport(t, false, "Coolfifailure");
		} catch (Exception e) {
			
		} 
	}

}
