/*
 * Keeps the last chosen colour or picture, and records which bars have already been styled, so
 * that a later setter call restyles only those bars. The picture path adds a top-aligned view of
 * status-bar height to the window's decor view once and then reuses it. Colours go through the
 * window's bar-colour calls, which exist only from Lollipop on, so older systems get no tint.
 */
package com.elravia.coolify.control;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Tints the status bar (updateTint) and the navigation bar (applyTint) with the theme colour, or
 * puts the theme picture under the status bar. The last of setTintColor / setBackgroundDrawable
 * wins, and a change after a bar was tinted is applied to that bar at once.
 */
public class BackgroundController {

	private final Activity activity;
	private int color;
	private boolean hasColor;
	private Drawable picture;
	/**
	 * Created the first time a picture is applied, then kept for the activity's life; when a
	 * colour later replaces the picture, its background is set to null.
	 */
	private View statusView;
	/**
	 * Set by updateTint and applyTint, so the setters repeat only the call for a bar that was
	 * already styled.
	 */
	private boolean statusApplied, navigationApplied;

	public BackgroundController(Activity activity) {
		this.activity = activity;
	}

	public void setTintColor(int color) {
		this.color = color;
		hasColor = true;
		picture = null;
		if (statusApplied) {
			updateTint();
		}
		if (navigationApplied) {
			applyTint();
		}
	}

	/**
	 * Only the status bar is refreshed here: applyTint paints colours only, and hasColor is now
	 * false, so the navigation bar keeps its last colour.
	 */
	public void setBackgroundDrawable(Drawable picture) {
		this.picture = picture;
		hasColor = false;
		if (statusApplied) {
			updateTint();
		}
	}

	/** Applies the picture or the colour to the status bar. */
	public void updateTint() {
		statusApplied = true;
		Window window = activity.getWindow();
		if (picture != null && statusView == null) {
			Resources res = activity.getResources();
			// The platform's own status_bar_height dimension; if the lookup returns 0, the view
			// gets height 0 and the picture shows nothing.
			int id = res.getIdentifier("status_bar_height", "dimen", "android");
			statusView = new View(activity);
			((ViewGroup) window.getDecorView()).addView(statusView, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, id > 0 ? res.getDimensionPixelSize(id) : 0, Gravity.TOP));
		}
		if (statusView != null) {
			statusView.setBackgroundDrawable(picture);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (picture != null || hasColor)) {
			// setStatusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
			// FLAG_TRANSLUCENT_STATUS cleared, hence the two flag calls first.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// With a picture, the bar itself is made transparent so the view drawn beneath it
			// shows through; otherwise the stored colour is used.
			window.setStatusBarColor(picture != null ? Color.TRANSPARENT : color);
		}
	}

	/** Applies the colour to the navigation bar. */
	public void applyTint() {
		navigationApplied = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && hasColor) {
			Window window = activity.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.setNavigationBarColor(color);
		}
	}
}
