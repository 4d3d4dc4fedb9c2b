/*
 * Shared base for the app's screens. It applies the theme from preferences, builds the
 * update-checking and download dialogs, and on each start queues background jobs on one
 * single-thread executor. Callbacks from version requests, downloads, stats and log reports can
 * arrive off the UI thread, so each one is turned into a numbered message posted to handler.
 * Timestamps in SharedPreferences throttle the work: a version check after 14 days, an alive
 * report after a day, and share prompts on a 3/7/14/30-day schedule. A stored DisableVersion flag
 * shows a DisableDialog whose result finishes the activity, and subclasses supply showShareDialog.
 */
package com.elravia.coolify.gui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.common.report.ReportListener;
import com.common.report.ReportSender;
import com.common.stats.StatsListener;
import com.common.stats.StatsReporter;
import com.common.ui.StopListener;
import com.common.update.AutoUpdateListener;
import com.common.update.DownloadListener;
import com.common.update.Downloader;
import com.common.update.ManualUpdateListener;
import com.common.update.VersionInfo;
import com.common.update.VersionRequest;
import com.common.update.VersionUtils;
import com.common.util.DateUtils;
import com.common.util.FileUtils;
import com.common.util.HandlerMessenger;
import com.common.util.StringUtils;
import com.elravia.base.ui.BestProgressDialog;
import com.elravia.base.ui.BestToast;
import com.elravia.coolify.AppConfig;
import com.elravia.coolify.CoolifyApplication;
import com.elravia.coolify.R;
import com.elravia.coolify.control.BackgroundController;
import com.elravia.coolify.crash.CrashHandler;
import com.elravia.coolify.gui.dialog.DisableDialog;
import com.elravia.coolify.update.VersionCallback;
import com.elravia.coolify.update.VersionChecker;
import com.elravia.coolify.util.CoolifyUtils;
import com.elravia.coolify.util.ImageUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements every listener itself, so the request, download, report and disable-check objects all
 * call back into this activity.
 */
