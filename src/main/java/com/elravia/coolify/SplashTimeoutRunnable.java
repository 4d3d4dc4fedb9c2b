package com.elravia.coolify;

final class SplashTimeoutRunnable implements Runnable{
	
	/**
     * Instantiates a new Splash time out runnable.
     *
     * @param activity the activity
     */
	SplashTimeoutRunnable(SplashActivity activity) {
		this.activity = activity;
    }

	/**
	 * The Activity.
	 */
	final SplashActivity activity;

	@Override
	public final void run() {
		// Runs only if no touch removed it within the 2000 ms delay.
		activity.openMainActivity();
	}
}
