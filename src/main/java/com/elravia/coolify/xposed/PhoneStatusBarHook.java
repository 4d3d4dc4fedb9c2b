/*
 * Method hook that runs after PhoneStatusBar.makeStatusBarView, the route TempStatusbarXposed
 * tries first. It reads the status bar's context by reflection, loads the typed settings, builds a
 * BatteryTemp on owner and chooses an icon placer. It then hands the placer the hook parameters,
 * registers the clock for findStatusView and applies the saved position. Any Exception is logged
 * and clears hookActive.
 */
package com.elravia.coolify.xposed;

import android.content.Context;
import android.util.Log;

import com.elravia.common.PreferenceHelper;
import com.elravia.coolify.xposed.widget.BatteryTemp;
import com.elravia.coolify.xposed.widget.StatusWidgetCompat;
import com.elravia.coolify.xposed.widget.StatusWidgetKitKat;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

/**
 * Runs after PhoneStatusBar.makeStatusBarView.
 */
final class PhoneStatusBarHook extends XC_MethodHook
{
    final TempStatusbarXposed owner;

    PhoneStatusBarHook(TempStatusbarXposed owner)
    {
        this.owner = owner;
    }

    protected final void afterHookedMethod(
        XC_MethodHook.MethodHookParam param)
    {
        try
        {
            Context context = (Context) XposedHelpers.getObjectField(
                param.thisObject, "mContext");
            
            PreferenceHelper.load(SettingsUtils.PREF_TYPES, context.getSharedPreferences("coolify_temp_preferences",Context.MODE_PRIVATE));
            owner.batteryTemp = new BatteryTemp(context);
            
            // The placer choice rests on one field: a status bar without mSystemIconArea, which
            // XposedHelpers reports with NoSuchFieldError, gets the compat placer; otherwise it
            // gets the KitKat one.
            boolean isCompat = false;
            
            try
            {
              XposedHelpers.getObjectField(param.thisObject, "mSystemIconArea");
            }
            catch (NoSuchFieldError nsfe)
            {
                isCompat = true;
            }
            
            if(isCompat){
                owner.batteryTemp.iconPlacer = new StatusWidgetCompat();
            }else{
                owner.batteryTemp.iconPlacer = new StatusWidgetKitKat();
            }
            
            // Published statically so findStatusView searches this placer's icons group.
            TempStatusbarXposed.iconPlacer = owner.batteryTemp.iconPlacer;
            
            owner.batteryTemp.iconPlacer.onViewHooked(param, owner.batteryTemp);
            TempStatusbarXposed.addStatusView(owner.batteryTemp.iconPlacer.getIconsGroup(),
                context.getResources().getIdentifier("clock", "id", "com.android.systemui"));
            
            PreferenceHelper.load(SettingsUtils.PREF_TYPES, context.getSharedPreferences("coolify_temp_preferences",Context.MODE_PRIVATE));
            // Defaults to 0; values other than 0 to 2 leave the widget where onViewHooked put it.
            int position = context.getSharedPreferences("coolify_temp_preferences",Context.MODE_PRIVATE).getInt("coolify_position",0);
            if(position == 0){
                owner.batteryTemp.iconPlacer.placeBeforeStatusIcons();
            }else if(position == 1){
            	owner.batteryTemp.iconPlacer.placeInIcons();
            }else if(position == 2){
            	owner.batteryTemp.iconPlacer.showInNotificationArea();
            }
          }
          catch (Exception e)
          {
            SettingsUtils.logThrowable(e);
            Log.e("TempStatusbarXposed", "Throwable", e);
            // Clearing the flag lets handleInitPackageResources hook the layout instead, if
            // resources are initialised after this point.
            TempStatusbarXposed.hookActive = false;
          }
        }
}
