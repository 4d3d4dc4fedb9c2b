/*
 * Settings screen that loads preference flags into the shared AppConfig statics, shows them on
 * toggle buttons, and writes each change straight back to the default preferences. onCreate reads
 * the immersive flag before setContentView because the theme depends on it, then builds the
 * background from the saved theme index. Every row and its toggle go through one onClick: a row
 * click flips the toggle and then saves, while a toggle click only saves the state the toggle
 * already changed. A loader fills the image slider, and static helpers store slider lists in a
 * private file as a count followed by that many objects.
 */
package com.elravia.coolify.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.elravia.base.ui.BestToast;
import com.elravia.base.ui.TextToggleButton;
import com.elravia.coolify.AppConfig;
import com.elravia.coolify.CoolifyApplication;
import com.elravia.coolify.R;
import com.elravia.coolify.auth.TokenGenerator;
import com.elravia.coolify.control.BackgroundController;
import com.elravia.coolify.model.Slider;
import com.elravia.coolify.service.CoolifyService;
import com.elravia.coolify.util.CoolifyUtils;
import com.elravia.coolify.util.ImageUtil;
import com.elravia.coolify.view.ImageSliderView;
import com.elravia.coolify.xposed.SettingsUtils;
import com.elravia.ui.slider.SliderLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsActivity extends FragmentActivity implements
        LoaderManager.LoaderCallbacks<Object>, OnClickListener {
    /**
     * Receives either a tint colour or a title drawable in onCreate; updateTint and applyTint run
     * only after that choice is made.
     */
    private BackgroundController backgroundController;
    private SliderLayout sliderLayout;
    private TextToggleButton bootToggle, logsToggle, fahrenheitToggle,
	    notificationToggle, immersiveToggle, noServiceToggle,
	    xposedToggle, notificationTempToggle;
    private SharedPreferences prefs, tempPrefs;
    /**
     * settingsChanged decides the result code on exit; initialFahrenheit is the value at open, so
     * flipping Fahrenheit and flipping it back reports no change.
     */
    private boolean settingsChanged = false, initialFahrenheit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	// A second private preference store; in this class it holds only the xposedturnon flag.
	tempPrefs = getBaseContext().getSharedPreferences(
		"coolify_temp_preferences", Context.MODE_PRIVATE);// 临时存储的设置
	// When nothing is stored, immersive mode defaults to on from KitKat up and to off below it.
	if (VERSION.SDK_INT >= VERSION_CODES.KITKAT) {
	    AppConfig.isImmersiveMode = prefs.getBoolean("isImmersiveMode",
		    true);
	} else {
	    AppConfig.isImmersiveMode = prefs.getBoolean("isImmersiveMode",
		    false);
	}

	// 设置是否全屏
	if (VERSION.SDK_INT >= VERSION_CODES.KITKAT) {
	    if (AppConfig.isImmersiveMode) {
		setTheme(R.style.FullBleedTheme);
	    } else {
		setTheme(R.style.NotTitleActivity);
	    }
	}
	setContentView(R.layout.settingslayout);

	sliderLayout = (SliderLayout) findViewById(R.id.slider);
	sliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);
	sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
	// Slides advance every 4000 ms.
	sliderLayout.setDuration(4000);

	backgroundController = new BackgroundController(this);
	AppConfig.isLogs = prefs.getBoolean("isLogs", true);// 记录日志
	AppConfig.themeIndex = prefs.getInt("BackgroundIndex", 0);
	int[] colors;
	// Indexes up to 10 are gradient presets and 11 means custom images in the files directory; any
	// index above 11 leaves the layout background as inflated.
	if (AppConfig.themeIndex <= 10) {
	    colors = CoolifyUtils.getGradientColors(AppConfig.themeIndex);
	    // A preset must give exactly two colours; a null or wrongly sized result draws the default
	    // colour pair instead.
	    if (colors == null || colors.length != 2) {
		// 使用默认的颜色
		findViewById(R.id.settingsMainLayout)
			.setBackgroundDrawable(
				CoolifyUtils
					.createGradientDrawable(AppConfig.colorPair1));
	    } else {
		findViewById(R.id.settingsMainLayout).setBackgroundDrawable(
			CoolifyUtils.createGradientDrawable(colors));
	    }
	    // The first preset colour becomes the tint only in immersive mode; with null colours no
	    // tint colour is set here.
	    if (AppConfig.isImmersiveMode && colors != null) {
		backgroundController.setTintColor(colors[0]);
	    }
	} else if (AppConfig.themeIndex == 11) {
	    File titleFile, contentFile;
	    Drawable titleDrawable, contentDrawable;
	    titleFile = new File(
		    getFilesDir() + "bg_image_title.png");
	    contentFile = new File(
		    getFilesDir() + "bg_image_content.png");
	    // If the title image cannot be decoded, the title falls back to a tint of the first
	    // default colour.
	    titleDrawable = ImageUtil.decodeDrawableFromPath(getResources(),
		    titleFile.getPath(), 1);
	    if (titleDrawable == null) {// 使用默认的
		backgroundController.setTintColor(AppConfig.colorPair1[0]);
	    } else {// 使用自定义的
		backgroundController.setBackgroundDrawable(titleDrawable);
	    }
	    // If the content image cannot be loaded, the main layout gets the default gradient
	    // instead.
	    contentDrawable = ImageUtil.loadScaledDrawable(getResources(), contentFile);
	    if (contentDrawable == null) {// 使用默认的颜色
		View v = findViewById(R.id.settingsMainLayout);
		if (v != null) {
		    v.setBackgroundDrawable(CoolifyUtils
			    .createGradientDrawable(AppConfig.colorPair1));
		}
	    } else {// 使用自定义的
		View v = findViewById(R.id.settingsMainLayout);
		if (v != null) {
		    v.setBackgroundDrawable(contentDrawable);
		}
	    }
	}
	// Runs after every branch, so whichever tint colour or drawable was chosen is applied.
	backgroundController.updateTint();
	backgroundController.applyTint();
	AppConfig.isBoot = prefs.getBoolean("isBoot", false);// 开机启动
	AppConfig.isFahrenheit = prefs.getBoolean("isFahrenheit", false);// 转换到华氏
	AppConfig.isNotification = prefs.getBoolean("isNotification", true);// 状态栏通知
	AppConfig.isNoService = prefs.getBoolean("isNoService", false);// 是否禁止后台开启服务
	AppConfig.isNotificationTemp = prefs.getBoolean("isNotificationTemp",
		false);// 通知栏是否显示温度
	// Captured once when the screen opens; the Fahrenheit branches of onClick compare against it.
	initialFahrenheit = AppConfig.isFahrenheit;
	findViewById(R.id.backImage).setOnClickListener(this);

	// Below KitKat the immersive row keeps the visibility it has in the layout.
	if (VERSION.SDK_INT >= VERSION_CODES.KITKAT) {
	    findViewById(R.id.immersiveLayout).setVisibility(View.VISIBLE);
	}
	// 系统低于2.3.3 Xposed不支持
	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
	    findViewById(R.id.xposedLayout).setVisibility(View.GONE);
	}
	// The listener is attached even when the row is gone; a gone view gets no clicks.
	findViewById(R.id.xposedLayout).setOnClickListener(this);
	bootToggle = (TextToggleButton) findViewById(R.id.bootToggle);
	logsToggle = (TextToggleButton) findViewById(R.id.logsToggle);
	fahrenheitToggle = (TextToggleButton) findViewById(R.id.fahrenheitToggle);
	notificationToggle = (TextToggleButton) findViewById(R.id.notificationToggle);
	immersiveToggle = (TextToggleButton) findViewById(R.id.immersiveToggle);
	noServiceToggle = (TextToggleButton) findViewById(R.id.noServiceToggle);
	xposedToggle = (TextToggleButton) findViewById(R.id.xposedToggle);
	notificationTempToggle = (TextToggleButton) findViewById(R.id.notificationTempToggle);

	// Both each toggle and its row call onClick, which tells the two apart by view id.
	notificationTempToggle.setOnClickListener(this);
	bootToggle.setOnClickListener(this);
	fahrenheitToggle.setOnClickListener(this);
	notificationToggle.setOnClickListener(this);
	immersiveToggle.setOnClickListener(this);
	logsToggle.setOnClickListener(this);
	xposedToggle.setOnClickListener(this);
	noServiceToggle.setOnClickListener(this);
	findViewById(R.id.notificationTempLayout).setOnClickListener(this);
	findViewById(R.id.noServiceLayout).setOnClickListener(this);
	findViewById(R.id.fahrenheitLayout).setOnClickListener(this);
	findViewById(R.id.bootLayout).setOnClickListener(this);
	findViewById(R.id.notificatonLayout).setOnClickListener(this);
	findViewById(R.id.immersiveLayout).setOnClickListener(this);
	findViewById(R.id.logsLayout).setOnClickListener(this);
	// The Xposed flag is read from tempPrefs with a default of on, while the other toggles use the
	// AppConfig values loaded above.
	xposedToggle.setChecked(tempPrefs.getBoolean("xposedturnon", true));
	notificationTempToggle.setChecked(AppConfig.isNotificationTemp);
	fahrenheitToggle.setChecked(AppConfig.isFahrenheit);
	bootToggle.setChecked(AppConfig.isBoot);
	notificationToggle.setChecked(AppConfig.isNotification);
	immersiveToggle.setChecked(AppConfig.isImmersiveMode);
	logsToggle.setChecked(AppConfig.isLogs);
	noServiceToggle.setChecked(AppConfig.isNoService);

	// Loader id 0; onCreateLoader returns a SliderLoader and onLoadFinished fills the slider with
	// its result.
	getSupportLoaderManager().initLoader(0, null, this);
	overridePendingTransition(R.anim.settings_scale_in, R.anim.still);
    }

    /**
     * Back sets RESULT_OK only when settingsChanged is true, finishes with the scale-out
     * animation, and still passes the key event to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    setResult(settingsChanged ? Activity.RESULT_OK
		    : Activity.RESULT_CANCELED);
	    finish();
	    overridePendingTransition(R.anim.still, R.anim.settings_scale_out);
	}
	return super.onKeyDown(keyCode, event);
    }

    /**
     * Row branches invert the toggle and then save; toggle branches only save, because the toggle
     * has already flipped itself. For example, with Fahrenheit off at open, one row tap turns it
     * on and sets settingsChanged to true, and a second tap turns it off and sets settingsChanged
     * back to false.
     */
    public void onClick(View v) {
	if (v.getId() == R.id.backImage) {
	    setResult(settingsChanged ? Activity.RESULT_OK
		    : Activity.RESULT_CANCELED);
	    finish();
	    overridePendingTransition(R.anim.still, R.anim.settings_scale_out);
	} else if (v.getId() == R.id.bootLayout) {
	    bootToggle.setChecked(!bootToggle.isChecked());
	    saveBootSetting();
	} else if (v.getId() == R.id.bootToggle) {
	    saveBootSetting();
	} else if (v.getId() == R.id.fahrenheitLayout) {
	    fahrenheitToggle.setChecked(!fahrenheitToggle.isChecked());
	    saveFahrenheitSetting();
	    if (initialFahrenheit == fahrenheitToggle.isChecked()) {
		settingsChanged = false;
	    } else {
		settingsChanged = true;
	    }
	} else if (v.getId() == R.id.fahrenheitToggle) {
	    saveFahrenheitSetting();
	    if (initialFahrenheit == fahrenheitToggle.isChecked()) {
		settingsChanged = false;
	    } else {
		settingsChanged = true;
	    }
	} else if (v.getId() == R.id.notificatonLayout) {
	    notificationToggle.setChecked(!notificationToggle.isChecked());
	    saveNotificationSetting();
	} else if (v.getId() == R.id.notificationToggle) {
	    saveNotificationSetting();
	} else if (v.getId() == R.id.immersiveToggle) {
	    saveImmersiveSetting();
	    this.setResult(Activity.RESULT_OK, new Intent(
		    "immersive"));
	    this.finish();
	} else if (v.getId() == R.id.immersiveLayout) {
	    immersiveToggle.setChecked(!immersiveToggle.isChecked());
	    saveImmersiveSetting();
	    this.setResult(Activity.RESULT_OK, new Intent(
		    "immersive"));
	    this.finish();
	} else if (v.getId() == R.id.logsLayout) {
	    logsToggle.setChecked(!logsToggle.isChecked());
	    saveLogsSetting();
	} else if (v.getId() == R.id.logsToggle) {
	    saveLogsSetting();
	} else if (v.getId() == R.id.noServiceLayout) {
	    noServiceToggle.setChecked(!noServiceToggle.isChecked());
	    saveNoServiceSetting();
	    disableBackgroundService();
	} else if (v.getId() == R.id.noServiceToggle) {
	    saveNoServiceSetting();
	    disableBackgroundService();
	} else if (v.getId() == R.id.xposedLayout) {
	    startActivity(new Intent(this,
		    StatusBarXposedSettingsActivity.class));
	} else if (v.getId() == R.id.xposedToggle) {
	    // The Xposed flag is stored in tempPrefs and also sent as a settings broadcast under the
	    // key xposedturnon.
	    boolean xposedOnOrOff = xposedToggle.isChecked();
	    Editor ed = tempPrefs.edit();
	    ed.putBoolean("xposedturnon", xposedOnOrOff);
	    ed.commit();
	    SettingsUtils.sendSettingBroadcast(getBaseContext(),
		    "coolify-statusbar-settings-update", "xposedturnon",
		    Boolean.valueOf(xposedToggle.isChecked()));
	} else if (v.getId() == R.id.notificationTempToggle) {
	    saveNotificationTempSetting();
	} else if (v.getId() == R.id.notificationTempLayout) {
	    notificationTempToggle.setChecked(!notificationTempToggle
		    .isChecked());
	    saveNotificationTempSetting();
	}
    }

    /**
     * 禁止服务选中时
     */
    private void disableBackgroundService() {
	// Acts only while no-service is checked. It refreshes the running-service cache and stops
	// CoolifyService only if this package is in mServiceMap, then clears the whole map and shows a
	// toast.
	if (noServiceToggle.isChecked()) {
	    CoolifyUtils.cacheRunningServices(getBaseContext());
	    if (CoolifyApplication.mServiceMap
		    .containsKey(getPackageName())) {
		stopService(new Intent(SettingsActivity.this,
			CoolifyService.class));
		CoolifyApplication.mServiceMap.clear();
		BestToast.makeText(getBaseContext(),
			R.string.set_as_no_background_mode, Toast.LENGTH_LONG);
	    }
	}
    }

    /**
     * 记录日志
     */
    private void saveLogsSetting() {
	// Each save method updates the AppConfig static first, so code that reads it sees the new
	// value, then commits, which writes synchronously.
	AppConfig.isLogs = logsToggle.isChecked();
	Editor ed = prefs.edit();
	ed.putBoolean("isLogs", AppConfig.isLogs);
	ed.commit();
    }

    /**
     * 通知栏显示温度
     */
    private void saveNotificationTempSetting() {
	AppConfig.isNotificationTemp = notificationTempToggle.isChecked();
	Editor ed = prefs.edit();
	ed.putBoolean("isNotificationTemp", AppConfig.isNotificationTemp);
	ed.commit();
	// The update_notification broadcast is also sent after the notification and Fahrenheit saves.
	sendBroadcast(new Intent("com.elravia.coolify.action.update_notification"));
    }

    /**
     * 禁止后台服务
     */
    private void saveNoServiceSetting() {
	AppConfig.isNoService = noServiceToggle.isChecked();
	Editor ed = prefs.edit();
	ed.putBoolean("isNoService", AppConfig.isNoService);
	ed.commit();
    }

    /**
     * 开机启动
     */
    private void saveBootSetting() {
	AppConfig.isBoot = bootToggle.isChecked();
	Editor ed = prefs.edit();
	ed.putBoolean("isBoot", AppConfig.isBoot);
	ed.commit();
    }

    /**
     * Same pattern as the other save methods, plus the update_notification broadcast.
     */
    private void saveNotificationSetting() {
	AppConfig.isNotification = notificationToggle.isChecked();
	Editor ed = prefs.edit();
	ed.putBoolean("isNotification", AppConfig.isNotification);
	ed.commit();
	sendBroadcast(new Intent("com.elravia.coolify.action.update_notification"));
    }

    /**
     * 设置是否特效模式
     */
    private void saveImmersiveSetting() {
	// No broadcast is sent here; onClick finishes the activity right after this call.
	AppConfig.isImmersiveMode = immersiveToggle.isChecked();
	Editor ed = prefs.edit();
	ed.putBoolean("isImmersiveMode", AppConfig.isImmersiveMode);
	ed.commit();
    }

    /**
     * 温度转换为华氏
     */
    private void saveFahrenheitSetting() {
	// Also broadcasts update_notification, like the notification saves.
	AppConfig.isFahrenheit = fahrenheitToggle.isChecked();
	Editor ed = prefs.edit();
	ed.putBoolean("isFahrenheit", AppConfig.isFahrenheit);
	ed.commit();
	sendBroadcast(new Intent("com.elravia.coolify.action.update_notification"));
    }

    /**
     * The data is cast to a list of Slider from SliderLoader. With null data or no layout the
     * slider stays as it is; an empty list hides it; otherwise the old views are removed, one
     * ImageSliderView is added per item, and the slider is shown.
     */
    public void onLoadFinished(Loader<Object> loader, Object data) {
	@SuppressWarnings("unchecked")
	List<Slider> sliders = (List<Slider>) data;
	if (sliders != null && sliderLayout != null) {
	    sliderLayout.removeAllSliders();
	    if (!sliders.isEmpty()) {
		for (Slider slider : sliders) {
		    sliderLayout.addSlider(new ImageSliderView(
			    getBaseContext(), slider));
		}
		sliderLayout.setVisibility(View.VISIBLE);
	    } else {
		sliderLayout.setVisibility(View.GONE);
	    }
	}
    }

    /**
     * Removes the slider views built from the loader's data.
     */
    public void onLoaderReset(Loader<Object> loader) {
	if (sliderLayout != null) {
	    sliderLayout.removeAllSliders();
	}
    }

    /**
     * id and args are ignored, so every id gives a SliderLoader.
     */
    public Loader<Object> onCreateLoader(int id, Bundle args) {
	return new SliderLoader(getBaseContext());
    }

    protected void onSaveInstanceState(Bundle outState) {
	// 不保存任何状态
    }

    /**
     * Returns a new raw Map on each call with two entries, Accept and Basetoken, and the token is
     * generated again from fixed identity strings each time. A flush error is ignored.
     */
    public static Map getRequestHeaders() {
	// 刷新包装 System.out 的写入流（不关闭 System.out）
	OutputStreamWriter writer = new OutputStreamWriter(System.out);
	try {
	    writer.flush();
	} catch (IOException e) {
	}
	Map userParams = new HashMap();
	// 必须以application/json格式返回服务器
	userParams.put("Accept", "application/json");
	// 添加设置基本的基本参数
	String baseToken = TokenGenerator.generateToken("www.vendor.example",
		"vendor", "com.vendor", "me@vendor.example");
	userParams.put("Basetoken", baseToken);
	return userParams;
    }

    /**
     * 保存轮播数据
     */
    public static void saveSliders(List<Slider> sliders, String itemFileName,
				   Context context) {
	// The file holds an int count followed by that many Slider objects, which loadSliders reads
	// back in the same order. A null context does nothing, and any old file is deleted first.
	// Exceptions while writing are discarded, and the stream is closed in finally. With a null
	// list the write fails after the stream header, so the file left behind is rejected and
	// deleted by loadSliders.
	if (context != null) {
	    ObjectOutputStream oos = null;
	    try {
		File file = new File(context.getFilesDir(), itemFileName);// 缓存文件
		if (file.exists()) {
		    file.delete();
		}
		oos = new ObjectOutputStream(context.openFileOutput(itemFileName,
			Context.MODE_PRIVATE));
		// 写入磁盘
		oos.writeInt(sliders.size());
		for (Slider slider : sliders) {
		    oos.writeObject(slider);
		}
		oos.flush();
	    } catch (Exception e) {
	    } finally {
		if (oos != null) {
		    try {
			oos.close();
		    } catch (IOException e) {
			e.printStackTrace();
		    }
		}
	    }
	}
    }

    /**
     * 加载本地的轮播数据
     */
    public static List<Slider> loadSliders(String itemFileName, Context context) {
	// Never returns null: a null context, a missing or corrupt file, or any read error gives an
	// empty list.
	List<Slider> sliders;
	if (context == null) {
	    return new ArrayList<Slider>();
	}
	ObjectInputStream ois = null;
	File file = new File(context.getFilesDir(), itemFileName);// 缓存文件
	try {
	    sliders = new ArrayList<Slider>();
	    ois = new ObjectInputStream(new FileInputStream(file));
	    int size = ois.readInt();
	    for (int i = 0; i < size; i++) {
		Object entry = ois.readObject();
		// Null entries and entries that are not Slider are skipped, and duplicates by equals are
		// dropped. For example, a count of 3 holding A, A, B gives the list A, B.
		if (entry != null && entry instanceof Slider) {
		    Slider slider = (Slider) entry;
		    if (!sliders.contains(slider)) {
			sliders.add(slider);
		    }
		}
	    }
	    return sliders;
	} catch (Exception e) {
	    // Deletes an unreadable file so the same failure does not repeat on the next load.
	    if (file.exists()) {
		file.delete();
	    }
	    return new ArrayList<Slider>();
	} finally {
	    if (ois != null) {
		try {
		    ois.close();
		} catch (IOException e1) {
		    e1.printStackTrace();
		}
	    }
	}
    }
}
