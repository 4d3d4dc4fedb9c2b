package com.elravia.coolify;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import vendorserver.VendorServer;

/**
 * What the tests share: running the paused main looper while worker threads answer, and the vendor
 * server stand-in on ports 80 and 443 (the hosts file in the surefire argLine points the vendor names
 * here, and its trust store holds the HTTPS key).
 */
public final class TestSupport {
	/**
	 * Started once per JVM and then reused, since ports 80 and 443 can be bound only once. Only
	 * its data directory changes between tests.
	 */
	private static VendorServer server;
	private static File serverData;

	/** Runs the main looper until the condition holds; fails after the given seconds. */
	public static void waitFor(Callable<Boolean> condition, int seconds) throws Exception {
		// Multiplying by 1000L keeps the arithmetic in long.
		long end = System.currentTimeMillis() + seconds * 1000L;
		// The condition is checked before any idling, so an already true condition returns at
		// once. The timeout is checked only after a false result.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Each pass runs what is queued on the main looper, then sleeps 20 ms so worker
			// threads can post results before the next check.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/**
	 * The server stand-in, started once, serving a fresh copy of src/test/resources/server: a test
	 * may change its answers by writing into {@link #serverFile(String)}.
	 */
	public static synchronized VendorServer server() throws Exception {
		// Every call makes a new temp directory, so changes an earlier test wrote are not seen.
		// Old copies are not removed here.
		serverData = Files.createTempDirectory("vendor").toFile();
		Path from = new File("src/test/resources/server").toPath();
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				// Resolving the relative path as a string rebuilds the same layout under the copy.
				// Files.walk lists each directory before its contents, so parents exist before
				// files are copied.
				Path to = serverData.toPath().resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				} else {
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		// Only the first call starts the server. Later calls just point it at the new copy.
		if (server == null) {
			server = VendorServer.start(80, serverData);
			server.listenHttps(443, new File("target/vendor.p12"));
		}
		server.setDataDir(serverData);
		return server;
	}

	/** A file of the server's current data, e.g. "coolify/v/disableversion.php". */
	public static File serverFile(String path) {
		// This resolves against the latest copy. Before any server() call serverData is null, and
		// the path is taken relative to the working directory.
		return new File(serverData, path);
	}
}
