/*
 * start launches one reader thread that spawns su on a pseudo-terminal, sends the root check and
 * reads the terminal line by line. The first line carrying the UID mark decides rootGranted, and
 * each later DONE mark means one execute call has finished. Writes may come from any thread
 * through the synchronized write, using the out stream that the reader thread sets and clears.
 * Results are posted to the main looper and go to three receivers: the screen listener (skipped
 * while stopped), the service callback and ControlDispatcher.
 */
package com.elravia.coolify.control;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.elravia.coolify.CoolifyApplication;
import com.elravia.coolify.CoolifyExec;
import com.elravia.coolify.service.CoolifyService;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Keeps one root shell (su) open on a pseudo-terminal and runs the cooling commands in it.
 * Every answer reaches the listeners on the main looper.
 */
public class ControlManager {
	/*
	 * Each check prints a word that its own input does not hold (the quotes split it), so the
	 * shell's prompts or an echo of the input never match. The shell is interactive (it runs on
	 * a terminal): unsetting HISTFILE keeps these commands out of root's history file.
	 */
	private static final String ROOT_CHECK = "unset HISTFILE; echo COOLIFY\"\"UID $(id -u)\r";
	private static final String ROOT_MARK = "COOLIFYUID";
	private static final String DONE_CHECK = "echo COOLIFY\"\"DONE\r";
	private static final String DONE_MARK = "COOLIFYDONE";
	private static final String EXIT = "exit\r";

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * True only between a UID answer of 0 and the end of the shell; the reader clears it when its
	 * loop ends.
	 */
	private volatile boolean rootGranted;
	private volatile boolean stopped;
	private ControlListener listener;
	private ControlStateListener stateListener;
	private ControlCallback controlCallback;

	/**
	 * Cleared by the reader thread on every exit path, so start can open a fresh shell after a
	 * failure or a disconnect.
	 */
	private volatile boolean running;
	/**
	 * Null before su starts and after it ends; a write in either window is dropped without error.
	 */
	private FileOutputStream out;

	public void start() {
		start(false);
	}

	/**
	 * Opens the root shell on a background thread and reports whether root was granted. While a
	 * shell is open no second one starts; its answer goes to the listeners set by then.
	 */
	public synchronized void start(final boolean fromService) {
		if (running) {
			return;
		}
		running = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				runShell(fromService);
			}
		}).start();
	}

	/** Starts su, then reads its output until it ends: the root answer, then one mark per command. */
	private void runShell(boolean fromService) {
		// pids[0] is handed to waitFor after the terminal is closed.
		int[] pids = new int[1];
		FileDescriptor fd = CoolifyExec.createSubprocess("su", null, null, pids);
		// With no terminal, running is cleared first so that a later start can retry. The failure
		// is posted so listeners hear it on the main looper, and the service callback and
		// dispatcher hear it even while stopped.
		if (fd == null) {
			running = false;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!stopped && listener != null) {
						listener.onRootFailed();
					}
					if (controlCallback != null) {
						controlCallback.onRootFailed();
					}
					ControlDispatcher.getInstance().onRootFailed();
				}
			});
			return;
		}
		synchronized (this) {
			out = new FileOutputStream(fd);
		}
		boolean answered = false;
		write(ROOT_CHECK);
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(fd)));
			String line;
			while ((line = in.readLine()) != null) {
				if (!answered) {
					int i = line.indexOf(ROOT_MARK);
					if (i >= 0) {
						answered = true;
						// Example: "COOLIFYUID 0" leaves "0" after the mark once trimmed, so root
						// is granted; "COOLIFYUID 10123", or nothing after the mark, counts as
						// refused.
						rootGranted = "0".equals(line.substring(i + ROOT_MARK.length()).trim());
						postRootResult(rootGranted, fromService);
						if (!rootGranted) {
							// A shell without root is ended at once; the loop then reaches end of
							// input and reports the disconnect.
							write(EXIT);
						}
					}
				} else if (line.indexOf(DONE_MARK) >= 0) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The step advances before the listeners run, so onStateChanged sees
							// the next step; ControlRegistry must hold a StatusTracker before any
							// command finishes.
							ControlRegistry.getInstance().getStatusTracker().next();
							if (stateListener != null) {
								stateListener.onStateChanged();
							}
							ControlDispatcher.getInstance().onStateChanged();
						}
					});
				}
			}
		} catch (IOException e) {
			// A pty master reads EIO once the shell has ended.
		}
		// out is cleared under the lock before the descriptor is closed below, so a write racing
		// with the end never uses a closed descriptor.
		synchronized (this) {
			rootGranted = false;
			out = null;
		}
		CoolifyExec.close(fd);
		CoolifyExec.waitFor(pids[0]);
		// Cleared only after waitFor returns, so a new start cannot overlap the old shell.
		running = false;
		// If the shell ended before any UID line, for example when su exited at once, the
		// listeners still receive a refusal.
		if (!answered) {
			postRootResult(false, fromService);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (stateListener != null) {
					stateListener.onDisconnect();
				}
				ControlDispatcher.getInstance().onDisconnect();
			}
		});
	}

	/**
	 * The value is passed in rather than read from rootGranted, because the reader may clear that
	 * field before the post runs.
	 */
	private void postRootResult(final boolean granted, final boolean fromService) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!stopped && listener != null) {
					listener.onRootResult(granted);
				}
				if (controlCallback != null) {
					controlCallback.onRootResult(granted, fromService);
				}
				ControlDispatcher.getInstance().onRootResult(granted, fromService);
				if (granted) {
					// Control is ready. The service runs its first step from onRootResult, so
					// only the boot path's listeners hear it.
					ControlDispatcher.getInstance().onStateChanged();
				}
			}
		});
	}

	private synchronized void write(String text) {
		try {
			if (out != null) {
				out.write(text.getBytes());
			}
		} catch (IOException e) {
			// The shell has ended; the reader reports it.
		}
	}

	/**
	 * Runs a command in the root shell. It must end with Enter ("\r"); when it has finished, the
	 * current step is advanced and the state listener hears onStateChanged().
	 */
	public void execute(String command) {
		// Example: execute("echo 128 > f\r") sends the command and then the DONE check as a second
		// line; the shell runs them in order, so the mark appears only after the command returns.
		write(command + DONE_CHECK);
	}

	/** Ends the root shell; the screen hears nothing more until setStopped(false). */
	public void disconnect() {
		// stopped is set before exit is written, so the screen listener cannot hear a root result
		// posted while the shell is ending; the service callback and the dispatcher still hear
		// everything.
		stopped = true;
		write(EXIT);
	}

	public boolean isRootGranted() {
		return rootGranted;
	}

	/** While stopped, the screen's listener is not told the root answer. */
	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	public void setListener(ControlListener listener) {
		this.listener = listener;
	}

	public void setStateListener(ControlStateListener stateListener) {
		this.stateListener = stateListener;
	}

	public void setControlCallback(ControlCallback controlCallback) {
		this.controlCallback = controlCallback;
	}

	public void startService() {
		CoolifyApplication.app.startService(new Intent(CoolifyApplication.app, CoolifyService.class));
	}
}
