/*
 * Static helpers: Logcat wrappers that prefix every tag through buildTag, reflection helpers for
 * calling methods and reading a platform static field, loading an XML config from a
 * policy-supplied file or app assets, choosing an icon for a selection, and showing a desktop
 * context menu. Reflection failures are logged and turned into null or default return values
 * instead of being thrown.
 */
package com.hihonor.filemanager.helpers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.menu.DesktopMenu;
import com.hihonor.launcher.presenters.LauncherMenu;
import com.hihonor.launcher.presenters.PresenterCallbackAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * log, reflection and config file helpers
 */
public final class LogUtils {
    public static final int DEFAULT_FLAG = 0;

    /**
     * d 日志level
     */
    public static void logDebug(String tag, String msg) {
        Log.d(buildTag(tag), msg);
    }

    /**
     * e 日志level
     */
    public static void logError(String tag, String msg) {
        Log.e(buildTag(tag), msg);
    }

    /**
     * get cfg file.
     */
    private static File getCfgFile(String path) throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        // Resolves the path through a reflected static getCfgFile(String, int) called with 0; the
        // receiver passed to invoke is ignored for a static method, and every failure propagates
        // to openCfgXml.
        Class<?> cutFileClass = Class.forName("hihonor.cust.HwCfgFilePolicy");
        Method methodCfgFile = cutFileClass.getMethod("getCfgFile", String.class,
                int.class);
        File retFile = (File) (methodCfgFile.invoke(cutFileClass, path, 0));
        return retFile;
    }

    /**
     * 获取list类型的图标
     */
    public static int getListIcon(List source) {
        // Gives -1 for a null or empty list, a shared "manyfile" icon for several items, and the
        // item's own icon for one.
        if (source == null || source.size() < 1) {
            return -1;
        }
        if (source.size() > 1) {
            String iconName = MimeTypeHelper.getSizedIconName("manyfile");
            return ResourceHelper.getDrawableId(iconName);
        } else {
            FileSystemObject file = (FileSystemObject) source.get(0);
            if (file != null) {
                int res = file.getIconRes();
                return res;
            } else {
                return -1;
            }
        }
    }

    /**
     * Reads the static UserHandle.ALL; on failure the boxed Integer 0 is returned, so callers get
     * either a UserHandle or an Integer.
     */
    public static Object getAllUsersHandle() {
        Field obj;
        Object retValue = 0;
        try {
            Class userHandle = Class.forName("android.os.UserHandle");
            obj = userHandle.getField("ALL");
            obj.setAccessible(true);
            retValue = obj.get(userHandle);
        } catch (ClassNotFoundException classExp) {
            logWarn("ObjectHelper", "getStaticFieldValue happened ClassNotFoundException");
        } catch (NoSuchFieldException fieldExp) {
            logWarn("ObjectHelper", "getStaticFieldValue happened NoSuchFieldException");
        } catch (IllegalAccessException methodExp) {
            logWarn("ObjectHelper", "getStaticFieldValue happened IllegalAccessException");
        }
        return retValue;
    }

    /**
     * i 日志level
     */
    public static void logInfo(String tag, String msg) {
        Log.i(buildTag(tag), msg);
    }

    /**
     * getMethod finds only public methods, including inherited ones, whose parameter types match
     * exactly; a null obj or any caught failure returns null, which looks the same as a method
     * that returned null.
     */
    public static Object invokeMethod(Object obj, String methodName, Class[] parameterTypes, Object[] parameters) {
        Object result = null;
        if (obj != null) {
            try {
                Method method = obj.getClass().getMethod(methodName, parameterTypes);
                result = method.invoke(obj, parameters);
            } catch (NoSuchMethodException exception) {
                logError("ObjectHelper", " no such method.");
            } catch (IllegalAccessException ex) {
                logError("ObjectHelper", " invoke method error.");
            } catch (InvocationTargetException ex) {
                logError("ObjectHelper", " invoke method error.");
            } catch (SecurityException securityException) {
                logError("ObjectHelper", " no such method.");
            } catch (IllegalArgumentException argumentException) {
                logError("ObjectHelper", " invoke method error.");
            }
        }
        return result;
    }

    /**
     * Parameter types come from each argument's runtime class, so every argument must be non-null,
     * and a method declared with a primitive or supertype parameter is not found, since an Integer
     * argument yields Integer.class, not int.class.
     */
    public static Object invokeMethodAuto(Object obj, String methodName, Object[] objs) {
        if (objs == null || objs.length == 0) {
            return invokeMethod(obj, methodName, null, null);
        }
        Class[] classes = null;
        classes = new Class[objs.length];
        for (int i = 0; i < objs.length; i++) {
            classes[i] = objs[i].getClass();
        }
        return invokeMethod(obj, methodName, classes, objs);
    }

    public static boolean isBlankString(String string) {
        // After trimming, an empty string or the literal "null" in any case counts as blank.
        if (string == null || string.trim().length() == 0 || string.trim().equalsIgnoreCase("null")) {
            return true;
        }
        return false;
    }

    /**
     * A policy file "xml/<name>" takes priority and the bare name in the app assets is the
     * fallback; NoClassDefFoundError needs its own catch because it is an Error, not an Exception.
     * The caller owns and must close the returned stream, which is null when neither source opens.
     */
    public static InputStream openCfgXml(Context context, String fileName) {
        File file = null;
        try {
            file = getCfgFile("xml/" + fileName);
        } catch (NoClassDefFoundError noClassException) {
            Log.e("LoadCfgXmlFile", "HwCfgFilePolicy NoClassDefFoundError");
        } catch (Exception exp) {
            Log.e("LoadCfgXmlFile", "HwCfgFilePolicy Exception");
        }
        Log.d("LoadCfgXmlFile", "loadDefaultWhiteListFromXml");

        InputStream inputStream = null;
        try {
            if (file != null && file.exists()) {
                inputStream = new FileInputStream(file);
            } else if (context != null) {
                inputStream = context.getAssets().open(fileName);
            }
        } catch (FileNotFoundException fileException) {
            Log.e("LoadCfgXmlFile", "loadDefaultWhiteListFromXml FileNotFoundException error");
        } catch (IOException ioException) {
            Log.e("LoadCfgXmlFile", "loadDefaultWhiteListFromXml IOException");
        }
        return inputStream;
    }

    /**
     * Returns null when any of context, anchorView or menu is null, or when the menu has no
     * visible items; offset must have at least two elements, and in PC mode the screen-resize item
     * is removed before items are copied.
     */
    public static DesktopMenu showContextMenu(
            Context context, View anchorView, int[] offset, LauncherMenu menu,
            PresenterCallbackAdapter callbacks) {
        DesktopMenu desktopMenu = null;
        if (context != null && anchorView != null && menu != null) {
            final androidx.appcompat.view.menu.MenuBuilder popupMenu = menu.createMenu();
            if (!popupMenu.hasVisibleItems()) {
                return null;
            }
            if (DeviceUtils.isPcModeEnabled()) {
                popupMenu.removeItem(R.id.screen_resize_mode);
            }
            desktopMenu = new DesktopMenu(context, anchorView, callbacks);
            desktopMenu.addMenuItems(popupMenu);
            desktopMenu.setOffsetX(offset[0]);
            desktopMenu.setOffsetY(offset[1]);
            desktopMenu.show();
        }
        return desktopMenu;
    }

    private static String buildTag(String tag) {
        // "Foo" becomes "HnPCSystemUI#Foo"; a null or empty tag gives the bare prefix.
        return !TextUtils.isEmpty(tag) ? "HnPCSystemUI#" + tag : "HnPCSystemUI#";
    }

    /**
     * v 日志level
     */
    public static void logVerbose(String tag, String msg) {
        Log.v(buildTag(tag), msg);
    }

    /**
     * w 日志level
     */
    public static void logWarn(String tag, String msg) {
        Log.w(buildTag(tag), msg);
    }
}
