/* Stand-in for the maker's ListPopupWindow UI class: the platform's list popup. */
package com.elravia.base.ui;

import android.content.Context;

public class ListPopupWindow extends android.widget.ListPopupWindow {

	public ListPopupWindow(Context context) {
		super(context);
	}
}
