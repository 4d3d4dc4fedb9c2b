/* Stand-in for the Xposed framework's XC_LayoutInflated: a callback run after a hooked layout is
 * inflated (see XResources.hookLayout). */
package de.robv.android.xposed.callbacks;

import android.content.res.XResources;
import android.view.View;

public abstract class XC_LayoutInflated {
    public abstract void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable;

    /**
     * Xposed's LayoutInflatedParam also carries resNames and variant.
     */
    public static class LayoutInflatedParam {
        /** The root of the inflated layout. */
        public View view;
        public XResources res;
    }
}
