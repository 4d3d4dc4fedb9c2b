/* Stand-in for the Xposed framework's XC_LoadPackage: what a host hands handleLoadPackage. */
package de.robv.android.xposed.callbacks;

public abstract class XC_LoadPackage {
    /**
     * Xposed's LoadPackageParam also carries processName, appInfo and isFirstApplication.
     */
    public static class LoadPackageParam {
        public String packageName;
        public ClassLoader classLoader;
    }
}
