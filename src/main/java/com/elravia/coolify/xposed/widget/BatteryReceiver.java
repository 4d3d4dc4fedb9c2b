/*
 * Receives screen, battery and settings broadcasts for one BatteryTemp and drives that owner's
 * refresh, visibility and stored settings through its package-private fields. Screen off stops the
 * network-speed loop and sets a flag that makes battery and temperature updates be ignored until
 * screen on, which re-renders from preferences. Settings broadcasts are copied key by key into the
 * same preferences file the owner reads and listens to, so the owner's change listener sees them.
 * Any throwable is logged and kept inside onReceive.
 */
package com.elravia.coolify.xposed.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.elravia.coolify.xposed.SettingsUtils;

import java.util.Arrays;
import java.util.HashSet;

final class BatteryReceiver extends BroadcastReceiver {
	
	final BatteryTemp owner;
	
	/**
	 * Gates battery and main-UI updates. It starts true, and only the screen-on and screen-off
	 * broadcasts change it.
	 */
	private boolean screenOn = true;
	
	BatteryReceiver(BatteryTemp bt) {
		owner = bt;
	}
	
	@Override
    public final void onReceive(Context context, Intent intent) {
		try {
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
		    	screenOn = true;
		    	
		    	if (owner.enabled) {
		    		owner.applyPreferences(owner.prefs);
		    	}
			} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
		    	owner.handler.removeCallbacks(owner.refreshTask);
		    	screenOn = false;
		    	
		    	// Position 2 is the notification-area spot. There the text is hidden at screen off
		    	// and shown again only on user-present, after the keyguard is gone, not on screen
		    	// on.
		    	if(owner.prefs.getInt("coolify_position", 0) == 2) {
		    		owner.setVisibility(View.GONE);
		    	}
		    } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
		    	if(owner.enabled && owner.prefs.getInt("coolify_position", 0) == 2) {
		    		owner.setVisibility(View.VISIBLE);
		    	}
		    	
		    } else if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
		    	if (!screenOn) return;
		    	
		    	if (owner.enabled) {
		    		int type = owner.prefs.getInt("coolify_type", 0);
			    	
			    	if (type == 0) {
			    		owner.handler.removeCallbacks(owner.refreshTask);
			    		owner.temperature = intent.getIntExtra("temperature", 0);
			    		owner.showTemperature(owner.temperature);
			    	} else if (type == 2) {
			    		owner.handler.removeCallbacks(owner.refreshTask);
			    		int scale = intent.getIntExtra("scale", 100);
			    		// Integer division drops fractions, so level 45 with scale 50 gives 90.
			    		// Type 1 and the text types ignore this broadcast.
			    		owner.batteryLevel = (intent.getIntExtra("level", 0) * 100 / scale);
			    		owner.showBatteryLevel(owner.batteryLevel);
			    	}
		    	}
			} else if (intent.getAction().equals("android.intent.action.coolifymainuiupdate")) {
				if (!screenOn) return;
				
				if (owner.enabled) {
					if (owner.prefs.getInt("coolify_type", 0) == 0) {
						owner.handler.removeCallbacks(owner.refreshTask);
						owner.temperature = intent.getIntExtra("temperature", 0);
						owner.showTemperature(owner.temperature);
					}
				}
			} else if (intent.getAction().equals("coolify-statusbar-settings-update")) {
				SharedPreferences.Editor editor = context.getSharedPreferences("coolify_temp_preferences", Context.MODE_PRIVATE).edit();
		        Bundle extras = intent.getExtras();
		        // Only scalar types and String arrays are accepted. Anything else throws before
		        // commit, and the catch below skips commit, so none of that broadcast's keys are
		        // saved.
		        for(String key: extras.keySet()) {
		        	Object object = extras.get(key);
		        	if(object instanceof Boolean) {
		        		editor.putBoolean(key, (Boolean)object);
		        	} else if(object instanceof Float) {
		        		editor.putFloat(key, (Float)object);
		        	} else if(object instanceof Integer) {
		        		editor.putInt(key, (Integer)object);
		        	} else if(object instanceof Long) {
		        		editor.putLong(key, (Long)object);
		        	} else if(object instanceof String) {
		        		editor.putString(key, (String)object);
		        	} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
		        			&& (object instanceof String[])) {
		        		editor.putStringSet(key, new HashSet<String>(Arrays.asList((String[])object)));
		        	} else {
		        		throw new IllegalArgumentException(object.getClass().getCanonicalName() + " is not a supported Preference!");
		        	}
		        }
		        editor.commit();
			}
		} catch (Throwable e) {
			Log.e("BatteryTemp", "Exception", e);
			SettingsUtils.logThrowable(e);
		}
    }
}
