/*
 * Runs a full-screen touchpad screen. Touches on the gestures area go to an
 * MkGesturesTouchListener built on MkManager. A laser pen mode is switched from the options menu
 * and the laser toolbar, and its drawing state lives in the shared LighterDrawController. onCreate
 * sets up the window, picks a layout, creates the manager and drawer and wires the views. onResume
 * and onConfigurationChanged both finish in layoutContentView, which rebuilds view state from the
 * drawer. Finger-tip help visibility is kept in a static SharedPrefsHelper, and the public static
 * helpers take the activity as an argument and reach its private fields directly.
 */
package com.hihonor.systemui.mk.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;

import com.hihonor.android.app.GtaPkgNameConstant;
import com.hihonor.android.content.pm.PackageManagerEx;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.android.view.WindowManagerEx;
import com.hihonor.android.widget.HwPopupWindow;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.dialogs.DualTargetRunnable;
import com.hihonor.filemanager.dialogs.IdTargetRunnable;
import com.hihonor.filemanager.helpers.PreferenceHelper;
import com.hihonor.filemanager.services.DelayedServiceAction;
import com.hihonor.systemui.SystemUIApplication;
import com.hihonor.systemui.SystemUIService;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.SharedPrefsHelper;
import com.hihonor.systemui.base.Utils;
import com.hihonor.systemui.base.WindowStyleUtil;
import com.hihonor.systemui.dock.qs.tiles.ScreenRecorderTile;
import com.hihonor.systemui.mk.lighterdrawer.LighterDrawController;
import com.hihonor.systemui.mk.lighterdrawer.PcScreenShotCallback;
import com.hihonor.systemui.mk.manager.MkManager;
import com.hihonor.uikit.hwimagebutton.widget.HwImageButton;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;

import java.util.Locale;

import touchpad.MkGesturesTouchListener;
import touchpad.OnSendEventListener;

/**
 * Touchpad screen with laser pen tools.
 */
