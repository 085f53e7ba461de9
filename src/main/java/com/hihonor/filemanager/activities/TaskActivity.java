package com.hihonor.filemanager.activities;

import android.app.Activity;
import android.os.Bundle;

/**
 * Runs the file task its intent describes (KEY:TASK:TYPE and its keys) with a progress dialog,
 * and closes when the task ends or moves to the background.
 */
public class TaskActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new TaskDialogController(this, getIntent());
    }
}
