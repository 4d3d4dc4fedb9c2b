/* Stand-in for the Xposed framework's XposedBridge: its log, printed to System.err. */
package de.robv.android.xposed;

public final class XposedBridge {
    private XposedBridge() {}

    public static void log(String text) {
        System.err.println("Xposed: " + text);
    }

    public static void log(Throwable t) {
        t.printStackTrace();
    }
}
