/*
 * Click handler that closes the activity's update dialog, but only when it exists, is showing and
 * the activity is not finishing.
 */
package com.elravia.coolify.gui;

import android.view.View;

final class DismissDialogClickListener implements View.OnClickListener {
    final BaseActivity activity;

    DismissDialogClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
	if (activity.updateDialog != null && activity.updateDialog.isShowing()
		&& !activity.isFinishing()) {
	    activity.updateDialog.dismiss();
	}
    }

}
