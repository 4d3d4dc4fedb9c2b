/*
 * Robolectric test of the main screen's share icon. It installs two fake image senders, opens the
 * popup, and checks that only the allowed app is listed. Picking that app must start an
 * ACTION_SEND for result, with a readable screenshot file as the stream.
 */
package com.elravia.coolify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

/** Share a screenshot of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Before
	public void reset() throws Exception {
		// Each test gets a fresh copy of the vendor server data. External storage is marked
		// mounted because the screenshot is written to a file.
		TestSupport.server();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test // The share icon lists the apps for ACTION_SEND image/* (excluded ones left out); picking one writes the screenshot and sends it there
	public void shareSendsScreenshotToPickedApp() throws Exception {
		ComponentName mail = Screens.install("com.mail.Send", new IntentFilter(Intent.ACTION_SEND, "image/*"));
		Screens.install("com.android.bluetooth.opp.BluetoothOppLauncherActivity", new IntentFilter(Intent.ACTION_SEND, "image/*"));
		CoolifyActivity a = Robolectric.buildActivity(CoolifyActivity.class).setup().get();
		a.findViewById(R.id.shareImage).performClick();
		ListAdapter apps = Screens.popup();
		assertEquals(1, apps.getCount());
		assertEquals(mail.getClassName(), ((ResolveInfo) apps.getItem(0)).activityInfo.name);
		Screens.pick(0);
		// The send may not happen during the click itself, so the main looper is run for up to 10
		// s until a start-for-result is queued. peek leaves it queued for the next line.
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null, 10);
		IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1002, sent.requestCode);
		assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
		assertEquals(mail, sent.intent.getComponent());
		assertEquals("image/*", sent.intent.getType());
		Uri shot = sent.intent.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream extra is a file Uri. Decoding it to a positive width shows that a real image
		// was written, not just a path.
		assertTrue(BitmapFactory.decodeFile(shot.getPath()).getWidth() > 0);
	}
}
