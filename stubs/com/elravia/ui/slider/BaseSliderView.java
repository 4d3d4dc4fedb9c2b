/* Stand-in for the maker's slider library: one page of a SliderLayout. */
package com.elravia.ui.slider;

import android.content.Context;
import android.view.View;

public abstract class BaseSliderView {

	private final Context context;

	public BaseSliderView(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/** The page's view; SliderLayout asks once, when the slider is added. */
	public abstract View getView();
}
