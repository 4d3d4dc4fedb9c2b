/*
 * Layout callback for SystemUI's status bar layout, used when the PhoneStatusBar method hook is
 * not active. It builds a fresh BatteryTemp, stores it on owner and picks an icon placer from the
 * first SystemUI id it finds. It then publishes that placer in TempStatusbarXposed.iconPlacer,
 * attaches the widget, registers the clock TextView for findStatusView and applies the saved
 * position. Every Exception is logged to logcat and the Xposed log, and the rest of the setup is
 * skipped.
 */
package com.elravia.coolify.xposed;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.elravia.common.PreferenceHelper;
import com.elravia.coolify.xposed.widget.AdaptiveIconPlacer;
import com.elravia.coolify.xposed.widget.BatteryTemp;
import com.elravia.coolify.xposed.widget.LegacyIconPlacer;
import com.elravia.coolify.xposed.widget.StatusWidgetKitKat;
import com.elravia.coolify.xposed.widget.StatusWidgetMiui;
import com.elravia.coolify.xposed.widget.StatusWidgetOppo;

import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_LayoutInflated;

final class LayoutInflatedHook extends XC_LayoutInflated
  {
	final TempStatusbarXposed owner;
    	
    LayoutInflatedHook(TempStatusbarXposed owner)
      {
        this.owner = owner;
      }

    public final void handleLayoutInflated(
        XC_LayoutInflated.LayoutInflatedParam layoutInflatedParam)
      {
        try
        {
          // The inflated root must be a FrameLayout; any other view throws ClassCastException,
          // which the catch handles.
          FrameLayout localFrameLayout = (FrameLayout)layoutInflatedParam.view;

          PreferenceHelper.load(SettingsUtils.PREF_TYPES, localFrameLayout.getContext().getSharedPreferences("coolify_temp_preferences",Context.MODE_PRIVATE));
          
          owner.batteryTemp = new BatteryTemp(localFrameLayout.getContext());
          
          // getIdentifier returns 0 for a missing id, so each test asks whether this SystemUI
          // build defines it. The checks run in this order and the first hit wins, so a build with
          // both status_bar_contents and notification_icon_area gets the KitKat placer.
          if (layoutInflatedParam.res.getIdentifier("status_bar_contents", "id", "com.android.systemui") > 0){
			    XposedBridge.log("PositionCallback: KitKat");
			    TempStatusbarXposed.iconPlacer = new StatusWidgetKitKat();
			   }
			   else if (layoutInflatedParam.res.getIdentifier("statusbar_icon", "id", "com.android.systemui") > 0){
			    XposedBridge.log("PositionCallback: MIUI");
			    TempStatusbarXposed.iconPlacer = new StatusWidgetMiui();
			   }
			   else if (layoutInflatedParam.res.getIdentifier("status_back", "id", "com.android.systemui") > 0){
			    XposedBridge.log("PositionCallback: OPPO");
			    TempStatusbarXposed.iconPlacer = new StatusWidgetOppo();
			   }
			   else if (layoutInflatedParam.res.getIdentifier("notification_icon_area", "id", "com.android.systemui") > 0){
			    XposedBridge.log("PositionCallback: Jelly Bean");
			    TempStatusbarXposed.iconPlacer = new AdaptiveIconPlacer();
			   }
			   else if (layoutInflatedParam.res.getIdentifier("notificationIcons", "id", "com.android.systemui") > 0)
			   {
			    XposedBridge.log("PositionCallback: Gingerbread");
			    TempStatusbarXposed.iconPlacer = new LegacyIconPlacer();
			   }
          
          // If no id matched, iconPlacer keeps its previous value; when that is null, the
          // attach call throws and the catch below logs it.
          owner.batteryTemp.iconPlacer = TempStatusbarXposed.iconPlacer;
          
          owner.batteryTemp.iconPlacer.attachToLayout(layoutInflatedParam, owner.batteryTemp);
          TempStatusbarXposed.addStatusView(localFrameLayout,
              layoutInflatedParam.res.getIdentifier("clock", "id", "com.android.systemui"));
          
          PreferenceHelper.load(SettingsUtils.PREF_TYPES, localFrameLayout.getContext().getSharedPreferences("coolify_temp_preferences",Context.MODE_PRIVATE));
          
          // Read straight from the preferences file with default 0: 0 places the widget before the
          // status icons, 1 among them and 2 in the notification area, while other values make no
          // placement call.
          int position = localFrameLayout.getContext().getSharedPreferences("coolify_temp_preferences",Context.MODE_PRIVATE).getInt("coolify_position",0);
          if(position == 0){
              owner.batteryTemp.iconPlacer.placeBeforeStatusIcons();
          }else if(position == 1){
        	  owner.batteryTemp.iconPlacer.placeInIcons();
          }else if(position == 2){
        	  owner.batteryTemp.iconPlacer.showInNotificationArea();
          }
        }
        catch (Exception e) { //ie, ClassCastException
        	Log.e("TempStatusbarXposed", "Throwable", e);
        	XposedBridge.log (e);
        }
      }
  }
