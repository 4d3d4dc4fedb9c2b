/*
 * Places one view in one of three spots in the inflated SystemUI status bar layout: a private
 * container at the start of the notification icon area, directly before the status icons, or at
 * the end of the icons row. attachToLayout must run first. It stores the view, finds the three
 * target groups by resource id in com.android.systemui, and adds the hidden container. Each
 * placement detaches the view before adding it. When the icons group is not a LinearLayout,
 * positions are taken inside the status icons group instead.
 */
package com.elravia.coolify.xposed.widget;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.callbacks.XC_LayoutInflated;

public final class AdaptiveIconPlacer implements IconPlacer {

	/**
	 * Read only by the placement methods. It stays at its initial true when no icons group is
	 * found, but every branch that uses it also requires iconsGroup to be non-null.
	 */
	private boolean iconsIsLinearLayout = true; // assume true
	private LinearLayout icon;
	private View view;
	private ViewGroup iconsGroup;
	private ViewGroup statusIconsGroup;
	private ViewGroup notificationAreaGroup;
	
	@Override
	public void attachToLayout(XC_LayoutInflated.LayoutInflatedParam liparam, View view) {
		this.view = view;
		
		final FrameLayout statusbarView = (FrameLayout) liparam.view;
		statusIconsGroup = (ViewGroup) statusbarView
				.findViewById(liparam.res.getIdentifier("statusIcons", "id",
						"com.android.systemui"));
		View rawIconGroup = statusbarView.findViewById(liparam.res
				.getIdentifier("icons", "id", "com.android.systemui"));
		if (rawIconGroup != null) {
			if (rawIconGroup instanceof LinearLayout) {
				iconsIsLinearLayout = true;
			} else {
				iconsIsLinearLayout = false;
			}
		}
		iconsGroup = (ViewGroup) rawIconGroup;
		notificationAreaGroup = (ViewGroup) statusbarView
				.findViewById(liparam.res.getIdentifier(
						"notification_icon_area", "id", "com.android.systemui"));

		// Holds the view only for the notification-area spot. It starts GONE and goes in at index
		// 0, so it precedes the area's other children.
		icon = new LinearLayout(statusbarView.getContext());
		icon.setOrientation(LinearLayout.HORIZONTAL);
		icon.setWeightSum(1f);
		icon.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		icon.setVisibility(View.GONE);
		notificationAreaGroup.addView(icon, 0);
	}
	
	@Override
	public void onViewHooked(XC_MethodHook.MethodHookParam param, View view) {}
	
	@Override
	public void showInNotificationArea() {
		detachView();
		icon.setGravity(Gravity.CENTER_VERTICAL);
		icon.addView(view);
		icon.setVisibility(View.VISIBLE);
	}

	@Override
	public void placeBeforeStatusIcons() {
		detachView();
		if (iconsGroup != null && statusIconsGroup != null
				&& iconsIsLinearLayout) {
			// indexOfChild gives the sibling's own slot, so inserting there shifts the status
			// icons one place right. For example, with statusIcons at index 2, the view takes
			// index 2 and statusIcons moves to 3.
			iconsGroup.addView(view, iconsGroup.indexOfChild(statusIconsGroup));
		} else if (statusIconsGroup != null) {
			statusIconsGroup.addView(view, 0);
		}

		if (iconsGroup != null && iconsGroup instanceof LinearLayout) {
			((LinearLayout) iconsGroup).setGravity(Gravity.CENTER_VERTICAL);
		}
	}

	@Override
	public void placeInIcons() {
		detachView();
		if (iconsGroup != null && statusIconsGroup != null
				&& iconsIsLinearLayout) {
			iconsGroup.addView(view);
		} else if (statusIconsGroup != null) {
			statusIconsGroup.addView(view, statusIconsGroup.getChildCount());
		}
		if (iconsGroup != null && iconsGroup instanceof LinearLayout) {
			((LinearLayout) iconsGroup).setGravity(Gravity.CENTER_VERTICAL);
		}
	}
	
	@Override
	public ViewGroup getIconsGroup() {
		return iconsGroup;
	}
	
	/**
	 * A View can have only one parent, and addView throws IllegalStateException if the view is
	 * still attached elsewhere.
	 */
	private void detachView() {
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}
}
