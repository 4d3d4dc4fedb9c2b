/*
 * An immutable step that only this package can create; every step shows the same cooling text.
 */
package com.elravia.coolify.control;

import com.elravia.coolify.R;

/**
 * One cooling step: a shell command and the text shown for it.
 */
public final class StatusEntry {
	private final String command;

	StatusEntry(String command) {
		this.command = command;
	}

	public String getCommand() {
		return command;
	}

	public int getDescriptionRes() {
		return R.string.cooling;
	}
}
