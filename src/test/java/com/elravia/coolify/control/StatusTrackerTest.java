package com.elravia.coolify.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elravia.coolify.R;
import com.elravia.coolify.util.CoolifyUtils;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cooling steps behind jobs 3 and 15. */
@RunWith(RobolectricTestRunner.class)
public class StatusTrackerTest {

	// StatusTracker: one "Cooling" step per listReadAheadFiles entry, in order, from 1, "echo 128 > <file>"
	@Test
	public void oneStepPerReadAheadFile() {
		List<File> files = CoolifyUtils.listReadAheadFiles();
		assertEquals(2, files.size());
		StatusTracker tracker = new StatusTracker();
		tracker.init();
		for (int i = 0; i < files.size(); i++) {
			assertFalse(tracker.isDone());
			assertEquals(i + 1, tracker.getIndex());
			assertEquals("echo 128 > " + files.get(i).getPath(), tracker.getCurrent().getCommand());
			assertEquals(R.string.cooling, tracker.getCurrent().getDescriptionRes());
			tracker.next();
		}
		assertTrue(tracker.isDone());
	}
}
