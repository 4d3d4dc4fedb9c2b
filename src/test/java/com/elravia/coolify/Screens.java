/*
 * Helpers the Robolectric screen tests share. They read and tap the list popup shown last,
 * register fake activities with the shadow package manager, and read which resource an image view
 * was built from.
 */
package com.elravia.coolify;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListAdapter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowPackageManager;

/** Steps the screen tests share: the latest list popup, installed apps, image resources. */
public final class Screens {

	/** The adapter of the list popup shown last. */
	public static ListAdapter popup() {
		return ShadowListPopupWindow.getLatestListPopupWindow().getListView().getAdapter();
	}

	/** Taps the row at pos of the list popup shown last. */
	public static void pick(int pos) {
		// The null view passes pos as both position and id. Idling the main looper afterwards runs
		// whatever the click posted, so callers see its effects at once.
		ShadowListPopupWindow.getLatestListPopupWindow().getListView().performItemClick(null, pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Installs an activity (full class name) that answers the filter. */
	public static ComponentName install(String cls, IntentFilter filter) throws Exception {
		// The package is the text before the last dot, so "com.mail.Send" gives package
		// "com.mail". A name with no dot makes substring throw.
		ComponentName cn = new ComponentName(cls.substring(0, cls.lastIndexOf('.')), cls);
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(cn);
		pm.addIntentFilterForActivity(cn, filter);
		return cn;
	}

	/** The drawable resource an image view shows. */
	public static int res(ImageView view) {
		// This is the resource id Robolectric recorded when it created the drawable, not the
		// drawable itself.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}
}
