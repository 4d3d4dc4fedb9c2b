/*
 * Drives the app's update flow under Robolectric against the local vendor server that TestSupport
 * starts before each test. It covers a manual check that finds a newer version, the toasts for no
 * network, same version and a failed request, the 14-day automatic check, the download with
 * progress, cancel and error, and the disable-version dialog. Tests choose each outcome by writing
 * the server's JSON file under the update path, or by deleting it so the request fails. Checks and
 * downloads finish off the main thread, so assertions poll with TestSupport.waitFor or idle the
 * main looper before reading dialogs and toasts.
 */
package com.elravia.coolify.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.common.update.VersionInfo;
import com.elravia.coolify.CoolifyActivity;
import com.elravia.coolify.R;
import com.elravia.coolify.TestSupport;
import com.elravia.coolify.gui.dialog.DisableDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vendorserver.VendorServer;

/** The update check against the server stand-in, the update download and the disable-version dialog. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * Path of the version JSON. Tests search for it in the server's request log, and also write or
	 * delete it as a file to choose the check's result.
	 */
	private static final String UPDATE = "coolify/coolifyversionupdate.php";
	/**
	 * The application's default preferences, where the activity keeps updatetime. Tests read it
	 * and seed it directly.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	private VendorServer server;

	@Before
	public void server() throws Exception {
		// requests() on this server is the log of requests it received, and the tests search that
		// log as text.
		server = TestSupport.server();
	}

	// The upgrade entry's checkForUpdate asks over HTTPS, finds versionCode 2 (we are 1) and opens
	// the update dialog.
	@Test
	public void newerVersionOpensUpdateDialog() throws Exception {
		BaseActivity a = updateDialogShown();
		// The log is matched as text, so the whole GET line has to appear, including the HTTPS
		// scheme.
		assertTrue(server.requests().toString().contains("GET https://www.app-vendor.example/" + UPDATE));
		assertFalse(a.checkingDialog.isShowing());
		assertEquals("V2.0", a.latestVersionText.getText().toString());
		// A manual check also stores its time in updatetime, the same value the automatic check
		// tests below treat as the last check.
		assertTrue(prefs.getLong("updatetime", 0) > 0);
	}

	// Update check: no network, the same version and a failed request (404) each say so.
	@Test
	public void noNetworkSameVersionAndFailureToast() throws Exception {
		BaseActivity a = Robolectric.buildActivity(CoolifyActivity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// With no active network the check fails at once, before any request, so the toast can be
		// read without waiting.
		shadowOf(cm).setActiveNetworkInfo(null);
		a.checkForUpdate();
		assertEquals(text(R.string.check_for_updates_fails), ShadowToast.getTextOfLatestToast());
		assertFalse(a.checkingDialog.isShowing());
		// The saved network info is restored so the later checks reach the server again.
		shadowOf(cm).setActiveNetworkInfo(net);
		// versionCode 1 equals the installed version, so this check should end with the
		// newest-version toast.
		Files.write(TestSupport.serverFile(UPDATE).toPath(), ("{\"version\":\"1.0\",\"versionCode\":\"1\",\"size\":\"1\","
				+ "\"description\":\"d\",\"downloadUrl\":\"u\"}").getBytes());
		a.checkForUpdate();
		// The checking dialog stays up while the request runs in the background.
		assertTrue(a.checkingDialog.isShowing());
		waitForToast(R.string.your_current_version_is_the_newest);
		assertFalse(a.checkingDialog.isShowing());
		// Without the file the request fails, and the same fails toast as for no network is
		// expected.
		TestSupport.serverFile(UPDATE).delete();
		a.checkForUpdate();
		waitForToast(R.string.check_for_updates_fails);
		assertFalse(a.checkingDialog.isShowing());
	}

	// Automatic check: due after 14 days (the dialog opens, the time is renewed), not after 13.
	@Test
	public void automaticCheckEveryFourteenDays() throws Exception {
		// One day in milliseconds: 24 * 60 * 60 * 1000 = 86400000.
		long day = 86400000L;
		// Seeds startup's inputs: a last update check 13 days ago, one day short of due.
		prefs.edit().putBoolean("updateinfodata", true).putLong("updatetime", System.currentTimeMillis() - 13 * day)
				.putLong("updatealivetime", System.currentTimeMillis() - day).commit();
		// Requests before this index came from earlier work, so only the later ones are searched.
		int before = server.requests().size();
		Robolectric.buildActivity(CoolifyActivity.class).setup();
		// The active.php request marks that startup's requests went out; only then is the absence
		// of an update request meaningful.
		TestSupport.waitFor(() -> requestsSince(before).contains("/coolify/active.php"), 10);
		assertFalse(requestsSince(before).contains(UPDATE));
		// At 14 days the check is due, so a new activity should open the dialog by itself.
		prefs.edit().putLong("updatetime", System.currentTimeMillis() - 14 * day).commit();
		BaseActivity a = Robolectric.buildActivity(CoolifyActivity.class).setup().get();
		TestSupport.waitFor(() -> a.updateDialog != null && a.updateDialog.isShowing(), 10);
		// The due check renews updatetime to now, which puts it within the last day.
		assertTrue(prefs.getLong("updatetime", 0) > System.currentTimeMillis() - day);
	}

	// The dialog's update button downloads with progress and opens the package installer.
	@Test
	public void updateButtonDownloadsAndOpensInstaller() throws Exception {
		BaseActivity a = updateDialogShown();
		// The click swaps the update dialog for the download dialog at once, while the download
		// itself ends asynchronously.
		a.updateButton.performClick();
		assertFalse(a.updateDialog.isShowing());
		assertTrue(a.downloadDialog.isShowing());
		TestSupport.waitFor(() -> !a.downloadDialog.isShowing(), 10);
		// The installer is started for a result. The action, APK MIME type and request code are
		// checked as the download's expected end.
		IntentForResult install = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_VIEW, install.intent.getAction());
		assertEquals("application/vnd.android.package-archive", install.intent.getType());
		assertEquals(1002, install.requestCode);
		// The saved file, the bar's maximum and its final progress must all equal the same 2048
		// bytes.
		assertEquals(2048, new File(install.intent.getData().getPath()).length());
		assertEquals(2048, a.downloadProgressBar.getMax());
		assertEquals(2048, a.downloadProgressBar.getProgress());
	}

	// Download: cancel stops it (no installer); a missing APK says the update failed.
	@Test
	public void downloadCancelAndError() throws Exception {
		// A bare socket on a free loopback port plays the APK host, so the test controls how many
		// bytes arrive and when. A backlog of 1 is enough for the single download connection.
		try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// accept waits at most 10 s, so a download that never connects fails the test instead
			// of hanging it.
			slow.setSoTimeout(10000);
			// downloadUrl points at the socket, and versionCode 2 makes the check offer the
			// update.
			Files.write(TestSupport.serverFile(UPDATE).toPath(), ("{\"version\":\"2.0\",\"versionCode\":\"2\",\"size\":\"2048\","
					+ "\"description\":\"d\",\"downloadUrl\":\"http://127.0.0.1:" + slow.getLocalPort() + "/c.apk\"}").getBytes());
			BaseActivity a = updateDialogShown();
			a.updateButton.performClick();
			try (Socket s = slow.accept(); OutputStream out = s.getOutputStream()) {
				// The header promises 2048 bytes but only 1024 are sent, which leaves the download
				// half done and waiting, so the cancel lands mid-transfer.
				out.write("HTTP/1.0 200 OK\r\nContent-Length: 2048\r\n\r\n".getBytes());
				out.write(new byte[1024]);
				out.flush();
				// Progress at 1024 shows the first half was read before the cancel.
				TestSupport.waitFor(() -> a.downloadProgressBar.getProgress() == 1024, 10);
				a.downloadDialog.findViewById(R.id.cancelDownloadButton).performClick();
			}
			// The socket has closed by now, and joining the download thread lets its end be posted
			// before the main looper is idled.
			a.downloadThread.join(10000);
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(a.downloadDialog.isShowing());
			assertNull(shadowOf(a).getNextStartedActivityForResult());
		}
		// The JSON written above still points at the now-closed port, so this download cannot
		// connect and should end with the fails toast.
		BaseActivity a = updateDialogShown();
		a.updateButton.performClick();
		waitForToast(R.string.check_for_updates_fails);
		assertFalse(a.downloadDialog.isShowing());
		assertNull(shadowOf(a).getNextStartedActivityForResult());
	}

	// UpdateHandler: a download time-out (case 8, arg1 1) says so; an automatic result with our own
	// version (case 4) opens no dialog.
	@Test
	public void timeOutAndSameVersionAutomaticResult() {
		BaseActivity a = Robolectric.buildActivity(CoolifyActivity.class).setup().get();
		// The result reaches the UI through the main looper, hence the idle before the toast is
		// read.
		a.onDownloadError(1);
		idle();
		assertEquals(text(R.string.connection_timed_out), ShadowToast.getTextOfLatestToast());
		// versionCode "1" matches the installed version, so no dialog is created and updateDialog
		// stays null.
		a.onAutoUpdateFound(new VersionInfo("1.0", "1", "1", "d", "u"));
		idle();
		assertNull(a.updateDialog);
	}

	// A disabled version shows its dialog at start; continue opens the vendor page and
	// closes the app.
	@Test
	public void disabledVersionContinueCloses() {
		// The DisableVersion flag alone is set before startup, and the startup is expected to show
		// the DisableDialog.
		prefs.edit().putBoolean("DisableVersion", true).commit();
		BaseActivity a = Robolectric.buildActivity(CoolifyActivity.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DisableDialog && dialog.isShowing());
		dialog.findViewById(R.id.continueButton).performClick();
		assertTrue(a.isFinishing());
		assertEquals("http://www.app-vendor.example/coolify", shadowOf(a).getNextStartedActivity().getDataString());
	}

	/**
	 * Starts a fresh activity, runs a manual check against whatever JSON the server holds, and
	 * waits up to 10 s for the update dialog. Callers that need a particular version write the
	 * file first.
	 */
	private BaseActivity updateDialogShown() throws Exception {
		BaseActivity a = Robolectric.buildActivity(CoolifyActivity.class).setup().get();
		a.checkForUpdate();
		TestSupport.waitFor(() -> a.updateDialog != null && a.updateDialog.isShowing(), 10);
		return a;
	}

	/**
	 * Requests logged from index from onward, joined into one string so callers can search them
	 * with contains.
	 */
	private String requestsSince(int from) {
		return server.requests().subList(from, server.requests().size()).toString();
	}

	/**
	 * Polls, because the toast is posted once the background work ends.
	 */
	private void waitForToast(int id) throws Exception {
		TestSupport.waitFor(() -> text(id).equals(ShadowToast.getTextOfLatestToast()), 10);
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Runs everything queued on the main looper, which Robolectric keeps paused until it is idled.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
