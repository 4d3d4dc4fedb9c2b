/*
 * The outer layout only hosts an anonymous child view whose onDraw calls drawGraph with the
 * child's size, so every setter that must redraw invalidates that child. drawGraph paints, in
 * order: horizontal grid lines with the vertical labels, vertical grid lines with the horizontal
 * labels, the title, each series through the subclass, and finally the legend, so the legend sits
 * on top. Y bounds come only from setManualYAxisBounds, while X bounds come from each series'
 * first and last points.
 */
package com.elravia.coolify.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A graph with a title, vertical labels (left), horizontal labels (bottom) and grid lines. One
 * inner view fills the layout and draws everything; subclasses draw the series in drawSeries.
 * Points are 9 intervals apart across the width (graphwidth / 9), the last one at the right edge.
 */
public abstract class GraphView extends LinearLayout {

	public static class GraphViewData {
		public double valueX;
		public double valueY;

		public GraphViewData(double x, double y) {
			valueX = x;
			valueY = y;
		}
	}

	public static class GraphViewSeries {
		public String name;
		public int color;
		/**
		 * Expected in ascending x order, because drawGraph takes the first and last points as the
		 * x range.
		 */
		public GraphViewData[] values;

		public GraphViewSeries(String name, int color, GraphViewData[] data) {
			this.name = name;
			this.color = color;
			values = data;
		}

		public void setGraphViewDatas(GraphViewData[] data) {
			values = data;
		}
	}

	public enum LegendAlign { TOP, MIDDLE, BOTTOM }

	/** Keeps the last `capacity` points; the oldest is dropped when a new one comes. */
	public static class Queue {
		private final int capacity;
		private final LinkedList<GraphViewData> items = new LinkedList<GraphViewData>();

		public Queue(int capacity) {
			this.capacity = capacity;
		}

		/**
		 * Example with capacity 3: pushing a, b, c and d leaves b, c and d.
		 */
		public void push(GraphViewData data) {
			items.addLast(data);
			if (items.size() > capacity) {
				items.removeFirst();
			}
		}

		/** The queued points, oldest first, with x renumbered 1..n. */
		public GraphViewData[] getResetXValueQueueData() {
			GraphViewData[] out = new GraphViewData[items.size()];
			int i = 0;
			for (GraphViewData d : items) {
				// Only y is kept; x becomes the position, so the oldest point gets 1 and the
				// newest gets the count, whatever x they were pushed with.
				out[i] = new GraphViewData(i + 1, d.valueY);
				i++;
			}
			return out;
		}
	}

	/**
	 * paint is shared with subclasses; drawGraph changes its colour and style for the legend only
	 * after all series are drawn, so drawSeries must set what it needs.
	 */
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final List<GraphViewSeries> graphSeries = new ArrayList<GraphViewSeries>();
	/**
	 * Set by invalidateChange for subclasses to read while drawing.
	 */
	protected boolean isChangeRefresh;

	private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint gridPaint = new Paint();
	private final View content;
	private String title;
	private String[] verLabels = new String[0];
	private String[] horLabels = new String[0];
	/**
	 * Both are 0 until setManualYAxisBounds is called.
	 */
	private double maxY, minY;
	private boolean showLegend;
	private LegendAlign legendAlign = LegendAlign.MIDDLE;
	/**
	 * In pixels: the legend's left edge sits this far, plus 5, from the right edge.
	 */
	private float legendWidth = 120f;

