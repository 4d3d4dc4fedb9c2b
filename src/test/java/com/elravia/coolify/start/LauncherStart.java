/*
 * Walks the launch path under Robolectric's paused main looper. Fake looper time fires the splash
 * timer and posted work, while real sleeps give background threads time to finish. The native
 * graphics mode lets the decor view draw real pixels into the bitmap.
 */
package com.elravia.coolify.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elravia.coolify.CoolifyActivity;
import com.elravia.coolify.SplashActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Plays the launcher, and nothing more: starts SplashActivity, lets its 2 s timer open
 * CoolifyActivity, waits for the first battery poll, then prints the screen's texts and saves a PNG
 * of it to target/coolify-main.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart {

	@Test
	public void start() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash timer fires only when the paused looper's clock is advanced, not through real
		// waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		// The started intent is only recorded, so the main activity is built from it by hand.
		Activity main = Robolectric.buildActivity(CoolifyActivity.class, next).setup().get();
		// Each of the four rounds advances 1 s of looper time for posted work and sleeps 300 ms of
		// real time for background threads.
		for (int i = 0; i < 4; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(300);
		}
		View decor = main.getWindow().getDecorView();
		printTexts(decor);
		// The bitmap takes the decor view's laid-out size.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/coolify-main.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.err.println("screen saved to target/coolify-main.png");
	}

	private static void printTexts(View view) {
		// Views that are not visible are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.err.println("text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
