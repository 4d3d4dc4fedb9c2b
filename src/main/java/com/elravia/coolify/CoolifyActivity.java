/*
 * Shows the battery temperature as digit images, a line graph of recent readings and a health
 * message, and lets the user start or stop the cooling service. Readings come from the CoolifyExec
 * singleton: broadcastTemperature reads its last values and posts them to messageHandler as
 * message 2, and showTemperature turns them into digits, graph points and text. onResume registers
 * the battery receiver and, when a sysfs temperature file exists, schedules updateRunnable;
 * onPause and onDestroy remove those callbacks again. Starting the cooling goes through
 * ControlManager and root checks, whose progress and outcome return here through the StatusView
 * and result callbacks. The share, more-menu and background popups share one popupWindow field,
 * and onItemClick routes their clicks by adapter type.
 */
package com.elravia.coolify;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.common.util.DateUtils;
import com.common.util.DeviceUtils;
import com.common.util.HandlerMessenger;
import com.common.util.RootChecker;
import com.elravia.base.ui.BestToast;
import com.elravia.base.ui.ListPopupWindow;
import com.elravia.base.ui.TextToggleButton;
import com.elravia.coolify.adapter.BackgroundAdapter;
import com.elravia.coolify.adapter.ShareChooserAdapter;
import com.elravia.coolify.control.StatusView;
import com.elravia.coolify.control.ControlListener;
import com.elravia.coolify.control.ControlManager;
import com.elravia.coolify.control.RootController;
import com.elravia.coolify.gui.BaseActivity;
import com.elravia.coolify.gui.HistoryActivity;
import com.elravia.coolify.gui.SettingsActivity;
import com.elravia.coolify.gui.dialog.AboutDialog;
import com.elravia.coolify.gui.dialog.BackgroundDialog;
import com.elravia.coolify.gui.dialog.LoadingDialog;
import com.elravia.coolify.gui.dialog.RootResultListener;
import com.elravia.coolify.gui.dialog.UpgradeDialog;
import com.elravia.coolify.service.CoolifyService;
import com.elravia.coolify.util.CoolifyUtils;
import com.elravia.coolify.view.GraphView;
import com.elravia.coolify.view.GraphView.GraphViewData;
import com.elravia.coolify.view.GraphView.GraphViewSeries;
import com.elravia.coolify.view.GraphView.LegendAlign;
import com.elravia.coolify.view.GraphView.Queue;
import com.elravia.coolify.view.LineGraphView;

import java.io.File;
import java.util.Date;

/**
 * Implements several callback interfaces, so one instance serves as click target, popup listener,
 * root-status view and the body of the background thread started in onCreate.
 */
public class CoolifyActivity extends BaseActivity implements AdapterView.OnItemClickListener, PopupWindow.OnDismissListener,ControlListener, StatusView, RootResultListener,Runnable {
	
    private static String logTag = "CoolifyActivity";
    /**
     * Target app for sharing. onItemClick sets it from the chosen ResolveInfo before
     * launchRunnable starts, and shareToSelectedApp reads it.
     */
    ComponentName componentName;
	private UpgradeDialog upgradeDialog;

    
    private IntentFilter batteryFilter;
    
    /**
     * Digit images for the hundreds, tens, ones and first decimal place, plus a thermometer icon
     * chosen from the reading.
     */
    ImageView oneImage,tenImage,hundredImage,floatImage,thermometerImage;
    TextView healthText;
    
    private LinearLayout tempLayout;
    
    private AboutDialog aboutDialog;
    /**
     * Static, so readings stay for the life of the process and the graph refills when the activity
     * is recreated. Created with the argument 10.
     */
    public static Queue temperatureQueue = new Queue(10);
    GraphViewSeries temperatureSeries;
    GraphView graph;
    
    private BackgroundDialog backgroundDialog;
    
    /**
     * Holds whichever popup was opened last. Each opener replaces it, and onDismiss, onPause and
     * the back key close it.
     */
    private ListPopupWindow popupWindow;
    
	private LoadingDialog loadingDialog;
	private TextView loadingText;
	
    private TextToggleButton turnOffToggle; 
    
    /**
     * Started on its own thread from onItemClick once componentName has been set for sharing.
     */
    private Runnable launchRunnable=new ActivityStartRunnable(this);
    

	/**
	 * Receives message 2 with readings from broadcastTemperature and runs updateRunnable. onPause,
	 * onResume and onDestroy remove callbacks from this handler.
	 */
	Handler messageHandler = new ActivityMessageHandler(this);
    
    
    /**
     * Registered in onResume with batteryFilter and unregistered in onPause.
     */
    private BroadcastReceiver batteryReceiver = new BatteryReceiver(this);
    
    Runnable updateRunnable = new PollRunnable(this);
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        // Index 0 to 10 selects a built-in gradient and 11 selects a custom picture through
        // loadBackground. With no saved value the index is 0, a gradient.
        AppConfig.themeIndex=preferences.getInt("BackgroundIndex", 0);
        
        if(AppConfig.themeIndex<=10){
        	int colors[]=CoolifyUtils.getGradientColors(AppConfig.themeIndex);
        	// Only a two-colour array is used as the gradient. Any other result falls back to the
        	// pair AppConfig.colorPair1.
        	if(colors!=null&&colors.length==2){
        		findViewById(R.id.mainLayout).setBackgroundDrawable(CoolifyUtils.createGradientDrawable(colors));
        	}else{
        		findViewById(R.id.mainLayout).setBackgroundDrawable(CoolifyUtils.createGradientDrawable(AppConfig.colorPair1));
        	}
        	
        	// The tint follows the first gradient colour only when isImmersiveMode is set.
        	if(AppConfig.isImmersiveMode&&colors!=null){
        		themeController.setTintColor(colors[0]);
        	}
        }else if(AppConfig.themeIndex==11){
        	loadBackground();
        }
        
        
        // Runs for every theme index, after any tint colour set above.
        themeController.updateTint();
        themeController.applyTint();
        
