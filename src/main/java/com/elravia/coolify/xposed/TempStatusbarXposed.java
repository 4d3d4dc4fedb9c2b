/*
 * Xposed entry point that adds a temperature widget to SystemUI's status bar by one of two routes.
 * handleLoadPackage tries to hook PhoneStatusBar.makeStatusBarView with PhoneStatusBarHook.
 * handleInitPackageResources acts only while hookActive is false, and then hooks the first status
 * bar layout found by findStatusEntry with LayoutInflatedHook. Either hook stores its BatteryTemp
 * on this object, sets the static iconPlacer and appends the clock TextView to statusViews, and
 * findStatusView reads that state.
 */
package com.elravia.coolify.xposed;

import android.content.res.XResources;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.elravia.coolify.xposed.widget.BatteryTemp;
import com.elravia.coolify.xposed.widget.IconPlacer;

import de.robv.android.xposed.IXposedHookInitPackageResources;
import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Main class.
 */
public class TempStatusbarXposed implements IXposedHookInitPackageResources,
        IXposedHookLoadPackage
{  
    // Candidate status bar TextViews.
    private static ArrayList<TextView> statusViews = new ArrayList<TextView>();
    
    /**
     * Set by whichever hook ran last; while it is null, findStatusView returns null.
     */
    static IconPlacer iconPlacer = null;

    /**
     * Flags if the PhoneStatusBar hook is active; layout hooks are skipped then.
     */
    static boolean hookActive = false;
    
    /**
     * Maps a SystemUI layout name to an id that must also exist before that layout is hooked.
     */
    private static final Map<String,String> resourceIdMap;

    /**
     * Replaced by a new BatteryTemp each time a hook runs, through the hooks' owner field.
     */
    BatteryTemp batteryTemp = null;

    static
    {
        // HashMap iteration order is unspecified, so if a build defines both pairs,
        // findStatusEntry may return either one.
        Map<String,String> aMap = new HashMap<String,String>();
        aMap.put("tw_super_status_bar","statusIcons");
        aMap.put("status_bar","statusIcons");

        resourceIdMap = Collections.unmodifiableMap(aMap);
    }
    
    /**
     * Resets hook active flag.
     */
    public static void resetHookFlag()
    {
        hookActive = false;
    }
    
    /**
     * Searches the known TextViews for one inside the current position widget's view.
     * 
     * @return the matching TextView, or null.
     */
    public static TextView findStatusView()
    {
        if (iconPlacer != null && iconPlacer.getIconsGroup() != null)
        {
            TextView textView;
            
            for (Iterator<TextView> iterator = statusViews.iterator(); iterator.hasNext();)
            {
              textView = iterator.next();
              // Matches by id: a candidate is returned when any view with its id exists inside the
              // icons group, and candidates are tried in the order they were added.
              if (iconPlacer.getIconsGroup().findViewById(textView.getId()) != null)
              {
                return textView;
              }
            }
        }

        return null;
    }

    /**
     * Adds the status bar's clock, found under root by its id, to the candidate TextViews.
     */
    static void addStatusView(View root, int clockId)
    {
        // findViewById gives null for a missing id, and the instanceof test rejects it; each hook
        // run appends its clock again, with no duplicate check.
        View clock = root.findViewById(clockId);
        if (clock instanceof TextView)
        {
            statusViews.add((TextView) clock);
        }
    }

    /**
     * The entry point for Xposed module.
     */
    @Override
    public void handleLoadPackage (XC_LoadPackage.LoadPackageParam lpparam)
    {
        // Hook in only for SystemUI.
        if (lpparam.packageName.equals("com.android.systemui"))
        {
            Class<?> classPhoneStatusBar;
            Field simpleStatusbarField;
            
            try
            {
                OutputStreamWriter localOutputStreamWriter = new OutputStreamWriter(System.out);
                try { localOutputStreamWriter.flush(); }
                catch (IOException localIOException) {
                } finally
                {
                    localOutputStreamWriter = null; }
            // Loads the class with SystemUI's class loader; a ClassNotFoundException lands in the
            // outer catch, which clears hookActive.
            classPhoneStatusBar = Class.forName(
                "com.android.systemui.statusbar.phone.PhoneStatusBar", true,
                lpparam.classLoader);
            
            if (classPhoneStatusBar != null)
            {
                // getDeclaredMethod throws NoSuchMethodException when the method is absent, and
                // that also reaches the outer catch.
                Method makeStatusBarView = classPhoneStatusBar.getDeclaredMethod("makeStatusBarView");
                // Only a missing mSimpleStatusbar field allows the method hook; when the field
                // exists, hookActive stays false and the layout route is left to handle the status
                // bar.
                try { simpleStatusbarField = classPhoneStatusBar.getDeclaredField("mSimpleStatusbar"); }
                catch (NoSuchFieldException e) { simpleStatusbarField = null; }
                            
                // Hook only when makeStatusBarView exists and mSimpleStatusbar does not.
                if (makeStatusBarView != null && simpleStatusbarField == null)
                {
                    // Hook makeStatusBarView of PhoneStatusBar.
                    try
                    {
                        // Set before hooking so the catch can undo it; a true flag later makes
                        // handleInitPackageResources skip the layout hook.
                        TempStatusbarXposed.hookActive = true;
                        
                        XposedHelpers.findAndHookMethod(
                            "com.android.systemui.statusbar.phone.PhoneStatusBar",
                            lpparam.classLoader, "makeStatusBarView",
                            new PhoneStatusBarHook(this));
                    }
                    catch (Throwable localThrowable)
                    {
                        SettingsUtils.logThrowable (localThrowable);
                        Log.e("TempStatusbarXposed","Throwable",localThrowable);
                        TempStatusbarXposed.hookActive = false;
                    }
                }
            }
          }
          catch (Throwable localThrowable)
          {
            TempStatusbarXposed.hookActive = false;
            Log.e("TempStatusbarXposed","Throwable",localThrowable);
            SettingsUtils.logThrowable(localThrowable);
          }
        }
    }

    // Finds the first layout/id pair present in SystemUI's resources
    private static final Map.Entry<String, String> findStatusEntry(
        XResources res)
    {
    // loop through all known resource combinations
      for (Map.Entry<String, String> entry : resourceIdMap.entrySet())
      {
        // check if both the layout and the id exist in the SystemUI package
        if ((res.getIdentifier(entry.getKey(), "layout", "com.android.systemui") <= 0) || 
          (res.getIdentifier(entry.getValue(), "id", "com.android.systemui") <= 0))
          continue;
        return entry;
      }
      return null;
    }
    
    /**
     * Any Throwable from the resource lookup or from hooking is only logged, and hookActive is
     * left unchanged.
     */
    public void handleInitPackageResources(final XC_InitPackageResources.InitPackageResourcesParam resparam) {
        try {
            if (resparam.packageName.equals("com.android.systemui")) {
                java.io.OutputStreamWriter out = new java.io.OutputStreamWriter(System.out);
                try {
                    out.flush();
                }
                catch (java.io.IOException e) {

                } finally {
                    out = null;
                }
                if (!TempStatusbarXposed.hookActive) {
                  XResources localXResources = resparam.res;
                  Map.Entry<String, String> aStatusEntry = findStatusEntry(localXResources);
                  if (aStatusEntry != null)
                  {
                      // XResources calls LayoutInflatedHook each time this SystemUI layout is
                      // inflated.
                      localXResources.hookLayout("com.android.systemui", "layout", 
                        aStatusEntry.getKey(), new LayoutInflatedHook(this));
                  }
                }
            }
        } catch (Throwable e) {
            Log.e("TempStatusbarXposed", "Throwable", e);
            SettingsUtils.logThrowable (e);
        }
    }
}
