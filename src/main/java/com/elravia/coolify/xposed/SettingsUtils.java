/*
 * Shared helpers for the status bar hooks. It holds a table naming the value type of each
 * preference key, which is passed with the preferences file to PreferenceHelper.load. It also
 * provides a sender that wraps one setting in a broadcast Intent, and a bridge to the Xposed log
 * used on the hooks' error paths.
 */
package com.elravia.coolify.xposed;

import android.content.Context;
import android.content.Intent;

import de.robv.android.xposed.XposedBridge;

import java.util.HashMap;

public final class SettingsUtils {

    /**
     * Raw, public and mutable map from key to value class, filled once in the static block below;
     * keys are unique, so each put adds one entry. Interval, measurement and name are Strings, and
     * coolify_manual_color and xposedturnon are Booleans. Every other key, including colors,
     * thresholds and coolify_position, is an Integer.
     */
    public static HashMap PREF_TYPES = new HashMap();
    
    
    static{
    	  PREF_TYPES.put("coolify_update_interval", String.class);
          PREF_TYPES.put("coolify_type", Integer.class);
          PREF_TYPES.put("coolify_position", Integer.class);
          PREF_TYPES.put("coolify_measurement", String.class);
          PREF_TYPES.put("coolify_manual_color", Boolean.class);
          PREF_TYPES.put("coolify_color_mode", Integer.class);
          PREF_TYPES.put("coolify_speed_color_mode", Integer.class);
          PREF_TYPES.put("coolify_battery_color_mode", Integer.class);
          PREF_TYPES.put("coolify_configured_color", Integer.class);
          PREF_TYPES.put("coolify_speed_color", Integer.class);
          PREF_TYPES.put("coolify_battery_color", Integer.class);
          PREF_TYPES.put("coolify_color_low", Integer.class);
          PREF_TYPES.put("coolify_color_middle", Integer.class);
          PREF_TYPES.put("coolify_color_high", Integer.class);
          PREF_TYPES.put("coolify_battery_color_low", Integer.class);
          PREF_TYPES.put("coolify_battery_color_middle", Integer.class);
          PREF_TYPES.put("coolify_battery_color_high", Integer.class);
          PREF_TYPES.put("coolify_speed_color_low", Integer.class);
          PREF_TYPES.put("coolify_speed_color_middle", Integer.class);
          PREF_TYPES.put("coolify_speed_color_high", Integer.class);
          PREF_TYPES.put("coolify_temp_middle", Integer.class);
          PREF_TYPES.put("coolify_temp_high", Integer.class);
          PREF_TYPES.put("coolify_temp_size", Integer.class);
          PREF_TYPES.put("coolify_battery_middle", Integer.class);
          PREF_TYPES.put("coolify_battery_high", Integer.class);
          PREF_TYPES.put("coolify_speed_middle", Integer.class);
          PREF_TYPES.put("coolify_speed_high", Integer.class);
          PREF_TYPES.put("xposedturnon", Boolean.class);
          PREF_TYPES.put("coolify_name", String.class);
    }
    
    /**
     * Broadcasts action. Only Boolean, Float, Integer, Long, String and String[] values
     * are attached; any other value, including null, sends the broadcast with no extra. Always
     * returns true.
     */
    public static boolean sendSettingBroadcast(Context context, String action, String key, Object obj){
    	// The Intent names only an action, so it reaches every receiver registered for that action
    	// string.
    	Intent settingsChanged = new Intent(action);
    	// Each tested class is distinct, so at most one branch runs; a Double or a Short, for
    	// example, falls through with no extra.
    	if ((obj instanceof Boolean))
        settingsChanged.putExtra(key, ((Boolean)obj).booleanValue());
      else if ((obj instanceof Float))
        settingsChanged.putExtra(key, ((Float)obj).floatValue());
      else if ((obj instanceof Integer))
        settingsChanged.putExtra(key, ((Integer)obj).intValue());
      else if ((obj instanceof Long))
        settingsChanged.putExtra(key, ((Long)obj).longValue());
      else if ((obj instanceof String))
        settingsChanged.putExtra(key, (String)obj);
      else if ((obj instanceof String[])) {
        settingsChanged.putExtra(key, (String[])obj);
      }	
      context.sendBroadcast(settingsChanged);
      return true;
    }
    
    
    /**
     * Sends the throwable to the Xposed log; the callers log to logcat separately.
     */
    public static void logThrowable(Throwable throwable)
    {
      XposedBridge.log(throwable);
    }
}
