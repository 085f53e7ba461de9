package com.hihonor.common.operator;

import com.hihonor.filemanager.configs.Config;

import eventbus.EventBus;
import hashing.RefreshTask;

import java.util.ArrayList;

/**
 * Tells the desktop that a finished file task touched it, so it reloads its icons.
 */
public final class RefreshNotifier {
    private RefreshNotifier() {
    }

    /**
     * Posts a refresh when a record is "#" (refresh everything) or lies in the desktop folder.
     */
    public static void subscribe(Request request) {
        if (request == null || request.records == null) {
            return;
        }
        for (String record : request.records) {
            if ("#".equals(record) || (record != null && record.startsWith(Config.desktopDir))) {
                EventBus.getInstance().post(new RefreshTask());
                return;
            }
        }
    }

    /**
     * The URIs a task created or changed.
     */
    public static final class Request {
        private ArrayList<String> records;

        public void setRecords(ArrayList<String> records) {
            this.records = records;
        }
    }
}
