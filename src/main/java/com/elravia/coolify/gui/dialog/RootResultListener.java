/*
 * Callback that BackgroundDialog calls after its OK button dismisses it.
 */
package com.elravia.coolify.gui.dialog;

public interface RootResultListener {

    void onConfirm();
}
