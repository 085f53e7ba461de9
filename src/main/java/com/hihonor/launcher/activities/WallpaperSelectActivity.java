package com.hihonor.launcher.activities;

import hashing.WallpaperEvent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import eventbus.EventBus;

import com.hihonor.android.content.pm.PackageManagerEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.systemui.SystemUIApplication;

public class WallpaperSelectActivity extends Activity {
    private static final int REQUEST_CODE = 1000;

    private static final String TAG = "WallpaperSelectActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_select);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // setPackage limits resolution to that single package. If it is not installed, the start
        // throws ActivityNotFoundException, which is only logged, and finish is never reached.
        if (PackageManagerEx.isPackageAvailable(SystemUIApplication.getAppContext().getPackageManager(),
                "com.hihonor.photos")) {
            intent.setPackage("com.hihonor.photos");
        } else {
            intent.setPackage("com.android.gallery3d");
        }
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException | SecurityException e) {
            LogUtils.logWarn(TAG, " fail to start activity, occur ActivityNotFoundException");
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three checks are needed because a cancelled pick returns a result code other than
        // RESULT_OK, and its data can be null.
        if (resultCode == RESULT_OK
                && requestCode == REQUEST_CODE
                && data != null) {
            Uri imageUri = data.getData();
            // An OK result without a data URI posts nothing.
            if (imageUri != null) {
                EventBus.getInstance().post(new WallpaperEvent(imageUri));
            }
        }
        // Runs for every result, so a cancelled or empty pick also closes the activity.
        finish();
    }
}
