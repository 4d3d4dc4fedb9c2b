/*
 * Static helpers for the app's screens. cacheRunningServices fills the shared
 * CoolifyApplication.mServiceMap with process names of running services. shareScreenshot captures
 * a view to a PNG and sends it to one given component. Several formatters turn integer
 * temperatures in tenths of a degree Celsius into display strings. The rest list read-ahead files,
 * pick thermometer drawables and gradient colors, convert dp, and check connectivity. The methods
 * don't call each other, except formatBatteryTemperature using formatCelsiusDecimal; the only
 * shared state is mServiceMap.
 */
package com.elravia.coolify.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.common.util.FileUtils;
import com.elravia.coolify.AppConfig;
import com.elravia.coolify.CoolifyApplication;
import com.elravia.coolify.R;

import java.io.File;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class CoolifyUtils {

	/**
	 * The map is cleared first, so after each call it holds only this snapshot. Key and value are
	 * both the process name, so it works as a set; up to 999 services are requested.
	 */
	public static void cacheRunningServices(Context context) {
		CoolifyApplication.mServiceMap.clear();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
        List<RunningServiceInfo> services = activityManager.getRunningServices(999);

        int count = services != null ? services.size() : 0;

        for (int i = 0; i < count; i++) {
            RunningServiceInfo runningService = services.get(i);

            // A service that is neither started nor has a client label resource is skipped.
            if (!runningService.started && runningService.clientLabel == 0) {
                continue;
            }

            if ((runningService.flags & RunningServiceInfo.FLAG_PERSISTENT_PROCESS) != 0) {
                // Don't count persistent processes
                continue;
            }

            // Several services in one process yield a single entry.
            if (!CoolifyApplication.mServiceMap.containsKey(runningService.process)) {
                CoolifyApplication.mServiceMap.put(runningService.process, runningService.process);
            }
        }
    }

	/**
	 * The old file is deleted before saving, so a failed capture leaves no stale image. That makes
	 * the existence check below choose between an image share and a text-only share. Request code
	 * 1002 comes back in the activity's onActivityResult.
	 */
	public static void shareScreenshot(final Activity activity, View view, ComponentName componentName) {
		String path;
		if (FileUtils.isSdcardAvailable()) {
			// mkdir creates one level only, so DCIM must exist before the coolify subfolder is
			// made.
			File appDir = new File(FileUtils.getExternalStoragePath() + "/DCIM");
			if (!appDir.exists()) {
				try {
					appDir.mkdir();
				} catch (Exception e) {
				}
			}
			appDir = new File(appDir + "/coolify");
			if (!appDir.exists()) {
				try {
					appDir.mkdir();
				} catch (Exception e) {
				}
			}
			path = appDir.getPath() + "/screenshot_coolify.png";
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
			FileUtils.saveBitmap(FileUtils.captureView(view), path);
		} else {
			path = "/data/data/" + activity.getPackageName() + "/screenshot.png";
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
			FileUtils.saveBitmap(FileUtils.captureView(view), path);
		}

		File file = new File(path);

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		if (file.exists()) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share));
			intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_info));
			intent.putExtra("sms_body", activity.getString(R.string.share_info));
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		} else {
			intent.setType("text/*");
			intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share));
			intent.putExtra("sms_body", activity.getString(R.string.share_info));
			intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_info));
		}
		// Setting the component sends the intent straight to that app with no chooser; if it can't
		// be started, the Throwable is only logged.
		intent.setComponent(componentName);
		try {
			activity.startActivityForResult(intent, 1002);
		} catch (Throwable ex) {
			Log.e("Exception", "e", ex);
		}
	}

	/**
	 * Converts a Celsius difference, so there is no +32 offset: 50 gives 5.0, then 9.0, then
	 * "9.00" plus the unit. The "#.00" pattern drops a zero integer part, so 5 gives ".90". On
	 * failure Float's own toString is used.
	 */
	public static String formatFahrenheitDelta(Context context, int temp) {
		float f = temp / 10.0f;
		float fahrenheit = f * 9.0f / 5.0f;
    	String result = null;
    	try {
    		result = new DecimalFormat("#.00").format(fahrenheit);
    		result = String.format("%s%s", new Object[] {
    			result, context.getString(R.string.fahrenheit_temperature_units)
    		});
    	} catch (Exception exception) {
    		result = String.format("%s%s", new Object[] {
    			Float.valueOf(fahrenheit), context.getString(R.string.fahrenheit_temperature_units)
    		});
    	}
    	return result;
	}

    /**
     * Same as the delta version plus 32: 370 gives 37.0, then 98.6, then "98.60" plus the unit.
     */
    public static String formatFahrenheit(Context context, int temp) {
    	float f = temp / 10.0f;
		float fahrenheit = f * 9.0f / 5.0f + 32.0f;
    	String result = null;
    	try {
    		result = new DecimalFormat("#.00").format(fahrenheit);
    		result = String.format("%s%s", new Object[] {
    			result, context.getString(R.string.fahrenheit_temperature_units)
    		});
    	} catch (Exception exception) {
    		result = String.format("%s%s", new Object[] {
    			Float.valueOf(fahrenheit), context.getString(R.string.fahrenheit_temperature_units)
    		});
    	}
    	return result;
    }

    /**
     * 45 becomes "45%".
     */
    public static String formatPercent(int percent) {
        return new StringBuilder(String.valueOf(percent)).append("%").toString();
    }

    /**
     * The result is never null; a missing or unlistable bdi directory gives an empty list.
     */
    public static List<File> listReadAheadFiles() {
        List<File> readAheadFiles = new ArrayList<File>();

        File bdiDir = new File("/sys/devices/virtual/bdi/");
        if (!bdiDir.exists() || !bdiDir.isDirectory()) {
            return readAheadFiles;
        }

        File[] roots = bdiDir.listFiles();
        if (roots == null) {
            return readAheadFiles;
        }

        for (File root : roots) {
            if (root == null || !root.isDirectory()) {
                continue;
            }
            // File(File, String) appends the child under root, leading slash included, giving
            // root/read_ahead_kb.
            File f = new File(root, "/read_ahead_kb");
            if (f.exists()) {
            	readAheadFiles.add(f);
            }
        }
        return readAheadFiles;
    }

    /**
     * 365 gives "36.5" plus the unit; if an exception is caught, the number part is "0".
     */
    public static String formatBatteryTemperature(Context context, int temp) {
    	String s = null;
    	try {
    		s = formatCelsiusDecimal(temp) + context.getString(R.string.battery_temperature_units);
    	} catch (Exception e) {
    		s = "0" + context.getString(R.string.battery_temperature_units);
    	}
        return s;
    }

    /**
     * setLatestEventInfo is found by reflection at run time. If it is absent or the call fails,
     * the exception is swallowed and the notification comes back unchanged.
     */
    public static Notification setLatestEventInfoCompat(Notification notification, Context context, PendingIntent pendingintent, String title, String text) {
        try {
        	Method method = notification.getClass().getMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
        	method.invoke(notification, new Object[] { context, title, text, pendingintent });
        } catch (Exception exception) { }
        return notification;
    }

	/**
	 * Returns true only when an active network exists and reports available; a null manager or any
	 * Throwable gives false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager connectivitymanager = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(connectivitymanager == null)
				return false;
			NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
			return networkinfo != null && networkinfo.isAvailable();
		} catch(Throwable throwable) {
			return false;
		}
	}

	/**
	 * The first color is at the top edge, the last at the bottom.
	 */
	public static GradientDrawable createGradientDrawable(int colors[]) {
		return new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, colors);
	}

	/**
	 * Input is tenths as text and output is whole degrees: "365" gives 36.5, then 97.7, then "98".
	 * Null or non-numeric input leaves "N/A".
	 */
	public static String convertCelsiusStringToFahrenheit(String celsius) {
		String fahrenheit = "N/A";
		try {
			float f = Integer.parseInt(celsius) / 10.0f;
			float f1 = f * 9.0f / 5.0f + 32.0f;
			fahrenheit = new DecimalFormat("#").format(f1);
		} catch (Throwable e) {
		}

		return fahrenheit;
	}

	/**
	 * Integer division truncates toward zero: "365" gives "36" and "-15" gives "-1".
	 */
	public static String getWholeTemperature(String celsius) {
		String whole = "N/A";
		try {
			whole = Integer.toString(Integer.parseInt(celsius) / 10);
		} catch (Throwable e) {
		}

		return whole;
	}

	/**
	 * One decimal place: 365 gives "97.7" and 0 gives "32.0". An empty string is returned only if
	 * an exception is caught.
	 */
	public static String formatFahrenheitDecimal(int celsius) {
		String fahrenheit = "";
		try {
			float f = celsius / 10.0f;
			float f1 = f * 9.0f / 5.0f + 32.0f;
			fahrenheit = new DecimalFormat("#.0").format(f1);
		} catch (Exception e) {
		}

		return fahrenheit;
	}

	public static String formatCelsiusDecimal(int celsius) {
		String celsiusStr = "";
		try {
			// Whole and tenths parts come from integer math, with the sign added separately so
			// values between -9 and -1 keep it: -15 gives "-1.5" and -5 gives "-0.5".
			celsiusStr = new StringBuilder(celsius < 0 ? "-" : "").append(Math.abs(celsius / 10)).append(".").append(Math.abs(celsius - (celsius / 10) * 10)).toString();
		} catch (Exception e) {
		}

		return celsiusStr;
	}

	public static int dpToPx(Resources r, int dp) {
		float density = r.getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest: 3dp at density 1.5 gives 4.5 + 0.5, which
		// is 5.
		return (int) (dp * density + 0.5f);
	}

    /**
     * Each band runs from its lower whole degree up to the next band, e.g. 38.5 is in 38_36;
     * readings below 21 show thermometer_20.
     */
    public static int getThermometerDrawable(float temperature) {
        // This start value is always replaced, since the chain ends in an else. NaN fails every
        // comparison and gets thermometer_20.
        int drawableId = R.drawable.thermometer_35_33;
        if (temperature >= 48.0f) {
            drawableId = R.drawable.thermometer_50_48;
        } else if (temperature >= 45.0f) {
            drawableId = R.drawable.thermometer_47_45;
        } else if (temperature >= 42.0f) {
            drawableId = R.drawable.thermometer_44_42;
        } else if (temperature >= 39.0f) {
            drawableId = R.drawable.thermometer_41_39;
        } else if (temperature >= 36.0f) {
            drawableId = R.drawable.thermometer_38_36;
        } else if (temperature >= 33.0f) {
            drawableId = R.drawable.thermometer_35_33;
        } else if (temperature >= 30.0f) {
            drawableId = R.drawable.thermometer_32_30;
        } else if (temperature >= 27.0f) {
            drawableId = R.drawable.thermometer_29_27;
        } else if (temperature >= 24.0f) {
            drawableId = R.drawable.thermometer_26_24;
        } else if (temperature >= 21.0f) {
            drawableId = R.drawable.thermometer_23_21;
        } else {
            drawableId = R.drawable.thermometer_20;
        }
        return drawableId;
    }

	/**
	 * Indices 0 through 10 map to the eleven AppConfig pairs in order; any other index returns
	 * null.
	 */
	public static int[] getGradientColors(int colorIndex) {
		int colors[] = null;
		if(colorIndex == 0) {
			colors = AppConfig.colorPair1;
		} else if(colorIndex == 1) {
			colors = AppConfig.colorPair2;
		} else if(colorIndex == 2) {
			colors = AppConfig.colorPair3;
		} else if(colorIndex == 3) {
			colors = AppConfig.colorPair4;
		} else if(colorIndex == 4) {
			colors = AppConfig.colorPair5;
		} else if(colorIndex == 5) {
			colors = AppConfig.colorPair6;
		} else if(colorIndex == 6) {
			colors = AppConfig.colorPair7;
		} else if(colorIndex == 7) {
			colors = AppConfig.colorPair8;
		} else if(colorIndex == 8) {
			colors = AppConfig.colorPair9;
		} else if(colorIndex == 9) {
			colors = AppConfig.colorPair10;
		} else if(colorIndex == 10) {
			colors = AppConfig.colorPair11;
		}
		return colors;
	}
}