        // The ControlManager lives on the application object, so it outlasts this activity. It is
        // created only once.
        if(CoolifyApplication.app.getControlManager() == null){
			CoolifyApplication.app.setControlManager(new ControlManager());
		}
        
        loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingText = (TextView) loadingDialog.findViewById(R.id.loadingText);
		loadingText.setText(R.string.init);
		
		// These preferences must be loaded before the graph is built, because the graph title
		// below depends on isFahrenheit.
		AppConfig.isFahrenheit=preferences.getBoolean("isFahrenheit", false);
		AppConfig.isNotification=preferences.getBoolean("isNotification", true);
		AppConfig.isSupportRoot=preferences.getBoolean("isSupportRoot", false);
		AppConfig.isNoService=preferences.getBoolean("isNoService", false);

        turnOffToggle = (TextToggleButton) findViewById(R.id.turnOffToggle);
        tempLayout = (LinearLayout) findViewById(R.id.tempLinearLayout);
        
        // The single seed point is replaced below by the queue contents before the series is
        // attached to the graph.
        temperatureSeries = new GraphViewSeries(getString(R.string.temperature), 0xff8cebff
            , new GraphViewData[] {new GraphViewData(1.0, 200.0)});
        
        graph = new LineGraphView(getBaseContext(), AppConfig.isFahrenheit?(getString(R.string.temperature)+" "+getString(R.string.fahrenheit_temperature_units))
        		:(getString(R.string.temperature)+" "+getString(R.string.battery_temperature_units)));// headerTitle
        
        graph.setShowLegend(false);
        graph.setTextSize(CoolifyUtils.dpToPx(getResources(), 14));
        graph.setTypeface(Typeface.create("serif", Typeface.NORMAL));
        graph.setTextColor(0xff3f3f3f);
        graph.setLegendAlign(LegendAlign.BOTTOM);
        
        graph.setLegendWidth(155f);
        
        // Labels and bounds are in tenths of a degree Celsius, because showTemperature pushes
        // values in those units. The range 200 to 600 covers 20.0 to 60.0 °C, even when
        // isFahrenheit is set.
        graph.setVerticalLabels(new String[]{"600", "500", "400", "300", "200"});
        
        
        graph.setHorizontalLabels(new String[]{"1", "2", "3", "4", "5"});
        
        graph.setManualYAxisBounds(600.0, 200.0);
        
        // Fills the series from the shared static queue, so readings taken before a recreation
        // reappear at once.
        temperatureSeries.setGraphViewDatas(temperatureQueue.getResetXValueQueueData());
            
        
        graph.setSeries(temperatureSeries);

        tempLayout.addView(graph);
        
        View turnonButton=findViewById(R.id.turnonButton);
		turnonButton.setOnClickListener(this);
		turnOffToggle.setOnClickListener(this);
		
		findViewById(R.id.moreImage).setOnClickListener(this);
		findViewById(R.id.shareImage).setOnClickListener(this);
		
		healthText=(TextView) findViewById(R.id.healthText);
        
        // ACTION_BATTERY_CHANGED is a sticky broadcast. Registering for it in onResume delivers
        // the current battery state right away.
        batteryFilter = new IntentFilter();
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

        
        oneImage = (ImageView) findViewById(R.id.oneImage);
        tenImage = (ImageView) findViewById(R.id.tenImage);
        floatImage = (ImageView) findViewById(R.id.floatImage);
        thermometerImage = (ImageView) findViewById(R.id.thermometerImage);
        hundredImage=(ImageView) findViewById(R.id.hundredImage);
        
        Context ctx = getBaseContext();

