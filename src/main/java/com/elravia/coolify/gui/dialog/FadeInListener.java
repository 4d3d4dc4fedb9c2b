/*
 * Two listeners that each start the other's animation form an endless fade loop. The loop stops by
 * itself once the dialog is no longer showing, because no further animation is started.
 */
package com.elravia.coolify.gui.dialog;

import android.view.animation.Animation;

/**
 * When the fade ends, starts the next animation on the dialog's battery image while the dialog
 * shows, so the fade-in and fade-out hand over to each other.
 */
public class FadeInListener implements Animation.AnimationListener {

    private final LoadingDialog dialog;
    private final Animation next;

    public FadeInListener(LoadingDialog dialog, Animation next) {
        this.dialog = dialog;
        this.next = next;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (dialog.isShowing()) {
            dialog.batteryImage.startAnimation(next);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
