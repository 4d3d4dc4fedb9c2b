/*
 * Adds no behaviour of its own; it differs from FadeInListener only by its type.
 */
package com.elravia.coolify.gui.dialog;

import android.view.animation.Animation;

/** The fade-out's listener: hands over to the fade-in just as FadeInListener does the other way. */
public class FadeOutListener extends FadeInListener {

    public FadeOutListener(LoadingDialog dialog, Animation next) {
        super(dialog, next);
    }
}
