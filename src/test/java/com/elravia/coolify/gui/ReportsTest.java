package com.elravia.coolify.gui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elravia.coolify.CoolifyActivity;
import com.elravia.coolify.R;
import com.elravia.coolify.TestSupport;
import com.elravia.coolify.crash.CrashHandler;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import vendorserver.VendorServer;

/** The info report once, the alive report daily, crash logs uploaded on each start. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private VendorServer server;

	@Before
	public void server() throws Exception {
		// Fresh server data for each test, so edits to loginfo.php do not carry over.
		server = TestSupport.server();
	}

	// The first start sends the info report; a start a day later sends the alive report
	// (renewing its time) and no second info report.
	@Test
	public void infoOnceThenAliveDaily() throws Exception {
		// The request list keeps growing across tests, so the index taken here separates this
		// start's requests from earlier ones.
		int before = server.requests().size();
		Robolectric.buildActivity(CoolifyActivity.class).setup();
		TestSupport.waitFor(() -> prefs.getBoolean("updateinfodata", false), 10);
		assertTrue(since(before).contains("POST /coolify/info.php\nmodel="));
		// Backing the alive time up by 24 h makes the next start due for an alive report. The wait
		// below ends when the start stores a newer time.
		long dayAgo = System.currentTimeMillis() - 86400000L;
		prefs.edit().putLong("updatealivetime", dayAgo).commit();
		int second = server.requests().size();
		Robolectric.buildActivity(CoolifyActivity.class).setup();
		TestSupport.waitFor(() -> prefs.getLong("updatealivetime", 0) > dayAgo, 10);
		assertTrue(since(second).contains("POST /coolify/active.php"));
		assertFalse(since(second).contains("info.php"));
	}

	// Crash logs are uploaded on start and deleted only on "loginfo=ok"; no alive report within a day.
	@Test
	public void crashLogsUploadedAndDeletedOnOk() throws Exception {
		File dir = new File(CrashHandler.getInstance().getLogDir());
		dir.mkdirs();
		File log = new File(dir, "errcoolify.lg");
		Files.write(log.toPath(), "Coolify\nboom\n".getBytes());
		// With the info report already marked sent and the alive time set to now, the only report
		// due is the log upload. The server is set to answer "loginfo=later", which must keep the
		// file.
		prefs.edit().putBoolean("updateinfodata", true).putLong("updatealivetime", System.currentTimeMillis()).commit();
		Files.write(TestSupport.serverFile("coolify/loginfo.php").toPath(), "loginfo=later".getBytes());
		int before = server.requests().size();
		Robolectric.buildActivity(CoolifyActivity.class).setup();
		String done = app.getString(R.string.in_such_cases);
		// The toast string is used as the signal that the upload round has finished.
		TestSupport.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()), 10);
		// The body is URL-encoded. Once decoded, the log sits between Start and End markers, and
		// its LF line breaks appear as CRLF.
		assertTrue(URLDecoder.decode(since(before), "UTF-8").contains("POST /coolify/loginfo.php\nlog==========Start=========="));
		assertTrue(URLDecoder.decode(since(before), "UTF-8").contains("Coolify\r\nboom\r\n==========End========="));
		assertFalse(since(before).contains("active.php"));
		assertTrue(log.exists());
		// Changing the answer to "loginfo=ok" and starting again is what deletes the log.
		Files.write(TestSupport.serverFile("coolify/loginfo.php").toPath(), "loginfo=ok".getBytes());
		Robolectric.buildActivity(CoolifyActivity.class).setup();
		TestSupport.waitFor(() -> !log.exists(), 10);
	}

	private String since(int from) {
		// The slice's toString joins the recorded requests, so the contains checks look at
		// everything sent since from.
		return server.requests().subList(from, server.requests().size()).toString();
	}
}