public class ImitateActivity extends Activity implements View.OnClickListener,
        OnSendEventListener, LighterDrawController.PathDrawedListener {
    private static final String TAG = "ImitateActivity";

    /**
     * Voice assistant package name.
     */
    public static final String voiceAssistantPackage = TextUtils.isEmpty(GtaPkgNameConstant.GTA_PACKAGE_NAME_VASSITANT) ? "com.hihonor.magicvoice"
            : GtaPkgNameConstant.GTA_PACKAGE_NAME_VASSITANT;

    /**
     * Laser toolbar. It is VISIBLE while the drawer reports the pointer locked (pen on) and GONE
     * otherwise.
     */
    private View mToolbar = null;

    /**
     * Context hint view. showFingerTips makes it visible at most once per activity, and
     * layoutContentView hides it whenever the saved finger tips are visible.
     */
    private View mContextHintView = null;

    /**
     * Popup that leads to HelpActivity. initTipPopup builds a new one after each layout load, and
     * it is shown when the finger help is cancelled.
     */
    private HwPopupWindow mTipPopup;

    /**
     * Guards showFingerTips so the context hint is shown at most once for this activity instance.
     */
    private boolean tipShown = false;

    /**
     * Handler on the thread that creates the activity, which is the main thread. The hint,
     * long-press and startup runnables are posted through it.
     */
    private Handler mHandler = new Handler();

    /**
     * Pen mode flag. layoutContentView sets it from lighterDrawer.hasDrawView(), and the pen menu
     * item and the close button flip it. Long presses reach the drawer only while it is true, or
     * on cancel.
     */
    private boolean penChecked;

    /**
     * True on a foldable screen whose fold display mode is 1. It forces the portrait layout
     * whatever the orientation.
     */
    private boolean specialScreenMode;

    /**
     * Static so the static finger-tip helpers can read it. onCreate assigns it before any early
     * finish, so those helpers need at least one onCreate to have run first.
     */
    private static SharedPrefsHelper preferenceUtil;

    /**
     * Created in onCreate, enabled in onResume when orientation can be detected, and disabled in
     * onDestroy.
     */
    private OrientationEventListener mOrientationListener;
    /**
     * Global-layout listener. addLayoutListener registers this instance and onDestroy removes the
     * same instance.
     */
    private ImitateLayoutListener mLayoutListener = new ImitateLayoutListener(this);
    /**
     * Last keyboard state seen by updateKeyboardState. The views are changed only when this value
     * flips.
     */
    private boolean mIsKeyboardShown = false;
    private HwImageButton mHelpCancelButton;
    private View mHelpFingerView;
    private HwImageView mGesturesBackground;

    /**
     * Action that starts the voice assistant.
     */
    public static final String voiceAssistantAction = TextUtils.isEmpty(GtaPkgNameConstant.GTA_PRODUCT_VENDOR_LOWER) ? "com.hihonor.magicvoice.action"
            + ".VOICE_ASSISTANT" : "com." + GtaPkgNameConstant.GTA_PRODUCT_VENDOR_LOWER + ".action.VOICE_ASSISTANT";

    /**
     * Saves a View visibility constant that getFingerTipsVisibility reads back while the dismiss
     * count is below three. It relies on preferenceUtil having been set by onCreate.
     */
    static void setFingerTipsVisibility(int visibility) {
        preferenceUtil.putInt(visibility, "finger_tips_visibility");
    }

    /**
     * Built in onCreate with this activity as its send-event listener. handleFakeMoveEvent gives
     * it a display id before each move event, and onDestroy stops its send-event thread.
     */
    private MkManager mkManager = null;
    /**
     * Shared drawer from LighterDrawController.getInstance. It holds the pen, pointer lock, colour
     * and drawn-path state that layoutContentView copies back into the views.
     */
    private LighterDrawController lighterDrawer;
    /**
     * Assigned only by the exit button, just before it sends the mode-switch broadcast.
     */
    private Context appContext;

    /**
     * Forwards a single-finger long press, or its cancel, to the drawer when one exists.
     */
    public static void notifyLighterLongPressCancel(ImitateActivity activity, boolean cancel) {
        SystemUiHelper.logVerbose(TAG, "notifySingleLongPressToLighterView cancel " + cancel);
        if (activity.lighterDrawer != null) {
            activity.lighterDrawer.onSingleLongPressed(cancel);
        }
        // On cancel it also broadcasts CANCEL_LONG_PRESS, and only receivers holding the SELF
        // permission get it.
        if (cancel) {
            Intent intent = new Intent();
            intent.setAction("com.hihonor.desktop.systemui.action.CANCEL_LONG_PRESS");
            activity.sendBroadcast(intent, "com.hihonor.desktop.systemui.permission.SELF");
        }
    }

    /**
     * Fades the view from fully opaque to transparent over 300 ms. The HideOnEndAnimationListener
     * receives the view so it can act on it when the animation ends.
     */
    public static void fadeOutView(ImitateActivity activity, View view) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setAnimationListener(new HideOnEndAnimationListener(view));
        alphaAnimation.setDuration(300L);
        view.startAnimation(alphaAnimation);
    }

    /**
     * Registers the activity's layout listener on the decor view's tree observer. onDestroy
     * removes that same instance.
     */
    public static void addLayoutListener(ImitateActivity activity) {
        activity.getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(activity.mLayoutListener);
    }

    /**
     * Every resource lookup in this activity goes through Utils.resetDisplayDensity, so dimensions
     * such as paddings and popup offsets use the density that helper sets.
     */
    @Override
    public Resources getResources() {
        return Utils.resetDisplayDensity(super.getResources());
    }

    /**
     * Treats the keyboard as shown when the visible frame is at most two thirds of the decor
     * height. The division is done first: a height of 1200 gives 1200 / 3 * 2 = 800, so a 700 px
     * frame counts as shown and a 900 px frame does not. A height of 1000 gives 333 * 2 = 666.
     */
    public static void updateKeyboardState(ImitateActivity activity) {
        final View rootView = activity.getWindow().getDecorView();
        Rect resultRect = new Rect();
        rootView.getWindowVisibleDisplayFrame(resultRect);
        boolean isKeyboardShown =
            resultRect.bottom - resultRect.top <= rootView.getHeight() / 3 * 2;
        if (activity.mIsKeyboardShown != isKeyboardShown) {
            activity.mIsKeyboardShown = isKeyboardShown;
            // When the keyboard appears, the finger help is made transparent (only if it is
            // visible) rather than hidden, so its visibility state stays intact. Event 23 is then
            // reported.
            if (isKeyboardShown) {
                if (activity.mHelpFingerView.getVisibility() == View.VISIBLE) {
                    activity.mHelpFingerView.setAlpha(0f);
                    activity.mHelpCancelButton.setImageAlpha(0);
                }
                Utils.reportHiViewEvent(23, activity, "");
            } else if (getFingerTipsVisibility() == View.VISIBLE) {
                activity.mHelpFingerView.setAlpha(1f);
                activity.mHelpCancelButton.setImageAlpha(255);
            }
        }
    }

    /**
     * <p>
     * Handle FakeMove Event
     * </p>
     *
     */
    private void handleFakeMoveEvent(int showMode) {
        // Does nothing until mkManager exists. showMode becomes MkManager's display id before the
        // move event is sent. Callers pass 1 while the pen has the pointer locked and 0 otherwise.
        if (null != mkManager) {
            SystemUiHelper.logVerbose(TAG, "handleSendFakedMoveEvent showMode = "
                    + showMode);
            mkManager.setDisplayId(showMode);
            mkManager.sendMoveEvent();
        }
    }

    /**
     * Drawer callback: the eraser looks selected only while some path has been drawn.
     */
    public void onPathDrawed(boolean pathDrawed) {
        SystemUiHelper.logVerbose(TAG, "onPathDrawed pathDrawed = " + pathDrawed);
        mEraserButton.setSelected(pathDrawed);
    }

    /**
     * Eraser button. Its selected state mirrors whether paths are drawn, and a click clears them.
     */
    private HwImageView mEraserButton = null;

    /**
     * Colour buttons. For each of the three valid ids, selectPenColor leaves exactly one of them
     * selected.
     */
    private HwImageView mRedColorButton = null;
    private HwImageView mYellowColorButton = null;
    private HwImageView mBlueColorButton = null;

    /**
     * Called from onCreate and again from onConfigurationChanged. Each call inflates a new
     * mk_help_tip view and replaces the previous popup. A click on the content area is handled in
     * onClick, which dismisses the popup and opens HelpActivity.
     */
    private void initTipPopup() {
        // Load the help tip layout
        View tipsContentView = View
                .inflate(this, R.layout.mk_help_tip, null);

        View tipContentLayout = tipsContentView
                .findViewById(R.id.mk_help_tip_content);
        tipContentLayout.setOnClickListener(this);
        Drawable mTipBackground = tipsContentView.getBackground();
        // Lets the tip background mirror itself in right-to-left layouts.
        mTipBackground.setAutoMirrored(true);
        // Set the popup window
        mTipPopup = new HwPopupWindow(tipsContentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        mTipPopup.setTouchable(true);
        mTipPopup.setOutsideTouchable(true);
        // Set transparent popup background
        mTipPopup.setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
    }

    /**
     * Looks up and wires the views of the current layout. Every field here points into the layout
     * loaded last, so this must run after each setContentView. The exit button sits in the custom
     * action bar view, so it is wired only when an action bar exists.
     */
    private void initViews() {
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = LayoutInflater.from(this);
            View view = inflator.inflate(R.layout.actionbar_layout, null);
            actionBar.setCustomView(view);
            HwImageButton exitButton = (HwImageButton) findViewById(R.id.pc_btn_exit);
            exitButton.setOnClickListener(this);
        }

        mToolbar = findViewById(R.id.laser_toolbar);
        mToolbar.setOnClickListener(this);

        mEraserButton = (HwImageView) findViewById(R.id.paint_eraser);
        mEraserButton.setOnClickListener(this);
        HwImageView closeButton = (HwImageView) findViewById(R.id.paint_closer);
        closeButton.setOnClickListener(this);

        mRedColorButton = (HwImageView) findViewById(R.id.paint_color_red);
        mRedColorButton.setOnClickListener(this);
        mYellowColorButton = (HwImageView) findViewById(R.id.paint_color_yellow);
        mYellowColorButton.setOnClickListener(this);
        mBlueColorButton = (HwImageView) findViewById(R.id.paint_color_blue);
        mBlueColorButton.setOnClickListener(this);
        mContextHintView = findViewById(R.id.mk_context_hint);
        // Touches on the gestures area are turned into events through MkManager, so mkManager must
        // already exist; onCreate creates it before its first initViews call.
        findViewById(R.id.mk_gestures_content).setOnTouchListener(new MkGesturesTouchListener(mkManager));
        mGesturesBackground = findViewById(R.id.mk_gestures_content_bk);
        mHelpFingerView = findViewById(R.id.mk_act_help_finger);
        mHelpCancelButton = findViewById(R.id.mk_act_help_cancel);
        mHelpCancelButton.setOnClickListener(this);
    }

    /**
     * Copies the drawer's state into freshly loaded or resumed views: pen flag, eraser selection,
     * toolbar, fake-move display id, colour selection, padding and finger help.
     */
    private void layoutContentView() {
        // Whenever the saved finger tips are visible, the context hint is hidden.
        if (getFingerTipsVisibility() == View.VISIBLE) {
            mContextHintView.setVisibility(View.GONE);
        }
        penChecked = lighterDrawer.hasDrawView();
        mEraserButton
                .setSelected(lighterDrawer.isPathDrawed());
        // Both the toolbar and the display id follow the pointer lock. Locked gives VISIBLE and 1;
        // unlocked gives GONE and 0.
        mToolbar.setVisibility(lighterDrawer.isPointerLocked() ? View.VISIBLE: View.GONE);
        SystemUiHelper.logVerbose(TAG,
                "layoutContentView getToolbarVisibity() = " + lighterDrawer.isPointerLocked());
        if (lighterDrawer.isPointerLocked()) {
            handleFakeMoveEvent(1);
        } else {
            handleFakeMoveEvent(0);
        }
        // Maps the drawer colour back to a button id, with red as the default. laserColors[1]
        // gives yellow, laserColors[2] gives blue, and any other colour gives red. selectPenColor
        // then writes the matching colour back to the drawer, so an unknown colour ends up as
        // laserColors[0].
        int colorChecked = R.id.paint_color_red;
        if (lighterDrawer.getPaintColor() == LighterDrawController.laserColors[1]) {
            colorChecked = R.id.paint_color_yellow;
        } else if (lighterDrawer.getPaintColor() == LighterDrawController.laserColors[2]) {
            colorChecked = R.id.paint_color_blue;
        } else {
            SystemUiHelper.logDebug(TAG, "This branch is not used temporarily.");
        }
        SystemUiHelper.logVerbose(TAG, "onResume colorChecked = " + colorChecked);
        selectPenColor(colorChecked);
        Utils.setFullScreenIfLandscape(this);

        // Only the PCT and VCE boards get the rotation-dependent gesture padding. Other boards
        // keep the padding from the layout.
        boolean isReserveBottomOnRotation = Build.BOARD.equalsIgnoreCase("PCT")
                || Build.BOARD.equalsIgnoreCase("VCE");

        if (isReserveBottomOnRotation) {
            adjustGesturesPadding();
        }

        // While the pen is on, both finger help views are hidden. Otherwise they take the saved
        // visibility.
        if (penChecked) {
            mHelpFingerView.setVisibility(View.GONE);
            mHelpCancelButton.setVisibility(View.GONE);
        } else {
            mHelpFingerView.setVisibility(getFingerTipsVisibility());
            mHelpCancelButton.setVisibility(getFingerTipsVisibility());
        }
    }

    /**
     * Pads the gestures background by mk_bk_padding_for_large_corner on one side, chosen by
     * rotation. At 270 it pads the left. At 0 or 180 it pads the bottom, but only when the global
     * navigationbar_is_min setting is 1. At 90 it clears all padding, and any other value leaves
     * the padding as it was.
     */
    final void adjustGesturesPadding() {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int bottomPadding = getResources().getDimensionPixelSize(R.dimen.mk_bk_padding_for_large_corner);
        switch (rotation) {
            case Surface.ROTATION_270:
                mGesturesBackground.setPadding(bottomPadding, 0, 0, 0);
                break;
            case Surface.ROTATION_180:
            case Surface.ROTATION_0:
                boolean isNavBarHidden = Settings.Global.getInt(getContentResolver(),
                        "navigationbar_is_min", 0) == 1;
                mGesturesBackground.setPadding(0, 0, 0, isNavBarHidden ? bottomPadding : 0);
                break;
            case Surface.ROTATION_90:
                mGesturesBackground.setPadding(0, 0, 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Applies the window style when it is enabled. It then adjusts the gestures background, the
     * help cancel button and the toolbar, so initViews must have set those fields first.
     */
    private void applyWindowStyle() {
        if (WindowStyleUtil.isStyleEnabled()) {
            WindowStyleUtil.applyWindowStyle(getWindow());
        }
        if (WindowStyleUtil.isViewAdjustNeeded(this)) {
            WindowStyleUtil.adjustViewForWindow(getWindow(), this, mGesturesBackground,
                    getWindowManager());
            WindowStyleUtil.adjustViewForWindow(getWindow(), this, mHelpCancelButton,
                    getWindowManager());
            WindowStyleUtil.adjustViewForWindow(getWindow(), this, mToolbar, getWindowManager());
        }
    }

    /**
     * Selects the button for the given id and deselects the other two. It then sets the matching
     * laserColors entry on the drawer: red is 0, yellow 1 and blue 2. An unknown id changes
     * nothing.
     */
    private void selectPenColor(int colorChecked) {
        switch (colorChecked) {
            case R.id.paint_color_red:
                SystemUiHelper.logVerbose(TAG, "paint_color_red");
                if (!mRedColorButton.isSelected()) {
                    mRedColorButton.setSelected(true);
                }
                if (mYellowColorButton.isSelected()) {
                    mYellowColorButton.setSelected(false);
                }
                if (mBlueColorButton.isSelected()) {
                    mBlueColorButton.setSelected(false);
                }
                lighterDrawer.setPaintColor(
                        LighterDrawController.laserColors[0]);
                break;

            case R.id.paint_color_yellow:
                SystemUiHelper.logVerbose(TAG, "paint_color_yellow");
                if (!mYellowColorButton.isSelected()) {
                    mYellowColorButton.setSelected(true);
                }
                if (mRedColorButton.isSelected()) {
                    mRedColorButton.setSelected(false);
                }
                if (mBlueColorButton.isSelected()) {
                    mBlueColorButton.setSelected(false);
                }
                lighterDrawer.setPaintColor(
                        LighterDrawController.laserColors[1]);
                break;

            case R.id.paint_color_blue:
                SystemUiHelper.logVerbose(TAG, "paint_color_blue");
                if (!mBlueColorButton.isSelected()) {
                    mBlueColorButton.setSelected(true);
                }
                if (mYellowColorButton.isSelected()) {
                    mYellowColorButton.setSelected(false);
                }
                if (mRedColorButton.isSelected()) {
                    mRedColorButton.setSelected(false);
                }
                lighterDrawer.setPaintColor(
                        LighterDrawController.laserColors[2]);
                break;

            default:
                break;
        }
    }

    /**
     * Shows the context hint only when the saved finger tips are not visible, the hint view exists
     * and it has not been shown yet. It then posts a DualTargetRunnable for the hint with argument
     * 3.
     */
    public void showFingerTips() {
        if (getFingerTipsVisibility() != View.VISIBLE
                && mContextHintView != null) {
            if (!tipShown) {
                tipShown = true;
                mContextHintView.setVisibility(View.VISIBLE);
                mHandler.post(new DualTargetRunnable(this, mContextHintView, 3));
            }
        }
    }

    /**
     * Acts when the pen is on or the event is a cancel. It posts a DelayedServiceAction carrying
     * the cancel flag, so the work runs on the handler's thread instead of the caller's.
     */
    public void onSingleLongPressEvent(boolean cancel) {
        SystemUiHelper.logVerbose(TAG, "onSingleLongPressEvent, canceled = " + cancel + ", isPenCheckedState = " + penChecked);
        if (penChecked || cancel) {
            mHandler.post(new DelayedServiceAction(this, cancel, 1));
        }
    }

    /**
     * Starts HelpActivity. A missing activity is logged as a warning instead of thrown.
     */
    private void startHelpActivity() {
        try {
            Intent helpIntent = new Intent(this, HelpActivity.class);
            startActivity(helpIntent);
        } catch (ActivityNotFoundException e) {
            SystemUiHelper.logWarn(TAG, "warning: " + e.toString());
        }
    }

    /**
     * Back opens the home screen in a new task instead of finishing this activity, so its state
     * and drawer survive.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            SystemUiHelper.logWarn(TAG, "Try start home activity failed");
        }
    }

    /**
     * Dispatches clicks by view id. A null view is ignored.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            // Exit asks for a mode switch with a broadcast that only receivers holding the
            // SWITCH_MODE permission get.
            case R.id.pc_btn_exit:
                appContext = getApplicationContext();
                if (appContext != null) {
                    Intent intent = new Intent();
                    intent.setAction("com.android.server.pc.action.SWITCH_MODE");
                    appContext.sendBroadcast(intent, "com.hihonor.permission.SWITCH_MODE");
                }
                break;

            case R.id.paint_color_red:
                Utils.reportHiViewEvent(38, this, "");
                selectPenColor(R.id.paint_color_red);
                break;

            case R.id.paint_color_yellow:
                Utils.reportHiViewEvent(39, this, "");
                selectPenColor(R.id.paint_color_yellow);
                break;

            case R.id.paint_color_blue:
                Utils.reportHiViewEvent(40, this, "");
                selectPenColor(R.id.paint_color_blue);
                break;

            // Clears every drawn path on the drawer and reports the erase with a small JSON-like
            // detail string.
            case R.id.paint_eraser:
                SystemUiHelper.logVerbose(TAG, "eraserDraw");
                lighterDrawer.clearDrawed();
                Utils.reportHiViewEvent(31, this, String
                        .format(
                                Locale.ROOT,
                                "{eraseButton:%s}",
                                "erase_all_drawed_path"));
                break;

            // Turns the pen off with the same steps as the pen menu item: hide the toolbar, send a
            // move on display id 0, unlock the pointer, clear the pen flag and eraser, and then
            // restore the finger help from preferences.
            case R.id.paint_closer:
                SystemUiHelper.logVerbose(TAG, "paint_closer");
                mToolbar.setVisibility(View.GONE);
                handleFakeMoveEvent(0);
                lighterDrawer.setPointerLocked(false);
                penChecked = false;
                SystemUiHelper.logVerbose(TAG, "penOff");
                mEraserButton.setSelected(false);
                lighterDrawer.penOff();
                Utils.reportHiViewEvent(28, this, String
                        .format(Locale.ROOT, "{currentPen:%s}", "MOUSE"));
                mHelpFingerView.setVisibility(getFingerTipsVisibility());
                mHelpCancelButton.setVisibility(getFingerTipsVisibility());
                break;

            case R.id.mk_help_tip_content:
                if (mTipPopup != null) {
                    mTipPopup.dismiss();
                }
                // Start the HelpActivity
                startHelpActivity();
                break;

            // Each dismissal adds one to finger_tips_shown_count, and once it reaches three
            // getFingerTipsVisibility always returns GONE. It also saves GONE, hides both help
            // views and then shows the tip popup.
            case R.id.mk_act_help_cancel:
                int count = preferenceUtil.getInt(0, "finger_tips_shown_count");
                preferenceUtil.putInt(++ count, "finger_tips_shown_count");
                setFingerTipsVisibility(View.GONE);
                mHelpFingerView.setVisibility(View.GONE);
                mHelpCancelButton.setVisibility(View.GONE);
                if (mTipPopup != null) {
                    // Measures the detached content with unspecified specs to get its natural
                    // width, then caps it at two thirds of the display width. For a 1080 px
                    // display the cap is 1080 / 3 * 2 = 720, so a 900 px tip is set to 720. A cap
                    // of 0 skips capping.
                    mTipPopup.getContentView().measure(0, 0);
                    int w = mTipPopup.getContentView().getMeasuredWidth();
                    int maxW = Utils.getDisplayWidth(this) / 3 * 2;
                    if (maxW != 0 && w > maxW) {
                        mTipPopup.setWidth(maxW);
                        w = maxW;
                    }
                    // Show at proper position to avoid the content is out of window
                    View parent = getWindow().getDecorView().findViewById(
                            34603080);
                    if (null != parent) {
                        mTipPopup.showAsDropDown(
                                parent,
                                getResources().getDimensionPixelSize(R.dimen.mk_menu_tip_padding_end)
                                        + getResources().getDimensionPixelSize(R.dimen.mk_menu_icon_size)
                                        - w, -getResources().getDimensionPixelSize(R.dimen.mk_menu_tip_padding_top));
                    }
                }
                break;

            default:
                break;
        }

    }

    /**
     * Reloads the layout with the same rule as onCreate, then rebuilds the views, the popup and
     * the window style. It restores state from the drawer last, because the new views start blank.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (!specialScreenMode && !isInMultiWindowMode()
                && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.mk_imitate_act_layout_land);
        } else {
            setContentView(R.layout.mk_imitate_act_layout);
        }
        initViews();
        initTipPopup();
        applyWindowStyle();

        SystemUiHelper.logVerbose(TAG, "onConfigurationChanged getCheckState = "
                + lighterDrawer.hasDrawView()
                + ", getPathDrawed = " + lighterDrawer.isPathDrawed());
        layoutContentView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate to apply to this window.
        setTheme(R.style.ThemeDark);
        super.onCreate(savedInstanceState);
        SystemUiHelper.logInfo(TAG, "ImitateActivity onCreate.");
        // preferenceUtil is assigned before the service check, so it is set even when the activity
        // finishes right away.
        setPreferenceUtil(SharedPrefsHelper.getInstance(this));
        // If SystemUIService has not started, the activity finishes at once and none of the setup
        // below runs.
        if (!SystemUIService.isStarted()) {
            SystemUiHelper.logVerbose(TAG, "onCreate SystemUIService is not started.");
            finish();
            return;
        }
        SystemPropertiesEx.getBoolean(
                "msc.config.tint", false);
        // Lay out behind the system bars.
        getWindow()
                .getDecorView()
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Drawing its own system bar backgrounds is what lets the transparent status and
        // navigation bar colours below take effect.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // This sentence will make status bar transparent.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // This sentence will make navigation bar transparent.
        getWindow().setNavigationBarColor(Color.TRANSPARENT);

        // Let the window extend into the display cutout.
        android.view.WindowManager.LayoutParams lp = getWindow()
                .getAttributes();
        // lp is changed in place for cutout mode and, through the LayoutParamsEx wrapper, for side
        // mode. It is then written back with setAttributes so the window applies both changes.
        WindowManagerEx.LayoutParamsEx.setDisplayCutoutModeAlways(lp);
        WindowManagerEx.LayoutParamsEx layoutParamsEx = new WindowManagerEx.LayoutParamsEx(lp);
        layoutParamsEx.setDisplaySideMode(1);
        getWindow().setAttributes(lp);
        if (Utils.isCurvedScreen()) {
            WindowStyleUtil.applyWindowStyle(getWindow());
        }

        // onConfigurationChanged reuses this flag later without computing it again.
        specialScreenMode = Utils.isFoldableScreen()
                && Utils.getFoldDisplayMode() == 1;
        if (!specialScreenMode && !isInMultiWindowMode()
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.mk_imitate_act_layout_land);
        } else {
            setContentView(R.layout.mk_imitate_act_layout);
        }

        mkManager = new MkManager(this);
        mkManager.setOnSendEventListener(this);
        // The path listener and screenshot callback are attached only when getInstance returns a
        // drawer.
        lighterDrawer = LighterDrawController.getInstance(this);
        if (lighterDrawer != null) {
            lighterDrawer
                    .setPathDrawedListener(this);
            lighterDrawer.setScreenShotCallback(new PcScreenShotCallback());
        }
        initViews();
        Utils.reportHiViewEvent(24, this,
                        String.format(Locale.ROOT, "{touchPAD:%s}",
                                "create_ImitateActivity"));
        ((SystemUIApplication) getApplicationContext()).addActivity(this);
        // Clears the first-start flag before opening HelpActivity, so help opens by itself only on
        // the very first start.
        if (SharedPrefsHelper.getInstance(this).getBoolean("isFirstStart", true)) {
            SharedPrefsHelper.getInstance(this).putBoolean("isFirstStart", false);
            startHelpActivity();
        }
        // Created here but only enabled in onResume, and only when orientation can be detected.
        mOrientationListener = new ImitateOrientationListener(this, this);
        // Posts IdTargetRunnable with id 8, so it runs after onCreate has returned.
        mHandler.post(new IdTargetRunnable(8, this));
        initTipPopup();
        applyWindowStyle();
    }

    /**
     * Inflates the toolbar menu. onPrepareOptionsMenu may then remove the voice and screen record
     * items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mk_imiate_menu_toolbar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Stops MkManager's send-event thread and disables the orientation listener. It then removes
     * the layout listener and takes this activity off the application's activity list.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SystemUiHelper.logInfo(TAG, "ImitateActivity onDestroy.");
        if (null != mkManager) {
            mkManager.stopSendEventThread();
        }

        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        getWindow().getDecorView().getViewTreeObserver()
                .removeOnGlobalLayoutListener(mLayoutListener);
        if (getApplicationContext() instanceof  SystemUIApplication) {
            ((SystemUIApplication) getApplicationContext()).removeActivity(this);
        }
    }

    /**
     * Handles the action bar menu by item id. The superclass result is returned on every path.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            Intent intent = null;
            switch (item.getItemId()) {
                case android.R.id.home:
                    intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        SystemUiHelper.logWarn(TAG, " fail to start activity." + "intent:" + intent);
                    }
                    break;

                case R.id.mk_toolbar_pen:
                    // Pen toggle. Turning off repeats the close-button steps. Turning on first
                    // shows the tips and DrawTipActivity if the drawer asks to prompt again. It
                    // then turns the pen on, sends moves on display id 1, shows the toolbar, locks
                    // the pointer and hides the finger help.
                    if (penChecked) {
                        penChecked = false;
                        SystemUiHelper.logVerbose(TAG, "penOff");
                        mEraserButton.setSelected(false);
                        lighterDrawer.penOff();
                        handleFakeMoveEvent(0);
                        mToolbar.setVisibility(View.GONE);
                        lighterDrawer.setPointerLocked(false);
                        Utils.reportHiViewEvent(28, this, String
                                .format(Locale.ROOT, "{currentPen:%s}", "MOUSE"));

                        mHelpCancelButton.setVisibility(getFingerTipsVisibility());
                        mHelpFingerView.setVisibility(getFingerTipsVisibility());
                    } else {
                        boolean promptAgain = lighterDrawer.isPromptAgain();
                        SystemUiHelper.logVerbose(TAG, "mk_title_pen, promptAgain = " + promptAgain);
                        if (promptAgain) {
                            showFingerTips();
                            try {
                                SystemUiHelper.logVerbose(TAG, "showTips");
                                Intent tipsIntent = new Intent(this, DrawTipActivity.class);
                                startActivity(tipsIntent);
                            } catch (ActivityNotFoundException e) {
                                SystemUiHelper.logVerbose(TAG, "showTips, warning: " + e.toString());
                            }
                        }
                        penChecked = true;
                        SystemUiHelper.logVerbose(TAG, "penOn");
                        mEraserButton.setSelected(false);
                        lighterDrawer.penOn();
                        handleFakeMoveEvent(1);
                        mToolbar.setVisibility(View.VISIBLE);
                        lighterDrawer.setPointerLocked(true);
                        Utils.reportHiViewEvent(29, this, String
                                .format(Locale.ROOT, "{currentPen:%s}", "LASER"));
                        mHelpCancelButton.setVisibility(View.GONE);
                        mHelpFingerView.setVisibility(View.GONE);
                    }
                    break;
                case R.id.mk_toolbar_screenshot:
                    SystemUiHelper.logVerbose(TAG, "screenshot button clicked.");
                    // Takes a screenshot only after IS_AGREE_MANAGE_STORAGE has been stored as
                    // true; otherwise the click does nothing.
                    if (PreferenceHelper.getBoolean(this, "IS_AGREE_MANAGE_STORAGE", false)) {
                        lighterDrawer.pcDisplayScreenShot();
                        Utils.reportHiViewEvent(44, this, "");
                    }
                    break;
                case R.id.mk_toolbar_screen_record:
                    Utils.reportHiViewEvent(70, this, "");
                    // begin to start ScreenRecorder,destDisplay is PC.
                    int displayId = 0;
                    intent = new Intent();
                    intent.setAction("com.hihonor.screenrecorder.Start");
                    intent.setClassName("com.hihonor.screenrecorder",
                            "com.hihonor.screenrecorder.ScreenRecordService");
                    try {
                        // If the lookup throws, displayId stays 0, and only a positive id lets the
                        // recorder start below.
                        displayId = HwPCManagerEx.getPCDisplayId();
                        intent.putExtra("displayId", displayId);
                    } catch (RemoteException e) {
                        SystemUiHelper.logInfo(TAG, "RemoteException when HwPCManagerEx.getPCDisplayId()");
                    }
                    if (displayId > 0) {
                        try {
                            Display display = Utils.getCachedPcDisplay(this);
                            if (display != null) {
                                // The recorder service is started from a context tied to the
                                // cached PC display, which must be non-null.
                                Context recorderContext = createDisplayContext(display);
                                recorderContext.startService(intent);
                            } else {
                                SystemUiHelper.logError(TAG, "getExtDisplay is null.");
                            }
                        } catch (ActivityNotFoundException e) {
                            SystemUiHelper.logWarn(TAG, "start PermissionRequestActivity Activity failed.");
                        } catch (SecurityException e) {
                            SystemUiHelper.logWarn(TAG, "startActivity catch SecurityException" +
                                    " in PermissionRequestActivity");
                        }
                    } else {
                        SystemUiHelper.logWarn(TAG, "can't startActivity pcDisplayId = " + displayId);
                    }
                    break;
                case R.id.mk_toolbar_voice:
                    SystemUiHelper.logVerbose(TAG, "mk_title_voice");
                    // Starts the voice assistant in a fresh, cleared task. Its action and package
                    // come from the static fields, which fall back to fixed strings when the
                    // GtaPkgNameConstant values are empty.
                    try {
                        Intent voiceIntent = new Intent();
                        voiceIntent.setAction(voiceAssistantAction);
                        voiceIntent.setPackage(voiceAssistantPackage);
                        voiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(voiceIntent);
                    } catch (ActivityNotFoundException e) {
                        SystemUiHelper.logVerbose(TAG, "startActivity VOICE_ASSISTANT error");
                    }
                    Utils.reportHiViewEvent(60, this, "");
                    break;
                case R.id.mk_toolbar_help:
                    startHelpActivity();
                    Utils.reportHiViewEvent(43, this, "");
                    break;
                default:
                    break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 4 is View.INVISIBLE, so the finger help stays in the layout but is not drawn while
        // paused. layoutContentView sets it again on resume.
        int invisibility = 4;
        mHelpFingerView.setVisibility(invisibility);
        mHelpCancelButton.setVisibility(invisibility);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Removes the voice item when voice is unsupported or the assistant package is
        // unavailable. It removes the record item when no recorder is installed. A null menu skips
        // both checks.
        if (menu != null && (!Utils.isVoiceSupported()
                || !PackageManagerEx.isPackageAvailable(
                        getPackageManager(), voiceAssistantPackage))) {
            SystemUiHelper.logWarn(TAG, "onPrepareOptionsMenu disable voice button.");
            menu.removeItem(R.id.mk_toolbar_voice);
        }
        if (menu != null && !ScreenRecorderTile.isRecorderInstalled(this)) {
            menu.removeItem(R.id.mk_toolbar_screen_record);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the cached PC display is missing or no longer valid, the activity finishes and
        // removes its task before touching any views.
        Display display = Utils.getCachedPcDisplay(this);
        if (display == null || !display.isValid()) {
            SystemUiHelper.logVerbose(TAG, "onResume finish when display disconnect.");
            finishAndRemoveTask();
            return;
        }

        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        } else {
            mOrientationListener.disable();
        }

        SystemUiHelper.logVerbose(TAG, "onResume getCheckState = "
                + lighterDrawer.hasDrawView()
                + ", getPathDrawed = " + lighterDrawer.isPathDrawed());
        layoutContentView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SystemUiHelper.logInfo(TAG, "ImitateActivity onStop.");
        // Reports event 25 on each stop; creation reports event 24.
        Utils.reportHiViewEvent(25, this,
                String.format(Locale.ROOT, "{touchPAD:%s}", "stop_ImitateActivity"));
    }

    /**
     * The saved visibility counts only while fewer than three dismissals are recorded, and it
     * defaults to GONE. With count 2 and VISIBLE saved, it returns VISIBLE. With count 3 it
     * returns GONE whatever is saved.
     */
    private static int getFingerTipsVisibility() {
        int count = preferenceUtil.getInt(0, "finger_tips_shown_count");
        if (count < 3) {
            return preferenceUtil.getInt(View.GONE, "finger_tips_visibility");
        }
        return View.GONE;
    }

    /**
     * Stores the shared helper in the static field that the static finger-tip methods read.
     */
    private static void setPreferenceUtil(SharedPrefsHelper preferenceUtil) {
        ImitateActivity.preferenceUtil = preferenceUtil;
    }
}
