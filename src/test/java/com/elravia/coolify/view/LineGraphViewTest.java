/*
 * Drives LineGraphView.drawSeries directly onto an off-screen 300×200 bitmap canvas. It then reads
 * the graph's currentIndex and isChangeRefresh fields to see how the highlighted point moves from
 * one refresh to the next.
 */
package com.elravia.coolify.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.elravia.coolify.view.GraphView.GraphViewData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen's graph: the highlighted point. */
@RunWith(RobolectricTestRunner.class)
public class LineGraphViewTest {
	/**
	 * JUnit makes a new test instance for each test method, so every test starts with a fresh
	 * graph and fresh index state.
	 */
	private final LineGraphView graph = new LineGraphView(RuntimeEnvironment.getApplication(), "Temperature");
	private final Canvas canvas = new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));

	private void draw(int points) {
		GraphViewData[] values = new GraphViewData[points];
		for (int i = 0; i < points; i++) {
			// Point i is (i + 1, 300 + i), and only the number of points matters to the checks
			// below.
			values[i] = new GraphViewData(i + 1, 300 + i);
		}
		graph.drawSeries(canvas, values, 270, 150, 20, 1, 200, points - 1, 400, 0, 30);
	}

	@Test // Graph rule: each refresh steps the highlighted point back once the series holds 10 points, wrapping 0 -> 9; a cleared flag skips one step
	public void highlightedPointStepsBackWhenSeriesIsFull() {
		graph.invalidateChange(true);
		// Nine points are one short of a full series, so the index stays at 0.
		draw(9);
		assertEquals(0, graph.currentIndex);
		draw(10);
		// The first full series steps back from 0 and wraps to 9, the last of the 10 points.
		assertEquals(9, graph.currentIndex);
		draw(10);
		assertEquals(8, graph.currentIndex);
		// false makes the next draw skip its step, and after that draw isChangeRefresh reads true,
		// so the draw after it steps again to 7.
		graph.invalidateChange(false);
		draw(10);
		assertEquals(8, graph.currentIndex);
		assertTrue(graph.isChangeRefresh);
		draw(10);
		assertEquals(7, graph.currentIndex);
	}
}
