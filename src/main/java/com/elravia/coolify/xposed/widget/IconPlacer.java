package com.elravia.coolify.xposed.widget;

import android.view.View;
import android.view.ViewGroup;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.callbacks.XC_LayoutInflated;

/**
 * Puts the status bar widget into one ROM's status bar, at one of three positions.
 */
public interface IconPlacer {
	/** Finds the containers in the inflated status bar layout; view is the widget. */
	void attachToLayout(XC_LayoutInflated.LayoutInflatedParam liparam, View view);

	/** Finds the containers in the fields of PhoneStatusBar after makeStatusBarView. */
	void onViewHooked(XC_MethodHook.MethodHookParam param, View view);

	/** Position 0. */
	void placeBeforeStatusIcons();

	/** Position 1. */
	void placeInIcons();

	/** Position 2. */
	void showInNotificationArea();

	/** The container of the status icons. */
	ViewGroup getIconsGroup();
}
