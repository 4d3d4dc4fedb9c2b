/*
 * Support-library loader that produces a list of Slider entries, each built from an image URL and
 * a link URL. loadInBackground starts from the list saved in sliders.spread. When the network is
 * up and no reload was recorded, or DateUtils.daysBetween reports at least one day, it swaps in
 * the server's spreads array, then saves the result back. deliverResult keeps the latest list in
 * sliders so that onStartLoading can hand it out again. onStartLoading forces a new load when
 * content changed, when nothing is cached, or when locale, UI mode, screen layout or density
 * changed.
 */
package com.elravia.coolify.gui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.android.volley.toolbox.RequestFuture;
import com.common.util.DateUtils;
import com.elravia.coolify.CoolifyApplication;
import com.elravia.coolify.model.Slider;
import com.elravia.coolify.util.CoolifyUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

final class SliderLoader extends AsyncTaskLoader {

	/**
	 * Configuration and density seen at the last start, compared in onStartLoading.
	 */
	final ConfigSnapshot configSnapshot;
	/**
	 * Latest delivered list: null until the first delivery and again after a reset.
	 */
	private List sliders;

	@Override
	public final void deliverResult(Object obj) {
		deliverSliders((List) obj);
	}

	@Override
	public final Object loadInBackground() {
		return loadSliders();
	}

	public SliderLoader(Context context) {
		super(context);
		configSnapshot = new ConfigSnapshot();
		reloadKey = "isReloadtime";
		lastReloadTime = 0L;
		forceReload = false;
		prefs = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
	}

	private List loadSliders() {
		List backup = new ArrayList();
		backup.addAll(SettingsActivity.loadSliders("sliders.spread",
				getContext()));
		// Zero means no reload was ever recorded, and that alone triggers a fetch when online.
		lastReloadTime = prefs.getLong(reloadKey, 0L);
		long days = DateUtils.daysBetween(new Date(System.currentTimeMillis()),
				new Date(lastReloadTime));
		if (CoolifyUtils.isNetworkAvailable(getContext())
				&& (lastReloadTime == 0L || forceReload || days >= 1L)) {
			try {
				RequestFuture<JSONObject> future = RequestFuture.newFuture();
				JSONObject req = new JSONObject();
				req.put("version", 1);
				SliderRequest jsonrequest = new SliderRequest(this,
						"http://www.sliders.example/api/sliders.php", req,
						future, future);
				jsonrequest.setExtraErrorListener(new SliderErrorListener(this));
				CoolifyApplication.getInstance().addToRequestQueue(
						jsonrequest);
				// Blocks this background thread for up to 10 seconds; a timeout throws, is logged,
				// and the saved list is kept.
				JSONObject json = future.get(10L,
						TimeUnit.SECONDS);
				// Only responsecode 1 counts as success; any other code keeps the saved list.
				if (json != null && json.getInt("responsecode") == 1) {
					JSONArray spreads = json.getJSONArray("spreads");
					if (spreads != null) {
						// The saved list is dropped only once a spreads array has arrived, so an
						// empty array gives an empty list.
						backup.clear();
						int j = spreads.length();
						for (int i = 0; i < j; i++) {
							JSONObject s = spreads.getJSONObject(i);
							String spreadurl = s.getString("url");
							String imgurl = s.getString("imgurl");
							Slider slider = new Slider(imgurl, spreadurl);
							// Duplicates are judged by Slider.equals. A missing url or imgurl key
							// throws and ends the loop with only the entries read so far.
							if (!backup.contains(slider))
								backup.add(slider);
						}

					}
				}
			} catch (Exception e) {
				Log.e("e", "e", e);
			}

			// The time is stamped even when the request failed, so the next attempt waits for the
			// one-day check again.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(reloadKey, System.currentTimeMillis());
			editor.commit();
		}
		// Saves the resulting list, fetched or restored, for the next load.
		SettingsActivity.saveSliders(backup, "sliders.spread", getContext());
		return backup;
	}

	private void deliverSliders(List list) {
		isReset();
		sliders = list;
		if (isStarted())
			super.deliverResult(sliders);
	}

	@Override
	protected final void onStartLoading() {
		boolean reload = false;
		onContentChanged();
		// A cached list is handed out at once, so the caller has data while any reload runs.
		if (sliders != null)
			deliverSliders(sliders);
		ConfigSnapshot configsnapshot = configSnapshot;
		Resources resources = getContext().getResources();
		// A density change, or a changed locale, UI mode or screen layout, stores the new density and
		// forces a reload.
		int changed = configsnapshot.configuration.updateFrom(resources
				.getConfiguration());
		// densityDpi starts at 0, so the first start counts as a density change whenever the
		// device reports a nonzero density.
		if (configsnapshot.densityDpi != resources.getDisplayMetrics().densityDpi)
			reload = true;
		if (reload || (changed & (ActivityInfo.CONFIG_LOCALE | ActivityInfo.CONFIG_UI_MODE
				| ActivityInfo.CONFIG_SCREEN_LAYOUT)) != 0) {
			configsnapshot.densityDpi = resources.getDisplayMetrics().densityDpi;
			reload = true;
		} else {
			reload = false;
		}
		if (takeContentChanged() || sliders == null || reload)
			forceLoad();
	}

	@Override
	protected final void onStopLoading() {
		// Stopping cancels a load in progress; the cached list survives for the next start.
		cancelLoad();
	}

	@Override
	protected final void onReset() {
		super.onReset();
		cancelLoad();
		if (sliders != null) {
			sliders = null;
		}
	}

	/**
	 * Preference key that holds the time of the last network fetch, in milliseconds.
	 */
	public final String reloadKey;
	private long lastReloadTime;
	/**
	 * When true, loadSliders fetches no matter what the last reload time was.
	 */
	private boolean forceReload;
	private SharedPreferences prefs;
}
