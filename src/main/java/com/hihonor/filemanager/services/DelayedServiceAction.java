/*
 * Holds one deferred call and makes it when run: kind 0 passes target and flag to
 * ExplorerService.initService, and any other kind passes them to
 * ImitateActivity.notifyLighterLongPressCancel. The target must be of the class its kind casts to,
 * or run throws ClassCastException.
 */
package com.hihonor.filemanager.services;

import android.content.ContextWrapper;

import com.hihonor.systemui.mk.activity.ImitateActivity;

public final class DelayedServiceAction implements Runnable {
    public final boolean flag;

    public final ContextWrapper target;

    public final int kind;

    public DelayedServiceAction(ContextWrapper target, boolean flag, int kind) {
        super();
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    @Override  // java.lang.Runnable
    public void run() {
        switch(this.kind) {
            case 0: {
                ExplorerService.initService(((ExplorerService)this.target), this.flag);
                break;
            }
            default: {
                ImitateActivity.notifyLighterLongPressCancel(((ImitateActivity)this.target), this.flag);
                break;
            }
        }
    }
}
