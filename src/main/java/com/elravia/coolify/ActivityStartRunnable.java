package com.elravia.coolify;

import com.common.util.HandlerMessenger;

final class ActivityStartRunnable implements Runnable {

    /**
     * Instantiates a new Activity start runnable.
     *
     * @param activity the activity
     */
    ActivityStartRunnable(CoolifyActivity activity) {
    	this.activity = activity;
    }

    /**
     * The Activity.
     */
    final CoolifyActivity activity;

    @Override
    public final void run() {
    	// Message code 1, which ActivityMessageHandler turns into the share to the chosen app.
    	HandlerMessenger.sendMessage(activity.messageHandler, 1);
    }
}
