/*
 * Reads mStatusIcons from the hooked PhoneStatusBar and uses its parent as the icons group. The
 * base attach then fills in the status icons and the notification area from the same object's
 * fields.
 */
package com.elravia.coolify.xposed.widget;

import android.view.View;
import android.view.ViewGroup;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

/**
 * Places the widget for a PhoneStatusBar without mSystemIconArea: the icons group is the parent of
 * mStatusIcons.
 */
public final class StatusWidgetCompat extends StatusWidgetKitKat {
	@Override
	public void onViewHooked(XC_MethodHook.MethodHookParam param, View view) {
		View statusIcons = (View) XposedHelpers.getObjectField(param.thisObject, "mStatusIcons");
		// The base onViewHooked would read mSystemIconArea. This path reads only mStatusIcons and
		// mNotificationIcons, so it suits a PhoneStatusBar that has no mSystemIconArea field.
		attach(param, view, (ViewGroup) statusIcons.getParent());
	}
}
