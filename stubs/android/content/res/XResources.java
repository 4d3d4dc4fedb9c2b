/* Stand-in for the Xposed framework's android.content.res.XResources: answers getIdentifier from
 * the resources a host registered, records layout hooks and lets the host fire them. */
package android.content.res;

import android.view.View;

import de.robv.android.xposed.callbacks.XC_LayoutInflated;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XResources {
    private final Map<String, Integer> ids = new HashMap<String, Integer>();
    private final Map<String, List<XC_LayoutInflated>> layoutHooks = new HashMap<String, List<XC_LayoutInflated>>();

    /** Host side: registers a resource of the package. */
    public void putIdentifier(String pkg, String type, String name, int id) {
        ids.put(pkg + ":" + type + "/" + name, id);
    }

    /** The registered id, or 0 when there is none. */
    public int getIdentifier(String name, String defType, String defPackage) {
        Integer id = ids.get(defPackage + ":" + defType + "/" + name);
        return id == null ? 0 : id;
    }

    /**
     * Keeps the hook under its name and returns nothing, unlike Xposed's XResources, whose
     * hookLayout returns an Unhook handle.
     */
    public void hookLayout(String pkg, String type, String name, XC_LayoutInflated callback) {
        String key = pkg + ":" + type + "/" + name;
        if (!layoutHooks.containsKey(key)) {
            layoutHooks.put(key, new ArrayList<XC_LayoutInflated>());
        }
        layoutHooks.get(key).add(callback);
    }

    /** Host side: runs the hooks recorded for the layout, as after inflating it into view. */
    public void fireLayoutInflated(String pkg, String type, String name, View view) throws Throwable {
        List<XC_LayoutInflated> list = layoutHooks.get(pkg + ":" + type + "/" + name);
        if (list == null) {
            return;
        }
        // Sets only view and res, whereas Xposed's LayoutInflatedParam also carries resNames and
        // variant.
        XC_LayoutInflated.LayoutInflatedParam param = new XC_LayoutInflated.LayoutInflatedParam();
        param.view = view;
        param.res = this;
        for (XC_LayoutInflated hook : list) {
            hook.handleLayoutInflated(param);
        }
    }
}
