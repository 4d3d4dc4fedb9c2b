/*
 * Checks the crash log errcoolify.lg in CrashHandler's log directory. It covers both an uncaught
 * exception on another thread and a failed native library load. The log starts with the app name
 * and device lines, then MethodName and the stack trace.
 */
package com.elravia.coolify;

import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.elravia.coolify.crash.CrashHandler;
import com.lib.loader.LibraryLoader;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Crashes and failed native loads write errcoolify.lg with the device lines and the trace. */
@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {
	/**
	 * The log is deleted after each test, so each test reads only what it caused.
	 */
	private final File log = new File(CrashHandler.getInstance().getLogDir(), "errcoolify.lg");

	@After
	public void deleteLog() {
		log.delete();
	}

	// An uncaught exception reaches the handler the app installs and is written down.
	@Test
	public void uncaughtExceptionWritesLog() throws Exception {
		// Building the activity installs the app's uncaught-exception handler.
		Robolectric.buildActivity(CoolifyActivity.class).setup();
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		crash.start();
		// The uncaught handler runs on the dying thread before it ends, so after join the log is
		// already written.
		crash.join();
		String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		// The whole log is the failure message, so a failed check shows what was written.
		assertTrue(text, text.startsWith("Coolify\nModel:" + Build.MODEL + "\n"));
		assertTrue(text, text.contains("\nVersion:" + Build.VERSION.SDK_INT + "\n"));
		assertTrue(text, text.contains("\nApp Version:1.0\n"));
		assertTrue(text, text.contains("\nisActive:false\n"));
		assertTrue(text, text.contains("\nMethodName:catchit\njava.lang.IllegalStateException: boom\n\tat "));
	}

	// A failed native library load reports its error through LibraryLoadListener.
	@Test
	public void failedNativeLoadWritesLog() throws Exception {
		// "missing" names no library, so the load fails and the listener logs the error under
		// MethodName Coolfifailure.
		LibraryLoader.loadLibrary(RuntimeEnvironment.getApplication(), "missing", new LibraryLoadListener());
		String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		assertTrue(text, text.contains("\nMethodName:Coolfifailure\njava.lang.UnsatisfiedLinkError"));
	}
}
