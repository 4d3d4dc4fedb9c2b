/*
 * Makes the server's disable-version answer two lines of 1 and checks the outcome. Opening the
 * main screen then stores DisableVersion as true and shows the DisableDialog.
 */
package com.elravia.coolify;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;

import com.elravia.coolify.gui.dialog.DisableDialog;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The disable-version answer marks this version disabled and shows the disable dialog. */
@RunWith(RobolectricTestRunner.class)
public class DisabledVersionTest {

	@Test
	public void disabledVersionShowsDialog() throws Exception {
		TestSupport.server();
		// The answer file is written before the activity opens, so the startup check reads it.
		Files.write(TestSupport.serverFile("coolify/v/disableversion.php").toPath(), "1\n1\n".getBytes());
		Robolectric.buildActivity(CoolifyActivity.class).setup();
		// The check completes later, so the test polls the preference before looking for the
		// dialog.
		TestSupport.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getBoolean("DisableVersion", false), 10);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DisableDialog && dialog.isShowing());
	}
}
