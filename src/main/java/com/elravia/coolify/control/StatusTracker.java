/*
 * init builds one echo command per read_ahead_kb file and rewinds position. ControlManager calls
 * next once per finished command, so the steps are walked in list order until isDone.
 */
package com.elravia.coolify.control;

import com.elravia.coolify.util.CoolifyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The cooling steps, one per block device read_ahead_kb file, run in order.
 */
public final class StatusTracker {
	/**
	 * 128 KB is the kernel's own default read-ahead; vendors often raise it, and a smaller
	 * read-ahead means less storage work in the background.
	 */
	private static final int READ_AHEAD_KB = 128;

	private final List<StatusEntry> entries = new ArrayList<StatusEntry>();
	private int position;

	/** Builds the steps from the read_ahead_kb files present now. */
	public void init() {
		// Clearing and rewinding lets init be called again, replacing any steps left from an
		// earlier run.
		entries.clear();
		position = 0;
		for (File f : CoolifyUtils.listReadAheadFiles()) {
			// Example: a file f gives the command "echo 128 > " followed by f's path.
			entries.add(new StatusEntry("echo " + READ_AHEAD_KB + " > " + f.getPath()));
		}
	}

	public boolean isDone() {
		return position >= entries.size();
	}

	public StatusEntry getCurrent() {
		// Valid only while isDone() is false; past the end, ArrayList.get throws
		// IndexOutOfBoundsException.
		return entries.get(position);
	}

	/** The current step's number, from 1. */
	public int getIndex() {
		return position + 1;
	}

	/** The current step is done. */
	void next() {
		position++;
	}
}
