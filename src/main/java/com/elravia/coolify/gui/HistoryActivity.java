/*
 * Shows the rows of the coolify table newest first in a list, filled by a cursor loader with id 0
 * that onCreate starts, reloadHistory restarts and onDestroy destroys. onCreate also picks the
 * window theme and the background (a preset gradient or custom images) from the default shared
 * preferences before the list is built. The top-bar more menu and the menu key open a popup
 * offering share and clean. Share opens a second popup listing target apps and then hands a
 * screenshot of the main layout to the chosen component on a new thread. Clean empties
 * HistoryStore on a worker thread that then sends message 2 to handler.
 */
package com.elravia.coolify.gui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.common.util.HandlerMessenger;
import com.elravia.base.ui.BestToast;
import com.elravia.base.ui.ListPopupWindow;
import com.elravia.coolify.AppConfig;
import com.elravia.coolify.R;
import com.elravia.coolify.adapter.HistoryAdapter;
import com.elravia.coolify.adapter.ShareChooserAdapter;
import com.elravia.coolify.control.BackgroundController;
import com.elravia.coolify.control.CoolifyCursorLoader;
import com.elravia.coolify.history.HistoryStore;
import com.elravia.coolify.gui.dialog.BackgroundDialog;
import com.elravia.coolify.gui.dialog.RootResultListener;
import com.elravia.coolify.util.CoolifyUtils;
import com.elravia.coolify.util.ImageUtil;

import java.io.File;

/**
 * The activity itself is the loader callback, the click listener for both top-bar images, the item
 * and dismiss listener for both popups, the dialog result listener, and the Runnable that clears
 * the history.
 */
