/* Test stand-in for SystemUI's PhoneStatusBar (the host's class), compiled by the test that plays a
 * SystemUI which has it: makeStatusBarView and the fields the module reads after it. */
package com.android.systemui.statusbar.phone;

public class PhoneStatusBar {
	/**
	 * These fields are untyped and package-private; the test fills them by reflection before
	 * running the module's after-hooks.
	 */
	Object mContext;
	Object mSystemIconArea;
	Object mStatusIcons;
	Object mNotificationIcons;

	/**
	 * The body is empty, and the test calls only the after-hooks of this method.
	 */
	void makeStatusBarView() {
	}
}
