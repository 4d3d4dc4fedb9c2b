/*
 * Holds the widget and three containers, found either by resource id in the inflated layout or
 * through PhoneStatusBar fields read by reflection, and moves the widget among them. One of the
 * attach overloads must run before any place method, because every place method reads the stored
 * view and groups. Each move first detaches the widget from its current parent, so the three
 * placements can be switched in any order and repeated.
 */
package com.elravia.coolify.xposed.widget;

import android.view.View;
import android.view.ViewGroup;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LayoutInflated;

/**
 * Places the widget in a KitKat status bar (status_bar_contents holding notification_icon_area and
 * system_icon_area, which holds statusIcons). Also the base of the other ROMs' placers, which name
 * another icons group.
 */
public class StatusWidgetKitKat implements IconPlacer {
	/**
	 * The widget itself. It stays null until an attach overload runs.
	 */
	private View view;
	/**
	 * The group used by positions 0 and 1.
	 */
	private ViewGroup iconsGroup;
	/**
	 * Only used as the anchor whose index decides where position 0 inserts.
	 */
	private ViewGroup statusIconsGroup;
	/**
	 * The target of position 2. It falls back to the icons group when the layout has no
	 * notification_icon_area.
	 */
	private ViewGroup notificationAreaGroup;

	@Override
	public void attachToLayout(XC_LayoutInflated.LayoutInflatedParam liparam, View view) {
		// The base layout names its icons group system_icon_area. Subclasses pass another id
		// through the same attach.
		attach(liparam, view, "system_icon_area");
	}

	@Override
	public void onViewHooked(XC_MethodHook.MethodHookParam param, View view) {
		// The field is read by reflection, so it must exist on the hooked object.
		attach(param, view, (ViewGroup) XposedHelpers.getObjectField(param.thisObject, "mSystemIconArea"));
	}

	/** Looks the groups up by id; without notification_icon_area the icons group takes position 2. */
	final void attach(XC_LayoutInflated.LayoutInflatedParam liparam, View view, String iconsId) {
		ViewGroup icons = find(liparam, iconsId);
		ViewGroup area = find(liparam, "notification_icon_area");
		setGroups(view, icons, find(liparam, "statusIcons"), area != null ? area : icons);
	}

	/** Takes the status icons and the notification icons' parent from PhoneStatusBar's fields. */
	final void attach(XC_MethodHook.MethodHookParam param, View view, ViewGroup icons) {
		// The notification area is taken as the parent of mNotificationIcons, not as a field of
		// its own.
		View notificationIcons = (View) XposedHelpers.getObjectField(param.thisObject, "mNotificationIcons");
		setGroups(view, icons, (ViewGroup) XposedHelpers.getObjectField(param.thisObject, "mStatusIcons"),
				(ViewGroup) notificationIcons.getParent());
	}

	private static ViewGroup find(XC_LayoutInflated.LayoutInflatedParam liparam, String id) {
		// Ids are looked up by name in the com.android.systemui package, so the same code works
		// whatever numeric ids a ROM assigns.
		return (ViewGroup) liparam.view.findViewById(liparam.res.getIdentifier(id, "id", "com.android.systemui"));
	}

	/**
	 * This is the only writer of the four fields. A second attach replaces them all.
	 */
	private void setGroups(View view, ViewGroup icons, ViewGroup statusIcons, ViewGroup notificationArea) {
		this.view = view;
		iconsGroup = icons;
		statusIconsGroup = statusIcons;
		notificationAreaGroup = notificationArea;
		// full bar height, so the widget's own gravity centres its text
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Before statusIcons when it is a child of the icons group, else at the group's end. */
	@Override
	public void placeBeforeStatusIcons() {
		detachView();
		// indexOfChild gives -1 when statusIcons is not a direct child, and addView with -1
		// appends at the end. With children [A, statusIcons], the index is 1 and the widget lands
		// between A and statusIcons.
		iconsGroup.addView(view, iconsGroup.indexOfChild(statusIconsGroup));
	}

	@Override
	public void placeInIcons() {
		detachView();
		// With no index, the widget is appended after all the current icons.
		iconsGroup.addView(view);
	}

	@Override
	public void showInNotificationArea() {
		detachView();
		// Index 0 puts the widget first, ahead of the notification icons.
		notificationAreaGroup.addView(view, 0);
	}

	@Override
	public ViewGroup getIconsGroup() {
		return iconsGroup;
	}

	/**
	 * addView throws if the view already has a parent, so every placement calls this first.
	 */
	private void detachView() {
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}
}
