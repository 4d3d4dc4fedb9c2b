package com.elravia.coolify;

final class WorkerRunnable implements Runnable {

    /**
     * Instantiates a new Worker runnable.
     *
     * @param parent the parent
     */
    WorkerRunnable(PollRunnable parent) {
        this.parent = parent;
    }

    /**
     * The Parent.
     */
    final PollRunnable parent;

    @Override
    public final void run() {
    	// Runs on the thread started by PollRunnable, not on the main thread.
    	parent.activity.broadcastTemperature();
    }
}
