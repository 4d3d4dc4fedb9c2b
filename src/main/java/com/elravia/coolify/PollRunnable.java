package com.elravia.coolify;

final class PollRunnable implements Runnable {

    /**
     * Instantiates a new Poll runnable.
     *
     * @param activity the activity
     */
    PollRunnable(CoolifyActivity activity) {
    	this.activity = activity;
    }

    /**
     * The Activity.
     */
    final CoolifyActivity activity;

    @Override
    public final void run() {
        // Each tick starts a new thread for the read, then reschedules updateRunnable 4000 ms
        // later on messageHandler.
        new Thread(new WorkerRunnable(this)).start();
        activity.messageHandler.postDelayed(activity.updateRunnable, 4000L);
    }
}
