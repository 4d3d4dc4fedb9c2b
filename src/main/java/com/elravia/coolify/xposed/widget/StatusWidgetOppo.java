/*
 * Reuses the base layout lookup with status_back as the icons group. The field-based hook path is
 * inherited unchanged.
 */
package com.elravia.coolify.xposed.widget;

import android.view.View;

import de.robv.android.xposed.callbacks.XC_LayoutInflated;

/**
 * Places the widget in an OPPO status bar, whose icons group is status_back.
 */
public final class StatusWidgetOppo extends StatusWidgetKitKat {
	@Override
	public void attachToLayout(XC_LayoutInflated.LayoutInflatedParam liparam, View view) {
		attach(liparam, view, "status_back");
	}
}
