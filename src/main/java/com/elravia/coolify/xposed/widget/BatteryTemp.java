/*
 * A status-bar TextView that shows one of five things chosen by coolify_type: battery temperature,
 * received-bytes rate, battery level, a custom text or the weekday name. applyPreferences is the
 * central render step and is called by the constructor, the preference listener and
 * BatteryReceiver. It either draws once from a sysfs reading or starts a one-second sampling loop
 * run by TempHandler and RefreshTask. The receiver and listener are registered only while the view
 * is attached to a window. Every show method sets padding from the position, then text size, then
 * a color: one from TempStatusbarXposed.findStatusView's TextView, a fixed setting, or a
 * three-band threshold.
 */
package com.elravia.coolify.xposed.widget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elravia.coolify.xposed.SettingsUtils;
import com.elravia.coolify.xposed.TempStatusbarXposed;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("HandlerLeak")
public class BatteryTemp extends TextView implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * Not assigned in this class. onSharedPreferenceChanged relies on it being set before a
	 * coolify_position change arrives.
	 */
	public IconPlacer iconPlacer = null;
	
	/**
	 * Formats rates with one decimal and at least one integer digit, for example 1.5 or 0.0.
	 */
	final DecimalFormat decimalFormat = new DecimalFormat("##0.0");
	
	boolean enabled;
	private final Context context;
	SharedPreferences prefs;
	
	/**
	 * Last temperature in tenths of a degree, since showTemperature divides it by 10. Written by
	 * readTemperature and by the receiver.
	 */
	int temperature;
	/**
	 * Last battery level as a percentage.
	 */
	int batteryLevel;
	
	private File tempFile = null;
	private File capacityFile = null;
	
	private String customName = "";
	private String dayName = "";
	
	private final BroadcastReceiver receiver = new BatteryReceiver(this);
	
	/*********** network speed ***********/
	long lastRxBytes;
	/**
	 * Together with lastRxBytes, this is the previous sample's baseline. TempHandler replaces both
	 * on every tick, and onAttachedToWindow resets them before the first tick.
	 */
	long lastSampleTime;
	/**
	 * Bytes per second from the latest sample, formatted by showTransferRate.
	 */
	long transferRate;
	/*********** network speed ***********/
	
	Handler handler = new TempHandler(this);
	/**
	 * At most one run is pending: scheduleRefresh removes it before posting. Every non-speed mode,
	 * screen off and disabling remove it to stop the loop.
	 */
	Runnable refreshTask = new RefreshTask(this);
	
	private PendingIntent pendingIntent = null;
	
	public BatteryTemp(Context context) {
        this(context, null);
    }

    public BatteryTemp(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BatteryTemp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        this.context = context;
        this.prefs = this.context.getSharedPreferences("coolify_temp_preferences", Context.MODE_PRIVATE);
        
        // The first readable of the two sysfs paths wins. If neither can be read, tempFile stays
        // null and readTemperature leaves temperature unchanged.
        File tempFile1 = new File("/sys/class/power_supply/battery/temp");
		File tempFile2 = new File("/sys/class/power_supply/battery/batt_temp");
		
		if ((tempFile1.exists()) && (tempFile1.canRead())) {
			this.tempFile = tempFile1;
		} else if ((tempFile2.exists()) && (tempFile2.canRead())) {
			this.tempFile = tempFile2;
		} else {
			this.tempFile = null;
		}
    	
		File capacityFile1 = new File("/sys/class/power_supply/battery/capacity");
		
		if ((capacityFile1.exists()) && (capacityFile1.canRead())) {
			this.capacityFile = capacityFile1;
		} else {
			this.capacityFile = null;
		}
		
        setTextColor(Color.WHITE);
        setSingleLine(true);
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		
		// The initial enable flag and visibility come from preferences. The listener updates both
		// later.
		this.enabled = prefs.getBoolean("xposedturnon", true);
		
		if (this.enabled) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
		
		// Draws the first text at construction, before any broadcast arrives. For the speed mode
		// it only schedules the loop.
		applyPreferences(prefs);
    }
	
	@Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        
        IntentFilter filter = new IntentFilter();
        
        filter.addAction("coolify-statusbar-settings-update");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // Battery-changed is a sticky broadcast, so registering also delivers the latest battery
        // state at once.
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction("android.intent.action.coolifymainuiupdate");
        
        try {
            context.registerReceiver(receiver, filter);
            prefs.registerOnSharedPreferenceChangeListener(this);
            
            int thermalType = prefs.getInt("coolify_type", 0);
            
            // Speed sampling starts here with a fresh baseline, so the first tick counts only
            // bytes received since attach. Failures while registering are swallowed.
            if ((thermalType == 1) && (this.enabled)) {
            	lastSampleTime = SystemClock.elapsedRealtime();
            	lastRxBytes = TrafficStats.getTotalRxBytes();
    			handler.sendEmptyMessage(1);
            }
        } catch (Exception e) {
        }
    }
	
	@Override
    protected void onDetachedFromWindow() {
        try {
            context.unregisterReceiver(receiver);
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        } catch (Exception e) {
        }
        super.onDetachedFromWindow();
    }
	
	/**
	 * Replaces any pending run with one a second from now. TempHandler calls this after each tick
	 * to keep the loop going.
	 */
	public final void scheduleRefresh() {
		handler.removeCallbacks(refreshTask);
		handler.postDelayed(refreshTask, 1000L);
	}
	
	private boolean readTemperature() {
		boolean result = false;
		try {
			if (this.tempFile != null) {
				FileInputStream stream = new FileInputStream(this.tempFile);
				StringBuffer buffer = new StringBuffer("");
				byte[] bytes = new byte[1024];
				// The whole array is converted on every read, so unused zero bytes become
				// characters. The filter below strips them along with the newline.
				while (stream.read(bytes) != -1) {
					buffer.append(new String(bytes));
				}
				stream.close();
				// Keeps only digits, dots and minus signs before parsing. Any failure, including a
				// missing file, leaves temperature as it was and returns false.
				this.temperature = Integer.valueOf(buffer.toString().replaceAll("[^0-9.-]+", "")).intValue();
				result = true;
			}
		} catch (Exception e) {}
		return result;
	}
	
	private boolean readCapacity() {
		boolean result = false;
		try {
			if (this.capacityFile != null) {
				FileInputStream stream = new FileInputStream(this.capacityFile);
				StringBuffer buffer = new StringBuffer("");
				byte[] bytes = new byte[1024];
				while (stream.read(bytes) != -1) {
					buffer.append(new String(bytes));
				}
				stream.close();
				// Same parsing as readTemperature, except that minus signs are stripped too.
				this.batteryLevel = Integer.valueOf(buffer.toString().replaceAll("[^0-9.]+", "")).intValue();
				result = true;
			}
		} catch (Exception e) {}
		return result;
	}
	
	void showTemperature(int temp) {
        try {
        	boolean showUnit = prefs.getBoolean("coolify_show_unit", true);
        	
        	String str;
            
            String configMeasUnit = prefs.getString("coolify_measurement", "C");
            
            if (configMeasUnit.equals("F")) {
                // Converts tenths of a degree Celsius to Fahrenheit. For example, 345 gives 34.5 *
                // 9 / 5 + 32 = 94.1, printed as 94.10.
                float f = temp / 10.0F * 9.0F / 5.0F + 32.0F;
                try {
                	str = String.format("%s%s", new DecimalFormat("#.00").format(f), showUnit ? "℉" : "°");
                } catch (Exception e) {
                	str = "N/A" + (showUnit ? "℉" : "°");
                }
            } else {
                try {
                	int t = temp / 10;
                	// Builds the text from integer parts, so the sign survives values between -10
                	// and 0. For example, -25 gives t = -2 and remainder 5, so -2.5; -5 gives t =
                	// 0, and the explicit minus makes it -0.5.
                	str = (temp < 0 ? "-" : "") + Math.abs(t) + "." + Math.abs(temp - t * 10) + (showUnit ? "℃" : "°");
                } catch (Exception e) {
                	str = "N/A" + (showUnit ? "℃" : "°");
                }
            }
            
            // Position 1 gets padding on both sides; positions 0 and 2 only on the right. The same
            // block repeats in every show method.
            int position = prefs.getInt("coolify_position", 0);
            
            if (position == 0) {
            	this.setPadding(0, 0, 6, 0);
            } else if (position == 1) {
            	this.setPadding(6, 0, 6, 0);
            } else if (position == 2) {
            	this.setPadding(0, 0, 6, 0);
            }
            
            setText(str);
            setTextSize(prefs.getInt("coolify_temp_size", 14));
            
            int colorMode = prefs.getInt("coolify_color_mode", 0);
            
			TextView tv = TempStatusbarXposed.findStatusView();
			
			// When that view exists, its alpha is copied in every color mode, and mode 0 also
			// copies its current text color. Without it, mode 0 falls back to white.
			if (null != tv) this.setAlpha(tv.getAlpha());
			
			switch(colorMode) {
				case 0:
					if (null != tv) {
						this.setTextColor(tv.getCurrentTextColor());
						break;
					} else {
						this.setTextColor(Color.WHITE);
						break;
					}
				case 1:
					this.setTextColor(prefs.getInt("coolify_configured_color", Color.WHITE));
					
					break;
				case 2:
					int lowColor = prefs.getInt("coolify_color_low", -13350562);
		            int middleColor = prefs.getInt("coolify_color_middle", Color.WHITE);
		            int highColor = prefs.getInt("coolify_color_high", -4179669);
		            
		            // Thresholds are in the same tenths as temp. With the defaults, 250 is at
		            // least 200 but below 400, so it takes the middle color.
		            int middleTemp = prefs.getInt("coolify_temp_middle", 200);
		            int highTemp = prefs.getInt("coolify_temp_high", 400);
					
					if (temp >= highTemp) {
				    	this.setTextColor(highColor);
				    } else if (temp >= middleTemp) {
				    	this.setTextColor(middleColor);
				    } else {
				    	this.setTextColor(lowColor);
				    }
				    
				    break;
			}
			
	    } catch (Exception e) {
	    	// Any failure while rendering calls resetHookFlag, logs the error and leaves N/A as
	    	// the text.
	    	TempStatusbarXposed.resetHookFlag();
	    	Log.e("BatteryTemp", "Exception", e);
	    	SettingsUtils.logThrowable(e);
	    	setText("N/A");
	    }
	}
	
	final void showBatteryLevel(int level) {
        try {
        	boolean showUnit = prefs.getBoolean("coolify_show_unit", true);
        	
        	String str;
            
			try {
               // The level is printed as is, for example 90 becomes 90% or just 90 without the
               // unit.
               str = String.format("%s%s", level, (showUnit ? "%" : ""));
	        } catch (Exception e) {
	           str = "N/A" + (showUnit ? "%" : "");
	        }
			
			int position = prefs.getInt("coolify_position", 0);
            
            if (position == 0) {
            	this.setPadding(0, 0, 6, 0);
            } else if (position == 1) {
            	this.setPadding(6, 0, 6, 0);
            } else if (position == 2) {
            	this.setPadding(0, 0, 6, 0);
            }
			
			setText(str);
			setTextSize(prefs.getInt("coolify_temp_size", 14));
            
			int colorMode = prefs.getInt("coolify_battery_color_mode", 0);
            
			TextView tv = TempStatusbarXposed.findStatusView();
			
			if (null != tv) this.setAlpha(tv.getAlpha());
			
			switch(colorMode) {
				case 0:
					if (null != tv) {
						this.setTextColor(tv.getCurrentTextColor());
						break;
					} else {
						this.setTextColor(Color.WHITE);
						break;
					}
				case 1:
					this.setTextColor(prefs.getInt("coolify_battery_color", Color.WHITE));
					break;
				case 2:
					int lowColor = prefs.getInt("coolify_battery_color_low", -13350562);
		            int middleColor = prefs.getInt("coolify_battery_color_middle", Color.WHITE);
		            int highColor = prefs.getInt("coolify_battery_color_high", -4179669);
		            
		            // With the defaults, 35 is at least 20 but below 50, so it takes the middle
		            // color.
		            int middleLevel = prefs.getInt("coolify_battery_middle", 20);
		            int highLevel = prefs.getInt("coolify_battery_high", 50);
				    
					if (level >= highLevel) {
				    	this.setTextColor(highColor);
				    } else if (level >= middleLevel) {
				    	this.setTextColor(middleColor);
				    } else {
				    	this.setTextColor(lowColor);
				    }
				    
				    break;
			}
	    } catch (Exception e) {
	    	TempStatusbarXposed.resetHookFlag();
	    	Log.e("BatteryTemp", "Exception", e);
	    	SettingsUtils.logThrowable(e);
	    	setText("N/A");
	    }
	}
	
	void showTransferRate(long speed) {
		try {
			boolean showUnit = prefs.getBoolean("coolify_show_unit", true);
			
			String str;
			try {
	            String fStr = null, spaceUnit = null;
	            
	            // Formats the transferRate field, not the speed argument; TempHandler passes that
	            // field, so they match there. Units step at 1024, so 1536 B/s becomes 1.5 KB/s.
	            if (transferRate / 1048576f >= 1) {
	            	fStr = decimalFormat.format(transferRate / 1048576f);
	            	spaceUnit = " MB/s";
	            } else if (transferRate / 1024f >= 1) {
	            	fStr = decimalFormat.format(transferRate / 1024f);
	            	spaceUnit = " KB/s";
	            } else {
	            	fStr = decimalFormat.format((float)transferRate);
	            	spaceUnit = " B/s";
	            }
	            
	            if (!showUnit) {
	            	str = fStr;
	            } else {
	            	str = fStr + spaceUnit;
	            }
	        } catch (Exception e) {
	            str = "0.0" + (showUnit ? " B/s" : "");
	        }
			
			int position = prefs.getInt("coolify_position", 0);
            
            if (position == 0) {
            	this.setPadding(0, 0, 6, 0);
            } else if (position == 1) {
            	this.setPadding(6, 0, 6, 0);
            } else if (position == 2) {
            	this.setPadding(0, 0, 6, 0);
            }
			
			setText(str);
			setTextSize(prefs.getInt("coolify_temp_size", 14));
            
			int colorMode = prefs.getInt("coolify_speed_color_mode", 0);
            
			TextView tv = TempStatusbarXposed.findStatusView();
			
			if (null != tv) this.setAlpha(tv.getAlpha());
			
			switch(colorMode) {
				case 0:
					if (null != tv) {
						this.setTextColor(tv.getCurrentTextColor());
						break;
					} else {
						this.setTextColor(Color.WHITE);
						break;
					}
				case 1:
					this.setTextColor(prefs.getInt("coolify_speed_color", Color.WHITE));
					break;
				case 2:
					int lowColor = prefs.getInt("coolify_speed_color_low", -13350562);
		            int middleColor = prefs.getInt("coolify_speed_color_middle", Color.WHITE);
		            int highColor = prefs.getInt("coolify_speed_color_high", -4179669);
		            
		            // The default thresholds equal the 1 KB/s and 1 MB/s unit steps used for the
		            // text.
		            int middleSpeed = prefs.getInt("coolify_speed_middle", 1024);
		            int highSpeed = prefs.getInt("coolify_speed_high", 1048576);
				    
					if (speed >= highSpeed) {
				    	this.setTextColor(highColor);
				    } else if (speed >= middleSpeed) {
				    	this.setTextColor(middleColor);
				    } else {
				    	this.setTextColor(lowColor);
				    }
				    
				    break;
			}
		} catch (Exception e) {
			TempStatusbarXposed.resetHookFlag();
			Log.e("BatteryTemp", "Exception", e);
			SettingsUtils.logThrowable(e);
			// On failure the text falls back to a zero rate rather than N/A.
			boolean showUnit = prefs.getBoolean("coolify_show_unit", true);
			setText("0.0" + (showUnit ? " B/s" : ""));
		}
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	    // A position change first detaches this view, then lets iconPlacer insert it at the new
	    // spot, then falls through to re-render.
	    if (key.equals("coolify_position")) {
			int position = sharedPreferences.getInt("coolify_position", 0);
			if (this.getParent() != null) {
				((ViewGroup)this.getParent()).removeView(this);
			}
			if (position == 0) {
				iconPlacer.placeBeforeStatusIcons();
				this.setPadding(0,0,6,0);
			} else if (position == 1) {
				iconPlacer.placeInIcons();
				this.setPadding(6,0,6,0);
			} else if (position == 2) {
				iconPlacer.showInNotificationArea();
				this.setPadding(0,0,6,0);
			}
	    } else if (key.equals("xposedturnon")) {
	    	this.enabled = sharedPreferences.getBoolean("xposedturnon", true);
	    	
	    	// Disabling stops the loop, hides the view and returns before applyPreferences, so
	    	// nothing is redrawn. Enabling falls through and redraws.
	    	if (!this.enabled) {
	    		handler.removeCallbacks(refreshTask);
	    		setVisibility(View.GONE);
	    		return;
	    	} else {
	    		setVisibility(View.VISIBLE);
	    	}
	    }
	    // Every other key also lands here, so any setting change re-renders the current mode.
	    applyPreferences(sharedPreferences);
	}
	
	// coolify_type: 0 temperature, 1 network speed, 2 battery level, 3 custom text, 4 day of week
	void applyPreferences(SharedPreferences prefs) {
		int type = prefs.getInt("coolify_type", 0);
		
		if (type == 0) {
			// Each one-shot mode cancels the speed loop first, so switching away from type 1 stops
			// sampling.
			handler.removeCallbacks(refreshTask);
			readTemperature();
			showTemperature(temperature);
		} else if (type == 2) {
			handler.removeCallbacks(refreshTask);
			readCapacity();
			showBatteryLevel(batteryLevel);
		} else if (type == 1) {
			// Type 1 only schedules the next tick. The text changes when TempHandler runs a second
			// later.
			scheduleRefresh();
		} else if (type == 3) {
			handler.removeCallbacks(refreshTask);
			customName = prefs.getString("coolify_name", "^_^");
			
			showCustomText(customName);
		} else if (type == 4) {
			handler.removeCallbacks(refreshTask);
			// The weekday is computed on each call, so it changes only when something triggers
			// applyPreferences again.
			dayName = currentDayName();
			
			showCustomText(dayName);
		}
	}
	
	private void showCustomText(String text) {
		try {
			int position = prefs.getInt("coolify_position", 0);
            
            if (position == 0) {
            	this.setPadding(0, 0, 6, 0);
            } else if (position == 1) {
            	this.setPadding(6, 0, 6, 0);
            } else if (position == 2) {
            	this.setPadding(0, 0, 6, 0);
            }
			
			setText(text);
			setTextSize(prefs.getInt("coolify_temp_size", 14));
            
			TextView tv = TempStatusbarXposed.findStatusView();
			if(tv != null) this.setAlpha(tv.getAlpha());
			
			// Custom text and weekday always use the battery fixed-color setting; they have no
			// color mode.
			this.setTextColor(prefs.getInt("coolify_battery_color", Color.WHITE));
    	} catch(Exception e) {
    		TempStatusbarXposed.resetHookFlag();
			Log.e("BatteryTemp", "Exception", e);
			SettingsUtils.logThrowable(e);
			setText("N/A");
    	}
	}
	
	private static String currentDayName() {
		String str;
		try {
			// EEEE gives the full weekday name in the default locale, for example Monday.
			str = new SimpleDateFormat("EEEE").format(new Date());
		} catch(Exception exc) {
			str = "N/A";
		}
	    return str;
	}
}
