/*
 * Shows a privacy and storage-access screen and holds the desktop refresh until storage access is
 * settled. onCreate builds the layout: a privacy prompt whose link span opens PermissionView, plus
 * agree and cancel buttons. It then branches: on API 30 and later it sets up the agree button from
 * the all-files access state, and on older versions it asks for runtime read/write storage
 * permissions. Results come back through onRequestPermissionsResult and onActivityResult. These
 * either call refreshDesktop (init files, post a StorageRefreshEvent, send the pending message,
 * finish) or show a redirect dialog whose PermissionDialogListener buttons open app settings or
 * send a mode-switch broadcast. The flags canShowRedirectDialog, manageStorageAllowed and
 * modeSwitchCancelled carry state between these steps, and onDestroy may relaunch the screen
 * through startOnPcDisplay.
 */
package com.hihonor.launcher.activities;

import hashing.StorageRefreshEvent;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import app.brarilia.CommonUtils;

import eventbus.EventBus;

import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.dialogs.IdTargetRunnable;
import com.hihonor.filemanager.helpers.DeviceUtils;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.filemanager.helpers.PreferenceHelper;
import com.hihonor.filemanager.services.ExplorerService;
import com.hihonor.launcher.views.PermissionView;
import com.hihonor.systemui.SystemUIApplication;
import com.hihonor.systemui.base.Utils;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.Locale;

public class PermissionRequestActivity extends Activity implements View.OnClickListener {
    /**
     * Reason value that PermissionDialogListener treats as "open app settings"; it must stay equal
     * to POSITIVE_INDEX for the positive button to do that.
     */
    public static final int DEFAULT_INDEX = 0;

    private static final String TAG = "PermissionRequestActivity";

    // The index corresponding to the positive button
    private static final int POSITIVE_INDEX = 0;

    // The index corresponding to the negative button
    private static final int NEGATIVE_INDEX = 1;

    /**
     * Matched in onRequestPermissionsResult for the runtime read/write request made in
     * onGetPemissionRequestMores.
     */
    private static final int REQUEST_PERMISSION_CODE = 10;

    /**
     * Package-private so PermissionDialogListener can start app settings with it; onActivityResult
     * then re-checks the storage permission.
     */
    static final int REQUEST_STORAGE_PERMISSION_CODE = 10001;

    /**
     * Result code for the all-files access settings screen opened by openManageStorageSettings.
     */
    private static final int REQUEST_MANGE_STORAGE_PERMISSION_CODE = 10002;

    /**
     * Gates showRedirectDialog. It starts true, is cleared while the runtime permission prompt is
     * pending, and is set back to true when that prompt reports a denial.
     */
    private boolean canShowRedirectDialog = true;

    private PermissionView permissionView;

    private HwTextView privacyPrompt;

    private HwButton agreeButton;

    private AlertDialog dialog;

    /**
     * Created before setPrivacyPrompt runs, because that method attaches this span to the link
     * text.
     */
    private PermissionLinkSpan permissionSpan;

    /**
     * Refresh message taken from the launching intent and retargeted to the application handler;
     * refreshDesktop sends it if a target is set.
     */
    private Message pendingMessage;

    /**
     * True only when updateAgreeButton found all-files access but no stored agreement.
     * openManageStorageSettings reads it to choose between refreshing and opening settings.
     */
    private boolean manageStorageAllowed;