public abstract class BaseActivity extends Activity implements 
		View.OnClickListener, 
		StopListener,
		ReportListener, 
		StatsListener,
		AutoUpdateListener,
		ManualUpdateListener,
		DownloadListener, VersionCallback {

	/**
	 * Default shared preferences, loaded in onCreate; every timestamp, counter and flag used below
	 * lives here, so it must be set before onStart reads it.
	 */
	protected SharedPreferences preferences;
	protected BackgroundController themeController;
	/**
	 * Created at construction, so workers can post to it as soon as they start.
	 */
	protected Handler handler = new UpdateHandler(this);
	
	/**
	 * Single-thread executor, so the stats, version and log-report jobs queued in onStart run one
	 * after another, never at once; it is shut down in onDestroy.
	 */
	private ExecutorService executor;
	/**
	 * Epoch-millisecond times of the last automatic version check, alive report and share prompt,
	 * read in onStart; zero means none was stored yet.
	 */
	private long updateTime, aliveTime, shareTime;
	/**
	 * Number of share prompts shown so far; it picks which interval in onStart applies and grows
	 * by one each time saveShareTime counts a prompt.
	 */
	private int shareCount;
	private String logDir;
	/**
	 * The most recent version request, from either the manual or the automatic path; onStop and
	 * setDownloadCancelled cancel whichever is current.
	 */
	private VersionRequest versionRequest;
	private StatsReporter infoReporter, aliveReporter;
	private ReportSender reportSender;
	/**
	 * Copy of the stored DisableVersion flag taken in onCreate; when set, onStart skips the remote
	 * disable check.
	 */
	private boolean disableVersion;
	private Thread checkThread;
	
	/**
	 * Package-private so the static helpers below can reach the update dialog, its views and the
	 * current downloader.
	 */
	Thread downloadThread;
	Dialog updateDialog;
	BestProgressDialog checkingDialog, downloadDialog;
	ProgressBar downloadProgressBar;
	TextView latestVersionText, currentVersionText, updateInfoText, sizeText;
	Button updateButton, laterButton;	
	Downloader downloader;
	
	/**
	 * Looks up the platform's status_bar_height dimension by name; if it is missing or resolves to
	 * zero or less, 36 pixels is returned.
	 */
	public final int getStatusBarHeight(){
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
			result = getResources().getDimensionPixelSize(resourceId);
		if(result <= 0)
			result = 36;
		return result;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
		// The immersive default depends on the API level, true from KitKat on and false below,
		// unless the user stored a value.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			AppConfig.isImmersiveMode = preferences.getBoolean("isImmersiveMode", true);
		else
			AppConfig.isImmersiveMode = preferences.getBoolean("isImmersiveMode", false);
		// The theme is chosen before setContentView, and any failure is swallowed so the layout
		// still inflates with the default theme.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			try{
				if(AppConfig.isImmersiveMode){
					if(getBaseContext() != null && getResources() != null)
						setTheme(R.style.FullBleedTheme);
				}
				else{
					if(getBaseContext() != null && getResources() != null)
						setTheme(R.style.NotTitleActivity);
				}
			}catch(Throwable e){}
		setContentView(R.layout.coolifylayout);
		
		themeController = new BackgroundController(this);
		// Installs the crash handler as the process-wide default, so uncaught exceptions on the
		// worker threads started here reach it too.
		Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());
		executor = Executors.newSingleThreadExecutor();
		// Directory that uploadErrorLogs reads and onLogUploaded empties.
		logDir = CrashHandler.getInstance().getLogDir();		
		
		// Registers this activity as the dialog's StopListener, whose setDownloadCancelled below
		// cancels both the download and the version request.
		checkingDialog = new BestProgressDialog(this, R.style.SampleDialog);
		checkingDialog.setCanceledOnTouchOutside(false);
		checkingDialog.setContentView(R.layout.loadinglayout);
		checkingDialog.setStopListener(this);
		TextView loadingText = (TextView) checkingDialog.findViewById(R.id.loadingText);
		loadingText.setText(R.string.checking_for_update);
		
		// Starts with this activity as stop listener; startDownload later swaps in the Downloader
		// itself.
		downloadDialog = new BestProgressDialog(this, R.style.SampleDialog);
		downloadDialog.setStopListener(this);
		downloadDialog.setContentView(R.layout.downloaderprogresslayout);
		downloadProgressBar = (ProgressBar) downloadDialog.findViewById(R.id.downloadProgressBar);
		View cancelDownloadButton = downloadDialog.findViewById(R.id.cancelDownloadButton);
		cancelDownloadButton.setOnClickListener(this);
		
		// Once markVersionDisabled has stored the flag, every later launch opens with the disable
		// dialog.
		disableVersion = preferences.getBoolean("DisableVersion", false);
		if(disableVersion)
			showDisableDialog();
	}
	
	@Override
	public void onClick(View v) {
		// Cancelling a download also stamps the update time, which restarts the 14-day automatic
		// check counted in onStart.
		if(v.getId() == R.id.cancelDownloadButton){
			if(downloader != null)
				downloader.setDownloadCancelled(true);
			if(downloadDialog != null && downloadDialog.isShowing() && !BaseActivity.this.isFinishing())
				downloadDialog.dismiss();
			saveUpdateTime(System.currentTimeMillis());
		}
	}
	
	/**
	 * Manual update check: it needs a network, shows the checking dialog, and runs the request on
	 * its own thread rather than the executor, so it is not queued behind the background reports;
	 * results come back through the listener methods below.
	 */
	public final void checkForUpdate(){
		if(!CoolifyUtils.isNetworkAvailable(this.getBaseContext())){
			BestToast.makeText(this.getBaseContext(), R.string.check_for_updates_fails, Toast.LENGTH_SHORT);
			return;
		}
		if(checkingDialog != null)
			if(!checkingDialog.isShowing() && !BaseActivity.this.isFinishing())
				checkingDialog.show();
		versionRequest = new VersionRequest("https://www.app-vendor.example/coolify/coolifyversionupdate.php");
		versionRequest.setManualUpdateListener((ManualUpdateListener) this);
		checkThread = new Thread(versionRequest);
		checkThread.start();
	}
	
	/**
	 * Persists the disable flag with commit, so it is on disk before the dialog appears; static
	 * and package-private, taking the activity explicitly.
	 */
	static void markVersionDisabled(BaseActivity activity){
		SharedPreferences.Editor editor = activity.preferences.edit();
		editor.putBoolean("DisableVersion", true);
		editor.commit();
		activity.showDisableDialog();
	}
	
	/**
	 * Skipped while the activity is finishing; the dialog reports the user's choice back through
	 * onDisableResult.
	 */
	private void showDisableDialog(){
		if(BaseActivity.this.isFinishing())
			return;
		DisableDialog disableDialog = new DisableDialog(this);
		disableDialog.setCallback(this);
		if(!disableDialog.isShowing())
			disableDialog.show();
	}
	
	/**
	 * Replaces any earlier downloader, points the dialog's stop listener at it, resets the bar to
	 * zero and runs the download on its own thread; progress and completion come back via the
	 * DownloadListener methods below.
	 */
	static void startDownload(BaseActivity activity, String url){
		activity.downloader = new Downloader(activity.getBaseContext(), url, activity);
		activity.downloadDialog.setStopListener(activity.downloader);
		activity.downloadProgressBar.setProgress(0);
		if(activity.downloadDialog != null && !activity.downloadDialog.isShowing() && !activity.isFinishing())
			activity.downloadDialog.show();
		activity.downloadThread = new Thread(activity.downloader);
		activity.downloadThread.start();
	}
	
	/**
	 * Builds a fresh update dialog on each call and stores its views in the activity's fields,
	 * overwriting earlier ones; Update gets the version info, Later only the activity.
	 */
	static void showUpdateDialog(BaseActivity activity, VersionInfo info){
		activity.updateDialog = new Dialog(activity, R.style.SampleDialog);
		activity.updateDialog.setContentView(R.layout.updateversioninfolayout);
		activity.updateInfoText = (TextView) activity.updateDialog.findViewById(R.id.updateInfoText);
		activity.latestVersionText = (TextView) activity.updateDialog.findViewById(R.id.latestVersionText);
		activity.currentVersionText = (TextView) activity.updateDialog.findViewById(R.id.currentVersionText);
		activity.sizeText = (TextView) activity.updateDialog.findViewById(R.id.sizeVersionText);
		activity.updateButton = (Button) activity.updateDialog.findViewById(R.id.updateButton);
		activity.updateButton.setOnClickListener(new UpdateDialogClickListener(activity, info));
		activity.laterButton = (Button) activity.updateDialog.findViewById(R.id.laterButton);
		activity.laterButton.setOnClickListener(new DismissDialogClickListener(activity));
		activity.latestVersionText.setText(String.format("V%s", info.getVersion()));
		activity.currentVersionText.setText(String.format("V%s", VersionUtils.getVersionName(activity.getBaseContext())));
		// Falls back to 1 MB when the size can't be parsed
		long size = 1048576L;
		try{
			// A missing or non-numeric size leaves the default, e.g. "12.5" fails to parse and the
			// 1048576-byte figure is formatted instead.
			size = Long.parseLong(info.getSize());
		}catch(Exception e){}
		activity.sizeText.setText(FileUtils.formatSize(activity.getBaseContext(), size));
		// The description is rendered as HTML, so tags in the server text become formatting.
		activity.updateInfoText.setText(Html.fromHtml(info.getDescription()));
		if(activity.updateDialog != null && !activity.updateDialog.isShowing() && !activity.isFinishing())
			activity.updateDialog.show();
	}
	
	/**
	 * Static bridge so package code can reach the private saveUpdateTime.
	 */
	static void recordUpdateTime(BaseActivity activity, long time){
		activity.saveUpdateTime(time);
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		// Set only while still zero, so the first start of any screen in the process fixes it.
		if(CoolifyApplication.startTime == 0)
			CoolifyApplication.startTime = System.currentTimeMillis();
		if(CoolifyUtils.isNetworkAvailable(getBaseContext())){
			// Until updateinfodata is stored, every start with a network resends the info report
			// and runs the disable check; only after that does the timed work below run.
			if(!preferences.getBoolean("updateinfodata", false)){
				infoReporter = new StatsReporter(this, false);
				infoReporter.setListener(this);
				executor.submit(infoReporter);
				// The disable check is queued behind the info report on the same single executor
				// thread.
				if(!disableVersion)
					executor.submit(new VersionChecker("http://www.app-vendor.example/coolify/v/disableversion.php", this));
			}
			else{
				updateTime = preferences.getLong("updatetime", 0);
				aliveTime = preferences.getLong("updatealivetime", 0);
				shareTime = preferences.getLong("sharetimes", 0);
				shareCount = preferences.getInt("sharecounttimes", 0);
				
				// A missing timestamp is set to now and saved, so each interval below counts from
				// the first start after the info report was acknowledged.
				if(updateTime == 0){
					updateTime = System.currentTimeMillis();
					saveUpdateTime(updateTime);
				}
				if(aliveTime == 0){
					aliveTime = System.currentTimeMillis();
					saveAliveTime(aliveTime);
				}
				if(shareTime == 0){
					shareTime = System.currentTimeMillis();
					saveShareTime(shareTime, false);
				}
				// Check for a new version every 14 days
				if(DateUtils.daysBetween(new Date(System.currentTimeMillis()), new Date(updateTime)) >= 14){
					// This request uses the automatic listener path, so a found update arrives
					// through onAutoUpdateFound; the time is saved at submission, so a check that
					// fails also waits another 14 days.
					versionRequest = new VersionRequest("https://www.app-vendor.example/coolify/coolifyversionupdate.php");
					versionRequest.setAutoUpdateListener((AutoUpdateListener) this);
					executor.submit(versionRequest);
					saveUpdateTime(System.currentTimeMillis());
				}
				// The alive report goes out when daysBetween gives more than zero; onAliveResponse
				// moves the alive time on only for an alive=ok reply, so an unanswered report is
				// retried on the next start.
				if(DateUtils.daysBetween(new Date(System.currentTimeMillis()), new Date(aliveTime)) > 0){
					aliveReporter = new StatsReporter(this, true);
					aliveReporter.setListener(this);
					executor.submit(aliveReporter);
				}
				
				// Ask to share after 3, 7 and 14 days, then every 30 days
				long shareInterval = DateUtils.daysBetween(new Date(System.currentTimeMillis()), new Date(shareTime));
				// Trace: with shareCount 1 the next prompt waits 7 days, with 2 it waits 14, and
				// from 3 on only the 30-day branch can fire; each prompt resets shareTime and adds
				// one to the count.
				if(shareCount == 0 && shareInterval >= 3){
					this.showShareDialog();
					saveShareTime(System.currentTimeMillis(), true);
				}else if(shareCount == 1 && shareInterval >= 7){
					this.showShareDialog();
					saveShareTime(System.currentTimeMillis(), true);
				}else if(shareCount == 2 && shareInterval >= 14){
					this.showShareDialog();
					saveShareTime(System.currentTimeMillis(), true);
				}else if(shareInterval >= 30){
					this.showShareDialog();
					saveShareTime(System.currentTimeMillis(), true);
				}
				
				// Error logs are sent only on this timed branch, never before the info report is
				// acknowledged.
				uploadErrorLogs();
			}
		}
	}
	
	/**
	 * Called from onStart on the UI thread when a share prompt is due.
	 */
	public abstract void showShareDialog();
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// The executor stops taking new jobs, but jobs already queued still run, so their
		// callbacks can arrive after destruction.
		executor.shutdown();
	}
	
	/**
	 * Joins every non-empty file in logDir whose path ends in errcoolify.lg, each wrapped in
	 * Start/End markers with its absolute path, into one ReportSender job; nothing is queued if no
	 * file matched, and no file is deleted here.
	 */
	private void uploadErrorLogs(){
		StringBuffer sb = new StringBuffer();
		File file = new File(logDir);
		if(file.isDirectory()){
			File[] fileList = file.listFiles();
			if(fileList != null){
				BufferedReader reader = null;
				for(File f : fileList)
				if(f != null && f.exists() && f.length() > 0
							&& f.getPath().endsWith("errcoolify.lg")){
					sb.append("=========Start==========\r\n");
					sb.append(f.getAbsolutePath()).append("\r\n");
					try{
						reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
						String line = null;
						// readLine strips line breaks, so each line is re-terminated with CRLF.
						while((line = reader.readLine()) != null)
							sb.append(line).append("\r\n");
						reader.close();
					}catch(Exception e){
						if(reader != null)
						try{
							reader.close();
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}finally{
						if(reader != null)
						try{
							reader.close();
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
					sb.append("==========End=========\n");
				}
			}
		}
		if(!StringUtils.isEmpty(sb.toString())){
			reportSender = new ReportSender(this, sb.toString());
			reportSender.setListener(this);
			executor.submit(reportSender);
		}
	}
	
	@Override
	public final void onLogUploaded(String result) {
		if(!StringUtils.isEmpty(result)){
			if("loginfo=ok".equals(result.trim())){
				File file = new File(logDir);
				if(file.isDirectory()){
					File[] fileList = file.listFiles();
					if(fileList != null)
						for(File f : fileList){
							f.delete();
						}
				}
			}
			HandlerMessenger.sendMessage(handler, 9);
		}
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		if(checkingDialog != null && checkingDialog.isShowing()){
			versionRequest.setCancelled(true);
			checkingDialog.dismiss();
		}
		if(downloadDialog != null && downloadDialog.isShowing()){
			downloader.setDownloadCancelled(true);
			downloadDialog.dismiss();
		}
		if(updateDialog != null && updateDialog.isShowing()){
			updateDialog.dismiss();
		}
	}
	
	/**
	 * The image paths are built by plain string concatenation, the same form onActivityResult
	 * deletes, so both places must keep it identical. A title image that fails to decode falls
	 * back to the tint colorPair1[0], and a content image to a gradient from colorPair1.
	 */
	public final void loadBackground(){
		File titleImage = new File(BaseActivity.this.getFilesDir() + "bg_image_title.png");
		File contentImage = new File(BaseActivity.this.getFilesDir() + "bg_image_content.png");
		final Drawable titleDrawable = ImageUtil.decodeDrawableFromPath(BaseActivity.this.getResources(), titleImage.getPath(), 1);
		if(titleDrawable != null) {
			themeController.setBackgroundDrawable(titleDrawable);
		} else {
			themeController.setTintColor(AppConfig.colorPair1[0]);
		}
		Drawable contentDrawable = ImageUtil.loadScaledDrawable(BaseActivity.this.getResources(), contentImage);
		if(contentDrawable != null) {
			View vMain = findViewById(R.id.mainLayout);
			if(vMain != null) {
				vMain.setBackgroundDrawable(contentDrawable);
			}
		} else {
			View vMain = findViewById(R.id.mainLayout);
			if(vMain != null) {
				vMain.setBackgroundDrawable(CoolifyUtils.createGradientDrawable(AppConfig.colorPair1));
			}
		}
	}
	
	@Override
	public final void onCheckFailed(){
		HandlerMessenger.sendMessage(handler, 1);
	}
	
	@Override
	public final void onDownloadError(int errorId){
		HandlerMessenger.sendMessageWithArg(handler, 8, errorId);
	}
	
	@Override
	public final void onDownloadProgress(int percents){
		HandlerMessenger.sendMessageWithArg(handler, 7, percents);
	}
	
	@Override
	public final void onDownloadStart(int length){
		HandlerMessenger.sendMessageWithArg(handler, 6, length);
	}
	
	@Override
	public final void onFileSaved(File file){
		HandlerMessenger.sendMessageWithObject(handler, 3, file);
	}
	
	@Override
	public final void onAutoUpdateFound(VersionInfo info){
		HandlerMessenger.sendMessageWithObject(handler, 4, info);
	}
	
	@Override
	public final void onUpdateFound(VersionInfo info){
		// A found manual update also restarts the 14-day automatic timer before the handler is
		// told.
		long current = System.currentTimeMillis();
		saveUpdateTime(current);
		HandlerMessenger.sendMessageWithObject(handler, 2, info);
	}
	
	@Override
	public final void onAliveResponse(String result) {
		if(!StringUtils.isEmpty(result)){
			if("info=ok".equals(result.trim())){
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("updateinfodata", true);
				editor.commit();
			} else if("alive=ok".equals(result.trim())){
				saveAliveTime(System.currentTimeMillis());
			}
		}
	}
	
	private void saveUpdateTime(long time){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("updatetime", time);
		editor.commit();
	}
	
	private void saveAliveTime(long time){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("updatealivetime", time);
		editor.commit();
	}
	
	/**
	 * With isCount the in-memory shareCount is bumped and written in the same commit; the
	 * first-run call in onStart passes false, so initialising the time is not counted as a prompt.
	 */
	private void saveShareTime(long time, boolean isCount){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("sharetimes", time);
		if(isCount){
			shareCount = shareCount + 1;
			editor.putInt("sharecounttimes", shareCount);
		}
		editor.commit();
	}
	
	@Override
	public final void setDownloadCancelled(boolean cancelled){
		if(downloader != null)
			downloader.setDownloadCancelled(cancelled);
		if(this.versionRequest != null)
			this.versionRequest.setCancelled(cancelled);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		super.onActivityResult(requestCode, resultCode, intent);
		// Request codes form a chain: 1001 returns a picked image that is sent to crop under 1000,
		// and 1000 saves the cropped result; 1002 stores isSupportPic as true on any result, with
		// a toast only on RESULT_OK.
		if(requestCode == 1002){
			if(resultCode == RESULT_OK){
				AppConfig.isSupportPic = true;
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("isSupportPic", AppConfig.isSupportPic);
				editor.commit();
				BestToast.makeText(this.getBaseContext(), R.string.succeed, Toast.LENGTH_SHORT);
			}else{
				AppConfig.isSupportPic = true;
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("isSupportPic", AppConfig.isSupportPic);
				editor.commit();
			}
        }else if(requestCode == 1001){
        	if(resultCode == RESULT_OK){
        		if(intent != null) {
        			Uri uri = intent.getData();
        			if(!BaseActivity.this.isFinishing()){
        				if(!FileUtils.isSdcardAvailable()){
        					BestToast.makeText(getBaseContext(), R.string.no_sdcard, Toast.LENGTH_SHORT);
        					return;
        				}
        				// Aspect and output match the screen in pixels, e.g. 1080 by 1920, and the
        				// result is written to cache.png on external storage rather than returned
        				// as data, which is why the SD card check comes first.
        				Intent crop = new Intent("com.android.camera.action.CROP");
        				crop.setDataAndType(uri, "image/*");
        				crop.putExtra("crop", "true");
        				int pW = BaseActivity.this.getResources().getDisplayMetrics().widthPixels;
        				int pH = BaseActivity.this.getResources().getDisplayMetrics().heightPixels;
        				crop.putExtra("aspectX", pW);
        				crop.putExtra("aspectY", pH);
        				crop.putExtra("outputX", pW);
        				crop.putExtra("outputY", pH);
        				crop.putExtra("return-data", false);
        				crop.putExtra("noFaceDetection", true);
        				File tempImage = new File(Environment.getExternalStorageDirectory().getPath(), "cache.png");
        				crop.putExtra("output", Uri.fromFile(tempImage));
        				try {
        					// If no activity handles the crop intent, the exception is caught and
        					// a toast is shown instead.
        					startActivityForResult(crop, 1000);
        				} catch (Exception e) {
        					BestToast.makeText(getBaseContext(), R.string.battery_health_unspecified_failure, Toast.LENGTH_SHORT);
        				}
        			}
        		}
        	}
        }else if(requestCode == 1000){
        	if(resultCode == RESULT_OK){
        		if(intent != null){
					// Old backgrounds are deleted first, the loading view is shown, and
					// CacheImageSaver is given both target files on its own thread.
					File contentImage = new File(this.getFilesDir() + "bg_image_content.png");
					File titleImage = new File(this.getFilesDir() + "bg_image_title.png");
					if(contentImage.exists()) contentImage.delete();
					if(titleImage.exists()) titleImage.delete();
					View loadLayout = findViewById(R.id.loadLayout);
					if(loadLayout != null) {
						loadLayout.setVisibility(View.VISIBLE);
					}
					new Thread(new CacheImageSaver(this, contentImage, titleImage)).start();
        		}
        	}
        }
	}
	
	@Override
	public final void onDisableResult(boolean getFree) {
		if(getFree){
			try{
    			Intent intent = new Intent();
    			intent.setAction("android.intent.action.VIEW");
    			Uri uri = Uri.parse("http://www.app-vendor.example/coolify");
    			intent.setData(uri);
    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			startActivity(intent);
    		}catch(Exception e){}
		}
		BaseActivity.this.finish();
	}
	
	@Override
	public final void onVersionInfo(String flag, int versionCode) {
		OutputStreamWriter stream = new OutputStreamWriter(System.out);
		try {
			stream.flush();
		} catch (IOException ioException) {
		} catch (Throwable throwable) {
			throw throwable;
		}
		try {
			int curVer = VersionUtils.getVersionCode(this.getBaseContext());
			if ("1".equals(flag) && versionCode >= curVer) {
				HandlerMessenger.sendMessage(handler, 12);
			}
		} catch (Exception e) {
			Log.e("E", "e", e);
		}
	}
}
