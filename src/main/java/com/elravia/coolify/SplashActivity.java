/*
 * Shows an animated splash screen and opens CoolifyActivity either after a 2000 ms timer or on the
 * first touch, whichever comes first.
 */
package com.elravia.coolify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

public class SplashActivity extends Activity{
	
	private Handler mHandler;
	private Runnable mHideRunnable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mHandler = new Handler();
		mHideRunnable = new SplashTimeoutRunnable(this);
		
		setContentView(R.layout.splashlayout);
		findViewById(R.id.splashImage).startAnimation(AnimationUtils.loadAnimation(this, R.anim.splashalpha));
		findViewById(R.id.splashLayout).startAnimation(AnimationUtils.loadAnimation(this, R.anim.splashtranslate));
		
		// When this fires, SplashTimeoutRunnable calls openMainActivity.
		mHandler.postDelayed(mHideRunnable, 2000);
	}
	
	final void openMainActivity() {
		startActivity(new Intent(getBaseContext(), CoolifyActivity.class));
		// Finishing the splash keeps it off the back stack, so pressing back on the main screen
		// does not return here.
		finish();
		overridePendingTransition(R.anim.still, R.anim.still);
	}
	
	@Override
	protected void onDestroy() {
		// A splash destroyed before its timer fired (e.g. on rotation) opens nothing.
		mHandler.removeCallbacks(mHideRunnable);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		switch(keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
		// Back and search are consumed so the splash cannot be dismissed without opening the main
		// screen.
		case KeyEvent.KEYCODE_BACK:
		    return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		// Cancelling the timer first stops it from opening the main screen a second time after a
		// touch.
		mHandler.removeCallbacks(mHideRunnable);
		// A single tap delivers several events; open the main screen only once
		if (!isFinishing()) {
			openMainActivity();
		}
		
        return super.onTouchEvent(event);
    }
}
