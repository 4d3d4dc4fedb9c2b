/* Stand-in for the maker's BestToast UI class: shows a Toast from any thread. */
package com.elravia.base.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class BestToast {

	public static void makeText(Context context, int resId, int duration) {
		makeText(context, context.getText(resId), duration);
	}

	/** Shows the toast now on the main thread, else posts it to the main looper. */
	public static void makeText(final Context context, final CharSequence text, final int duration) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper())
			show.run();
		else
			new Handler(Looper.getMainLooper()).post(show);
	}
}
