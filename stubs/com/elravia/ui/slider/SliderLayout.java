/* Stand-in for the maker's slider library: shows its sliders one at a time, the next every duration ms
   while attached to a window. */
package com.elravia.ui.slider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SliderLayout extends FrameLayout implements Runnable {

	public enum Transformer { Default }

	public enum PresetIndicators { Center_Bottom }

	private long duration = 4000;
	private int current;

	public SliderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Only the default preset exists: pages are switched without animation. */
	public void setPresetTransformer(Transformer transformer) {
	}

	/** Only the default preset exists: no page indicator is drawn. */
	public void setPresetIndicator(PresetIndicators indicator) {
	}

	public void setDuration(long ms) {
		duration = ms;
	}

	public void addSlider(BaseSliderView slider) {
		View v = slider.getView();
		v.setVisibility(getChildCount() == 0 ? VISIBLE : GONE);
		addView(v);
	}

	public void removeAllSliders() {
		removeAllViews();
		current = 0;
	}

	/** Shows the next slider and schedules the one after. */
	@Override
	public void run() {
		int count = getChildCount();
		if (count > 1) {
			getChildAt(current).setVisibility(GONE);
			current = (current + 1) % count;
			getChildAt(current).setVisibility(VISIBLE);
		}
		postDelayed(this, duration);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		postDelayed(this, duration);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(this);
		super.onDetachedFromWindow();
	}
}