    /**
     * Set by sendSwitchModeBroadcast so that onDestroy skips the relaunch; onDestroy clears it
     * again on that path.
     */
    private boolean modeSwitchCancelled;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.logInfo(TAG, "onActivityResult requestCode:" + requestCode + ",resultCode:" + resultCode);
        // Only handled on API 30 and later, because updateAgreeButton calls
        // Environment.isExternalStorageManager, which exists from that level. On older versions
        // this code falls through to the warning.
        if (requestCode == REQUEST_MANGE_STORAGE_PERMISSION_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            updateAgreeButton();
        } else if (requestCode == REQUEST_STORAGE_PERMISSION_CODE) {
            // The user is back from app details. If the permission was granted, refreshDesktop
            // finishes the activity; if not, the redirect dialog is offered again, subject to
            // canShowRedirectDialog.
            if (ExplorerService.hasStoragePermission(this)) {
                refreshDesktop();
            } else {
                showRedirectDialog();
            }
        } else {
            LogUtils.logWarn(TAG, "onActivityResult not match");
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            // Closes the permission view that PermissionLinkSpan opened from the privacy prompt.
            case R.id.permission_know_button:
                if (permissionView != null) {
                    permissionView.setVisibility(View.GONE);
                    permissionView.remove();
                }
                break;
            case R.id.privacy_button_agree:
                this.runOnUiThread(new IdTargetRunnable(3, this));
                break;
            // Also sets modeSwitchCancelled, so the activity's later destruction does not trigger
            // a relaunch.
            case R.id.privacy_button_cancel:
                sendSwitchModeBroadcast();
                break;
            default:
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logInfo(TAG, "PermissionRequestActivity onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fullscreen);
        // The panel takes a third of the display width in pad mode and a quarter otherwise. For
        // example, a width of 1920 gives 640 or 480.
        int widthPixels = Utils.getPcDisplayContext(this).getResources().getDisplayMetrics().widthPixels;
        int width;
        if (CommonUtils.isEnabledInPad()) {
            width = widthPixels / 3;
        } else {
            width = widthPixels / 4;
        }
        LinearLayout privacyView = findViewById(R.id.privacy_view);
        // A zero width leaves the layout's own width in place, but the same value is still passed
        // to permissionView.setup.
        if (width > 0) {
            privacyView.getLayoutParams().width = width;
        }
        permissionView = findViewById(R.id.permission_dialog);
        permissionView.setup(this, width);
        View permissionContent = permissionView.getPermissionView();
        if (permissionContent != null) {
            HwButton button = permissionContent.findViewById(R.id.permission_know_button);
            button.setOnClickListener(this);
        }
        // 处理前往隐私政策文本
        permissionSpan = new PermissionLinkSpan();
        privacyPrompt = findViewById(R.id.privacy_link_prompt);
        privacyPrompt.setMovementMethod(LinkMovementMethod.getInstance());
        privacyPrompt.setHighlightColor(Color.TRANSPARENT);
        setPrivacyPrompt(privacyPrompt);

        // Agree button
        agreeButton = findViewById(R.id.privacy_button_agree);
        agreeButton.setOnClickListener(this);
        // Cancel button
        HwButton cancelButton = findViewById(R.id.privacy_button_cancel);
        cancelButton.setOnClickListener(this);

        // Without an intent, only the layout is shown: no pending message is stored, no permission
        // check runs and no window resize happens.
        Intent intent = getIntent();
        if (intent == null) {
            LogUtils.logWarn(TAG, " intent is null");
            return;
        }

        // Stored before the branch below, because refreshDesktop can run right away and sends this
        // message.
        SystemUiHelper.getParcelableExtra(intent, "messager_refresh").ifPresent(
                parcelable -> storePendingMessage(this, (Parcelable) parcelable));

        // API 30 and later waits for the user to act on the agree button. Older versions request
        // runtime permissions, or refresh and finish immediately when the permission is already
        // held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            onGetPemissionEfficient();
        } else {
            if (!ExplorerService.hasStoragePermission(this)) {
                onGetPemissionRequestMores();
            } else {
                LogUtils.logInfo(TAG, "onCreate hasStoragePermission.");
                refreshDesktop();
            }
        }
        setFreeformWindow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a showing dialog from outliving the activity's window.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
        LogUtils.logInfo(TAG, TAG + ":onDestroy and restart FullScreenActivity!");
        // Relaunches when the screen goes away without all-files access, outside pad mode, and not
        // through the cancel button. For example, closing the window without granting access
        // starts a new instance on the PC display.
        if (!ExplorerService.hasManageStoragePermission(this)
                && !CommonUtils.isEnabledInPad() && !modeSwitchCancelled) {
            LogUtils.logWarn(TAG, TAG + ":" + "activity abnormal destruction!");
            startOnPcDisplay();
        } else {
            modeSwitchCancelled = false;
        }
    }

