/*
 * Fills its bounds white, then paints grey squares on alternate cells, shifting each row by one
 * cell so the colours alternate both ways. The paint's alpha and colour filter apply to both
 * colours.
 */
package com.elravia.coolify.gui.colorpicker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** A grey and white checkerboard of square cells, shown behind (semi-)transparent colours. */
public class CheckerboardDrawable extends Drawable {

	private final int cellSize;
	private final Paint paint = new Paint();

	public CheckerboardDrawable(int cellSize) {
		this.cellSize = cellSize;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		canvas.save();
		canvas.clipRect(bounds);
		paint.setColor(Color.WHITE);
		canvas.drawRect(bounds, paint);
		paint.setColor(0xFFCCCCCC);
		for (int y = bounds.top, row = 0; y < bounds.bottom; y += cellSize, row++) {
			// Example with cellSize 10 and left 0: row 0 fills x 0, 20, 40 and so on, row 1 fills
			// x 10, 30, 50; cells overrunning the bounds are cut by the clip.
			for (int x = bounds.left + (row % 2) * cellSize; x < bounds.right; x += 2 * cellSize) {
				canvas.drawRect(x, y, x + cellSize, y + cellSize, paint);
			}
		}
		canvas.restore();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}
}
