/*
 * Holds one dock entry as a task, its root stack, user, package and resolve info, all fixed at
 * construction. The layout mode and fullscreen flag can change afterwards. The flag starts out
 * derived from the layout mode, but after that each changes only through its own setter.
 */
package com.hihonor.systemui.dock;

import android.content.pm.ResolveInfo;

import com.hihonor.android.util.HwPCUtilsEx;

/**
 * One task of a launcher activity: its task id, its stack (root task) id and its user id.
 */
public final class AppEntry {

    private final String packageName;

    private boolean fullscreen;

    private int layoutMode;

    private final ResolveInfo resolveInfo;

    private final int taskId;

    private final int stackId;

    private final int userId;

    public AppEntry(int taskId, int stackId, ResolveInfo resolve, String pkgName, int layoutMode,
            int userId) {
        resolveInfo = resolve;
        this.taskId = taskId;
        this.stackId = stackId;
        packageName = pkgName;
        this.layoutMode = layoutMode;
        // Derived only here; setLayoutMode does not recompute it, so after construction the flag
        // follows the mode only if setFullscreen is also called.
        fullscreen = HwPCUtilsEx.isLayoutFullscreen(layoutMode);
        this.userId = userId;
    }

    public String getPackageName() {
        return packageName;
    }

    public ResolveInfo getResolveInfo() {
        return resolveInfo;
    }

    public int getTaskId() {
        return taskId;
    }

    public int getStackId() {
        return stackId;
    }

    public int getUserId() {
        return userId;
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

    /**
     * Changes only the stored mode; isFullscreen keeps returning its previous value.
     */
    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }
}
