/*
 * Drives the main screen's background menu under Robolectric. It covers picking a preset gradient,
 * the picture path through chooser, crop and cut into two images, the share dialog that unlocks
 * pictures, and the fallback when a cut fails. Tests open the menu through backgrounds(), answer
 * started activities with receiveResult or a direct onActivityResult call, and check
 * BackgroundIndex in the default preferences along with the backgrounds the screens show.
 */
package com.elravia.coolify;

import static com.elravia.coolify.Screens.pick;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;

import com.elravia.coolify.adapter.ShareChooserAdapter;
import com.elravia.coolify.gui.HistoryActivity;
import com.elravia.coolify.gui.dialog.BackgroundDialog;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The background of the screens, a preset gradient or a cropped picture. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
	/**
	 * These are the default preferences of the test application. The tests read BackgroundIndex
	 * and isSupportPic here and also preset them.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	/**
	 * The activity is created lazily by backgrounds(). A test that opens the menu twice reuses the
	 * same activity and its shadow's queue of started activities.
	 */
	private CoolifyActivity a;

	@Before
	public void reset() throws Exception {
		// TestSupport.server() sets up the request-recording server that the screens contact.
		TestSupport.server();
		// The crop output file lives on external storage, so storage must read as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Opens the main screen and menu -> background. */
	private void backgrounds() {
		if (a == null) {
			a = Robolectric.buildActivity(CoolifyActivity.class).setup().get();
		}
		a.findViewById(R.id.moreImage).performClick();
		// Entry 2 of the main menu is the background entry, which opens the 12-entry background
		// list.
		pick(2);
	}

	/** What the crop app writes: cache.png on external storage, 120 px wide. */
	private static void crop(int height) throws Exception {
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "cache.png"))) {
			// This is a blank 120×height PNG. The tests vary only the height to decide whether the
			// cut succeeds.
			Bitmap.createBitmap(120, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test // A preset repaints the main layout's gradient and is saved as BackgroundIndex
	public void presetRepaintsAndIsSaved() {
		backgrounds();
		// There are 12 entries: the presets followed by the picture entry at index 11.
		assertEquals(12, Screens.popup().getCount());
		pick(3);
		// Entry 3 repaints the main layout with the fourth colour pair, AppConfig.colorPair4.
		assertArrayEquals(AppConfig.colorPair4, ((GradientDrawable) a.findViewById(R.id.mainLayout).getBackground()).getColors());
		assertEquals(3, prefs.getInt("BackgroundIndex", 0));
	}

	@Test // With isSupportPic the picture entry picks an image and crops it; the crop is cut into title and content images (BackgroundIndex 11) that the screens use
	public void pictureIsPickedCroppedAndCut() throws Exception {
		// The preference is set before the menu opens, so entry 11 goes straight to picking an
		// image.
		prefs.edit().putBoolean("isSupportPic", true).commit();
		backgrounds();
		pick(11);
		IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
		// 1001 is the chooser's request code. The actual ACTION_PICK intent travels inside it as
		// EXTRA_INTENT.
		assertEquals(1001, chooser.requestCode);
		Intent pickImage = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, pickImage.getAction());
		assertEquals("image/*", pickImage.getType());
		// Answering the chooser with a content Uri makes the activity start the crop step next.
		shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		// 1000 is the crop request code, the same one failedCutFallsBackToPresetZero delivers
		// directly. The crop must write to cache.png on external storage.
		assertEquals(1000, crop.requestCode);
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "cache.png")), crop.intent.getParcelableExtra("output"));
		// The file is written before the result arrives, as a crop app would do. At 300 px high it
		// is taller than the status bar, so the cut can succeed.
		crop(300);
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		// The test polls with a limit of 10 until BackgroundIndex becomes 11, the picture entry's
		// index, instead of asserting at once.
		TestSupport.waitFor(() -> prefs.getInt("BackgroundIndex", 0) == 11, 10);
		Bitmap title = BitmapFactory.decodeFile(a.getFilesDir() + "bg_image_title.png");
		assertEquals(120, title.getWidth());
		// The title image is a strip exactly as tall as the status bar and as wide as the crop.
		// The content image keeps the crop's full 300 px height.
		assertEquals(a.getStatusBarHeight(), title.getHeight());
		assertEquals(300, BitmapFactory.decodeFile(a.getFilesDir() + "bg_image_content.png").getHeight());
		assertEquals(View.GONE, a.findViewById(R.id.loadLayout).getVisibility());
		assertTrue(a.findViewById(R.id.mainLayout).getBackground() instanceof BitmapDrawable);
		// A freshly built HistoryActivity also shows a bitmap background, so the saved images
		// reach other screens too.
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		assertTrue(history.findViewById(R.id.historyMainLayout).getBackground() instanceof BitmapDrawable);
	}

	@Test // Without isSupportPic the picture entry opens the share dialog, its OK the share chooser, and a share unlocks pictures; no network says so
	public void pictureEntryWithoutPicSupport() throws Exception {
		// Registers an app that accepts image sends, so the share chooser has an entry for pick(0)
		// to choose.
		Screens.install("com.mail.Send", new IntentFilter(Intent.ACTION_SEND, "image/*"));
		backgrounds();
		pick(11);
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share instanceof BackgroundDialog && share.isShowing());
		// The OK button closes the share dialog and replaces it with the share chooser popup.
		share.findViewById(R.id.okButton).performClick();
		assertFalse(share.isShowing());
		assertTrue(Screens.popup() instanceof ShareChooserAdapter);
		pick(0);
		// The share activity for result starts later, so the test waits for it rather than reading
		// it at once.
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null, 10);
		// Even a cancelled share result sets isSupportPic, so the unlock does not depend on the
		// result code.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(prefs.getBoolean("isSupportPic", false));
		// The test removes the active network and locks pictures again, so the same entry now ends
		// in the no-network toast.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		prefs.edit().putBoolean("isSupportPic", false).commit();
		backgrounds();
		pick(11);
		assertEquals(a.getString(R.string.unable_to_connect_to_network), ShadowToast.getTextOfLatestToast());
	}

	@Test // A cropped picture lower than the status bar cannot be cut: back to preset 0, and a toast says so
	public void failedCutFallsBackToPresetZero() throws Exception {
		// Starting from preset 5 means the later wait for 0 proves the fallback actually ran.
		prefs.edit().putInt("BackgroundIndex", 5).commit();
		a = Robolectric.buildActivity(CoolifyActivity.class).setup().get();
		// At 10 px the crop is lower than the status bar, so no title strip can be cut from it.
		crop(10);
		// Delivers the crop result directly with code 1000, skipping the chooser and crop
		// activities.
		a.onActivityResult(1000, Activity.RESULT_OK, new Intent());
		TestSupport.waitFor(() -> prefs.getInt("BackgroundIndex", 5) == 0, 10);
		// The failure toast reuses the battery_health_unspecified_failure string.
		assertEquals(a.getString(R.string.battery_health_unspecified_failure), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, a.findViewById(R.id.loadLayout).getVisibility());
	}
}
