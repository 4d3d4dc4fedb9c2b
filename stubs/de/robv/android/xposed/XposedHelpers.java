/* Stand-in for the Xposed framework's XposedHelpers: records method hooks (a host runs them with
 * callAfterHooks) and reads fields by reflection. */
package de.robv.android.xposed;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class XposedHelpers {
    private static final Map<String, List<XC_MethodHook>> hooks = new HashMap<String, List<XC_MethodHook>>();

    private XposedHelpers() {}

    /**
     * Checks that the class has the method (parameter types as Classes, then the callback last)
     * and records the callback for it.
     */
    public static void findAndHookMethod(String className, ClassLoader classLoader, String methodName,
            Object... parameterTypesAndCallback) {
        int n = parameterTypesAndCallback.length - 1;
        Class<?>[] types = new Class<?>[n];
        System.arraycopy(parameterTypesAndCallback, 0, types, 0, n);
        try {
            Class.forName(className, false, classLoader).getDeclaredMethod(methodName, types);
        } catch (ReflectiveOperationException e) {
            throw new NoSuchMethodError(e.toString());
        }
        // Keyed without parameter types, so overloads share callbacks, unlike Xposed, which hooks
        // one exact method; here none run until callAfterHooks.
        String key = className + "#" + methodName;
        if (!hooks.containsKey(key)) {
            hooks.put(key, new ArrayList<XC_MethodHook>());
        }
        hooks.get(key).add((XC_MethodHook) parameterTypesAndCallback[n]);
    }

    /** Host side: runs afterHookedMethod of the callbacks recorded for thisObject's class and method. */
    public static void callAfterHooks(Object thisObject, String methodName) throws Throwable {
        // Keyed by the runtime class, so a subclass instance misses its parent's hooks, unlike
        // Xposed, which hooks the method itself.
        List<XC_MethodHook> list = hooks.get(thisObject.getClass().getName() + "#" + methodName);
        if (list == null) {
            return;
        }
        XC_MethodHook.MethodHookParam param = new XC_MethodHook.MethodHookParam();
        param.thisObject = thisObject;
        for (XC_MethodHook hook : list) {
            hook.afterHookedMethod(param);
        }
    }

    /** The value of the field, looked up in the object's class and its superclasses. */
    public static Object getObjectField(Object obj, String fieldName) {
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(obj);
            } catch (NoSuchFieldException e) {
                // try the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalAccessError(e.toString());
            }
        }
        throw new NoSuchFieldError(obj.getClass().getName() + "#" + fieldName);
    }
}
