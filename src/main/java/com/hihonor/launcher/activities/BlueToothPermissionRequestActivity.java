/*
 * Shows a dialog-style activity that asks for the Bluetooth connect permission as soon as it is
 * created. If every requested permission is granted, it posts a PermissionGrantedEvent on the
 * event bus and closes. If not, it fills in an explanation, sizes the dialog to a third of the PC
 * display width and shows it. In the dialog, cancel just closes the activity, and the positive
 * button opens this app's system settings page and then closes it.
 */
package com.hihonor.launcher.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.systemui.base.Utils;
import com.hihonor.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import hashing.PermissionGrantedEvent;

public class BlueToothPermissionRequestActivity extends Activity {

    public static final int DEFAULT_FLAG = 0;
    private HwTextView messageView;
    private HwButton cancelButton;
    private HwButton positiveButton;
    /**
     * Made visible only after a denied request, with its width set from the PC display at that
     * point.
     */
    private HwColumnLinearLayout dialogLayout;

    /**
     * Called when the activity is first created.
     * @param savedInstanceState saved Bundle
     */
    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bluetooth_permission_requeset);
        dialogLayout = findViewById(R.id.dialog_bluetooth);
        messageView = findViewById(R.id.buletooth_msg);
        cancelButton = findViewById(R.id.cancel);
        positiveButton = findViewById(R.id.positive);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                finish();
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                redirectToPermissionRequest(BlueToothPermissionRequestActivity.this);
            }
        });
        LogUtils.logInfo("BlueToothPermissionRequestActivity", "requestPermissions:" + 10);
        // Request code 10 is the value onRequestPermissionsResult matches. The answer arrives
        // asynchronously, after onCreate returns.
        androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{"android.permission.BLUETOOTH_CONNECT"}, 10);
        try {
            // A RemoteException from the resize is only logged, so creation continues normally.
            HwPCManagerEx.hwResizeTask(getTaskId(), new Rect(-1, -1, -1, -1));
        } catch (RemoteException remoteException) {
            LogUtils.logInfo("BlueToothPermissionRequestActivity", "hwResizeTask has RemoteException");
        }
    }

    /**
     * Opens the app details settings page so the permission can be granted there.
     * @param activity current activity
     */
    private static void redirectToPermissionRequest(final Activity activity) {
        // With a null activity, no settings page is opened and nothing is finished.
        if (activity == null) {
            LogUtils.logWarn("BlueToothPermissionRequestActivity", "redirectToPermissionRequest activity is null");
            return;
        } else {
            Intent lIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A package URI carrying this app's package name selects its own details page.
            lIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            try {
                activity.startActivity(lIntent);
            } catch (ActivityNotFoundException | SecurityException e) {
                LogUtils.logError("BlueToothPermissionRequestActivity",
                "redirectToPermissionRequest startActivity fail ActivityNotFoundException");
            } catch (RuntimeException e) {
                LogUtils.logError("BlueToothPermissionRequestActivity", " redirectToPermissionRequest has unknow exception");
            }
            // The activity finishes whether or not the settings page opened, since start failures
            // are only logged.
            activity.finish();
        }
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions,
        final int[] grantResults) {
        // Null arrays are ignored outright, leaving the activity open with the dialog unchanged.
        if (permissions == null || grantResults == null) {
            return;
        }
        final int lRequestCode = 10;
        if (requestCode == lRequestCode) {
            boolean lIsPermissionGranted = true;
            // Two empty arrays count as a denial. Otherwise a single non-granted entry in
            // grantResults is enough to show the dialog.
            if (permissions.length == 0 && grantResults.length == 0) {
                LogUtils.logWarn("BlueToothPermissionRequestActivity", "Permission not granted.");
                lIsPermissionGranted = false;
            }
            for (final int result : grantResults) {
                LogUtils.logInfo("BlueToothPermissionRequestActivity", "grantResults:" + result);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    lIsPermissionGranted = false;
                }
            }
            LogUtils.logInfo("BlueToothPermissionRequestActivity", "isPermissionGranted : " + lIsPermissionGranted);
            if (lIsPermissionGranted) {
                eventbus.EventBus.getInstance().post(new PermissionGrantedEvent());
                finish();
            } else {
                // Quantity 1 picks the singular form of the plural text, followed by the title on
                // a new line.
                messageView.setText(
                    new StringBuffer(getResources().getQuantityString(R.plurals.hw_grantpermission_dlg_content, 1))
                        .append(System.lineSeparator())
                        .append(getResources().getString(R.string.buletooth_connect_title))
                        .toString());
                // Width comes from the PC display context, not this activity's window. On a
                // 1920-pixel display the dialog becomes 640 pixels wide. A width under 3 pixels
                // gives 0, which keeps the layout's own width.
                final int lWidth = Utils.getPcDisplayContext(this).getResources().getDisplayMetrics().widthPixels;
                final int lRatio = 3;
                int lLayoutWidth = lWidth / lRatio;
                if (lLayoutWidth > 0) {
                    dialogLayout.getLayoutParams().width = lLayoutWidth;
                }
                dialogLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
