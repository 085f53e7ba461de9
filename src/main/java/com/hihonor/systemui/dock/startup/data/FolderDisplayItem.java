/*
 * Represents a start-up folder as a DisplayItem whose icon is a PNG built from the folder
 * background and up to four child icons. The constructor decodes the saved file under the app's
 * files directory when it exists; otherwise it calls createFolderIcon, which draws the icon,
 * writes it to that path and returns it. Nested folders are drawn by calling createFolderIcon
 * recursively, and app children are resolved through StartUpDataManager and AppIconCache. A saved
 * file is reused as is, so deleteIconFile or removeAllFolderIconFile must run before an icon can
 * reflect changed folder contents.
 */
package com.hihonor.systemui.dock.startup.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.Utils;
import com.hihonor.systemui.dock.startup.AppIconCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class FolderDisplayItem implements DisplayItem {
    private final StartUpDataItem item;

    private final BitmapDrawable icon;

    public FolderDisplayItem(Context context, StartUpDataItem item) {
        this.item = item;
        long id = item.getId();
        File iconFile = new File(getIconPath(context, id));
        BitmapDrawable b;

        if (iconFile.exists()) {
            try {
                b = new BitmapDrawable(context.getResources(),
                        BitmapFactory.decodeFile(iconFile.getCanonicalPath()));
            } catch (IOException e) {
                SystemUiHelper.logWarn("FolderDisplayItem", "getIcon IOException.");
                b = new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(iconFile.getAbsolutePath()));
            }
        } else {
            b = createFolderIcon(context, id);
        }
        icon = b;
    }

    @Override
    public StartUpDataItem getItem() {
        return item;
    }

    @Override
    public String getTitle() {
        return item.getName();
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    /**
     * Folders have no package or component, so both name getters return an empty string rather
     * than null.
     */
    @Override
    public String getPackageName() {
        return "";
    }

    @Override
    public String getClassName() {
        return "";
    }

    /**
     * Renders the icon for folder id, saves it as that folder's PNG and returns it; returns null
     * when context is null.
     */
    static BitmapDrawable createFolderIcon(Context context, long id) {
        Bitmap bmpTemp = null;

        // 获取文件夹背景
        if (context == null) {
            SystemUiHelper.logWarn("FolderDisplayItem", "getBitmap context is null.");
        } else {
            // The background drawable is rasterized at its intrinsic size, which fixes the size of
            // the whole folder icon.
            Drawable drawableFolder = context.getDrawable(R.drawable.start_up_folder_bg);
            bmpTemp = Bitmap.createBitmap(drawableFolder.getIntrinsicWidth(),
                    drawableFolder.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvasTemp = new Canvas(bmpTemp);
            drawableFolder.setBounds(0, 0, canvasTemp.getWidth(), canvasTemp.getHeight());
            drawableFolder.draw(canvasTemp);
        }

        if (bmpTemp == null) {
            SystemUiHelper.logWarn("FolderDisplayItem", "createFolderIcon BitmapFactory.decodeResource bmpTemp is null.");
            return null;
        }
        Bitmap bitmap = bmpTemp.copy(Bitmap.Config.ARGB_8888, true);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Resources resources = context.getResources();
        int paddings;
        int magins;

        // Pad devices use one pair of padding and margin dimensions, other devices the _160
        // variants.
        if (Utils.isDesktopPad()) {
            paddings = resources.getDimensionPixelSize(R.dimen.folder_icon_bg_paddings);
        } else {
            paddings = resources.getDimensionPixelSize(R.dimen.folder_icon_bg_paddings_160);
        }
        if (Utils.isDesktopPad()) {
            magins = resources.getDimensionPixelSize(R.dimen.folder_icon_content_margins);
        } else {
            magins = resources.getDimensionPixelSize(R.dimen.folder_icon_content_margins_160);
        }

        // Each cell gets half of what is left after padding on both sides and one gap. For a 100
        // px background with padding 10 and margin 4, width1 is (100 - 20 - 4) / 2 = 38, and the
        // right-hand cell runs from 52 to 90, ending exactly at the padding.
        int width1 = (width - paddings * 2 - magins) / 2;
        int height1 = (height - paddings * 2 - magins) / 2;
        ArrayList<StartUpDataItem> startUpDataItems = StartUpDataItem.listChildItems(0, id, context);
        int i = 0;
        // A null or empty child list leaves the plain background, which is still saved and
        // returned.
        if (startUpDataItems != null && startUpDataItems.size() > 0) {
            StartUpDataManager localInstance = StartUpDataManager.getInstance(context);

            // 最多绘制四个子项图标，按2x2排列
            for (StartUpDataItem item : startUpDataItems) {
                Drawable drawableApp = null;
                if (item != null && localInstance != null) {
                    AppDisplayItem displayItem;
                    // Type 1 children are resolved to the manager's AppDisplayItem. Type 2
                    // children get a nested folder icon built by recursion, which also writes that
                    // folder's own PNG. Any other type draws nothing.
                    if (item.getType() == 1) {
                        displayItem = localInstance.getDisplayItem(item);
                        if (displayItem != null) {
                            drawableApp = displayItem.getIcon();
                            String str = displayItem.getPackageName();
                            String str1 = displayItem.getClassName();
                            // For this one package, the icon from Utils.getFileManagerIcon
                            // replaces the item's own icon when one is available.
                            if (!TextUtils.isEmpty(str) && str.equals("com.hihonor.desktop.explorer")) {
                                Utils.IconHolder iconHolder = Utils.getFileManagerIcon(context);
                                if (iconHolder != null && iconHolder.getIcon() != null) {
                                    drawableApp = iconHolder.getIcon();
                                }
                            }
                            // When there is still no icon, it is loaded through AppIconCache and
                            // stored back into that cache under the same package and class names.
                            if (drawableApp == null) {
                                drawableApp = AppIconCache.getInstance().loadIcon(context, str, str1);
                                AppIconCache.getInstance().putCachedIcon(str, str1, drawableApp);
                            }
                        }
                    } else {
                        if (item.getType() == 2) {
                            drawableApp = createFolderIcon(context, item.getId());
                        } else {
                            SystemUiHelper.logInfo("FolderDisplayItem", "genAppIcon: else branch");
                        }
                    }
                } else {
                    drawableApp = null;
                }
                // i counts only icons actually drawn, so skipped children leave no gaps. Slot i
                // goes to column i % 2 and row i / 2, so i = 2 is the bottom-left cell, and
                // drawing stops after the fourth icon.
                if (drawableApp != null) {
                    int a = i % 2;
                    int b = i / 2;
                    int x = paddings + (width1 + magins) * a;
                    int y = paddings + (height1 + magins) * b;
                    drawableApp.setBounds(x, y, x + width1, y + height1);
                    drawableApp.draw(new Canvas(bitmap));
                    i += 1;
                    if (i >= 4) {
                        break;
                    }
                }
            }
        }
        // The result is written to the folder's icon path so the constructor can reuse it. The
        // parent directory is created when missing, and a failed write is only logged while the
        // drawable is still returned.
        String iconPath = getIconPath(context, id);
        File iconFile = new File(iconPath);
        String parentPath = iconFile.getParent();
        if (parentPath == null) {
            SystemUiHelper.logVerbose("FolderDisplayItem", "warning: parentPath is null");
        } else {
            File parentFile = new File(parentPath);
            if (parentFile.exists() || parentFile.mkdirs()) {
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(iconFile);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                } catch (FileNotFoundException e) {
                    SystemUiHelper.logWarn("FolderDisplayItem", "warning: FileNotFoundException");
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        SystemUiHelper.logWarn("FolderDisplayItem", "warning: IOException");
                    }
                }
            }
        }
        return new BitmapDrawable(resources, bitmap);
    }

    // 拼接图标路径
    private static String getIconPath(Context context, long folderId) {
        // For folder 7 this yields <filesDir>/folder_icons/folder_icon_7.png, so every icon file
        // sits directly in the directory that removeAllFolderIconFile empties.
        return String.valueOf(context.getFilesDir()) + File.separator + "folder_icons" +
                File.separator + "folder_icon_" + folderId +
                ".png";
    }

    /**
     * 移除一个文件夹图标文件
     *
     * @param context  上下文
     * @param folderId 文件夹Id
     */
    public static void deleteIconFile(Context context, long folderId) {
        File iconFile = new File(getIconPath(context, folderId));
        // A missing file is a no-op, and the result of delete is ignored.
        if (iconFile.exists()) {
            iconFile.delete();
        }
    }

    /**
     * 删除所有的Folder图标文件
     *
     * @param context 上下文
     */
    static void removeAllFolderIconFile(Context context) {
        if (context == null) {
            return;
        }
        String iconDirPath = context.getFilesDir() + File.separator
                + "folder_icons";
        if (!TextUtils.isEmpty(iconDirPath)) {
            try {
                File iconDir = new File(iconDirPath);
                // listFiles returns null when the directory does not exist or cannot be listed,
                // and that case is only logged. Entries are deleted one level deep, and each
                // failed delete is logged separately.
                File[] iconFiles = iconDir.listFiles();
                if (iconFiles != null) {
                    for (File iconFile : iconFiles) {
                        if (!iconFile.delete()) {
                            SystemUiHelper.logVerbose("FolderDisplayItem", "Failed to remove an icon file.");
                        }
                    }
                } else {
                    SystemUiHelper.logVerbose("FolderDisplayItem", "Failed to remove an icon file, files is null.");
                }
            } catch (SecurityException e) {
                SystemUiHelper.logWarn("FolderDisplayItem", "warning: removeAllFolderIconFile failed.");
            }
        }
    }
}
