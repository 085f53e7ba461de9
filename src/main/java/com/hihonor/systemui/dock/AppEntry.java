package com.hihonor.systemui.dock;

import android.content.pm.ResolveInfo;

import com.hihonor.android.util.HwPCUtilsEx;

/**
 * One launcher activity placed at a row and column on a given display.
 */
public final class AppEntry {

    private final String packageName;

    private boolean fullscreen;

    private int layoutMode;

    private final ResolveInfo resolveInfo;

    private final int row;

    private final int column;

    private final int displayId;

    public AppEntry(int row, int column, ResolveInfo resolve, String pkgName, int layoutMode,
            int displayId) {
        resolveInfo = resolve;
        this.row = row;
        this.column = column;
        packageName = pkgName;
        this.layoutMode = layoutMode;
        // Fullscreen is derived only here. setLayoutMode does not update it, so callers must keep
        // both in step with setFullscreen.
        fullscreen = HwPCUtilsEx.isLayoutFullscreen(layoutMode);
        this.displayId = displayId;
    }

    public String getPackageName() {
        return packageName;
    }

    public ResolveInfo getResolveInfo() {
        return resolveInfo;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public int getDisplayId() {
        return displayId;
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(boolean flag) {
        fullscreen = flag;
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }
}
