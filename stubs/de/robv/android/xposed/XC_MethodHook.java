/* Stand-in for the Xposed framework's XC_MethodHook: a callback run after a hooked method. */
package de.robv.android.xposed;

public abstract class XC_MethodHook {
    protected void afterHookedMethod(MethodHookParam param) throws Throwable {}

    /**
     * Xposed's MethodHookParam also carries the method, args and result.
     */
    public static class MethodHookParam {
        /** The object the hooked method ran on. */
        public Object thisObject;
    }
}