        if (ctx != null) {
            // Only debuggable builds call hangupProcessGroup, and they pass it the negated process
            // id.
            if ((ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0){
            	CoolifyExec.hangupProcessGroup(-(android.os.Process.myPid()));
            }
        }
		
		// The thread executes run(), which calls batteryUpdate away from the UI thread.
		new Thread(this).start();

	}

	
	@Override
	public void onClick(View v) {
		// The start button only shows a toast on a device without root. On a rooted device the
		// loading dialog stays up while ControlManager works.
		if(v.getId() == R.id.turnonButton){
			if (RootChecker.isRooted()) {
				if(loadingDialog != null && !loadingDialog.isShowing() && !isFinishing()){
					loadingDialog.show();
				}
				// If root has not yet been granted, ControlManager starts with this activity as
				// listener. RootController gets this activity as status view, so showStatus can
				// update the loading text.
				if(CoolifyApplication.app.getControlManager() != null && !CoolifyApplication.app.getControlManager().isRootGranted()){
					RootController.getInstance().setStatusView(this);
					CoolifyApplication.app.getControlManager().setStopped(false);
					if(CoolifyApplication.app != null){
						CoolifyApplication.app.getControlManager().setListener(this);
						CoolifyApplication.app.getControlManager().start();
					}else{
						CoolifyApplication.app = (CoolifyApplication) getApplication();
						CoolifyApplication.app.getControlManager().setListener(this);
						CoolifyApplication.app.getControlManager().start();
					}
				}else if(CoolifyApplication.app.getControlManager() != null && CoolifyApplication.app.getControlManager().isRootGranted()){
					RootController.getInstance().setStatusView(this);
					CoolifyApplication.app.getControlManager().setStopped(false);
					Intent intent = new Intent(getBaseContext(), CoolifyService.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startService(intent);
				}
			} else {
				BestToast.makeText(getBaseContext(), R.string.your_device_does_not_support_root, Toast.LENGTH_SHORT);
			}
		}else if(v.getId() == R.id.turnOffToggle){
			// Detaches the status view first, so RootController stops updating this activity, then
			// stops the service and swaps the fan back to the temperature icon.
			if (RootController.getInstance().getStatusView() != null) {
				RootController.getInstance().setStatusView(null);
			}
			stopService(new Intent(getBaseContext(), CoolifyService.class));
	        findViewById(R.id.fanImage).setVisibility(View.GONE);
	        findViewById(R.id.tempImage).setVisibility(View.VISIBLE);
	        findViewById(R.id.fanImage).clearAnimation();
	        
	        refreshToggleState();
	        
	        if(RootChecker.isRooted()&&CoolifyApplication.app.getControlManager().isRootGranted()){
	        	BestToast.makeText(getBaseContext(), R.string.it_is_invalid_after_reboot, Toast.LENGTH_SHORT);
	        }
		}else if(v.getId() == R.id.moreImage){
			showMenu(v);
		}else if(v.getId() == R.id.shareImage){
			// The share popup is 160 dp wide. If the dp conversion returns 0, it falls back to
			// half the screen width.
			popupWindow = new ListPopupWindow(getBaseContext());
			popupWindow.setAdapter(new ShareChooserAdapter(getBaseContext()));
			popupWindow.setAnimationStyle(R.style.PopupAnimation);
			popupWindow.setListSelector(getResources().getDrawable(R.drawable.holo_light));
			popupWindow.setAnchorView(findViewById(R.id.shareImage));
			int width = CoolifyUtils.dpToPx(getResources(), 160);
			if(width == 0){
				width = getResources().getDisplayMetrics().widthPixels / 2;
			}
			popupWindow.setWidth(width);
			popupWindow.setModal(true);
			popupWindow.setOnDismissListener(this);
			popupWindow.setOnItemClickListener(this);
			popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_popup));
			popupWindow.show();
		}else{
			super.onClick(v);
		}
	}
	
	/**
	 * Builds the more menu as a plain ArrayAdapter list. onItemClick later recognises it by its
	 * adapter type and its entry count.
	 */
	private void showMenu(View v) {
		String [] names;
		
		names=new String[]{
			    getString(R.string.cooling),
			    getString(R.string.settings),
			    getString(R.string.background),
			    getString(R.string.upgrade),
			    getString(R.string.about),
			    getString(R.string.recommend)
			};
		
		// Stores the time of the first menu opening under "menutime". It is written only while the
		// preference is still absent and reads as 0.
		long firstMenuTime=preferences.getLong("menutime", 0);
		
		if(firstMenuTime==0){
			firstMenuTime=System.currentTimeMillis();
			Editor editor = preferences.edit();
			editor.putLong("menutime", firstMenuTime);
			editor.commit();
		}
		
		// Within 7 days of that first opening on the "android" channel, a shorter four-entry list
		// replaces the six-entry one.
		if(DateUtils.daysBetween(new Date(System.currentTimeMillis()), new Date(firstMenuTime))<=7&&"android".equals(DeviceUtils.getChannel(this))){
			names=new String[]{
					getString(R.string.cooling),
				    getString(R.string.settings),
				    getString(R.string.background),
				    getString(R.string.about)
				};
		}
		
		
		popupWindow = new ListPopupWindow(getBaseContext());
		popupWindow.setAdapter(new ArrayAdapter<String>(getBaseContext(), R.layout.rowmorelayout, R.id.menuText, names));
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.setListSelector(getResources().getDrawable(R.drawable.holo_light));
		popupWindow.setAnchorView(v);
		
		// The width comes from the widest label measured at 16 dp, with ten trailing spaces added
		// as padding.
		int width = 0;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(CoolifyUtils.dpToPx(getResources(), 16));
        
        for(int i=0;i<names.length;i++){
        	int textWidth= (int) paint.measureText(names[i]+"          ");
        	if(textWidth>width){
        		width=textWidth;
        	}
        }
        
        
        if(width == 0){
			width = getResources().getDisplayMetrics().widthPixels / 2;
		}
		popupWindow.setWidth(width);
		popupWindow.setOnDismissListener(this);
		popupWindow.setOnItemClickListener(this);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_popup));
		popupWindow.show();
	}
	
    /**
     * Puts nothing into the bundle and does not call the superclass.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
    
	@Override
    protected void onPause() {
        super.onPause();
		// Removes pending polls and messages from both this handler and the inherited one, so no
		// UI update runs after the pause.
		messageHandler.removeCallbacks(updateRunnable);
		messageHandler.removeCallbacksAndMessages(null);
		handler.removeCallbacksAndMessages(null);
		// Dialogs and animations are closed here only while the activity is not finishing.
		// onDestroy dismisses the loading and background dialogs.
		if(!isFinishing()){
			findViewById(R.id.tempImage).clearAnimation();
	        findViewById(R.id.fanImage).clearAnimation();
	        
			onDismiss();
			
			if(upgradeDialog!=null&&upgradeDialog.isShowing()){
				upgradeDialog.dismiss();
			}
			
			if(aboutDialog!=null&&aboutDialog.isShowing()){
				aboutDialog.dismiss();
			}
			
		
			if(backgroundDialog!=null&&!backgroundDialog.isShowing()){
				backgroundDialog.dismiss();
			}
			
		}
		
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, for example when registration failed in onResume. The catch logs it.
		try {
			unregisterReceiver(batteryReceiver);
		} catch (Exception e) {
			Log.e(logTag, "Exception", e);
		}
    }
	
	/**
	 * Captures mainLayout as a screenshot through CoolifyUtils.shareScreenshot and aims it at
	 * componentName. It is skipped once the activity is finishing.
	 */
	static void shareToSelectedApp(CoolifyActivity activity) {
		if(!activity.isFinishing()){
			CoolifyUtils.shareScreenshot(activity, (FrameLayout) activity.findViewById(R.id.mainLayout), activity.componentName);
		}
	}
	
    final void broadcastTemperature() {
    	if(!isFinishing()){
    		// Reads the last values CoolifyExec holds; nothing new is measured here.
    		int theTemperature = CoolifyExec.getInstance().getLastTemperature();
    		int plug=CoolifyExec.getInstance().getLastPlugType();
    		int status=CoolifyExec.getInstance().getLastStatus();
    		int health=CoolifyExec.getInstance().getLastHealth();
    		
    		// The broadcast carries only the temperature. The handler message carries all four
    		// values in the order temperature, plug type, status, health.
    		Intent intent = new Intent("android.intent.action.coolifymainuiupdate");
    		intent.putExtra("temperature", theTemperature);
    		sendBroadcast(intent);
    		
    		HandlerMessenger.sendMessage(messageHandler, 2, new int[] {theTemperature,plug,status,health});
    	}	
	}
    
    // temperature is given in tenths of a degree Celsius
    static void showTemperature(CoolifyActivity activity, int temperature, int plugType, int status, int health) {
    	// temperature is in tenths of a degree Celsius and is always pushed to the graph in those
    	// units. Only the big digit images switch to Fahrenheit when isFahrenheit is set.
    	if(AppConfig.isFahrenheit){
    		// Example: 365 tenths gives 36.5 × 9 / 5 + 32 = 97.7, string "97.7". The dot is at 2,
    		// so decimal is 7 and whole is 97, giving ones 7, tens 9, hundreds 0. Only the first
    		// digit after the point is shown.
    		String fahrenheit = String.valueOf(temperature / 10.0F * 9.0F / 5.0F + 32.0F);
    		int dotIndex = fahrenheit.indexOf(".");
    		// The thermometer icon is chosen from the Celsius value even in Fahrenheit mode. A
    		// value of 0 or less leaves the previous icon in place.
    		float value = toTemperatureFloat(temperature);
    		if(value > 0.0F){
    			activity.thermometerImage.setImageResource(CoolifyUtils.getThermometerDrawable(value));
    		}
    		int decimal;
    		int ones;
    		int tens;
    		int hundreds;
    		if(dotIndex > 0){
    			tens = 0;
    			ones = 0;
    			try {
    				decimal = Integer.parseInt(fahrenheit.substring(dotIndex + 1, dotIndex + 2));
    				int whole = Integer.parseInt(fahrenheit.substring(0, dotIndex));
    				ones = whole % 10;
    				tens = whole / 10 % 10;
    				hundreds = whole / 100 % 10;
    			} catch (Exception e) {
    				hundreds = 0;
    				decimal = 0;
    			}
    		}else{
    			hundreds = 0;
    			decimal = 0;
    			tens = 0;
    			ones = 0;
    		}
    		// In Fahrenheit mode the tens and ones images are always visible. The hundreds image
    		// shows only when its digit is above 0.
    		activity.tenImage.setVisibility(View.VISIBLE);
    		activity.oneImage.setVisibility(View.VISIBLE);
    		activity.tenImage.setImageResource(digitDrawable(tens));
    		activity.oneImage.setImageResource(digitDrawable(ones));
    		if(hundreds > 0){
    			activity.hundredImage.setVisibility(View.VISIBLE);
    			activity.hundredImage.setImageResource(digitDrawable(hundreds));
    		}else{
    			activity.hundredImage.setVisibility(View.GONE);
    		}
    		activity.floatImage.setImageResource(digitDrawable(decimal));
    	}else{
    		// Example: 365 gives whole 36, decimal 5, ones 6, tens 3, shown as "36.5". The
    		// hundreds image is always hidden, so 1005 shows "00.5".
    		int whole = temperature / 10;
    		int decimal = temperature - whole * 10;
    		int ones = whole % 10;
    		int tens = whole / 10 % 10;
    		float value = toTemperatureFloat(temperature);
    		if(value > 0.0F){
    			activity.thermometerImage.setImageResource(CoolifyUtils.getThermometerDrawable(value));
    		}
    		activity.hundredImage.setVisibility(View.GONE);
    		// For whole 0 to 9 the tens image is hidden, so 85 shows "8.5". A negative whole
    		// matches neither branch and leaves the digit images unchanged.
    		if(whole >= 0 && whole <= 9){
    			activity.tenImage.setVisibility(View.GONE);
    			activity.oneImage.setVisibility(View.VISIBLE);
    			activity.oneImage.setImageResource(digitDrawable(ones));
    			activity.floatImage.setImageResource(digitDrawable(decimal));
    		}else if(whole >= 10){
    			activity.tenImage.setVisibility(View.VISIBLE);
    			activity.oneImage.setVisibility(View.VISIBLE);
    			activity.tenImage.setImageResource(digitDrawable(tens));
    			activity.oneImage.setImageResource(digitDrawable(ones));
    			activity.floatImage.setImageResource(digitDrawable(decimal));
    		}
    	}
    	// The graph always receives tenths of a degree Celsius with x fixed at 1.0. The series is
    	// then rebuilt from the whole queue.
    	temperatureQueue.push(new GraphViewData(1.0, temperature));
    	activity.temperatureSeries.setGraphViewDatas(temperatureQueue.getResetXValueQueueData());
    	activity.graph.setSeries(activity.temperatureSeries);
    	// The title is set again on every reading so that it follows a unit change made in the
    	// settings.
    	activity.graph.setTitle(AppConfig.isFahrenheit?(activity.getString(R.string.temperature)+" "+activity.getString(R.string.fahrenheit_temperature_units))
    			:(activity.getString(R.string.temperature)+" "+activity.getString(R.string.battery_temperature_units)));
    	activity.graph.invalidateChange(true);
    	// Charging shows the charging message. A full battery shows it too while plugged into AC
    	// or USB; other plug types fall through to the health text.
    	if(status==BatteryManager.BATTERY_STATUS_CHARGING){
    		activity.healthText.setText(R.string.heating_for_charging);
    	}else if(status==BatteryManager.BATTERY_STATUS_FULL){
    		if(plugType!=BatteryManager.BATTERY_PLUGGED_AC&&plugType!=BatteryManager.BATTERY_PLUGGED_USB){
    			activity.updateHealthText(health, temperature);
    		}else{
    			activity.healthText.setText(R.string.heating_for_charging);
    		}
    	}else{
    		activity.updateHealthText(health, temperature);
    	}
    	// Readings of 100 tenths (10.0 °C) or less count as missing sensor data and override any
    	// message set above.
    	if(temperature<=100){
    		activity.healthText.setText(R.string.temp_file_missing);
    	}
    }
	
    /**
     * The health parameter receives the BatteryManager health value, not the charging status.
     */
    private void updateHealthText(int health,int temperature){
        // The unknown text is the default for BATTERY_HEALTH_UNKNOWN, BATTERY_HEALTH_COLD and any
        // other code.
        String healthString=getString(R.string.battery_health_unknown);
    	
    	if(health==BatteryManager.BATTERY_HEALTH_GOOD){
    		healthString = getString(R.string.battery_health_good);
    		// A GOOD report still shows overheat from 400 tenths (40.0 °C) upward.
    		if(temperature>=400){	
    			healthString= getString(R.string.battery_health_overheat);
    		}
    	}else if(health==BatteryManager.BATTERY_HEALTH_OVERHEAT){
    		healthString= getString(R.string.battery_health_overheat);
    	}else if(health==BatteryManager.BATTERY_HEALTH_DEAD){
    		healthString= getString(R.string.battery_health_dead);
    	}else if(health==BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE){
    		healthString= getString(R.string.battery_health_over_voltage);
    	}else if(health==BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE){
    		healthString= getString(R.string.battery_health_unspecified_failure);
    	}
    	
    	healthText.setText(healthString);
    }
	
	/**
	 * Builds the float through a string: 365 gives whole 36 and decimal 5, then "36.5" and 36.5f.
	 * Any parse failure returns 0, which callers skip through their greater-than-0 check.
	 */
	static float toTemperatureFloat(int temperature) {
		float num = 0;
		try {
			int whole = temperature / 10;
			int decimal = temperature - whole * 10;
			num = Float.parseFloat(Integer.toString(whole) + "." + decimal);
		} catch (Throwable throwable) {
		}
		return num;
	}
	
    /**
     * Maps 0 to 9 to the matching digit images. Any other value, including a negative one, shows
     * the zero image.
     */
    static int digitDrawable(int digit) {
        switch (digit) {
            case 0:
                return R.drawable.temp_0;
            case 1:
                return R.drawable.temp_1;
            case 2:
                return R.drawable.temp_2;
            case 3:
                return R.drawable.temp_3;
            case 4:
                return R.drawable.temp_4;
            case 5:
                return R.drawable.temp_5;
            case 6:
                return R.drawable.temp_6;
            case 7:
                return R.drawable.temp_7;
            case 8:
                return R.drawable.temp_8;
            case 9:
                return R.drawable.temp_9;
            default:
                return R.drawable.temp_0;
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Removed before posting again, so repeated resumes leave only one pending updateRunnable.
		messageHandler.removeCallbacks(updateRunnable);
		if(!isFinishing()){
			
			try {
				registerReceiver(batteryReceiver, batteryFilter);
			} catch (Exception e) {
				Log.e(logTag, "Exception", e);
			}
			// Sends message 3 with no payload to messageHandler each time the activity resumes.
			HandlerMessenger.sendMessage(messageHandler, 3);
	        
			boolean hasTempFile=false;
			
				// If either sysfs path exists, polling is enabled and first runs after 2000 ms.
				// With neither path present, no poll is scheduled.
				File tempFile = new File("/sys/class/power_supply/battery/temp");
				File battTempFile = new File("/sys/class/power_supply/battery/batt_temp");
				if(tempFile.exists()){
					hasTempFile=true;
				}else if(battTempFile.exists()){
					hasTempFile=true;
				}	
			
	    	if(hasTempFile){
	        	messageHandler.postDelayed(updateRunnable, 2000);
	        }else{
	        	// Uses the same 100-tenths threshold as showTemperature.
	        	if(CoolifyExec.getInstance().getLastTemperature()<=100){
	        		healthText.setText(R.string.temp_file_missing);
	        	}
	        }
	        
        
        
		}
	}

	
    /**
     * Matches the toggle, the layouts and the fan animation to whether this package's name appears
     * in mServiceMap after cacheRunningServices runs.
     */
    final void refreshToggleState() {
    	if(!isFinishing()){
    		// The idle icon matches the chosen unit.
    		if(AppConfig.isFahrenheit){
    			((ImageView)findViewById(R.id.tempImage)).setImageResource(R.drawable.ic_temp_fahrenheit);
    		}else{
    			((ImageView)findViewById(R.id.tempImage)).setImageResource(R.drawable.ic_temp_celsius);
    		}
    		
    		CoolifyUtils.cacheRunningServices(getBaseContext());
        	
        	if(CoolifyApplication.mServiceMap.containsKey(getPackageName())){
        		findViewById(R.id.oneclickLayout).setVisibility(View.GONE);
        		findViewById(R.id.chartLayout).setVisibility(View.VISIBLE);
        		turnOffToggle.setChecked(true);
	            findViewById(R.id.fanImage).setVisibility(View.VISIBLE);
	            findViewById(R.id.tempImage).setVisibility(View.GONE);
                ImageView theFan = (ImageView) findViewById(R.id.fanImage);
                if(theFan != null){
                	theFan.setImageResource(R.drawable.circle_fan);
                	Animation operatingAnim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fananim);
                	theFan.startAnimation(operatingAnim);
                }
	        }else{
	        	findViewById(R.id.oneclickLayout).setVisibility(View.VISIBLE);
	        	findViewById(R.id.chartLayout).setVisibility(View.GONE);
	        	turnOffToggle.setChecked(false);
	            findViewById(R.id.fanImage).setVisibility(View.GONE);
	            findViewById(R.id.tempImage).setVisibility(View.VISIBLE);
	        	findViewById(R.id.fanImage).clearAnimation();
	        }
	        
	        // The map is cleared after the check, so an old entry cannot decide the next call.
	        CoolifyApplication.mServiceMap.clear();
    	}
        
    }


	@Override
	public void onDismiss() {
		// Also serves as the dismiss listener of every popup. The isShowing check skips a popup
		// that is already closed.
		if(popupWindow!=null&&popupWindow.isShowing()&&!isFinishing()){
			popupWindow.dismiss();
		}
	}


	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Routes clicks by adapter type: the share list, the more menu or the background chooser.
		if(parent.getAdapter() != null && parent.getAdapter() instanceof ShareChooserAdapter){
			if(popupWindow!=null&&popupWindow.isShowing()&&!isFinishing()){
				popupWindow.dismiss();
			}
			if(parent.getAdapter() != null){
				ResolveInfo resolveInfo = (ResolveInfo) parent.getAdapter().getItem(position);
				if(resolveInfo != null){
					ActivityInfo activityInfo = resolveInfo.activityInfo;
					if (null != activityInfo) {
						// componentName must be set before launchRunnable runs, because the share
						// reads it.
						componentName = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
						new Thread(launchRunnable).start();
					}
				}
			}
		}else if(parent.getAdapter() != null && parent.getAdapter() instanceof ArrayAdapter){
			if(popupWindow!=null&&popupWindow.isShowing()&&!isFinishing()){
				popupWindow.dismiss();
			}
			// The four-entry list from showMenu is recognised by its count plus the same channel
			// test, and its positions are handled apart from the full list.
			if("android".equals(DeviceUtils.getChannel(this))&&parent.getAdapter().getCount()==4){
				 	if(position==2){
				 		 popupWindow = new ListPopupWindow(getBaseContext());
				         popupWindow.setAdapter(new BackgroundAdapter(getBaseContext()));
				         popupWindow.setListSelector(getResources().getDrawable(R.drawable.holo_light));
				         popupWindow.setAnimationStyle(R.style.PopupAnimation);
				         popupWindow.setAnchorView(findViewById(R.id.moreImage));
				         
				         // The background chooser is 50 dp wide, with half the screen width as the
				         // fallback when the conversion gives 0.
				         int width = CoolifyUtils.dpToPx(getResources(), 50);
						 if(width == 0){
							width = getResources().getDisplayMetrics().widthPixels / 2;
						 }
						 popupWindow.setWidth(width);
				 		 popupWindow.setModal(true);
				 		 popupWindow.setOnDismissListener(this);
				 		 popupWindow.setOnItemClickListener(this);
				 		 popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.holo_light));
				 		 popupWindow.show();
				 		
				 	}else if(position==1){
				 		// Request code 100 is handled in onActivityResult.
				 		startActivityForResult(new Intent(getBaseContext(), SettingsActivity.class), 100);
				 	}else if(position==3){
				 		upgradeDialog= new UpgradeDialog(this);
						if(!isFinishing()&&!upgradeDialog.isShowing()){
							upgradeDialog.show();
						}
				 	}else if(position==0){
				 		startActivity(new Intent(this, HistoryActivity.class));
				 	}
				
			}else{
				if(position==2){
			 		 popupWindow = new ListPopupWindow(getBaseContext());
			         popupWindow.setAdapter(new BackgroundAdapter(getBaseContext()));
			         popupWindow.setListSelector(getResources().getDrawable(R.drawable.holo_light));
			         popupWindow.setAnimationStyle(R.style.PopupAnimation);
			         popupWindow.setAnchorView(findViewById(R.id.moreImage));
			         
			         int width = CoolifyUtils.dpToPx(getResources(), 50);
					 if(width == 0){
						width = getResources().getDisplayMetrics().widthPixels / 2;
					 }
					 popupWindow.setWidth(width);
			 		 popupWindow.setModal(true);
			 		 popupWindow.setOnDismissListener(this);
			 		 popupWindow.setOnItemClickListener(this);
			 		 popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.holo_light));
			 		 popupWindow.show();
			 		
			 	}else if(position==1){
			 		startActivityForResult(new Intent(getBaseContext(), SettingsActivity.class), 100);
			 	}else if(position==3){
			 		checkForUpdate();
			 	}else if(position==4){
			 		upgradeDialog= new UpgradeDialog(this);
					if(!isFinishing()&&!upgradeDialog.isShowing()){
						upgradeDialog.show();
					}
			 	}else if(position==0){
			 		startActivity(new Intent(this, HistoryActivity.class));
			 	}else if(position==5){
			 		aboutDialog= new AboutDialog(this);
					if(!isFinishing()&&!aboutDialog.isShowing()){
						aboutDialog.show();
					}
			 		
			 	}else if(position==6){
			 		// Tries marketUrl first, then playStoreUrl. A toast appears only when both
			 		// fail to start, for example with ActivityNotFoundException.
			 		try {
			 			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(AppConfig.marketUrl));
    					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
			 		}catch (Exception e) {
						try {
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(AppConfig.playStoreUrl));
	    					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}catch (Exception ee) {
							BestToast.makeText(getBaseContext(), R.string.unable_to_run_this_app, Toast.LENGTH_SHORT);
						}		    					
					}
			 	}
			}	
		}else if(parent.getAdapter() != null && parent.getAdapter() instanceof BackgroundAdapter && !isFinishing()){
				// Positions 0 to 10 are built-in gradients, saved under "BackgroundIndex", the
				// same key onCreate reads. In this case the popup stays open. Any later position
				// picks a custom image instead.
				if(position<=10){
					Editor editor = preferences.edit();
					editor.putInt("BackgroundIndex", position);
					editor.commit();
					
					AppConfig.themeIndex=position;
					
			    	// Unlike onCreate, there is no fallback here: if the colours are not a pair,
			    	// the background stays as it was.
			    	int colors[]=CoolifyUtils.getGradientColors(position);
			    	if(colors!=null&&colors.length==2){
			    		findViewById(R.id.mainLayout).setBackgroundDrawable(CoolifyUtils.createGradientDrawable(colors));
			    	}  	
			        themeController.updateTint();
			        if(AppConfig.isImmersiveMode&&colors!=null){
			        	themeController.setTintColor(colors[0]);
			        }

					
				}else{
					if(popupWindow!=null&&popupWindow.isShowing()&&!isFinishing()){
						popupWindow.dismiss();
					}
					
					// isSupportPic is read from preferences again on every pick.
					AppConfig.isSupportPic=preferences.getBoolean("isSupportPic", false);
					if(AppConfig.isSupportPic){
						try {
							Intent intent = new Intent(Intent.ACTION_PICK); 
						    intent.setType("image/*"); //选择图片
						    
						    // The picker result comes back with request code 1001.
						    startActivityForResult(Intent.createChooser(intent, getString(R.string.background)), 1001);
						} catch (Exception e) {
							BestToast.makeText(getBaseContext(), R.string.unable_to_run_this_app, Toast.LENGTH_SHORT);
						}
					}else{
							// The BackgroundDialog opens only when a network is available;
							// otherwise a toast is shown.
							if(!CoolifyUtils.isNetworkAvailable(getBaseContext())){
								BestToast.makeText(getBaseContext(), R.string.unable_to_connect_to_network, Toast.LENGTH_SHORT);
							}else{
								backgroundDialog= new BackgroundDialog(this, this);
								if(!isFinishing()&&!backgroundDialog.isShowing()){
									backgroundDialog.show();
								}
							}
					}
				}
				// Redraws the graph over the new background.
				if(graph!=null){
					graph.invalidateChange(false);
				}
		}	
		
	}
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		// A settings result, whether OK or cancelled, rebroadcasts the reading so the digits and
		// title follow a unit change. The "immersive" action recreates the activity so onCreate
		// applies the theme and tint again.
		if(requestCode == 100 && resultCode == Activity.RESULT_OK && !isFinishing()) {
			broadcastTemperature();
			if (data != null && "immersive".equals(data.getAction())) {
				finish();
				startActivity(new Intent(this, CoolifyActivity.class));
			}
		}else if(requestCode == 100 && resultCode == Activity.RESULT_CANCELED && !isFinishing()) {
			broadcastTemperature();
		}
    }


	@Override
	public final void onRootResult(boolean result) {
		if(!isFinishing() && getBaseContext() != null){
			if(result){
				// isSupportRoot is written only on the first success, so later successes skip the
				// preference write.
				if(!AppConfig.isSupportRoot){
					AppConfig.isSupportRoot=true;
					Editor editor = preferences.edit();
					editor.putBoolean("isSupportRoot", AppConfig.isSupportRoot);
					editor.commit();
				}
				Intent serviceIntent = new Intent(getBaseContext(), CoolifyService.class);
				serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				serviceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// On success the loading dialog is left open; only the failure branch closes it
				// here.
				startService(serviceIntent);
			}else{
				if(loadingDialog != null && loadingDialog.isShowing() && !isFinishing()){
					loadingText.setText(R.string.init);
					loadingDialog.dismiss();
				}
				BestToast.makeText(getBaseContext(), R.string.root_fails, Toast.LENGTH_SHORT);
			}
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    	try{
	    	// The menu key opens the more menu, anchored on moreImage, when no popup is showing.
	    	// Returning true consumes the key.
	    	if ((keyCode == KeyEvent.KEYCODE_MENU)) {  
	    		 if(!isFinishing()&&(popupWindow == null  
	                     || (popupWindow != null && !popupWindow.isShowing()))){
	    			 	View menuImage=findViewById(R.id.moreImage);
	    			 	if(menuImage!=null){
	    			 		showMenu(menuImage);
	    			 		return true;
	    			 	}
	    		 }
	    	}
	    	}catch(Exception e){
	    		
	    	}

	        try{
	        	// The back key closes an open popup first and consumes the key, so the activity is
	        	// not left.
	        	if ((keyCode == KeyEvent.KEYCODE_BACK)) {  
	        		if(!isFinishing()&&popupWindow != null  
	                            && popupWindow.isShowing()){
	        				popupWindow.dismiss(); 
	        				return true;
	        		}   
	        	}
	        }catch(Exception e){
	    		
	    	}
        	
	    	return super.onKeyDown(keyCode, event);  
	}  
	
	@Override
	public final void clearStatus() {
		if(!isFinishing()){
			if(loadingDialog != null && loadingDialog.isShowing() && !isFinishing()){
				loadingText.setText(R.string.init);
				loadingDialog.dismiss();
			}
			
			// When isNoService is set, the loading dialog is closed but the layout is left as it was.
			if(!AppConfig.isNoService){
				// The toggle is disabled while the fan animation starts and enabled again after
				// refreshToggleState.
				if(CoolifyApplication.app.getControlManager() != null && CoolifyApplication.app.getControlManager().isRootGranted()){
	        		findViewById(R.id.fanImage).setVisibility(View.VISIBLE);
	            	findViewById(R.id.tempImage).setVisibility(View.GONE);
	            	Animation operatingAnim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fananim);
		        	findViewById(R.id.fanImage).startAnimation(operatingAnim);
		        	turnOffToggle.setEnabled(false);
	        	}
				
				refreshToggleState();
				turnOffToggle.setEnabled(true);
				((TextView) findViewById(R.id.infoText)).setText(R.string.live_for_cooling_down);
			}
			
		}
		
	}


	@Override
	public final void showStatus(String message) {
		// The text changes only while the loading dialog is visible.
		if(loadingDialog != null && loadingDialog.isShowing() && !isFinishing()){
			loadingText.setText(message);
		}
	}
	
	@Override
	public void onDestroy() {
		// Polling stops before any views are cleared.
		messageHandler.removeCallbacks(updateRunnable);
		
		try {
			if(loadingDialog != null){
				loadingDialog.dismiss();
			}
		} catch (Exception e) {
			
		}
		
		if(backgroundDialog!=null&&backgroundDialog.isShowing()){
			backgroundDialog.dismiss();
		}
		
		// Dropping the drawables lets their images be freed along with this activity.
		if(oneImage!=null){
			oneImage.setImageDrawable(null);
		}
		if(tenImage!=null){
			tenImage.setImageDrawable(null);
		}
		if(hundredImage!=null){
			hundredImage.setImageDrawable(null);
		}
		if(floatImage!=null){
			floatImage.setImageDrawable(null);
		}
		if(thermometerImage!=null){
			thermometerImage.setImageDrawable(null);
		}
		if(graph!=null){
			
			graph.clearSeries();
		}
		
		if(!isFinishing()){
			View turnonButton=findViewById(R.id.turnonButton);
			if(turnonButton!=null){
				turnonButton.setBackgroundDrawable(null);
			}
			ImageView tempImage=(ImageView) findViewById(R.id.tempImage);
			if(tempImage!=null){
				tempImage.setImageDrawable(null);
			}
			
			ImageView fanImage=(ImageView) findViewById(R.id.fanImage);
			if(fanImage!=null){
				fanImage.setImageDrawable(null);
			}
			
			ImageView dotImage=(ImageView) findViewById(R.id.dotImage);
			if(dotImage!=null){
				dotImage.setImageDrawable(null);
			}
			
			if(tempLayout!=null){
				tempLayout.removeAllViews();
			}
			
			if(graph!=null){
				graph.removeAllViews();	
			}
			
		}
		
		
		super.onDestroy();
		
		// Runs after super.onDestroy, so RootController keeps no reference to this destroyed
		// activity.
		RootController.getInstance().setStatusView(null);
	}


	@Override
	public final void onConfirm() {
		popupWindow = new ListPopupWindow(getBaseContext());
		popupWindow.setAdapter(new ShareChooserAdapter(getBaseContext()));
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.setListSelector(getResources().getDrawable(R.drawable.holo_light));
		popupWindow.setAnchorView(findViewById(R.id.shareImage));
		int width = CoolifyUtils.dpToPx(getResources(), 160);
		if(width == 0){
			width = getResources().getDisplayMetrics().widthPixels / 2;
		}
		popupWindow.setWidth(width);
		popupWindow.setModal(true);
		popupWindow.setOnDismissListener(this);
		popupWindow.setOnItemClickListener(this);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_popup));
		popupWindow.show();
	}

	
	@Override
	public void run() {
		// Runs on the thread started in onCreate.
		CoolifyExec.getInstance().batteryUpdate();
		
	}
	
	
	@Override
	public final void showShareDialog() {
		// Opens a BackgroundDialog, with this activity passed as both arguments.
		backgroundDialog= new BackgroundDialog(this, this);
		if(!isFinishing()&&!backgroundDialog.isShowing()){
			backgroundDialog.show();
		}
	}


	@Override
	public final void onRootFailed() {
		 if(getBaseContext() != null && !isFinishing()){
				 if(loadingDialog != null && loadingDialog.isShowing() && !isFinishing()){
					 // The failure text is the init string followed by the root_fails string. It
					 // is shown in the dialog just before dismissal and again as a toast.
					 loadingText.setText(getString(R.string.init)+getString(R.string.root_fails));
					 loadingDialog.dismiss();
				 }
				 BestToast.makeText(getBaseContext(),getString(R.string.init)+getString(R.string.root_fails), Toast.LENGTH_SHORT);
			 }
	}

}
