/* Stand-in for the maker's BestProgressDialog UI class: a dialog whose cancel (Back) stops a job. */
package com.elravia.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.common.ui.StopListener;

public class BestProgressDialog extends Dialog {

	public BestProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/** When the dialog is cancelled, the listener gets setDownloadCancelled(true). */
	public void setStopListener(final StopListener listener) {
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.setDownloadCancelled(true);
			}
		});
	}
}
