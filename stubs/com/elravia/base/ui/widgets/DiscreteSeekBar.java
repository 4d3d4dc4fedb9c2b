/* Stand-in for the maker's DiscreteSeekBar widget: the platform SeekBar with the maker's listener. */
package com.elravia.base.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class DiscreteSeekBar extends SeekBar {

	public interface OnProgressChangeListener {

		void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser);

		void onStartProgressTouch(DiscreteSeekBar seekBar);

		void onStopProgressTouch(DiscreteSeekBar seekBar);
	}

	public DiscreteSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnProgressChangeListener(final OnProgressChangeListener listener) {
		setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				listener.onProgressChanged(DiscreteSeekBar.this, progress, fromUser);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				listener.onStartProgressTouch(DiscreteSeekBar.this);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				listener.onStopProgressTouch(DiscreteSeekBar.this);
			}
		});
	}
}
