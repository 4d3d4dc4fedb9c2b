/*
 * Reuses the base layout lookup with statusbar_icon as the icons group. The field-based hook path
 * is inherited unchanged.
 */
package com.elravia.coolify.xposed.widget;

import android.view.View;

import de.robv.android.xposed.callbacks.XC_LayoutInflated;

/**
 * Places the widget in a MIUI status bar, whose icons group is statusbar_icon.
 */
public final class StatusWidgetMiui extends StatusWidgetKitKat {
	@Override
	public void attachToLayout(XC_LayoutInflated.LayoutInflatedParam liparam, View view) {
		attach(liparam, view, "statusbar_icon");
	}
}
