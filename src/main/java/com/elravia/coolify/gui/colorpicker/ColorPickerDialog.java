/*
 * prepare builds the whole content in code. Each palette colour becomes a square view whose
 * background layers the colour over a checkerboard, so translucent entries look translucent, and
 * whose tag holds the colour. onClick reads that tag back and reports it with the slot given at
 * construction. The current colour is matched by exact int equality, so a colour outside the
 * palette gets no check mark.
 */
package com.elravia.coolify.gui.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A grid of colour swatches; the current colour carries a check mark. A tap hands the dialog's
 * slot and the swatch's colour to the listener and closes the dialog. Call prepare() before show().
 */
public class ColorPickerDialog extends Dialog implements View.OnClickListener {

	private static final int[] COLORS = {
		0xFFFFFFFF, 0xFFBDBDBD, 0xFF757575, 0xFF000000, 0x80FFFFFF,
		0xFFF44336, 0xFFC0392B, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5,
		0xFF2196F3, 0xFF03A9F4, 0xFF34495E, 0xFF009688, 0xFF4CAF50,
		0xFF8BC34A, 0xFFFFEB3B, 0xFFFF9800, 0xFF795548, 0x80000000,
	};

	private final int color;
	private final int slot;
	private ColorPickerListener listener;

	public ColorPickerDialog(Context context, int color, int slot) {
		super(context);
		this.color = color;
		this.slot = slot;
	}

	public void setOnColorSelectedListener(ColorPickerListener listener) {
		this.listener = listener;
	}

	/** Builds the swatch grid, five to a row. */
	public void prepare() {
		// requestWindowFeature must come before setContentView, which is why prepare runs before
		// show and sets the content itself.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Context context = getContext();
		float density = context.getResources().getDisplayMetrics().density;
		// Example: at density 2.0 each swatch is 80 px with 8 px margins, and the checker cells
		// are 80 / 4 = 20 px.
		int size = (int) (40 * density);
		int margin = (int) (4 * density);
		LinearLayout grid = new LinearLayout(context);
		grid.setOrientation(LinearLayout.VERTICAL);
		grid.setPadding(margin, margin, margin, margin);
		LinearLayout row = null;
		for (int i = 0; i < COLORS.length; i++) {
			// A new row starts at every fifth colour, so the 20 colours give four rows.
			if (i % 5 == 0) {
				row = new LinearLayout(context);
				grid.addView(row);
			}
			int c = COLORS[i];
			TextView swatch = new TextView(context);
			swatch.setBackgroundDrawable(new LayerDrawable(new Drawable[] {
					new CheckerboardDrawable(size / 4), new ColorDrawable(c) }));
			swatch.setGravity(Gravity.CENTER);
			if (c == color) {
				swatch.setText("\u2713");
				// Example: r, g and b of 200 each sum to 600 > 384, so the check is black; 100
				// each sum to 300, so it is white. A colour under half alpha counts as light
				// because the white checkerboard shows through it.
				boolean light = Color.alpha(c) < 128 || Color.red(c) + Color.green(c) + Color.blue(c) > 384;
				swatch.setTextColor(light ? Color.BLACK : Color.WHITE);
			}
			swatch.setTag(c);
			swatch.setOnClickListener(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(margin, margin, margin, margin);
			row.addView(swatch, lp);
		}
		setContentView(grid);
	}

	@Override
	public void onClick(View v) {
		listener.onColorSelected(slot, (Integer) v.getTag());
		dismiss();
	}
}