public class HistoryActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks,
        View.OnClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener, RootResultListener, Runnable {
    private HistoryAdapter historyAdapter;
    private ListView historyList;
    /**
     * Holds whichever popup was built last; showMoreMenu and showAppChooser each replace it, so
     * the back key and onDismiss act on the current one.
     */
    private ListPopupWindow popupWindow;

    protected SharedPreferences preferences;
    private BackgroundController themeHelper;
    private BackgroundDialog shareDialog;
    /**
     * Package and activity class of the share target, written on the UI thread in onItemClick and
     * read by shareHistory on the share thread.
     */
    ComponentName selectedComponent;

    private Runnable shareTask = new HistoryRefresher(this);
    Handler handler = new HistoryHandler(this);

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Sorting by _id descending puts the newest record first; the column list is what
        // HistoryAdapter receives through swapCursor.
        String query = "select _id, tempfrom, tempto, status, plugtype, time,health from coolify ORDER BY _id DESC";
        return new CoolifyCursorLoader(getBaseContext(), query);
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader loader,
                               Object data) {
        Cursor c = (Cursor) data;
        // The adapter is swapped only for a non-null cursor, while the visibility branch below
        // still runs for a null one.
        if (historyAdapter != null && c != null) {
            historyAdapter.swapCursor(c);
        }
        // A non-empty cursor shows the list; a null or empty cursor, or a finishing activity,
        // hides it and shows emptyText instead. loadLayout is hidden in both cases, ending the
        // loading state.
        if (c != null && c.getCount() > 0 && !isFinishing()) {
            historyList.setVisibility(View.VISIBLE);
            findViewById(R.id.emptyText).setVisibility(View.GONE);
            findViewById(R.id.loadLayout).setVisibility(View.GONE);
        } else {
            historyList.setVisibility(View.GONE);
            // With logging off the empty text names that as the reason rather than showing the
            // plain empty message.
            if (!AppConfig.isLogs) {
                ((TextView) findViewById(R.id.emptyText)).setText(R.string.logs_are_turned_off);
            } else {
                ((TextView) findViewById(R.id.emptyText)).setText(R.string.empty);
            }
            findViewById(R.id.emptyText).setVisibility(View.VISIBLE);
            findViewById(R.id.loadLayout).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // The stored flag is read on every SDK, but an unset flag defaults to true only on KitKat
        // and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppConfig.isImmersiveMode = preferences.getBoolean("isImmersiveMode", true);
        } else {
            AppConfig.isImmersiveMode = preferences.getBoolean("isImmersiveMode", false);
        }

        // setTheme is called before setContentView so the theme applies to the inflated layout;
        // below KitKat the manifest theme is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (AppConfig.isImmersiveMode) {
                setTheme(R.style.FullBleedTheme);
            } else {
                setTheme(R.style.NotTitleActivity);
            }
        }

        setContentView(R.layout.historylayout);
        this.themeHelper = new BackgroundController(this);
        AppConfig.isLogs = preferences.getBoolean("isLogs", true);
        AppConfig.themeIndex = preferences.getInt("BackgroundIndex", 0);

        // Indexes up to 10 are gradient presets and 11 means custom images; higher values leave
        // the layout background unchanged. For index 3, getGradientColors(3) is used when it
        // returns exactly two colors; otherwise colorPair1 is used.
        if (AppConfig.themeIndex <= 10) {
            int[] colorsPair = CoolifyUtils.getGradientColors(AppConfig.themeIndex);
            if (colorsPair == null || colorsPair.length != 2) {
                findViewById(R.id.historyMainLayout).setBackgroundDrawable(CoolifyUtils.createGradientDrawable(AppConfig.colorPair1));
            } else {
                findViewById(R.id.historyMainLayout).setBackgroundDrawable(CoolifyUtils.createGradientDrawable(colorsPair));
            }
            // The bar tint is set only in immersive mode and only when the preset returned colors;
            // otherwise it keeps whatever BackgroundController sets by default.
            if (AppConfig.isImmersiveMode && colorsPair != null) {
                this.themeHelper.setTintColor(colorsPair[0]);
            }
        } else if (AppConfig.themeIndex == 11) {
            // The title image feeds the bar and the content image feeds the main layout; each
            // falls back on its own when it cannot be decoded, the title to a tint from colorPair1
            // and the content to the colorPair1 gradient.
            File customBackgroundImageTitleFile = new File(getFilesDir() + "bg_image_title.png");
            File customBackgroundImageContentFile = new File(getFilesDir() + "bg_image_content.png");
            Drawable titleDrawable = ImageUtil.decodeDrawableFromPath(getResources(),
                    customBackgroundImageTitleFile.getPath(), 1);
            if (titleDrawable != null) {
                themeHelper.setBackgroundDrawable(titleDrawable);
            } else {
                themeHelper.setTintColor(AppConfig.colorPair1[0]);
            }
            Drawable contentDrawable = ImageUtil.loadScaledDrawable(getResources(), customBackgroundImageContentFile);

            if (contentDrawable != null) {
                View rootView = findViewById(R.id.historyMainLayout);
                if (rootView != null) {
                    rootView.setBackgroundDrawable(contentDrawable);
                }
            } else {
                View rootView = findViewById(R.id.historyMainLayout);
                if (rootView != null) {
                    rootView.setBackgroundDrawable(CoolifyUtils.createGradientDrawable(AppConfig.colorPair1));
                }
            }
        }

        // updateTint and applyTint run after the background branch so they pick up the tint or
        // drawable set above.
        this.themeHelper.updateTint();

        this.themeHelper.applyTint();

        this.historyList = (ListView) findViewById(R.id.historyList);
        // Until the adapter has rows, the list shows loadLayout as its empty view, which
        // onLoadFinished later hides.
        this.historyList.setEmptyView(findViewById(R.id.loadLayout));
        AppConfig.isFahrenheit = preferences.getBoolean("isFahrenheit", false);
        this.historyAdapter = new HistoryAdapter(getBaseContext());
        this.historyList.setAdapter(historyAdapter);
        findViewById(R.id.backImage).setOnClickListener(this);
        findViewById(R.id.moreImage).setOnClickListener(this);

        // The activity is passed as the callbacks, so onCreateLoader builds the query and
        // onLoadFinished fills the adapter.
        getSupportLoaderManager().initLoader(0, null, this);

        // The showshare extra opens BackgroundDialog at once; its onConfirm callback then opens
        // the app chooser.
        if (getIntent().getBooleanExtra("showshare", false)) {
            shareDialog = new BackgroundDialog(this, this);
            if (!isFinishing()) if (!shareDialog.isShowing()) shareDialog.show();
        }

        overridePendingTransition(R.anim.settings_scale_in, R.anim.still);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes a showing popup and consumes the key; if dismiss throws, control falls
        // through to super. With no popup showing, back closes the activity with the same
        // scale-out animation as the back image.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isFinishing() && (popupWindow != null && popupWindow.isShowing())) {
                try {
                    popupWindow.dismiss();
                    return true;
                } catch (Exception ex) {
                }
            } else {
                finish();
                overridePendingTransition(R.anim.still, R.anim.settings_scale_out);
            }
        } else {
            try {
                // The menu key opens the more menu only when no popup is showing, anchored to the
                // more image as a tap on it would be.
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    if (!isFinishing() && (popupWindow == null || popupWindow != null &&
                            !popupWindow.isShowing())) {
                        // Show the popup list
                        View v = findViewById(R.id.moreImage);
                        if (v != null) {
                            showMoreMenu(v);
                            return true;
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLoaderReset(Loader loader) {

        // Passing null releases the old cursor from the adapter once the loader resets.
        if (this.historyAdapter != null) {
            this.historyAdapter.swapCursor(null);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loader is destroyed after super.onDestroy so no result reaches the finished
        // activity.
        getSupportLoaderManager().destroyLoader(0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backImage) {
            finish();
            overridePendingTransition(R.anim.still, R.anim.settings_scale_out);
        } else if (v.getId() == R.id.moreImage) {
            showMoreMenu(v);
        }
    }

    /**
     * The item order here defines the positions onItemClick checks: 0 is share, 1 is clean.
     */
    private void showMoreMenu(View v) {
        // Create list data.
        String[] moreValues = {getString(R.string.share), getString(R.string.clean)};

        // Create adapter.
        popupWindow = new ListPopupWindow(getBaseContext());
        popupWindow.setAdapter(new ArrayAdapter(getBaseContext(),
                R.layout.rowmorelayout, R.id.menuText, moreValues));
        popupWindow.setListSelector(getResources().getDrawable(R.drawable.holo_light));
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setAnchorView(v);
        popupWindow.setVerticalOffset(13);
        popupWindow.setWidth(CoolifyUtils.dpToPx(getResources(), 140));
        popupWindow.setModal(true);
        popupWindow.setOnDismissListener(this);
        popupWindow.setOnItemClickListener(this);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_popup));
        popupWindow.show();
    }

    // Reloads the history list.
    static void reloadHistory(HistoryActivity activity) {
        // Restarting loader 0 runs the query again and delivers a fresh cursor to onLoadFinished.
        activity.getSupportLoaderManager().restartLoader(0, null, activity);
    }

    // Shares the history layout with the chosen component.
    static void shareHistory(HistoryActivity activity) {
        if (!activity.isFinishing()) {
            // selectedComponent is set in onItemClick before shareTask runs.
            CoolifyUtils.shareScreenshot(activity, activity.findViewById(R.id.historyMainLayout),
                    activity.selectedComponent);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        if (popupWindow != null && popupWindow.isShowing() && !isFinishing()) {
            popupWindow.dismiss();
        }

        // Both popups report here, so the adapter type tells them apart; any adapter other than
        // ShareChooserAdapter, or none, is treated as the more menu.
        if (parent.getAdapter() == null || !(parent.getAdapter() instanceof ShareChooserAdapter)) {
            if (position == 0) {
                showAppChooser();
            } else if (position == 1) {
                if (!isFinishing()) {
                    // loadLayout is shown while the clear runs, and run() executes on the new
                    // thread rather than the UI thread.
                    findViewById(R.id.loadLayout).setVisibility(View.VISIBLE);
                    new Thread(this).start();
                }
            }
        } else {
            // A chooser row is a ResolveInfo; its package and activity name form the explicit
            // target component.
            ResolveInfo ri = (ResolveInfo) parent.getAdapter().getItem(position);
            if (ri != null && ri.activityInfo != null) {
                ActivityInfo ai = ri.activityInfo;
                selectedComponent = new ComponentName(ai.applicationInfo.packageName, ai.name);
                // Sharing runs through shareTask on a new thread, not on the UI thread.
                new Thread(shareTask).start();
            }
        }
    }

    /**
     * Same anchor and offset as the more menu, but 160dp wide and backed by ShareChooserAdapter so
     * onItemClick takes the share branch.
     */
    private void showAppChooser() {
        popupWindow = new ListPopupWindow(getBaseContext());
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_popup));
        popupWindow.setAdapter(new ShareChooserAdapter(getBaseContext()));
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setListSelector(getResources().getDrawable(R.drawable.holo_light));
        popupWindow.setAnchorView(findViewById(R.id.moreImage));
        popupWindow.setWidth(CoolifyUtils.dpToPx(getResources(), 160));
        popupWindow.setModal(true);
        popupWindow.setVerticalOffset(13);
        popupWindow.setOnDismissListener(this);
        popupWindow.setOnItemClickListener(this);
        popupWindow.show();
    }

    @Override
    public void onDismiss() {
        // Only a popup that is still showing, while the activity is not finishing, is dismissed
        // again.
        if (popupWindow != null && popupWindow.isShowing() && !isFinishing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void run() {

        // Runs on the thread started by onItemClick. Any exception from open or clear is swallowed
        // and close runs in finally, so message 2 reaches handler whether or not the clear
        // succeeded.
        HistoryStore db = new HistoryStore(getBaseContext());

        try {

            db.open();
            db.clearHistory();

        } catch (Exception ex) {

        } finally {
            db.close();
        }
        HandlerMessenger.sendMessage(handler, 2);

    }

    @Override
    final public void onConfirm() {
        // Confirming BackgroundDialog goes straight to the app chooser, skipping the more menu.
        showAppChooser();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // For request 1002, either result stores isSupportPic as true in memory and preferences;
        // only RESULT_OK also shows the success toast.
        if (requestCode == 1002) {
            if (resultCode == RESULT_OK) {
                AppConfig.isSupportPic = true;
                SharedPreferences.Editor se = preferences.edit();
                se.putBoolean("isSupportPic", AppConfig.isSupportPic);
                se.commit();
                BestToast.makeText(getBaseContext(), R.string.succeed, Toast.LENGTH_SHORT);
            } else {
                AppConfig.isSupportPic = true;
                SharedPreferences.Editor se = preferences.edit();
                se.putBoolean("isSupportPic", AppConfig.isSupportPic);
                se.commit();
            }
        }
    }
}
