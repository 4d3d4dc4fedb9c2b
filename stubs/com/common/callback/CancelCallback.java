/* Stand-in for the maker's CancelCallback interface: told when the user cancels a dialog. */
package com.common.callback;

public interface CancelCallback {

	void onCancel(boolean cancelled);
}
