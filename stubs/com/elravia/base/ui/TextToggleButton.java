/* Stand-in for the maker's TextToggleButton UI class: a toggle that flips before its click listener runs. */
package com.elravia.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

public class TextToggleButton extends ToggleButton {

	public TextToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
