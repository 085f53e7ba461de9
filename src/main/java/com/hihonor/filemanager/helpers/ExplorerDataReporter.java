/*
 * Sends one display-information event through the platform IMonitor API, reached only by
 * reflection so this class still loads where that API is absent. A lazily created singleton holds
 * a one-shot flag: reportEvent checks and clears it, opens an event stream, writes the caller's
 * value under key 0 and display fields under keys 1 to 8 through addDisplayParams and setIntParam,
 * sends the stream, then closes it. Every reflection failure is logged and swallowed, so callers
 * never see an exception from the listed reflection types.
 */
package com.hihonor.filemanager.helpers;

import android.util.DisplayMetrics;
import android.view.Display;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 通过IMonitor上报当前显示屏信息的打点
 */
public final class ExplorerDataReporter {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a partly constructed object.
     */
    private static volatile ExplorerDataReporter instance = null;

    /**
     * 为true时表示尚未上报，上报一次后置为false，不再上报
     */
    private boolean reported = true;

    private ExplorerDataReporter() {

    }

    /**
     * 获取单例
     */
    public static ExplorerDataReporter getInstance() {
        // The first check skips locking once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (ExplorerDataReporter.class) {
                if (instance == null) {
                    instance = new ExplorerDataReporter();
                }
            }
        }
        return instance;
    }
    /**
     * Writes display attributes under fixed keys 1 to 8; with a null display every key still gets
     * written, with 0 or an empty name, so the stream always carries the same set of keys.
     */
    private static void addDisplayParams(Class<?> cls, Object eventStream, Display display) {
        int screenType = 0;
        String screenName = "";
        int density = 0;
        int width = 0;
        int height = 0;
        int displayId = 0;

        if (display != null) {
            try {
                // getType is looked up reflectively; if that lookup or call fails, screenType
                // stays 0 but the metrics below are still read because they sit outside this try.
                Class<?> classDisplay = Class.forName("android.view.Display");
                Method getTypeMethod = classDisplay.getMethod("getType");
                getTypeMethod.setAccessible(true);
                screenType = (Integer) getTypeMethod.invoke(display);
            } catch (ClassNotFoundException classNotFound){
                LogUtils.logError("ExplorerDataReporter", "sendEvent ClassNotFoundException");
            } catch (NoSuchMethodException noSuchMethod) {
                LogUtils.logError("ExplorerDataReporter", "sendEvent NoSuchMethodException");
            } catch (IllegalAccessException illegalAccess) {
                LogUtils.logError("ExplorerDataReporter", "sendEvent IllegalAccessException");
            } catch (InvocationTargetException invocationTarget) {
                LogUtils.logError("ExplorerDataReporter", "sendEvent InvocationTargetException");
            }

            // getMetrics fills the passed object in place; densityDpi is the display density in
            // dots per inch.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            density = displayMetrics.densityDpi;
            screenName = display.getName();
            width = display.getWidth();
            height = display.getHeight();
            displayId = display.getDisplayId();
        }
        // screenType
        setIntParam(cls, eventStream, (short) 1, screenType);
        // screenName
        try {
            // The name is the only String value, so it uses the setParam(short, String) overload
            // rather than setIntParam's int overload.
            Method setParamMethod = cls.getMethod("setParam", short.class, String.class);
            setParamMethod.invoke(eventStream, (short) 2, screenName);
        } catch (NoSuchMethodException noSuchMethod) {
            LogUtils.logError("ExplorerDataReporter", "sendEvent NoSuchMethodException");
        } catch (IllegalAccessException illegalAccess) {
            LogUtils.logError("ExplorerDataReporter", "sendEvent IllegalAccessException");
        } catch (InvocationTargetException invocationTarget) {
            LogUtils.logError("ExplorerDataReporter", "sendEvent InvocationTargetException");
        }
        // density
        setIntParam(cls, eventStream, (short) 3, density);
        // width
        setIntParam(cls, eventStream, (short) 4, width);
        // height
        setIntParam(cls, eventStream, (short) 5, height);
        // displayId
        setIntParam(cls, eventStream, (short) 6, displayId);
        // Keys 7 and 8 are always written as 0 whatever the display.
        setIntParam(cls, eventStream, (short) 7, 0);
        setIntParam(cls, eventStream, (short) 8, 0);
    }

    /**
     * Looks up setParam(short, int) on each call and invokes it on the stream; a failure is logged
     * and only this key is skipped, so later keys are still attempted.
     */
    private static void setIntParam(Class<?> cls, Object eventStream, short key, int value) {
        try {
            Method setParamMethod = cls.getMethod("setParam", short.class, int.class);
            setParamMethod.invoke(eventStream, key, value);
        } catch (NoSuchMethodException noSuchMethod) {
            LogUtils.logError("ExplorerDataReporter", "sendEvent NoSuchMethodException");
        } catch (IllegalAccessException illegalAccess) {
            LogUtils.logError("ExplorerDataReporter", "sendEvent IllegalAccessException");
        } catch (InvocationTargetException invocationTarget) {
            LogUtils.logError("ExplorerDataReporter", "sendEvent InvocationTargetException");
        }
    }

    /**
     * 上报数据方法，只上报一次
     * @param display Display对象
     * @param eventParameter1 数据项1
     */
    public final void reportEvent(Display display, int eventParameter1) {
        // The field is private and only cleared below, so every call after the first returns here
        // for the life of the singleton.
        if (!reported) {
            LogUtils.logError("ExplorerDataReporter", "only report once at one connection");
            return;
        }
        // Cleared before any reflection, so an attempt that fails still counts as the single
        // report.
        reported = false;
        try {
            Class<?> classIMonitor = Class.forName("android.util.IMonitor");
            Method openEventStreamMethod = classIMonitor.getMethod("openEventStream", int.class);
            Class<?> classEventStream = Class.forName("android.util.IMonitor$EventStream");
            Method close = classEventStream.getMethod("close");
            Method sendEventMethod = classIMonitor.getMethod("sendEvent", classEventStream);
            if (openEventStreamMethod != null && close != null && sendEventMethod != null) {
                LogUtils.logDebug("ExplorerDataReporter", "sendEvent->eventId:907503005;type:" + eventParameter1);

                // openEventStream is static, hence the null receiver; the event id is fixed.
                Object eventStream = openEventStreamMethod.invoke(null, 907503005);
                setIntParam(classEventStream, eventStream, (short) 0, eventParameter1);
                addDisplayParams(classEventStream, eventStream, display);
                // Success needs a Boolean true from sendEvent; a null or non-Boolean return leaves
                // false and is logged as a failure.
                Boolean result = false;
                Object sendResult = sendEventMethod.invoke(null, eventStream);
                if (sendResult instanceof Boolean) {
                    result = (Boolean) sendResult;
                }
                if (result == null || !result) {
                    LogUtils.logWarn("ExplorerDataReporter", "sendEventMethod->failed!");
                }
                // The stream is closed after sending on the normal path.
                close.invoke(eventStream);
            }
        } catch (ClassNotFoundException classNotFound) {
            LogUtils.logError("ExplorerDataReporter", "sendEvent ClassNotFoundException");
        } catch (NoSuchMethodException noSuchMethod) {
            LogUtils.logError("ExplorerDataReporter", "sendEvent NoSuchMethodException");
        } catch (InvocationTargetException invocationTarget) {
            LogUtils.logError("ExplorerDataReporter", "sendEvent InvocationTargetException");
        } catch (IllegalAccessException illegalAccess) {
            LogUtils.logError("ExplorerDataReporter", "sendEvent IllegalAccessException");
        }
    }
}
