/*
 * Posts a fresh RefreshTask on the default EventBus each time it runs.
 */
package com.hihonor.filemanager.services;

import eventbus.EventBus;
import hashing.RefreshTask;

public final class RefreshTaskRunnable implements Runnable {
    @Override  // java.lang.Runnable
    public void run() {
        EventBus.getDefault().post(new RefreshTask());
    }
}
