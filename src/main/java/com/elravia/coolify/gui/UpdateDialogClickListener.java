/*
 * Update-dialog button handler: it dismisses the activity's update dialog if it is showing and the
 * activity is not finishing, then always starts a download from the URL in the given VersionInfo.
 */
package com.elravia.coolify.gui;

import android.view.View;

import com.common.update.VersionInfo;

final class UpdateDialogClickListener implements View.OnClickListener {

    private final VersionInfo updateInfo;
    final BaseActivity activity;

    UpdateDialogClickListener(BaseActivity activity, VersionInfo updateInfo) {
	this.activity = activity;
	this.updateInfo = updateInfo;
    }

    public final void onClick(View v) {
	if (activity.updateDialog != null && activity.updateDialog.isShowing()
		&& !activity.isFinishing()) {
	    activity.updateDialog.dismiss();
	}
	BaseActivity.startDownload(activity, updateInfo.getDownloadUrl());
    }

}