	public GraphView(Context context, String title) {
		super(context);
		this.title = title;
		// 14 dp in pixels, e.g. 28 px at density 2.0; the border and legend sizes follow from it.
		labelPaint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
		gridPaint.setColor(0x40808080);
		content = new View(context) {
			@Override
			protected void onDraw(Canvas canvas) {
				drawGraph(canvas, getWidth(), getHeight());
			}
		};
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Called once per series on each draw with the plot area (graphwidth by graphheight, starting
	 * border pixels from the top), the series' x start and span, minY and rangeY from the manual
	 * bounds, horstart of 0 and diffx of graphwidth / 9.
	 */
	public abstract void drawSeries(Canvas canvas, GraphViewData[] values, float graphwidth,
			float graphheight, float border, double minX, double minY, double rangeX, double rangeY,
			float horstart, float diffx);

	private void drawGraph(Canvas canvas, int width, int height) {
		float textSize = labelPaint.getTextSize();
		// Example: a 28 px text size gives a 36 px border above and below, so a 400 px tall view
		// has a 328 px plot area.
		float border = textSize + 8;
		// One pixel short of the width, so a line at x = graphwidth still lands inside the view.
		float graphwidth = width - 1;
		float graphheight = height - 2 * border;

		labelPaint.setTextAlign(Paint.Align.LEFT);
		for (int i = 0; i < verLabels.length; i++) {
			// Labels run from the plot's top to its bottom in array order; with 5 labels and a 328
			// px plot they fall every 82 px from y 36. Math.max stops a single label from dividing
			// by zero.
			float y = border + graphheight * i / Math.max(1, verLabels.length - 1);
			canvas.drawLine(0, y, width, y, gridPaint);
			canvas.drawText(verLabels[i], 2, y - 2, labelPaint);
		}
		for (int i = 0; i < horLabels.length; i++) {
			// Example: 3 labels across a 399 px width sit at x 0, 199.5 and 399; the first is
			// left-aligned and the last right-aligned so neither runs off the view.
			float x = graphwidth * i / Math.max(1, horLabels.length - 1);
			canvas.drawLine(x, border, x, border + graphheight, gridPaint);
			labelPaint.setTextAlign(i == 0 ? Paint.Align.LEFT
					: i == horLabels.length - 1 ? Paint.Align.RIGHT : Paint.Align.CENTER);
			canvas.drawText(horLabels[i], x, height - 4, labelPaint);
		}
		if (title != null) {
			labelPaint.setTextAlign(Paint.Align.CENTER);
			// Drawn in the top border, with its baseline 8 px above the plot.
			canvas.drawText(title, width / 2f, border - 8, labelPaint);
		}

		for (GraphViewSeries s : graphSeries) {
			// An empty series keeps minX and maxX at 0, so its rangeX is 0.
			double minX = 0, maxX = 0;
			if (s.values.length > 0) {
				minX = s.values[0].valueX;
				maxX = s.values[s.values.length - 1].valueX;
			}
			drawSeries(canvas, s.values, graphwidth, graphheight, border, minX, minY,
					maxX - minX, maxY - minY, 0, graphwidth / 9);
		}

		if (showLegend) {
			float line = textSize + 6;
			float top = border + 5;
			if (legendAlign == LegendAlign.MIDDLE) {
				// Example: 3 series with 34 px rows in a 328 px plot start at 36 + (328 - 102) / 2
				// = 149.
				top = border + (graphheight - line * graphSeries.size()) / 2;
			} else if (legendAlign == LegendAlign.BOTTOM) {
				top = border + graphheight - line * graphSeries.size() - 5;
			}
			float left = width - legendWidth - 5;
			labelPaint.setTextAlign(Paint.Align.LEFT);
			paint.setStyle(Paint.Style.FILL);
			for (int i = 0; i < graphSeries.size(); i++) {
				float y = top + i * line;
				paint.setColor(graphSeries.get(i).color);
				// Each row has a square swatch, one text size wide, in the series colour, then the
				// name 5 px to its right.
				canvas.drawRect(left, y + 3, left + textSize, y + 3 + textSize, paint);
				canvas.drawText(graphSeries.get(i).name, left + textSize + 5, y + textSize, labelPaint);
			}
		}
	}

	public void setShowLegend(boolean show) {
		showLegend = show;
	}

	public void setTextSize(float size) {
		labelPaint.setTextSize(size);
	}

	public void setTypeface(Typeface typeface) {
		labelPaint.setTypeface(typeface);
	}

	public void setTextColor(int color) {
		labelPaint.setColor(color);
	}

	public void setLegendAlign(LegendAlign align) {
		legendAlign = align;
	}

	public void setLegendWidth(float width) {
		legendWidth = width;
	}

	public void setVerticalLabels(String[] labels) {
		verLabels = labels;
	}

	public void setHorizontalLabels(String[] labels) {
		horLabels = labels;
	}

	public void setManualYAxisBounds(double max, double min) {
		// The arguments come max first, then min.
		maxY = max;
		minY = min;
	}

	/** Replaces the shown series with this one. */
	public void setSeries(GraphViewSeries series) {
		graphSeries.clear();
		graphSeries.add(series);
		content.invalidate();
	}

	public void setTitle(String title) {
		this.title = title;
		content.invalidate();
	}

	/** Sets isChangeRefresh and redraws. */
	public void invalidateChange(boolean changeRefresh) {
		isChangeRefresh = changeRefresh;
		content.invalidate();
	}

	public void clearSeries() {
		graphSeries.clear();
		content.invalidate();
	}
}
