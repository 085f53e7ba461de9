/*
 * Lists the device's storage volumes as navigation items, reaching the platform StorageManager and
 * volume objects through reflection. Each loadVolumes call rebuilds items from scratch. A default
 * item comes first, the primary volume and SD-card volumes are inserted at position 1, and other
 * volumes are appended. invokeMethod and getField turn every reflective failure into a logged
 * null, so results are type-checked with instanceof before use.
 */
package com.hihonor.filemanager.manager;

import android.content.Context;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.hihonor.filemanager.configs.Config;
import com.hihonor.filemanager.helpers.FileUtils;
import com.hihonor.filemanager.helpers.LogUtils;

import app.navigation.NavigationItem;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 加载存储卷数据（内部存储、U盘、TF卡等），作为导航栏上的本地项
 */
public final class ExternalStorageLoader {
    ArrayList<NavigationItem> items;
    Context context;

    ExternalStorageLoader(Context ctx) {
        this.context = ctx;
        loadVolumes();
    }

    /**
     * 反射调用无参方法
     *
     * @param obj  对象
     * @param name 方法名称
     * @return 返回值，失败时为null
     */
    private static Object invokeMethod(Object obj, String name) {
        // getDeclaredMethod finds only methods declared on the object's runtime class, not
        // inherited ones. Any lookup or invocation failure is logged and returns null.
        Object val = null;
        Class<?> caller = obj.getClass();
        try {
            java.lang.reflect.Method method = caller.getDeclaredMethod(name);
            val = method.invoke(obj);
        } catch (NoSuchMethodException|SecurityException ex) {
            LogUtils.logError("DeviceDataManager", " get method error.");
        } catch (IllegalAccessException|IllegalArgumentException|InvocationTargetException ex) {
            LogUtils.logError("DeviceDataManager", " invoke method error.");
        } catch (Exception ex) {
            LogUtils.logError("DeviceDataManager", "Error invoking method.");
        }

        return val;
    }

    /**
     * 获取字段值
     *
     * @param obj  对象
     * @param name 字段名称
     * @return 值
     */
    @SuppressWarnings("unchecked")
    private static Object getField(Object obj, String name) {
        // Looks up a field declared on the runtime class. A missing or unreadable field is logged
        // and gives null. For a static field such as TYPE_PRIVATE, Field.get ignores the object
        // argument.
        Object val = null;
        Class caller = obj.getClass();
        try {
            java.lang.reflect.Field field = caller.getDeclaredField(name);
            val = field.get(obj);
        } catch (NoSuchFieldException ex) {
            LogUtils.logError("DeviceDataManager", " no such filed.");
        } catch (SecurityException ex) {
            LogUtils.logError("DeviceDataManager", " setAccessible failed.");
        } catch (IllegalArgumentException|IllegalAccessException ex) {
            LogUtils.logError("DeviceDataManager", " Field get failed.");
        } catch (Exception ex) {
            LogUtils.logError("DeviceDataManager", "Error getting Fields");
        }
        return val;
    }

    /**
     * 加载volumes数据
     */
    public final void loadVolumes() {
        items = new ArrayList<>();

        // A placeholder item kept at index 0; volume items are placed after it.
        NavigationItem navigationItem = new NavigationItem();

        items.add(navigationItem);
        StorageManager localStorageManager = (StorageManager) context.getSystemService(
            Context.STORAGE_SERVICE);

        // The list stays empty when getVolumes cannot be called or does not return a List, which
        // leaves only the placeholder.
        List volumes = Collections.emptyList();
        if (localStorageManager != null) {
            Object storageVolumes = invokeMethod(localStorageManager, "getVolumes");
            if (storageVolumes instanceof List) {
                volumes = (List) storageVolumes;
            }
        } else {
            LogUtils.logError("DeviceDataManager", "Error got localStorageManager");
            // Without a StorageManager the list holds only the placeholder item.
            return;
        }

        for (Object mType : volumes) {
            Object volumeType = invokeMethod(mType, "getType");
            Object privateVolumeType = getField(mType, "TYPE_PRIVATE");
            // Volumes whose type equals TYPE_PRIVATE are skipped; each other volume becomes an
            // item.
            if (((Integer) volumeType).intValue() != (Integer) privateVolumeType) {
                // The name is taken in order from the disk description, then the volume
                // description, then FileUtils.getFileName of the volume path. A null, non-string
                // or empty value moves on to the next step.
                String showName = null;
                Object diskType = invokeMethod(mType, "getDisk");
                if (diskType != null) {
                    Object desTypes = invokeMethod(diskType, "getDescription");
                    if (desTypes instanceof String) {
                        showName = (String) desTypes;
                    } else {
                        showName = "";
                    }
                }
                if (TextUtils.isEmpty(showName)) {
                    Object volumeDesType = invokeMethod(mType, "getDescription");
                    if (volumeDesType instanceof String) {
                        showName = (String) volumeDesType;
                    } else {
                        showName = "";
                    }
                }
                if (TextUtils.isEmpty(showName)) {
                    Object toPath = invokeMethod(mType, "getVolumePath");
                    String volumePath = "";
                    if (toPath instanceof String) {
                        volumePath = (String) toPath;
                    }
                    showName = FileUtils.getFileName(volumePath);
                }
                String mPath = null;
                boolean mIsTfCard = false;

                Object isPrimary = invokeMethod(mType, "isPrimary");
                if (isPrimary instanceof Boolean ? ((Boolean) isPrimary).booleanValue() : false) {
                    // The primary volume uses the configured storage root, with its trailing slash
                    // trimmed, instead of the volume's own path field.
                    mPath = FileUtils.trimTrailingSlash(Config.storageRoot);
                    navigationItem = new NavigationItem(mPath, showName, 0);
                    // Inserting at 1 puts the primary volume right after the placeholder. An SD
                    // card found later is also inserted at 1 and pushes it down: volumes [primary,
                    // usb, sd] give [placeholder, sd, primary, usb].
                    items.add(1, navigationItem);
                } else {
                    Object volumePathType = getField(mType, "path");
                    if (volumePathType instanceof String) {
                        // If the path field is missing or not a String, the item is built with a
                        // null path.
                        mPath = (String) volumePathType;
                    }
                    Object discTypeElse = getField(mType, "disk");

                    navigationItem = new NavigationItem(mPath, showName, 0);

                    if (discTypeElse != null) {
                        Object mIsSdType = invokeMethod(discTypeElse, "isSd");
                        if (mIsSdType instanceof Boolean) {
                            mIsTfCard = (Boolean) mIsSdType;
                        }
                    }
                    if (mIsTfCard) {
                        items.add(1, navigationItem);
                    } else {
                        items.add(navigationItem);
                    }
                }
            }
        }
    }
}
