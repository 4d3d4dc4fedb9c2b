/*
 * Robolectric tests of the splash timing on the paused main looper. Time is advanced with idleFor,
 * and the started intents that Robolectric records are inspected. Both the 2 s timer and a first
 * touch must open the main screen, and Back is consumed.
 */
package com.elravia.coolify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The splash opens the main screen after 2 s or at the first touch; Back stays. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void timerOpensMainScreenAndBackStays() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
		// onKeyDown returning true means Back is consumed and the splash stays open.
		assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// At 1.9 s nothing has started. The further 0.2 s passes the 2 s mark, so the main screen
		// starts and the splash finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(CoolifyActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void touchOpensMainScreenOnce() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		long now = SystemClock.uptimeMillis();
		// The touch is a down and an up at the same point.
		splash.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		splash.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		// Idling 3 s also passes the 2 s timer. The second assertNull shows that the touch and the
		// timer together start the main screen only once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(CoolifyActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