    /**
     * Starts the storage screen in a new task on the PC display, with the refresh message that it
     * sends once storage access is settled. Nothing starts when the PC display id is not positive.
     */
    public static void startOnPcDisplay() {
        Intent intent = new Intent();
        intent.setClass(SystemUIApplication.getAppContext(), PermissionRequestActivity.class);
        // NEW_TASK is needed because the start comes from the application context rather than from
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("FLAG_PC_ACTIVITY_NO_TOPBAR", 0x1111);
        // The message is created without a target; storePendingMessage in the new instance points
        // it at the application handler, since refreshDesktop only sends messages that have a
        // target.
        Message message = Message.obtain(null, 100001);
        intent.putExtra("messager_refresh", message);
        // Stays 0 if the lookup fails. Only a positive id leads to a start, so nothing starts
        // then.
        int pcDisplayId = 0;
        try {
            pcDisplayId = HwPCManagerEx.getPCDisplayId();
        } catch (RemoteException e) {
            LogUtils.logWarn(TAG, "RemoteException when HwPCManagerEx.getPCDisplayId()");
        }
        LogUtils.logInfo(TAG, "startActivity pcDisplayId = " + pcDisplayId);
        if (pcDisplayId > 0) {
            // Launch options pin the new activity to the looked-up PC display.
            ActivityOptions options = ActivityOptions.makeBasic();
            options.setLaunchDisplayId(pcDisplayId);
            try {
                SystemUIApplication.getAppContext().startActivity(intent,
                        options.toBundle());
            } catch (ActivityNotFoundException exception) {
                LogUtils.logWarn(TAG, "start PermissionRequestActivity Activity failed.");
            } catch (SecurityException securityException) {
                LogUtils.logWarn(TAG, "startActivity catch SecurityException in PermissionRequestActivity");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.logInfo(TAG, TAG + ":onPause!");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
        int[] grantResults) {
        LogUtils.logInfo(TAG, "onRequestPermissionsResult:" + requestCode);
        if (permissions == null || grantResults == null) {
            return;
        }
        if (requestCode == REQUEST_PERMISSION_CODE) {
            boolean isPermissionGranted = true;
            LogUtils.logInfo(TAG, "grantResults.length:" + grantResults.length + ",permissions:" + permissions.length);
            // Empty arrays, which an interrupted request delivers, count as a denial. Without this
            // check, the loop below would leave the flag true.
            if (permissions.length == 0 && grantResults.length == 0) {
                isPermissionGranted = false;
                LogUtils.logWarn(TAG, "Permission not granted.");
            }
            // Any single non-granted entry fails the whole request. For example, {GRANTED, DENIED}
            // gives false.
            for (int result : grantResults) {
                LogUtils.logInfo(TAG, "grantResults:" + result);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    isPermissionGranted = false;
                }
            }
            LogUtils.logInfo(TAG, "isPermissionGranted : " + isPermissionGranted);
            if (isPermissionGranted) {
                refreshDesktop();
            } else {
                // Re-enabled here because onGetPemissionRequestMores cleared it, so a denial
                // always reaches the dialog.
                canShowRedirectDialog = true;
                showRedirectDialog();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.logInfo(TAG, TAG + ":onStart!");
    }

    /**
     * Clickable span that shows the permission view.
     */
    public final class PermissionLinkSpan extends ClickableSpan {
        protected PermissionLinkSpan() {
        }

        @Override
        public void onClick(final View view) {
            LogUtils.logDebug(TAG, "show permission view");
            if (permissionView != null) {
                permissionView.add();
                permissionView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            if (textPaint == null) {
                LogUtils.logError(TAG, "textPaint is null on updateDrawState");
                return;
            }
            // Not calling super skips ClickableSpan's default underline and link color; the blue
            // color comes from the ForegroundColorSpan added in setPrivacyPrompt.
            textPaint.setUnderlineText(false);
        }
    }

    /**
     * Only a Message is accepted; any other Parcelable is ignored and pendingMessage stays null.
     * The log shows the original target before it is replaced by the application handler.
     */
    public static void storePendingMessage(PermissionRequestActivity activity, Parcelable parcelable) {
        if (parcelable instanceof Message) {
            activity.pendingMessage = (Message) parcelable;
            LogUtils.logInfo(TAG,
                    "Message target:" + activity.pendingMessage.getTarget() + ",obj:" + activity.pendingMessage.obj);
            activity.pendingMessage.setTarget(SystemUIApplication.getInstance().getHandler());
        }
    }

    private void onGetPemissionEfficient() {
        updateAgreeButton();
    }

    /**
     * Three outcomes. With all-files access and a stored agreement, it refreshes and finishes.
     * With access but no agreement, the button shows the agree text and the flag becomes true.
     * Without access, the button shows the settings text and the flag becomes false.
     */
    private void updateAgreeButton() {
        boolean alreadyAgreePrivacy = PreferenceHelper.getBoolean(this, "IS_AGREE_MANAGE_STORAGE", false);
        if (Environment.isExternalStorageManager()) {
            LogUtils.logInfo(TAG, "hasManageStoragePermission.");
            if (alreadyAgreePrivacy) {
                refreshDesktop();
            } else {
                manageStorageAllowed = true;
                agreeButton.setText(R.string.pc_mode_privacy_agree);
            }
        } else {
            manageStorageAllowed = false;
            agreeButton.setText(R.string.setting_nopass_positive_btn);
        }
    }

    /**
     * Agreement is stored only once; the first time, refreshDesktop() runs if all-files access is
     * held, which also finishes the activity. The settings screen opens only if all-files access
     * was missing when the button was last updated.
     */
    public static void openManageStorageSettings(PermissionRequestActivity activity) {
        // Read once up front, so the check below uses the same value that refreshDesktop saw.
        boolean manageStorageAllowed = activity.manageStorageAllowed;
        if (!PreferenceHelper.getBoolean(activity, "IS_AGREE_MANAGE_STORAGE", false)) {
            PreferenceHelper.putBoolean(activity, "IS_AGREE_MANAGE_STORAGE", true);
            if (manageStorageAllowed) {
                activity.refreshDesktop();
            }
        }
        // On a later tap without access, the agreement is already stored, so only this branch
        // runs; its result returns to onActivityResult, which updates the button again.
        if (!manageStorageAllowed) {
            LogUtils.logInfo(TAG, "openManageStorageSetting");
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, REQUEST_MANGE_STORAGE_PERMISSION_CODE);
            } catch (ActivityNotFoundException | SecurityException e) {
                LogUtils.logError(TAG, "openManageStorageSetting startActivity fail ActivityNotFoundException");
            } catch (RuntimeException runtimeException) {
                LogUtils.logError(TAG, " openManageStorageSetting has unknow exception");
            }
        }
    }

    /**
     * Static entry point that lets PermissionDialogListener reach the private broadcast method.
     */
    public static void cancelPermissionRequest(PermissionRequestActivity activity) {
        activity.sendSwitchModeBroadcast();
    }

    private void onGetPemissionRequestMores() {
        LogUtils.logInfo(TAG, "requestPermissions:" + REQUEST_PERMISSION_CODE);
        androidx.core.app.ActivityCompat.requestPermissions(this, new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CODE);
        // Cleared while the system prompt is pending, so a redirect request cannot open the dialog
        // over it; onRequestPermissionsResult sets the flag back before showing the dialog.
        canShowRedirectDialog = false;
    }

    private void refreshDesktop() {
        LogUtils.logInfo(TAG, "refreshDesktop.");
        ExplorerService.initFiles(this);
        EventBus.getInstance().post(new StorageRefreshEvent());
        // The target check skips the send when no refresh message arrived with the intent.
        if (pendingMessage != null && pendingMessage.getTarget() != null) {
            pendingMessage.sendToTarget();
        }
        // Every path through refreshDesktop ends the activity, and onDestroy then decides whether
        // to relaunch.
        finish();
    }

    private void showRedirectDialog() {
        if (canShowRedirectDialog) {
            LogUtils.logInfo(TAG, "showRedirectToPermissionDialog.");

            // getIdentifier returns 0 when the named style is missing, and the builder then uses
            // the default alert theme.
            int androidHnextThemeId = getResources()
                    .getIdentifier("androidhnext:style/Theme.Magic.Dialog.Alert", null, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, androidHnextThemeId);
            builder.setTitle(R.string.info);
            String dialogContentBuilder =
                    getResources().getQuantityString(R.plurals.hw_grantpermission_dlg_content, 1);
            StringBuffer dialogContent = new StringBuffer(dialogContentBuilder);
            dialogContent.append(System.lineSeparator());
            dialogContent.append(getResources().getString(R.string.storage));
            builder.setMessage(dialogContent.toString());
            // Not cancelable, so the user has to choose a button; each button gets its own
            // listener with a fixed reason.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.setting_nopass_positive_btn,
                    new PermissionDialogListener(this, POSITIVE_INDEX));
            builder.setNegativeButton(android.R.string.cancel,
                    new PermissionDialogListener(this, NEGATIVE_INDEX));
            // Kept in a field so that onDestroy can dismiss it.
            dialog = builder.create();
            dialog.show();
        }
    }

    private void sendSwitchModeBroadcast() {
        // Set before the broadcast so that the destruction following a mode switch does not
        // relaunch this screen.
        modeSwitchCancelled = true;
        Intent modeSwitch = new Intent();
        modeSwitch.putExtra("switchModeReason", "permisson_cancel");
        modeSwitch.setAction("com.android.server.pc.action.SWITCH_MODE");
        LogUtils.logInfo(TAG, "Send switch mode");
        // Only receivers holding the named permission get this broadcast.
        this.sendBroadcast(modeSwitch, "com.hihonor.permission.SWITCH_MODE");
    }

    private void setFreeformWindow() {
        try {
            // A RemoteException from the resize is logged and otherwise ignored.
            HwPCManagerEx.hwResizeTask(getTaskId(), new Rect(-1, -1, -1, -1));
        } catch (RemoteException e) {
            LogUtils.logInfo(TAG, "hwResizeTask has RemoteException");
        }
    }

    private void setPrivacyPrompt(HwTextView privacyPrompt) {
        String link;
        String prompt;
        int secondStart;
        SpannableString style;
        // This branch formats one link into the prompt and makes it clickable. For example, with
        // the prompt "Read %s" and the link "Policy", secondStart is 5: characters 0 to 5 are
        // light, 5 to 11 are bold, blue and clickable, and the tail from 11 is empty.
        if (DeviceUtils.isChinaRegion()) {
            link = getResources().getString(R.string.privacy_statement_prompt_link4);
            prompt = String.format(Locale.getDefault(Locale.Category.DISPLAY),
                    getResources().getString(R.string.privacy_statement_prompt_link1), link);
            secondStart = prompt.indexOf(link);
            style = new SpannableString(prompt);
            // indexOf returns -1 when the formatted text does not contain the link, and the prompt
            // is then shown unstyled.
            if (secondStart == -1) {
                privacyPrompt.setText(style);
                return;
            }
            style.setSpan(new TextAppearanceSpan(this, R.style.text_light_black), 0, secondStart,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // This branch formats two links. The first is bold and black, text around the links is
            // light, and the second is bold and black but not clickable.
            String linkOne = getResources().getString(R.string.privacy_statement_prompt_link2);
            link = getResources().getString(R.string.ovs_privacy_statement_prompt_link3);
            prompt = String.format(Locale.getDefault(Locale.Category.DISPLAY),
                    getResources().getString(R.string.ovs_privacy_statement_prompt_link1),
                    linkOne, link);
            int firstStart = prompt.indexOf(linkOne);
            int firstEnd = firstStart + linkOne.length();
            secondStart = prompt.indexOf(link);
            style = new SpannableString(prompt);
            // If either link is not found, the text is shown unstyled, so no span gets a negative
            // start.
            if (firstStart == -1 || secondStart == -1) {
                privacyPrompt.setText(style);
                return;
            }
            style.setSpan(new TextAppearanceSpan(this, R.style.text_light_black), 0, firstStart,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new TextAppearanceSpan(this, R.style.text_black), firstStart, firstEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The gap span is only added when the second link comes after the first; indexOf finds
            // the first occurrence, so an earlier or overlapping second link skips it.
            if (secondStart > firstEnd) {
                style.setSpan(new TextAppearanceSpan(this, R.style.text_light_black), firstEnd,
                    secondStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            style.setSpan(new StyleSpan(Typeface.BOLD), firstStart, firstEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Both branches share this end point, used for the second link's styling and the light
        // tail after it.
        int secondEnd = secondStart + link.length();
        style.setSpan(new StyleSpan(Typeface.BOLD), secondStart, secondEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (DeviceUtils.isChinaRegion()) {
            // The click span is attached only in this branch, so only here does tapping the link
            // open PermissionView.
            style.setSpan(permissionSpan, secondStart, secondEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            style.setSpan(new ForegroundColorSpan(getColor(
                com.hihonor.uikit.hwbutton.R.color.magic_functional_blue)), secondStart, secondEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            style.setSpan(new TextAppearanceSpan(this, R.style.text_black), secondStart, secondEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // "prompt" is the original text from string xml file
        style.setSpan(new TextAppearanceSpan(this, R.style.text_light_black), secondEnd,
            prompt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyPrompt.setText(style);
    }
}
