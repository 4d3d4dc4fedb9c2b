/*
 * Runs in the background as an Android service that watches battery readings, keeps an ongoing
 * notification showing battery temperature and health, and writes cooling drops and level gains to
 * a history store. onCreate loads settings into the static AppConfig fields, builds the worker
 * pool, and may start a once-a-day background report whose reply arrives in onResponse. It then
 * registers the event receiver and starts the root control sequence, which onRootResult and
 * onStateChanged push forward through updateControlState. Battery readings reach the static
 * helpers postBatteryState and handleBatteryChange, which share the last* fields with the
 * notification code. initNotification must build the notification, builder and views before
 * updateNotification or updateForeground can show anything.
 */
package com.elravia.coolify.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.common.task.BackgroundTask;
import com.common.task.ResponseCallback;
import com.common.util.DateUtils;
import com.common.util.HandlerMessenger;
import com.common.util.RootChecker;
import com.common.util.StringUtils;
import com.elravia.base.ui.BestToast;
import com.elravia.coolify.AppConfig;
import com.elravia.coolify.CoolifyActivity;
import com.elravia.coolify.CoolifyApplication;
import com.elravia.coolify.CoolifyExec;
import com.elravia.coolify.R;
import com.elravia.coolify.control.ControlCallback;
import com.elravia.coolify.control.ControlManager;
import com.elravia.coolify.control.ControlRegistry;
import com.elravia.coolify.control.ControlStateListener;
import com.elravia.coolify.control.RootController;
import com.elravia.coolify.control.StatusEntry;
import com.elravia.coolify.control.StatusTracker;
import com.elravia.coolify.crash.CrashHandler;
import com.elravia.coolify.gui.HistoryActivity;
import com.elravia.coolify.history.HistoryStore;
import com.elravia.coolify.util.CoolifyUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CoolifyService extends Service implements ResponseCallback, ControlCallback, ControlStateListener {
    /**
     * Parameter types used to look up startForeground(int, Notification) and
     * stopForeground(boolean) by reflection in initNotification; if either lookup fails, both
     * Method fields stay null and updateForeground skips those calls.
     */
    static final Class<?>[] startForegroundTypes = {int.class, Notification.class};
    static final Class<?>[] stopForegroundTypes = { boolean.class};

    /**
     * Celsius status bar icons for whole degrees 10 through 60, 51 entries, indexed by degrees
     * minus 10; for example 375 tenths gives 37 degrees, index 27, temp_37.
     */
    private static final int[] tempIcons = { R.drawable.temp_10, R.drawable.temp_11,
            R.drawable.temp_12, R.drawable.temp_13, R.drawable.temp_14,
            R.drawable.temp_15, R.drawable.temp_16, R.drawable.temp_17,
            R.drawable.temp_18, R.drawable.temp_19, R.drawable.temp_20,
            R.drawable.temp_21, R.drawable.temp_22, R.drawable.temp_23,
            R.drawable.temp_24, R.drawable.temp_25, R.drawable.temp_26,
            R.drawable.temp_27, R.drawable.temp_28, R.drawable.temp_29,
            R.drawable.temp_30, R.drawable.temp_31, R.drawable.temp_32,
            R.drawable.temp_33, R.drawable.temp_34, R.drawable.temp_35,
            R.drawable.temp_36, R.drawable.temp_37, R.drawable.temp_38,
            R.drawable.temp_39, R.drawable.temp_40, R.drawable.temp_41,
            R.drawable.temp_42, R.drawable.temp_43, R.drawable.temp_44,
            R.drawable.temp_45, R.drawable.temp_46, R.drawable.temp_47,
            R.drawable.temp_48, R.drawable.temp_49, R.drawable.temp_50,
            R.drawable.temp_51, R.drawable.temp_52, R.drawable.temp_53,
            R.drawable.temp_54, R.drawable.temp_55, R.drawable.temp_56,
            R.drawable.temp_57, R.drawable.temp_58, R.drawable.temp_59,
            R.drawable.temp_60 };

    /**
     * Fahrenheit icon set with the same 51 entries, picked by the same Celsius degree index
     * (lastTemperature / 10), not by a Fahrenheit value.
     */
    private static final int[] tempIconsFahrenheit = { R.drawable.temp_10_f,
            R.drawable.temp_11_f, R.drawable.temp_12_f, R.drawable.temp_13_f,
            R.drawable.temp_14_f, R.drawable.temp_15_f, R.drawable.temp_16_f,
            R.drawable.temp_17_f, R.drawable.temp_18_f, R.drawable.temp_19_f,
            R.drawable.temp_20_f, R.drawable.temp_21_f, R.drawable.temp_22_f,
            R.drawable.temp_23_f, R.drawable.temp_24_f, R.drawable.temp_25_f,
            R.drawable.temp_26_f, R.drawable.temp_27_f, R.drawable.temp_28_f,
            R.drawable.temp_29_f, R.drawable.temp_30_f, R.drawable.temp_31_f,
            R.drawable.temp_32_f, R.drawable.temp_33_f, R.drawable.temp_34_f,
            R.drawable.temp_35_f, R.drawable.temp_36_f, R.drawable.temp_37_f,
            R.drawable.temp_38_f, R.drawable.temp_39_f, R.drawable.temp_40_f,
            R.drawable.temp_41_f, R.drawable.temp_42_f, R.drawable.temp_43_f,
            R.drawable.temp_44_f, R.drawable.temp_45_f, R.drawable.temp_46_f,
            R.drawable.temp_47_f, R.drawable.temp_48_f, R.drawable.temp_49_f,
            R.drawable.temp_50_f, R.drawable.temp_51_f, R.drawable.temp_52_f,
            R.drawable.temp_53_f, R.drawable.temp_54_f, R.drawable.temp_55_f,
            R.drawable.temp_56_f, R.drawable.temp_57_f, R.drawable.temp_58_f,
            R.drawable.temp_59_f, R.drawable.temp_60_f };

    /**
     * Holds the sequence of control steps; onCreate initializes it and shares it with
     * ControlRegistry, and updateControlState reads its current step, index and done state.
     */
    private StatusTracker statusTracker = new StatusTracker();

    /**
     * Reused argument arrays for the reflective start and stop calls; updateForeground fills them
     * again before each invoke.
     */
    private Object[] startArgs = new Object[2];
    private Object[] stopArgs = new Object[1];
    Method startForegroundMethod;
    Method stopForegroundMethod;
    NotificationManagerCompat notificationManager;
    ExecutorService executor;

    private String logTag = "CoolifyService";
    /**
     * Last seen readings. Temperature is in tenths of a degree Celsius (400 means 40 degrees).
     * handleBatteryChange compares new readings against these and then overwrites them, and
     * initNotification seeds them from CoolifyExec.
     */
    int lastTemperature = 0;
    int lastPlugType = 0;
    int lastStatus = 0;
    int lastHealth = 0;
    /**
     * Battery level in percent; it stays 0 until the first change is handled, and while it is 0
     * the level-gain check in handleBatteryChange is skipped.
     */
    int lastLevelPercent;
    /**
     * Divisor that turns a raw level into a percent in postBatteryState; a value of 0 passes the
     * raw level through unchanged to avoid dividing by zero.
     */
    static int batteryScale = 100;
    /**
     * Read from the "errornotification" preference; when it is false, onCreate starts a
     * RefreshTask thread.
     */
    boolean errorNotificationEnabled;
    HistoryStore historyStore;
    /**
     * Time in milliseconds when the alive report was last stamped, kept in the "updatealivetime"
     * preference.
     */
    private long lastUpdateAliveTime = 0;

    /**
     * Becomes R.string.app_name while the ongoing notification is posted; updateForeground cancels
     * it only under that id and then puts this value back, so each posting is cancelled at most
     * once.
     */
    private int notificationId = 124563433;
    Notification notification;
    NotificationCompat.Builder notificationBuilder;
    RemoteViews remoteViews;
    PendingIntent pendingIntent;
    protected SharedPreferences prefs;
    private IntentFilter intentFilter;

    /**
     * pollRunnable is posted at the end of onCreate and removed in onDestroy; refreshRunnable is
     * posted after a delay when the temperature icon is on, and handleBatteryChange submits it to
     * the executor.
     */
    Runnable pollRunnable = new ScheduleTask(this);
    Runnable updateRunnable = new PeriodicTask(this);
    Handler handler = new ServiceHandler(this);
    long lastChangeTime = 0;
    /**
     * Starts at creation time, so the first throttled refresh in handleBatteryChange waits at
     * least 5 or 10 seconds from service start.
     */
    Runnable refreshRunnable = new NotifyTask(this);

    /**
     * Registered in onCreate for battery changes, the app's update_notification action, and screen
     * on or off, unless no-service mode is set.
     */
    private BroadcastReceiver screenReceiver = new ServiceEventReceiver(this);

    CharSequence notificationTitle;

    /**
     * Loads settings, builds shared helpers, registers for events, starts the root control flow
     * and schedules the poller; later steps depend on prefs and the ControlManager set up here.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Flushes standard output through a new writer with nothing written to it first; an
        // IOException is ignored.
        OutputStreamWriter printer = new OutputStreamWriter(System.out);
        try {
            printer.flush();
        } catch (IOException e) {
        }

        // Seeds the throttle clock used by handleBatteryChange.
        lastChangeTime = System.currentTimeMillis();

        // collect stack traces of uncaught exceptions
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());

        // the base context may be null, so fall back to the application context
        if (getBaseContext() != null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        } else {
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        }

        // read last saved settings
        AppConfig.themeIndex = prefs.getInt("BackgroundIndex", 0);
        // Defaults when a key is missing: Celsius, notification on, logs on, temperature icon off,
        // and normal service mode. These static AppConfig fields are read by the rest of the
        // service.
        AppConfig.isFahrenheit = prefs.getBoolean("isFahrenheit", false);
        AppConfig.isNotification = prefs.getBoolean("isNotification", true);
        AppConfig.isLogs = prefs.getBoolean("isLogs", true);
        AppConfig.isNotificationTemp = prefs.getBoolean("isNotificationTemp", false);
        AppConfig.isNoService = prefs.getBoolean("isNoService", false);

        // The service can start before the application singleton is set, so it is filled in from
        // getApplication here.
        if (CoolifyApplication.app == null) {
            CoolifyApplication.app = (CoolifyApplication) getApplication();
        }

        // The ControlManager is created on demand and given this service as its state listener, so
        // its state changes reach onStateChanged; onDestroy clears the listener again.
        if (CoolifyApplication.app.getControlManager() == null)
            CoolifyApplication.app.setControlManager(new ControlManager());
        CoolifyApplication.app.getControlManager().setStateListener(this);

        // Keeps 5 core threads, grows to at most 254, and lets extra idle threads end after 3
        // seconds. Work queues only when the core threads are busy, and the queue holds 3 tasks,
        // so a sixth and seventh concurrent task wait while an extra thread starts when the queue
        // is full. If the pool is full and the queue is full, the oldest queued task is dropped to
        // make room.
        executor = new ThreadPoolExecutor(5, 254, 3, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(3),
                new ThreadPoolExecutor.DiscardOldestPolicy());

        // send the alive report at most once a day
        if (CoolifyUtils.isNetworkAvailable(getBaseContext())) {
            // On the first run the current time is stored, so no report goes out until a later
            // day.
            lastUpdateAliveTime = prefs.getLong("updatealivetime", 0);
            if (lastUpdateAliveTime == 0) {
                lastUpdateAliveTime = System.currentTimeMillis();
                saveUpdateAliveTime(lastUpdateAliveTime);
            }

            // The report runs only when DateUtils.daysBetween of now and the stored time is
            // positive.
            if (DateUtils.daysBetween(new Date(System.currentTimeMillis()), new Date(lastUpdateAliveTime)) > 0) {
                // The task reports back through setCallback, so its reply string arrives in
                // onResponse.
                BackgroundTask task = new BackgroundTask(this, true);
                task.setCallback(this);
                // The time is stored before the thread starts, so a later onCreate compares
                // against this time even if the report never answers; onResponse stamps it again
                // on "alive=ok".
                saveUpdateAliveTime(System.currentTimeMillis());
                Thread t = new Thread(task);
                t.start();
            }
        }

        CoolifyExec.getInstance().batteryUpdate();

        // The history store is opened and closed around each write in recordSample and
        // recordLevelGain.
        historyStore = new HistoryStore(getBaseContext());

        ControlRegistry.getInstance();

        OutputStreamWriter outraw = new OutputStreamWriter(System.out);
        try {
            outraw.flush();
        } catch (IOException e) {
        }

        CoolifyExec.getInstance().coolifyHealth();

        // Defaults to false when unset, in which case a RefreshTask thread is started.
        errorNotificationEnabled = prefs.getBoolean("errornotification", false);
        if (!errorNotificationEnabled) {
            Thread t = new Thread(new RefreshTask(this));
            t.start();
        }

        // One receiver covers battery changes, the app's own refresh action and screen on and off.
        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction("com.elravia.coolify.action.update_notification");
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);

        // Registration is skipped in no-service mode, and onDestroy checks the same flag before
        // unregistering; any failure here is ignored.
        try {
            if (!AppConfig.isNoService) {
                registerReceiver(screenReceiver, intentFilter);
            }
        } catch (Exception e1) {
        }

        // The tracker must be initialized before the root branch below, because onRootResult leads
        // to updateControlState, which reads it.
        statusTracker.init();
        ControlRegistry.getInstance().setStatusTracker(statusTracker);

        // There are three cases. A rooted device with root already granted goes straight to the
        // first control command. A rooted device without a grant starts the manager and sets this
        // service as its callback, so the result arrives later in onRootResult or onRootFailed. On
        // other devices the status view is cleared.
        if (RootChecker.isRooted() && CoolifyApplication.app.getControlManager().isRootGranted()) {
            onRootResult(true, false);
        } else if (RootChecker.isRooted() && !CoolifyApplication.app.getControlManager().isRootGranted()) {
            CoolifyApplication.app.getControlManager().start(true);
            CoolifyApplication.app.getControlManager().setControlCallback(this);
        } else {
            if (RootController.getInstance().getStatusView() != null) {
                RootController.getInstance().getStatusView().clearStatus();
            }
        }

        // With the temperature icon enabled, the first icon refresh is posted one second after
        // creation.
        if (AppConfig.isNotificationTemp) {
            handler.postDelayed(refreshRunnable, 1000);
        }

        // The poller is posted to run right away on this service's handler.
        handler.post(pollRunnable);
    }

    // remember when the alive report was last sent
    private void saveUpdateAliveTime(long time) {
        // commit writes synchronously; both the alive check in onCreate and onResponse stamp the
        // time through this method.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("updatealivetime", time);
        editor.commit();
    }

    /**
     * Reads the cached readings from CoolifyExec, turns the level into a percent and sends message
     * 1 to the service handler with the array in this order: temperature, plug type, status,
     * health, level percent. Any Throwable is swallowed, and then no message is sent.
     */
    static void postBatteryState(CoolifyService service) {
        try {
            int temperature = CoolifyExec.getInstance().getLastTemperature();
            int plugType = CoolifyExec.getInstance().getLastPlugType();
            int status = CoolifyExec.getInstance().getLastStatus();
            int health = CoolifyExec.getInstance().getLastHealth();
            int level = CoolifyExec.getInstance().getLastLevel();
            // Integer division truncates; for example a level of 7 with a scale of 15 gives 700 /
            // 15 = 46.
            int levelPercent = batteryScale != 0 ? level * 100 / batteryScale : level;
            HandlerMessenger.sendMessage(service.handler, 1,
                    new int[]{temperature, plugType, status, health, levelPercent});
        } catch (Throwable e) {
        }
    }

    /**
     * Acts only when plug type, status, health or temperature differ from the last values; a level
     * change alone does nothing. It logs cooling, records and announces level gains, stores the
     * new values, then schedules a notification refresh, throttled or not.
     */
    static void handleBatteryChange(CoolifyService service, int temperature, int plugType, int status,
            int health, int level, boolean throttle) {
        long now = System.currentTimeMillis();
        if (plugType != service.lastPlugType || status != service.lastStatus || health != service.lastHealth
                || temperature != service.lastTemperature) {
            // log a drop of at least 5 tenths of a degree while unplugged
            if (AppConfig.isLogs && service.lastTemperature > temperature
                    && service.lastTemperature >= temperature + 5
                    && plugType != BatteryManager.BATTERY_PLUGGED_AC
                    && plugType != BatteryManager.BATTERY_PLUGGED_USB) {
                // The old and new temperatures go to a task on the executor. For example 412 to
                // 405 qualifies because 412 is at least 410, while 412 to 409 does not. Any plug
                // type other than AC or USB passes, including 0 for unplugged.
                service.executor.submit(new CoolingLogTask(service, service.lastTemperature, temperature,
                        plugType, status, health));
            }
            // the level went up while discharging
            if (service.lastLevelPercent != 0 && service.lastStatus == BatteryManager.BATTERY_STATUS_DISCHARGING
                    && level != service.lastLevelPercent && service.lastLevelPercent < level) {
                // A gain counts only after a previous level exists and the previous status was
                // discharging; for example 52 to 53 records a gain and shows "52% ↑ 53% …". The
                // notification always uses the id R.string.coolify_cooling_engine, so a newer gain
                // replaces the older one, and tapping it opens HistoryActivity with the showshare
                // extra.
                service.executor.submit(new LevelGainTask(service, service.lastLevelPercent, level));
                Context context = service.getBaseContext();
                String title = service.getString(R.string.coolify_cooling_engine);
                String text = service.lastLevelPercent + "% \u2191 " + level + "% "
                        + service.getString(R.string.increase_battery_life);
                if (!StringUtils.isEmpty(title) && !StringUtils.isEmpty(text)) {
                    try {
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                                .setSmallIcon(R.drawable.icon_status).setTicker(title).setContentTitle(title)
                                .setContentText(text).setWhen(System.currentTimeMillis());
                        Intent intent = new Intent(context, HistoryActivity.class);
                        intent.putExtra("showshare", true);
                        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        builder.setContentIntent(contentIntent);
                        Notification gainNotification = builder.build();
                        // Assigning flags replaces any flags set by the builder with auto-cancel
                        // only.
                        gainNotification.flags = Notification.FLAG_AUTO_CANCEL;
                        CoolifyUtils.setLatestEventInfoCompat(gainNotification, context, contentIntent, title, text);
                        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
                        // A failure while building or posting is swallowed, so the gain is still
                        // recorded by the task submitted above.
                        if (manager != null && gainNotification != null) {
                            manager.notify(R.string.coolify_cooling_engine, gainNotification);
                        }
                    } catch (Exception e) {
                    }
                }
            }
            // These fields are updated only inside the change branch, so they always hold the last
            // values that differed from the ones before.
            service.lastLevelPercent = level;
            service.lastPlugType = plugType;
            service.lastStatus = status;
            service.lastHealth = health;
            // The drop must be taken before lastTemperature is overwritten; cooling gives a
            // positive value, for example 390 to 378 gives 12.
            int drop = service.lastTemperature - temperature;
            service.lastTemperature = temperature;
            // With notifications off, no refresh is scheduled at all.
            if (AppConfig.isNotification) {
                if (throttle) {
                    // Without throttling every change refreshes. With it, a refresh runs once 10 s
                    // have passed since the last change, or once 5 s have passed if the
                    // temperature fell by at least 10 tenths. A change at 7 s with a drop from 390
                    // to 378 refreshes; the same change with a drop to 385 does not. lastChangeTime
                    // is reset on every throttled change, so a steady stream of changes less than
                    // 5 s apart never refreshes.
                    if (now - service.lastChangeTime >= 10000L || now - service.lastChangeTime >= 5000L && drop >= 10) {
                        service.executor.submit(service.refreshRunnable);
                    }
                    service.lastChangeTime = now;
                } else {
                    // Without throttling, every detected change schedules a refresh and the
                    // throttle clock is left as it is.
                    service.executor.submit(service.refreshRunnable);
                }
            }
        }
    }

    /**
     * Opens the store, calls trimOldest once when it holds more than 300 rows, inserts one row
     * stamped with the current time, and closes the store. Any exception is swallowed.
     * updateControlState calls this with all -1 values as a marker row.
     */
    final void recordSample(int tempFrom, int tempTo, int plugType, int status, int health) {
        try {
            historyStore.open();
            if (historyStore.count() > 300) {
                historyStore.trimOldest();
            }
            historyStore.insert(tempFrom, tempTo, System.currentTimeMillis(), status, plugType, health);
            historyStore.close();
        } catch (Exception e) {
        }
    }

    /**
     * Static form of the history write, using the same 300-row trim rule and the same swallowed
     * exceptions.
     */
    static void recordLevelGain(CoolifyService service, int fromLevel, int toLevel) {
        try {
            service.historyStore.open();
            if (service.historyStore.count() > 300) {
                service.historyStore.trimOldest();
            }
            // Uses the sample row layout: the from and to levels go in the tempfrom and tempto
            // columns, status is 10000, and plugtype and health are -1.
            service.historyStore.insert(fromLevel, toLevel, System.currentTimeMillis(), 10000, -1, -1);
            service.historyStore.close();
        } catch (Exception e) {
        }
    }

    /**
     * Builds the ongoing notification in this order: manager, reflective foreground methods,
     * builder and base notification, layout choice, background and text colors, then the tap
     * intent. It then seeds the last readings, fills the views and shows the notification. The
     * builder is kept because updateNotification rebuilds from it later.
     */
    static void initNotification(CoolifyService service) {
        service.notificationManager = NotificationManagerCompat.from(service.getBaseContext());
        try {
            // getMethod finds the public startForeground and stopForeground that the service
            // inherits; a failed lookup leaves both null.
            service.startForegroundMethod = service.getClass().getMethod("startForeground", startForegroundTypes);
            service.stopForegroundMethod = service.getClass().getMethod("stopForeground", stopForegroundTypes);
        } catch (NoSuchMethodException e) {
            service.stopForegroundMethod = null;
            service.startForegroundMethod = null;
        }
        // The title is reused as ticker, title and text; the remote views supply the real content.
        service.notificationTitle = service.getText(R.string.coolify_cooling_engine);
        service.notificationBuilder = new NotificationCompat.Builder(service.getBaseContext())
                .setSmallIcon(R.drawable.icon_status).setTicker(service.notificationTitle)
                .setContentTitle(service.notificationTitle).setContentText(service.notificationTitle)
                .setWhen(System.currentTimeMillis()).setPriority(NotificationCompat.PRIORITY_MAX);
        service.notification = service.notificationBuilder.build();

        // use the styled layout only where the platform attributes it relies on exist
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // getIdentifier returns 0 when a resource is missing. Before Lollipop the styled
            // layout needs only this attribute; from Lollipop on all four lookups below must be
            // positive.
            if (service.getResources().getIdentifier("textColorPrimary", "attr", "android") > 0) {
                service.remoteViews = new RemoteViews(service.getPackageName(), R.layout.notificationlayout);
            } else {
                service.remoteViews = new RemoteViews(service.getPackageName(), R.layout.notificationnormallayout);
            }
        } else {
            int textStyle = service.getResources()
                    .getIdentifier("TextAppearance.Material.Notification", "style", "android");
            int titleStyle = service.getResources()
                    .getIdentifier("TextAppearance.Material.Notification.Title", "style", "android");
            int iconWidth = service.getResources().getIdentifier("notification_large_icon_width", "dimen", "android");
            int iconHeight = service.getResources().getIdentifier("notification_large_icon_height", "dimen", "android");
            if (textStyle > 0 && titleStyle > 0 && iconWidth > 0 && iconHeight > 0) {
                service.remoteViews = new RemoteViews(service.getPackageName(), R.layout.notificationlayout);
            } else {
                service.remoteViews = new RemoteViews(service.getPackageName(), R.layout.notificationnormallayout);
            }
        }

        // Stays -1 when the lookup fails, and then the background below is chosen by the device
        // SDK alone.
        int targetSdk = -1;
        try {
            targetSdk = service.getPackageManager().getApplicationInfo(service.getPackageName(), 0).targetSdkVersion;
        } catch (Exception e) {
        }
        Context systemUiContext = null;
        // A package context with code included gives a class loader for the system UI classes
        // below; it stays null if that package cannot be opened, and then both flag checks are
        // skipped.
        try {
            systemUiContext = service.createPackageContext("com.android.systemui",
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        } catch (Exception e) {
        }

        // vendor flags telling whether the status bar draws notifications transparently
        boolean transparent = false;
        if (systemUiContext != null) {
            try {
                // The class is loaded without initialization, only to read its static fields.
                Class<?> flagClass = Class.forName("com.android.systemui.statusbar.StatusBarFlag", false,
                        systemUiContext.getClassLoader());
                if (flagClass != null) {
                    Field soulField = null;
                    try {
                        soulField = flagClass.getField("SOUL_TRANSPARENT_NOTIFICATION");
                    } catch (Exception e) {
                    }
                    Field htcField = null;
                    try {
                        htcField = flagClass.getField("HTC_STATUS_BAR_TRANSPARENT");
                    } catch (Exception e) {
                    }
                    // The first flag's value is used when present, otherwise false. The second
                    // flag, when readable, overrides it, and any failure to load the class resets
                    // the result to false.
                    if (soulField != null) {
                        soulField.setAccessible(true);
                        transparent = (Boolean) soulField.get(flagClass);
                    } else {
                        transparent = false;
                    }
                    if (htcField != null) {
                        try {
                            htcField.setAccessible(true);
                            transparent = (Boolean) htcField.get(flagClass);
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (Exception e) {
                transparent = false;
            }
        }
        // A second vendor feature class is checked; when its field can be read, its value
        // overrides both earlier results.
        if (systemUiContext != null) {
            Class<?> featureClass = null;
            try {
                featureClass = Class.forName("com.oppo.common.featureoption.FeatureOption", false,
                        systemUiContext.getClassLoader());
            } catch (Exception e) {
            }
            if (featureClass != null) {
                Field geminiField = null;
                try {
                    geminiField = featureClass.getField("MTK_GEMINI_SUPPORT");
                } catch (Exception e) {
                }
                if (geminiField != null) {
                    try {
                        geminiField.setAccessible(true);
                        transparent = (Boolean) geminiField.get(featureClass);
                    } catch (Exception e) {
                    }
                }
            }
        }

        // Chooses a background for a status bar that is not transparent. A known target SDK from 1
        // to 8 gets the legacy row drawable. Otherwise, from Lollipop on, the system UI material
        // color is used, or 0 when it is missing or equal to the legacy color; from Jelly Bean to
        // before Lollipop the platform notification_bg drawable is used; and before Jelly Bean the
        // row drawable is used. With an unknown target SDK the choice depends only on the device
        // SDK.
        if (!transparent) {
            // a drawable id before Lollipop, a color from Lollipop on
            int background;
            if (targetSdk >= 0) {
                // A target SDK of 0 is not treated as legacy and falls through to the device
                // checks.
                if (targetSdk > 0 && targetSdk < Build.VERSION_CODES.GINGERBREAD) {
                    background = service.getResources()
                            .getIdentifier("notification_row_legacy_bg", "drawable", "android");
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (systemUiContext != null) {
                            int materialColorId = systemUiContext.getResources()
                                    .getIdentifier("notification_material_background_color", "color",
                                            "com.android.systemui");
                            int legacyColorId = systemUiContext.getResources()
                                    .getIdentifier("notification_legacy_background_color", "color",
                                            "com.android.systemui");
                            if (materialColorId > 0) {
                                background = systemUiContext.getResources().getColor(materialColorId);
                            } else {
                                background = 0;
                            }
                            // A missing legacy color counts as 0; for example, if both colors
                            // resolve to the same value, the background becomes 0 and the white
                            // text below applies.
                            if ((legacyColorId > 0 ? systemUiContext.getResources().getColor(legacyColorId) : 0)
                                    == background) {
                                background = 0;
                            }
                        } else {
                            background = 0;
                        }
                    } else {
                        background = service.getResources().getIdentifier("notification_bg", "drawable", "android");
                    }
                } else {
                    background = service.getResources().getIdentifier("notification_row_bg", "drawable", "android");
                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                background = service.getResources().getIdentifier("notification_row_legacy_bg", "drawable", "android");
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                background = service.getResources().getIdentifier("notification_bg", "drawable", "android");
            } else {
                background = service.getResources().getIdentifier("notification_row_bg", "drawable", "android");
            }
            // From Lollipop on the value is a color. Any value other than this constant is set as
            // the background color, and 0 also switches the title and level to white and the
            // health text to a fixed color. The constant itself selects the app's own material
            // drawable instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (background != -328966) {
                    service.remoteViews.setInt(R.id.notificationBgLayout, "setBackgroundColor", background);
                    if (background == 0) {
                        service.remoteViews.setTextColor(R.id.healthTitle, Color.WHITE);
                        service.remoteViews.setTextColor(R.id.healthText, -6710887);
                        service.remoteViews.setTextColor(R.id.level, Color.WHITE);
                    }
                } else {
                    service.remoteViews.setInt(R.id.notificationBgLayout, "setBackgroundResource",
                            R.drawable.notification_material_bg);
                }
            } else if (background > 0) {
                // Before Lollipop the value is a drawable id, and only a positive id is applied;
                // otherwise the layout keeps its own background.
                service.remoteViews.setInt(R.id.notificationBgLayout, "setBackgroundResource", background);
            }
        } else {
            // A transparent status bar gets a cleared background and the same light text colors as
            // the zero-color case.
            service.remoteViews.setInt(R.id.notificationBgLayout, "setBackgroundColor", 0);
            service.remoteViews.setTextColor(R.id.healthTitle, Color.WHITE);
            service.remoteViews.setTextColor(R.id.healthText, -6710887);
            service.remoteViews.setTextColor(R.id.level, Color.WHITE);
        }

        // Assigning flags replaces the builder's flags with the foreground-service flag.
        service.notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
        Intent intent = new Intent(service.getBaseContext(), CoolifyActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means a later PendingIntent for the same
        // activity intent updates this one instead of creating another.
        service.pendingIntent = PendingIntent.getActivity(service.getBaseContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Seeding these values makes the first view show current readings, and the first
        // handleBatteryChange compares against them; lastLevelPercent is not seeded and stays 0.
        service.lastTemperature = CoolifyExec.getInstance().getLastTemperature();
        service.lastPlugType = CoolifyExec.getInstance().getLastPlugType();
        service.lastStatus = CoolifyExec.getInstance().getLastStatus();
        service.lastHealth = CoolifyExec.getInstance().getLastHealth();
        CoolifyUtils.setLatestEventInfoCompat(service.notification, service.getBaseContext(), service.pendingIntent,
                service.notificationTitle.toString(), service.notificationTitle.toString());
        // The views are filled without touching the small icon, then the tap intent is attached
        // again and the notification is shown.
        service.updateNotification(false);
        service.notification.contentIntent = service.pendingIntent;
        service.updateForeground();
    }

    // Shows the ongoing notification in the foreground, or removes it when notifications are off.
    final void updateForeground() {
        // Nothing happens in no-service mode. With notifications off, stopForeground(true) runs,
        // and the notification is cancelled only if it was posted under R.string.app_name. With
        // notifications on, it posts only when the notification, views and tap intent all exist.
        if (!AppConfig.isNoService) {
            if (!AppConfig.isNotification) {
                if (notificationManager == null) {
                    notificationManager = NotificationManagerCompat.from(getBaseContext());
                }
                if (stopForegroundMethod != null) {
                    stopArgs[0] = Boolean.TRUE;
                    try {
                        stopForegroundMethod.invoke(this, stopArgs);
                    } catch (InvocationTargetException e) {
                        Log.w("MyApp", "Unable to invoke stopForeground", e);
                    } catch (IllegalAccessException e) {
                        Log.w("MyApp", "Unable to invoke stopForeground", e);
                    }
                }
                try {
                    // The id matches only after a posting below, so repeated calls with
                    // notifications off cancel at most once.
                    if (notificationManager != null && notificationId == R.string.app_name) {
                        notificationManager.cancel(notificationId);
                        notificationId = 124563433;
                    }
                } catch (Throwable e) {
                }
            } else if (this.notification != null && remoteViews != null && this.pendingIntent != null) {
                this.notification.contentView = remoteViews;
                this.notification.contentIntent = this.pendingIntent;
                Notification current = this.notification;
                if (current != null) {
                    // The id is switched before posting so that the off branch knows there is
                    // something to cancel.
                    notificationId = R.string.app_name;
                    if (notificationManager == null) {
                        notificationManager = NotificationManagerCompat.from(getBaseContext());
                    }
                    if (startForegroundMethod != null) {
                        startArgs[0] = notificationId;
                        startArgs[1] = current;
                        try {
                            startForegroundMethod.invoke(this, startArgs);
                        } catch (InvocationTargetException e) {
                            Log.w("MyApp", "Unable to invoke startForeground", e);
                        } catch (IllegalAccessException e) {
                            Log.w("MyApp", "Unable to invoke startForeground", e);
                        }
                    }
                    try {
                        if (current != null && notificationManager != null) {
                            // notify is called after startForeground under the same id, so the
                            // current content is shown even when the reflective call is missing or
                            // fails.
                            notificationManager.notify(notificationId, current);
                        }
                    } catch (Throwable e) {
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the notification including the small icon; it does not post it, and the new object
     * is shown the next time updateForeground runs.
     */
    static void refreshNotification(CoolifyService service) {
        service.updateNotification(true);
    }

    /**
     * Small icon choice uses whole Celsius degrees, clamped to the icon table. For example 375
     * gives 37 and index 27, 95 gives 9 and the first icon, and 612 gives 61 and the last icon.
     * With updateIcon false the builder keeps its previous icon. The level text is formatted in
     * the selected unit from the same tenths value.
     */
    private void updateNotification(boolean updateIcon) {
        if (notification != null) {
            if (AppConfig.isFahrenheit) {
                if (updateIcon) {
                    if (AppConfig.isNotificationTemp) {
                        int baseTemp = lastTemperature / 10;
                        if (baseTemp <= 10)
                            notificationBuilder.setSmallIcon(tempIconsFahrenheit[0 ]);
                        else if (baseTemp >= 60)
                            notificationBuilder.setSmallIcon(tempIconsFahrenheit[tempIconsFahrenheit.length - 1]);
                        else
                            notificationBuilder.setSmallIcon(tempIconsFahrenheit[baseTemp - 10 ]);
                    } else {
                        notificationBuilder.setSmallIcon(R.drawable.icon_status);
                    }
                }

                remoteViews.setTextViewText(R.id.level, CoolifyUtils.formatFahrenheit(getBaseContext(),
                        lastTemperature));
            } else {
                if (updateIcon) {
                    if (AppConfig.isNotificationTemp) {
                        int baseTemp = lastTemperature / 10;
                        if (baseTemp <= 10)
                            notificationBuilder.setSmallIcon(tempIcons[0 ]);
                        else if (baseTemp >= 60)
                            notificationBuilder.setSmallIcon(tempIcons[tempIcons.length - 1]);
                        else
                            notificationBuilder.setSmallIcon(tempIcons[baseTemp - 10 ]);
                    } else {
                        notificationBuilder.setSmallIcon(R.drawable.icon_status);
                    }
                }

                remoteViews.setTextViewText(R.id.level, CoolifyUtils.formatBatteryTemperature(getBaseContext(),
                        lastTemperature));
            }

            // Charging shows the charging message. Full while plugged into AC or USB also shows
            // it, while full on any other plug type, or any other status, shows the health text.
            if (lastStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
                remoteViews.setTextViewText(R.id.healthText,
                        getString(R.string.heating_for_charging));
            } else if (lastStatus == BatteryManager.BATTERY_STATUS_FULL) {
                if (lastPlugType != BatteryManager.BATTERY_PLUGGED_AC
                        && lastPlugType != BatteryManager.BATTERY_PLUGGED_USB) {
                    updateHealthText(lastHealth, lastTemperature);
                } else {
                    remoteViews.setTextViewText(R.id.healthText,
                            getString(R.string.heating_for_charging));
                }
            } else {
                updateHealthText(lastHealth, lastTemperature);
            }

            // build returns a new Notification, so the custom views and tap intent must be
            // attached again each time.
            notification = notificationBuilder.build();
            notification.contentView = remoteViews;
            notification.contentIntent = pendingIntent;
        }
    }


    /**
     * Maps the platform health code to a message. Good health at 400 tenths or more is shown as
     * overheat, for example 405 shows overheat and 399 shows good. Unlisted codes show unknown. It
     * does nothing before the views exist.
     */
    private void updateHealthText(int health, int temperature) {
        if (remoteViews == null)
            return;

        String healthString;
        if (health == BatteryManager.BATTERY_HEALTH_GOOD) {
            healthString = getString(R.string.battery_health_good);
            if (temperature >= 400) { // 40 celsius degrees
                healthString = getString(R.string.battery_health_overheat);
            }
        } else if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
            healthString = getString(R.string.battery_health_overheat);
        } else if (health == BatteryManager.BATTERY_HEALTH_DEAD) {
            healthString = getString(R.string.battery_health_dead);
        } else if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
            healthString = getString(R.string.battery_health_over_voltage);
        } else if (health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) {
            healthString = getString(R.string.battery_health_unspecified_failure);
        } else {
            healthString = getString(R.string.battery_health_unknown);
        }

        remoteViews.setTextViewText(R.id.healthText, healthString);
    }

    /**
     * One binder wrapping this service is returned for every bind.
     */
    private final IBinder binder = new LocalBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Success starts or continues the control sequence; failure only shows a toast. The
     * fromService argument is not used.
     */
    @Override
    public final void onRootResult(boolean success, boolean fromService) {
        if (success) {
            updateControlState();
        } else {
            BestToast.makeText(getBaseContext(), R.string.root_fails, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public final void onStateChanged() {
        updateControlState();
    }

    // Sends the next control command, or wraps up once the tracker is done.
    private void updateControlState() {
        // While steps remain, the status view shows the step description with the tracker index in
        // parentheses, for example "…(2)", and the step's command is sent followed by " \r". When
        // all steps are done, the status view is cleared, and in no-service mode a marker row of
        // -1 values is recorded, a toast is shown and the service stops itself.
        if (!statusTracker.isDone()) {
            StatusEntry ctrl = statusTracker.getCurrent();
            if (RootController.getInstance().getStatusView() != null) {
                RootController.getInstance().getStatusView().showStatus(
                        getString(ctrl.getDescriptionRes()) + "(" + statusTracker.getIndex() + ")");
            }

            CoolifyApplication.app.getControlManager().execute(ctrl.getCommand() + " \r");
        } else if (statusTracker.isDone()) {
            if (RootController.getInstance().getStatusView() != null) {
                RootController.getInstance().getStatusView().clearStatus();
            }

            if (AppConfig.isNoService) {
                recordSample(-1, -1, -1, -1, -1);
                BestToast.makeText(getBaseContext(), getString(R.string.no_background_mode_finished), Toast.LENGTH_LONG);
                stopSelf();
            }
        }
    }

    @Override
    public final void onRootFailed() {
        BestToast.makeText(getBaseContext(), R.string.root_fails, Toast.LENGTH_SHORT);
    }

    @Override
    public final void onDisconnect() {
        // Nothing happens when the application singleton is not set.
        if (CoolifyApplication.app != null) {
            CoolifyApplication.app.getControlManager().disconnect();
        }
    }

    /**
     * Undoes what onCreate set up: it unregisters the receiver under the same no-service check,
     * removes the poller, and lets the executor finish queued work while refusing new tasks. It
     * then detaches from the ControlManager so that no more callbacks reach this instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!AppConfig.isNoService) {
            try {
                unregisterReceiver(screenReceiver);
            } catch (Exception e1) {

            }
        }
        handler.removeCallbacks(pollRunnable);
        executor.shutdown();
        CoolifyApplication.app.getControlManager().setStateListener(null);
        CoolifyApplication.app.getControlManager().setControlCallback(null);
    }

    /**
     * Handles replies from the background report task. Empty replies are ignored and others are
     * trimmed. "info=ok" sets the updateinfodata preference, "alive=ok" stamps the alive time
     * again, and any other text is ignored.
     */
    @Override
    public final void onResponse(String result) {

        if (StringUtils.isEmpty(result))
            return;

        result = result.trim();
        if ("info=ok".equals(result)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("updateinfodata", true);
            editor.commit();
        } else if ("alive=ok".equals(result)) {
            saveUpdateAliveTime(System.currentTimeMillis());
        }

    }
}
