/*
 * Turns numbered messages from update checks, downloads and background loading into UI actions on
 * the owning BaseActivity. Each case reads what it needs from msg.obj or msg.arg1, and most do
 * nothing once the activity is finishing, so no dialog or toast is touched on a closing screen.
 * Manual checks report every outcome, but automatic checks show only the dialog, and only when a
 * newer version exists. Messages 6 and 7 drive downloadProgressBar, and message 3 hands the
 * finished file to the package installer.
 */
package com.elravia.coolify.gui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.common.update.VersionInfo;
import com.common.update.VersionUtils;
import com.elravia.base.ui.BestToast;
import com.elravia.coolify.R;

import java.io.File;

final class UpdateHandler extends Handler {
    final BaseActivity activity;

    UpdateHandler(BaseActivity activity) {
	this.activity = activity;
    }

    /**
     * 切换到图片背景
     */
    private void loadImageBackground() {
	// Needs a live activity with a themeController. It stores index 11, the custom-image theme in
	// SettingsActivity, then reloads the background and hides the loading layout.
	if (!activity.isFinishing() && activity.themeController != null) {
	    // 保存当前的背景
	    SharedPreferences.Editor ed = activity.preferences.edit();
	    ed.putInt("BackgroundIndex", 11);
	    ed.commit();
	    activity.loadBackground();
	    View loadLayout = activity.findViewById(R.id.loadLayout);
	    if (loadLayout != null)
		loadLayout.setVisibility(View.GONE);
	}
    }

    @Override
    public void handleMessage(Message msg) {
	switch (msg.what) {
	case 1:// 检查更新失败
	    if (!activity.isFinishing()) {
		if (activity.checkingDialog != null
			&& activity.checkingDialog.isShowing()
			&& !activity.isFinishing()) {
		    activity.checkingDialog.dismiss();
		}
		BestToast.makeText(activity.getBaseContext(),
			R.string.check_for_updates_fails, Toast.LENGTH_SHORT);
	    }
	    break;
	case 2:// 手动检查更新的结果
	    if (!activity.isFinishing()) {
		if (activity.checkingDialog != null
			&& activity.checkingDialog.isShowing()
			&& !activity.isFinishing()) {
		    activity.checkingDialog.dismiss();
		}
		VersionInfo updateInfo = (VersionInfo) msg.obj;
		// A null result only dismisses the dialog and shows no toast.
		if (updateInfo != null) {
		    try {
			int currentVersionCode = VersionUtils
				.getVersionCode(activity.getBaseContext());// 当前版本
			// The server code is a string, so a non-numeric value throws and is reported as a
			// failed check. For example, with current 12 and server 13 the dialog is shown, and
			// with server 12 a toast says this version is the newest.
			int serverVersionCode = Integer.parseInt(updateInfo
				.getVersionCode());// 最新版本
			if (serverVersionCode > currentVersionCode) {
			    BaseActivity.showUpdateDialog(activity, updateInfo);
			} else if (serverVersionCode <= currentVersionCode) {
			    BestToast.makeText(
				    activity.getBaseContext(),
				    R.string.your_current_version_is_the_newest,
				    Toast.LENGTH_SHORT);
			}
		    } catch (Exception e) {
			BestToast.makeText(activity.getBaseContext(),
				R.string.check_for_updates_fails,
				Toast.LENGTH_SHORT);
		    }
		}
	    }
	    break;
	case 3:// 下载完成，安装
	    if (!activity.isFinishing()) {
		// The update time is recorded before the installer is launched, even if the launch then
		// fails.
		BaseActivity.recordUpdateTime(activity, System.currentTimeMillis());
		if (activity.downloadDialog != null
			&& activity.downloadDialog.isShowing()
			&& !activity.isFinishing()) {
		    activity.downloadDialog.dismiss();
		}
		File file = (File) msg.obj;
		try {
		    // Opens the file with the APK MIME type; the result comes back to the activity under
		    // request code 1002.
		    Intent intent = new Intent(Intent.ACTION_VIEW);
		    intent.setDataAndType(Uri.fromFile(file),
			    "application/vnd.android.package-archive");
		    activity.startActivityForResult(intent,
			    1002);
		} catch (Exception e) {
		    BestToast.makeText(activity.getBaseContext(),
			    R.string.unable_to_run_this_app, Toast.LENGTH_SHORT);
		}
	    }
	    break;
	case 4:// 自动检查更新的结果
	    if (!activity.isFinishing()) {
		VersionInfo versionInfo = (VersionInfo) msg.obj;
		if (versionInfo != null) {
		    try {
			int currentVersionCode = VersionUtils
				.getVersionCode(activity.getBaseContext());// 当前版本
			// Any parse or lookup failure is ignored here, so automatic checks fail silently.
			int serverVersionCode = Integer.parseInt(versionInfo
				.getVersionCode());// 最新版本
			Log.e("currentVersionCode", "currentVersionCode="
				+ currentVersionCode);
			Log.e("serverVersionCode", "serverVersionCode="
				+ serverVersionCode);
			if (serverVersionCode > currentVersionCode) {
			    BaseActivity.showUpdateDialog(activity, versionInfo);
			}
		    } catch (Exception e) {
		    }
		}
	    }
	    break;
	case 6:// 下载总大小
	    if (!activity.isFinishing()) {
		// arg1 holds the total size and becomes the bar's maximum; message 7 then sets progress on
		// the same scale.
		activity.downloadProgressBar.setMax(msg.arg1);
	    }
	    break;
	case 7:// 下载进度
	    if (!activity.isFinishing()) {
		activity.downloadProgressBar.setProgress(msg.arg1);
	    }
	    break;
	case 8:// 下载出错
	    if (!activity.isFinishing()) {
		if (activity.downloadDialog != null
			&& activity.downloadDialog.isShowing()
			&& !activity.isFinishing()) {
		    activity.downloadDialog.dismiss();
		}
		// arg1 equal to 1 marks a timeout; any other value shows the generic failure text.
		if (msg.arg1 == 1) {
		    BestToast.makeText(activity.getBaseContext(),
			    R.string.connection_timed_out, Toast.LENGTH_SHORT);
		} else {
		    BestToast.makeText(activity.getBaseContext(),
			    R.string.check_for_updates_fails, Toast.LENGTH_SHORT);
		}
	    }
	    break;
	case 9:
	    if (!activity.isFinishing()) {
		BestToast.makeText(activity.getBaseContext(),
			R.string.in_such_cases, Toast.LENGTH_LONG);
	    }
	    break;
	case 10:// 设置图片背景
	    // loadImageBackground makes its own isFinishing check.
	    loadImageBackground();
	    break;
	case 11:// 设置正常的背景
	    if (!activity.isFinishing()) {
		// Resets to preset index 0, hides the loading layout, then shows a failure toast.
		SharedPreferences.Editor ed = activity.preferences.edit();
		ed.putInt("BackgroundIndex", 0);
		ed.commit();
		View loadLayout = activity.findViewById(R.id.loadLayout);
		if (loadLayout != null)
		    loadLayout.setVisibility(View.GONE);
		BestToast.makeText(activity.getBaseContext(),
			R.string.battery_health_unspecified_failure, Toast.LENGTH_SHORT);
	    }
	    break;
	case 12:
	    // Runs even when the activity is finishing, unlike the other cases.
	    BaseActivity.markVersionDisabled(activity);
	    break;
	default:
	    break;
	}
    }
}
