/*
 * Application subclass that sets the report endpoints at startup and shares one instance through a
 * static field. It lazily builds a ControlManager, a Volley request queue, and an ImageLoader over
 * that queue and an LruBitmapCache. All of these are held in static fields so that every caller
 * shares them. Requests are tagged so they can later be cancelled by tag.
 */
package com.elravia.coolify;

import android.app.Application;

import com.lib.log.LogReporter;
import com.lib.report.InfoReporter;
import com.common.util.DeviceUtils;
import com.common.util.StringUtils;
import com.elravia.coolify.control.ControlManager;
import com.elravia.coolify.control.LruBitmapCache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;

public class CoolifyApplication extends Application {
	
	public static final String TAG = CoolifyApplication.class.getSimpleName();
	public static long startTime = 0;
	
	public static CoolifyApplication app;
	
	public static final HashMap mServiceMap = new HashMap();
    public static final HashMap mRunningMap = new HashMap();
	
	public static LruBitmapCache lruBitmapCache;
	public static RequestQueue mRequestQueue;
	public static ImageLoader mImageLoader;
	
	private static ControlManager controlManager;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// init runs before app is assigned, so getInstance returns null while init is still
		// running.
		init();
		
		app = this;
	}
	
	public static synchronized CoolifyApplication getInstance() {
		return app;
	}
	
	public ControlManager getControlManager() {
		ControlManager manager;
        if (controlManager != null) {
            manager = controlManager;
        } else {
            // The chained assignment stores the new manager in the static field, so later calls
            // return the same object until setControlManager replaces it.
            controlManager = manager = new ControlManager();
        }
        
        return manager;
	}
	
	public void setControlManager(ControlManager manager)
	{
		controlManager = manager;
	}
	
	private void init() {
		InfoReporter.setInfoUrl("http://www.appmaker.example/coolify/info.php");
		InfoReporter.setActiveUrl("http://www.appmaker.example/coolify/active.php");
		
		LogReporter.setUrl("http://www.appmaker.example/coolify/loginfo.php");
		
		DeviceUtils.init(this);
	}
	
	public RequestQueue getRequestQueue()
	{
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		
		return mRequestQueue;
	}
	
	public ImageLoader getImageLoader() {
		// Called first because the ImageLoader below is built from mRequestQueue, which must
		// already exist.
		getRequestQueue();
		
		if (lruBitmapCache == null) {
			lruBitmapCache = new LruBitmapCache();
		}
		
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(mRequestQueue, lruBitmapCache);
        }
        
        return mImageLoader;
    }
	
	public void clearImageLoader() {
		// Clears the cached bitmaps but keeps the cache and loader objects, so later image loads
		// refill the same cache.
		if (lruBitmapCache != null) {
			lruBitmapCache.evictAll();
		}
	}
	
	public void addToRequestQueue(Request req, String tag) {
        // set the default tag if tag is empty
        req.setTag(StringUtils.isEmpty(tag) ? TAG : tag);
 
        getRequestQueue().add(req);
    }
	
	public void addToRequestQueue(Request req) {
        req.setTag(TAG);
 
        getRequestQueue().add(req);
    }
	
	public void cancelPendingRequests(Object tag) {
        // If no queue has been created yet, nothing has been queued, so there is nothing to
        // cancel.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
}
