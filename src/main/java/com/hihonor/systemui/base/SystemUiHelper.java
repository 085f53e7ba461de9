/*
 * Gathers static helpers shared by the system UI code: null-tolerant Intent extra readers,
 * reflection accessors and tagged logging wrappers. The Intent readers log and return a default
 * when the intent is null or reading the extra throws, so callers never see the exception.
 * Depending on the method, that default is false, the given default, an empty Optional or an empty
 * string. The reflection helpers return null or 0 on lookup failures. Every log method passes its
 * tag through buildTag, so all output shares one tag prefix.
 */
package com.hihonor.systemui.base;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Optional;

public final class SystemUiHelper {
    /**
     * A null or empty tag yields just the prefix; for example, "Blur" becomes "HnPCSystemUI#Blur".
     */
    private static String buildTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return "HnPCSystemUI#";
        }
        return "HnPCSystemUI#" + tag;
    }

    public static boolean getBooleanExtra(Intent intent, String name) {
        if (intent == null) {
            logWarn("IntentUtils", "getBooleanExtra, intent is null.");
            return false;
        }
        try {
            // An absent extra also gives false, so callers cannot tell it apart from an exception.
            return intent.getBooleanExtra(name, false);
        } catch (Exception e) {
            logError("IntentUtils", "getBooleanExtra has exception, name is:" + name);
            return false;
        }
    }

    public static Optional getExtrasOptional(Intent intent, String tag) {
        if (intent == null) {
            logWarn("IntentUtils", "getExtras, intent is null.");
            return Optional.empty();
        }
        try {
            // Optional.ofNullable turns an intent without extras into an empty Optional, the same
            // result as a null intent or an exception.
            return Optional.ofNullable(intent.getExtras());
        } catch (Exception e) {
            logError("IntentUtils", "getExtras has exception, tag is:" + tag);
            return Optional.empty();
        }
    }

    public static int getIntExtra(Intent intent, String name, int defaultValue) {
        if (intent == null) {
            logWarn("IntentUtils", "getIntExtra, intent is null.");
            return defaultValue;
        }
        try {
            return intent.getIntExtra(name, defaultValue);
        } catch (Exception e) {
            logError("IntentUtils", "getIntExtra has exception, name is:" + name);
            return defaultValue;
        }
    }

    /**
     * Reads the int field userId declared on the class two levels above the object's runtime
     * class. Returns 0 for a null object or when the field is missing or inaccessible, so a real
     * value of 0 looks the same as a failure.
     */
    public static int getSuperSuperUserId(Object obj) {
        if (obj == null) {
            logWarn("ObjectHelper", "getIntSuperSuperFieldValue obj is null");
            return 0;
        }
        try {
            Field declaredField = obj.getClass().getSuperclass().getSuperclass().getDeclaredField("userId");
            logWarn("ObjectHelper", "getIntSuperSuperFieldValue field" + declaredField);
            // setAccessible lets the read reach a non-public field.
            declaredField.setAccessible(true);
            return declaredField.getInt(obj);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            logWarn("ObjectHelper", "getIntSuperSuperFieldValue exception" + e);
            return 0;
        }
    }

    public static Object getRecentTaskInfo(Object obj) {
        if (obj == null || TextUtils.isEmpty("mRecentTaskInfo")) {
            return 0;
        }
        try {
            // getDeclaredField sees only fields declared on the runtime class itself, not
            // inherited ones.
            Field declaredField = obj.getClass().getDeclaredField("mRecentTaskInfo");
            declaredField.setAccessible(true);
            return declaredField.get(obj);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            return 0;
        }
    }

    public static Optional getParcelableExtra(Intent intent, String name) {
        if (intent == null) {
            logWarn("IntentUtils", "getParcelableExtra, intent is null.");
            return Optional.empty();
        }
        try {
            return Optional.ofNullable(intent.getParcelableExtra(name));
        } catch (Exception e) {
            logError("IntentUtils", "getParcelableExtra has exception, tag is:" + name);
            return Optional.empty();
        }
    }

    public static Optional getStringArrayExtra(Intent intent, String name) {
        if (intent == null) {
            logWarn("IntentUtils", "getStringArrayExtra, intent is null.");
            return Optional.empty();
        }
        try {
            return Optional.ofNullable(intent.getStringArrayExtra(name));
        } catch (Exception e) {
            logError("IntentUtils", "getStringArrayExtra has exception, tag is:" + name);
            return Optional.empty();
        }
    }

    public static String getStringExtra(Intent intent, String name) {
        if (intent == null) {
            logWarn("IntentUtils", "getStringExtra, intent is null.");
            return "";
        }
        try {
            // Intent.getStringExtra returns null for a missing extra, so the result can be null
            // even though the failure paths return an empty string.
            return intent.getStringExtra(name);
        } catch (Exception e) {
            logError("IntentUtils", "getStringExtra has exception, name is:" + name);
            return "";
        }
    }

    /**
     * getMethod finds only public methods, inherited ones included, and parameterTypes must match
     * exactly. Lookup failures and exceptions thrown by the target are logged and give null, as
     * does a method returning void.
     */
    public static Object invokeMethod(Object obj, String methodName, Class[] parameterTypes, Object[] args) {
        if (obj == null) {
            logWarn("ObjectHelper", "invokeMethod obj is null");
            return null;
        }
        try {
            return obj.getClass().getMethod(methodName, parameterTypes).invoke(obj, args);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            logWarn("ObjectHelper", "invokeMethod exception" + e);
            return null;
        }
    }

    /**
     * Passes null as the receiver, so the named method must be static; a missing class is handled
     * like the other failures and returns null.
     */
    public static Object invokeStaticMethod(String className, String methodName, Class[] parameterTypes, Object[] args) {
        try {
            return Class.forName(className).getMethod(methodName, parameterTypes).invoke(null, args);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
            logWarn("ObjectHelper", "invokeStaticMethod exception" + e);
            return null;
        }
    }

    /**
     * Each level maps to the matching android.util.Log call with the prefixed tag.
     */
    public static void logDebug(String tag, String msg) {
        Log.d(buildTag(tag), msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(buildTag(tag), msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(buildTag(tag), msg);
    }

    public static void logVerbose(String tag, String msg) {
        Log.v(buildTag(tag), msg);
    }

    public static void logWarn(String tag, String msg) {
        Log.w(buildTag(tag), msg);
    }

    public static void setTextSizeFromDimen(HwTextView hwTextView, int dimenId) {
        if (hwTextView != null) {
            // Unit 0 is TypedValue.COMPLEX_UNIT_PX in TextView.setTextSize, so the pixel size from
            // the dimension resource is applied without further scaling; a null view is ignored.
            hwTextView.setTextSize(0, hwTextView.getResources().getDimensionPixelSize(dimenId));
        }
    }
}
