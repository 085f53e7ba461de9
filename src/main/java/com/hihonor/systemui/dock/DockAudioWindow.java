/*
 * Singleton that holds the desktop audio output choice: it reads the stored selection from secure
 * settings, maps it to a row of the device list, applies the matching force-use route through
 * AudioManagerEx plus an audio parameter, and saves each new pick. showDialog builds a
 * single-choice AlertDialog over items, and row clicks return to onClick; dismissDialog closes it
 * and drops the builder so the next show rebuilds it. Hovering the dock icon shows a tip in a
 * full-screen, non-touchable overlay placed above the hovered view. A configuration receiver
 * reloads the labels when locale or font scale change, and setLightsOn and setOutView drive an
 * outside view's visibility from dock state and hasDpAudio.
 */
package com.hihonor.systemui.dock;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hihonor.android.media.AudioManagerEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.Utils;
import com.hihonor.uikit.phone.hwradiobutton.widget.HwRadioButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import remote.AudioCallbackRegistry;
import remote.AudioRouteCallback;

/**
 * used to set changed value and show view for dock
 */
public final class DockAudioWindow implements DialogInterface.OnClickListener, View.OnHoverListener {
    private static final String TAG = "DockAudioWinidow";

    /**
     * Guards the one-time construction inside getInstance.
     */
    private static final Object LOCK = new Object();

    /**
     * volatile so that the double-checked lazy init in getInstance publishes a fully built object
     * to other threads.
     */
    private static volatile DockAudioWindow instance = null;

    private AudioManager audioManager;
    /**
     * Device code of the current pick (0 DP, 1 primary, 2 auto); the constructor overwrites the
     * initial value with the stored "device_selected" setting, default 0.
     */
    private int selectedDevice = 2;
    /**
     * Labels shown as dialog rows; refreshItems rebuilds this same list in place, and each
     * DeviceListAdapter is built on it.
     */
    private ArrayList<String> items = new ArrayList<>(3);
    /**
     * Maps list index to device code (0 DP, 1 primary, 2 auto). refreshItems() keys each code by
     * its row position in items.
     */
    private HashMap<Integer, Integer> choiceMap = new HashMap<>(3);
    /**
     * Row index of the current pick; onClick keeps it in step with adapter.selectedPosition, and
     * showDialog passes it as the checked row.
     */
    private int choiceItem = 2;
    /**
     * Set once in the constructor; decides whether a DP row exists and whether outView may be
     * shown.
     */
    private boolean hasDpAudio = true;
    private ContextThemeWrapper themeWrapper;
    private DeviceListAdapter adapter;
    /**
     * Null means showDialog must set up theme, listeners, icon and title again; dismissDialog
     * resets it to null after each dialog.
     */
    private AlertDialog.Builder dialogBuilder;
    private boolean dialogShowing = false;
    private WindowManager windowManager;
    private Context context;
    private AlertDialog dialog;
    /**
     * Overlay window params and its root layout are made together on the first hover enter and set
     * back to null when the font scale changes, so the next hover builds a new overlay.
     */
    private WindowManager.LayoutParams containerParams;
    private RelativeLayout container;
    private final LinearLayout tipView;
    /**
     * Screen x of the hovered view's horizontal centre, mirrored against display width in RTL
     * layouts; updateView centres the tip on it.
     */
    private int anchorX;
    /**
     * Screen y of the hovered view's top edge; updateView puts the tip's bottom edge here.
     */
    private int anchorY;
    private View outView;
    /**
     * Becomes true once setOutView gets a non-null view while not on a desktop pad; after that
     * setLightsOn changes visibility only on transitions.
     */
    private boolean outViewSet = false;
    /**
     * Locale and font scale snapshots that mReceiver compares against to detect a relevant
     * configuration change.
     */
    private Locale locale;
    private float fontScale;
    /**
     * Last value given to setLightsOn; setOutView reads it to set the initial visibility of a
     * newly attached view.
     */
    private boolean lightsOn = false;
    private String dpLabel;
    private String primaryLabel;
    private String autoLabel;

    private DockAudioWindow(Context context) {
        this.context = context;
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        tipView = (LinearLayout) ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dock_audio_tip, null);
        // tipView must be inflated before this call and before initLabels, since both write into
        // it.
        updateTipBackground();

        AudioOutputCallback audioOutputCallback = new AudioOutputCallback();
        AudioCallbackRegistry.getInstance().registRemoteCallback(audioOutputCallback);

        // Use this locale to track configuration change so must late then configuration is updated.
        locale = this.context.getResources().getConfiguration().locale;
        fontScale = this.context.getResources().getConfiguration().fontScale;
        // Labels must be loaded before refreshItems, which copies them into items.
        initLabels();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        // mReceiver is a field initializer, so it is already set when the constructor body
        // registers it here.
        this.context.registerReceiver(mReceiver, intentFilter, Context.RECEIVER_EXPORTED);

        // Unset setting reads as 0, so a first run starts from the DP choice, which
        // resolveSelection then adjusts to what is present.
        selectedDevice = Settings.Secure
                .getInt(this.context.getContentResolver(), "device_selected", 0);
        hasDpAudio =
                AudioManagerEx.isRemoteSubmixActive()
                        || audioManager.isWiredHeadsetOn()
                        || AudioManagerEx.isHDMIActive();

        // Get items to show, and map selectedDevice exchange to choiceItem index
        refreshItems(false);
        // Example: stored 0 with hasDpAudio false gives resolveSelection(0) ->
        // resolveSelection(-1) -> 1; choiceMap is then {0:1, 1:2}, so the loop sets choiceItem to
        // 0, the primary row.
        int realSelected = resolveSelection(selectedDevice);
        // Reverse lookup over choiceMap: finds the row whose device code equals realSelected.
        for (Map.Entry<Integer, Integer> map : choiceMap.entrySet()) {
            if (map.getValue() == realSelected) {
                choiceItem = map.getKey();
                break;
            }
        }

        SystemUiHelper.logVerbose(TAG, "getIndexFromSelected mChoiceItem: " +
                choiceItem + ", realSelected = " + realSelected);
        SystemUiHelper.logVerbose(TAG, "getSelectedAudioDevice mIsHasDpAudio = " +
                hasDpAudio + ", mSelected = " + selectedDevice + ", mChoiceItem = " + choiceItem);
        // Applies the route for the resolved row at startup, so the system's force-use matches the
        // restored choice before any dialog is shown.
        applyAudioForceUse(choiceMap.get(choiceItem));
    }

    /**
     * Turns a stored code into one valid for the current hardware: 1 and 2 pass through, 0 is kept
     * only when hasDpAudio is true, and 0 without DP, -1 or any other value fall to 0 if
     * hasDpAudio else 1. Example: resolveSelection(5) with hasDpAudio true returns 0.
     */
    private int resolveSelection(int sel) {
        final int destChoice;
        switch (sel) {
            case 0:
                destChoice = hasDpAudio ? 0 : resolveSelection(-1);
                break;
            case 1:
                destChoice = 1;
                break;
            case 2:
                destChoice = 2;
                break;
            case -1:
            default:
                destChoice = hasDpAudio ? 0 : 1;
                break;
        }
        return destChoice;
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * the argument.
     */
    public static DockAudioWindow getInstance(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new DockAudioWindow(context);
                }
            }
        }
        return instance;
    }

    // onEvent() when choice item clicked
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Rejects any row index at or past the map's size, so only indices with a mapping go on to
        // the lookup.
        if (choiceMap.size() <= which) {
            return;
        }
        int deviceSelected = choiceMap.get(which);
        // Adapter's checked row is updated before notifyDataSetChanged so the radio buttons redraw
        // with the new choice.
        adapter.selectedPosition = which;
        choiceItem = which;
        adapter.notifyDataSetChanged();
        // Route is applied before the dialog closes and before selectedDevice and the setting
        // change; the persisted value is what the constructor restores next time.
        applyAudioForceUse(deviceSelected);
        dismissDialog();
        selectedDevice = deviceSelected;
        SystemUiHelper.logVerbose(TAG, "deviceSelected: " + deviceSelected + ", mChoiceItem = "
                + choiceItem + ", which = " + which);

        Settings.Secure.putInt(context.getContentResolver(), "device_selected", selectedDevice);
    }

    @Override
    public boolean onHover(View view, MotionEvent motionEvent) {
        // Always returns false, here and below, so the hover event is never consumed and the view
        // still gets its own hover handling.
        if (view == null || motionEvent == null) {
            return false;
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            anchorY = location[1];
            // Example: view at screen x 100 with width 40 gives anchorX 120; in RTL on a 1920-wide
            // display it becomes 1800.
            anchorX = location[0] + (view.getRight() - view.getLeft()) / 2;
            if (Utils.isLayoutRtl(context)) {
                anchorX = windowManager.getDefaultDisplay().getWidth() - anchorX;
            }

            // Overlay already exists: make it visible again and reposition the tip instead of
            // adding a second window.
            if (containerParams != null && container != null) {
                container.setVisibility(View.VISIBLE);
                updateView();
                return false;
            }

            if (containerParams == null) {
                // First hover builds a display-sized system dialog window; FLAG_NOT_TOUCHABLE and
                // FLAG_NOT_FOCUSABLE let touches and focus pass through to what lies beneath.
                containerParams = new WindowManager.LayoutParams();
                containerParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG;
                containerParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                containerParams.format = PixelFormat.RGBA_8888;
                containerParams.gravity = Gravity.TOP | Gravity.START;
                containerParams.width = windowManager.getDefaultDisplay().getWidth();
                containerParams.height = windowManager.getDefaultDisplay().getHeight();
                container = new RelativeLayout(context);
                windowManager.addView(container, containerParams);
            }
            updateView();
        } else if (motionEvent.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
            // Hover exit only hides the overlay; the window stays attached for reuse on the next
            // enter.
            hide();
        } else {
            SystemUiHelper.logInfo(TAG, "onHover: else branch");
        }
        return false;
    }

    /**
     * Reapplies background and tip text color from current resources, for use after a theme
     * change.
     */
    public void refreshTheme() {
        updateTipBackground();
        ((HwTextView) tipView.findViewById(R.id.select_audio_tip))
                .setTextColor(context.getResources().getColor(R.color.dock_audio_tip, null));
    }

    // Notify the change of Dock status
    public void setLightsOn(boolean on) {
        // Stored first so that a later setOutView sees the latest state even if no view is
        // attached yet.
        lightsOn = on;
        SystemUiHelper.logVerbose(TAG, "setLightsOn on = " + on + ", mIsOutViewVisibleSetted = "
                + outViewSet + ", mIsHasDpAudio = " + hasDpAudio);
        // On a desktop pad outView is always hidden, whatever on and hasDpAudio are.
        if (Utils.isDesktopPad()) {
            if (outView != null) {
                outView.setVisibility(View.GONE);
            }
        } else if (outViewSet && outView != null) {
            // Transition-only mode: shown only when currently not visible and on with DP audio,
            // hidden only when visible and off; other combinations leave it as is.
            if (outView.getVisibility() != View.VISIBLE && on && hasDpAudio) {
                outView.setVisibility(View.VISIBLE);
            } else if (outView.getVisibility() == View.VISIBLE && !on) {
                outView.setVisibility(View.GONE);
            } else {
                SystemUiHelper.logVerbose(TAG, "mOutView visibility is invalid.");
            }
        } else if (outView != null) {
            // Direct mapping when setOutView has not marked the view: visible exactly when on and
            // hasDpAudio, else GONE.
            outView.setVisibility((on && hasDpAudio) ? View.VISIBLE : View.GONE);
        } else {
            SystemUiHelper.logVerbose(TAG, "mOutView == null, do nothing");
        }
    }

    /**
     * Applies the current lightsOn and hasDpAudio to the new view at once; outViewSet is marked
     * only off desktop pads and only for a non-null view.
     */
    public void setOutView(View v) {
        outView = v;
        if (Utils.isDesktopPad()) {
            if (outView != null) {
                outView.setVisibility(View.GONE);
            }
        } else if (outView != null) {
            if (lightsOn && hasDpAudio) {
                outView.setVisibility(View.VISIBLE);
            } else {
                outView.setVisibility(View.GONE);
            }
            outViewSet = true;
        }
    }

    public void showDialog() {
        // Builder is null on first use and after each dismissDialog, so theme, listeners, icon and
        // title are set up again per dialog.
        if (dialogBuilder == null) {
            // Theme ids are looked up by name at runtime; the base theme is set on the context and
            // the alert theme wraps it for the dialog.
            int magicTheme = context.getResources().getIdentifier("androidhnext:style/Theme.Magic"
                    , null, null);
            context.setTheme(magicTheme);

            int alertDialog = context.getResources().getIdentifier("androidhnext:style/Theme.Magic.Dialog.Alert"
                    , null, null);
            themeWrapper = new ContextThemeWrapper(context, alertDialog);

            dialogBuilder = new AlertDialog.Builder(themeWrapper, alertDialog);
            dialogBuilder.setOnCancelListener(new DialogCancelListener(this));
            dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogNegativeListener(this));
            // Reads the dialog icon from the platform DialogPreference style through Utils; the
            // TypedArray is recycled right after the single read.
            TypedArray a = dialogBuilder.getContext().obtainStyledAttributes(null,
                    Utils.getAndroidStyleableArray("DialogPreference"),
                    Utils.getAndroidResourceId("attr", "alertDialogStyle"), 0);
            Drawable icon = a.getDrawable(
                    Utils.getAndroidStyleableId("DialogPreference_dialogIcon"));
            a.recycle();
            dialogBuilder.setIcon(icon);
            dialogBuilder.setTitle(R.string.select_audio_output_device_title);
        }

        // New adapter per show over the shared items list and current choiceItem; onClick updates
        // this adapter's selectedPosition.
        adapter = new DeviceListAdapter(themeWrapper, items, choiceItem);
        dialogBuilder.setSingleChoiceItems(adapter, choiceItem, this);

        dialog = dialogBuilder.create();
        Window window = dialog.getWindow();
        // Window type must be set before show() so the dialog can appear from a system UI context.
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
        dialog.show();

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // On foldable screens the dialog gets a fixed width and height, applied after show()
        // through setAttributes.
        if (Utils.isFoldableScreen()) {
            params.width = 651;
            params.height = 294;
        }

        window.setAttributes(params);
        // Outside touch cancels the dialog, which DialogCancelListener turns into dismissDialog.
        dialog.setCanceledOnTouchOutside(true);
        dialogShowing = true;

        View decorView = dialog.getWindow().getDecorView();
        // Builds the decor view's on-screen bounds per touch; any touch outside them dismisses the
        // dialog, and every touch is consumed by returning true.
        decorView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                int[] currentLocation = new int[2];
                decorView.getLocationOnScreen(currentLocation);
                Rect rect = new Rect(currentLocation[0],
                        currentLocation[1],
                        currentLocation[0] + decorView.getWidth(),
                        currentLocation[1] + decorView.getHeight());
                if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    dismissDialog();
                }
                return true;
            }
        });
    }

    /**
     * Can be called with no dialog open; it still clears the builder and the showing flag so the
     * next showDialog rebuilds everything.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialogBuilder = null;
        dialogShowing = false;
    }

    public boolean isDialogShowing() {
        return dialogShowing;
    }

    /**
     * Hides only the overlay root; tipView and the window stay attached for the next hover.
     */
    public void hide() {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    // Restore Audio Force stragry from the other module
    public static void restoreAudioForce() {
        int curForceInSystem = AudioManagerEx.getForceUse(AudioManagerEx.getForDesktopMode());
        SystemUiHelper.logVerbose(TAG, "restoreAudioForce curForceInSystem = " + curForceInSystem);
        if (curForceInSystem == AudioManagerEx.getForceDesktopNoHdmi()
                || curForceInSystem == AudioManagerEx.getForceDesktopHdmi()) {
            AudioManagerEx.setForceUse(AudioManagerEx.getForDesktopMode(), AudioManagerEx.getForceNone());
        }
    }

    // force audio change accroding to choice
    private void applyAudioForceUse(int deviceSelected) {
        int curForceInSystem = AudioManagerEx.getForceUse(AudioManagerEx.getForDesktopMode());
        SystemUiHelper.logVerbose(TAG, "setAudioForceUseByChoise deviceSelected = " + deviceSelected +
                ", curForceInSystem = " + curForceInSystem);
        if (deviceSelected == 1 || deviceSelected == 2) {
            if (curForceInSystem != AudioManagerEx.getForceDesktopNoHdmi()) {
                AudioManagerEx.setForceUse(AudioManagerEx.getForDesktopMode(), AudioManagerEx.getForceDesktopNoHdmi());
            }
        } else if (deviceSelected == 0) {
            if (curForceInSystem != AudioManagerEx.getForceDesktopHdmi()) {
                AudioManagerEx.setForceUse(AudioManagerEx.getForDesktopMode(), AudioManagerEx.getForceDesktopHdmi());
            }
        } else {
            SystemUiHelper.logInfo(TAG, "Invalid output device.");
        }

        // Parameter is sent for every code, invalid ones included, e.g. "desktop_audio_mode=2" for
        // auto.
        audioManager.setParameters("desktop_audio_mode=" + deviceSelected);
    }

    private void updateTipBackground() {
        // Background drawable is chosen by the dark_theme_enable resource, so it follows the
        // current configuration.
        if (context.getResources().getBoolean(R.bool.dark_theme_enable)) {
            tipView.setBackground(context.getResources().getDrawable(R.drawable.bt_bg_popupmenu_dark, null));
        } else {
            tipView.setBackground(context.getResources().getDrawable(R.drawable.bt_bg_popupmenu, null));
        }
    }

    private void updateView() {
        // tipView is removed first because a view can have only one parent and it is re-added
        // below.
        container.removeAllViews();
        int desktopWidth = windowManager.getDefaultDisplay().getWidth();
        int desktopHeight = windowManager.getDefaultDisplay().getHeight();
        tipView.measure(desktopWidth, desktopHeight);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

        int tipWidth = tipView.getMeasuredWidth();
        int tipHeight = tipView.getMeasuredHeight();
        SystemUiHelper.logVerbose(TAG, "updateView width = " + tipWidth + ", height = " + tipHeight);
        params.width = tipWidth;
        params.height = tipHeight;
        // Horizontal: centres the tip on anchorX unless that would overflow the right edge, then
        // right-aligns. Example on 1920 width with tipWidth 200: anchorX 500 gives start margin
        // 400; anchorX 1900 gives viewRight -80, so margin 1720.
        int viewRight = desktopWidth - anchorX - tipWidth / 2;
        if (viewRight >= 0) {
            params.setMarginStart(anchorX - tipWidth / 2);
        } else {
            params.setMarginStart(desktopWidth - tipWidth);
        }
        // Vertical: the tip's bottom sits at anchorY, clamped to display height. Example: anchorY
        // 1000, tipHeight 60 gives topMargin 940.
        int viewBottom = desktopHeight >= anchorY ? anchorY : desktopHeight;
        params.topMargin = viewBottom - tipHeight;

        SystemUiHelper.logVerbose(TAG, "updateView params.topMargin = " + params.topMargin);
        container.addView(tipView, params);
        // A click on the overlay root hides the tip.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    /**
     * Rebuilds items in place in row order: DP row only when hasDpAudio, then primary, then auto.
     * With refreshOnly false it also records row -> code, e.g. {0:1, 1:2} without DP. Passing true
     * only swaps labels; that keeps choiceMap valid because hasDpAudio is set once, so row
     * positions do not change.
     */
    private void refreshItems(boolean refreshOnly) {
        items.clear();
        if (hasDpAudio) {
            items.add(dpLabel);
            if (!refreshOnly) {
                choiceMap.put(0, 0);
            }
        }
        items.add(primaryLabel);
        if (!refreshOnly) {
            choiceMap.put(items.size() - 1, 1);
        }
        items.add(autoLabel);
        if (!refreshOnly) {
            choiceMap.put(items.size() - 1, 2);
        }
    }

    /**
     * Loads the three row labels and the tip text for the current locale; items get the new labels
     * only when refreshItems runs afterwards.
     */
    private void initLabels() {
        dpLabel = context.getResources().getString(R.string.select_audio_dp);
        primaryLabel = context.getResources().getString(R.string.select_audio_primary);
        autoLabel = context.getResources().getString(R.string.select_audio_auto);

        String temp = context.getResources().getString(R.string.select_audio_output_device_tip);
        HwTextView textView = (HwTextView) tipView.findViewById(R.id.select_audio_tip);
        textView.setText(temp);
    }

    /**
     * reverse change notifcation
     * setDpAudioOutput :setPrimaryAudioOutput
     */
    private static final class AudioOutputCallback extends AudioRouteCallback {

        /**
         * Reacts only on a desktop pad, switching desktop force-use to the HDMI value if it is not
         * already set.
         */
        @Override
        public void switchToDpOutput() {
            if (Utils.isDesktopPad()) {
                int curForceInSystem = AudioManagerEx.getForceUse(AudioManagerEx.getForDesktopMode());
                if (curForceInSystem != AudioManagerEx.getForceDesktopHdmi()) {
                    SystemUiHelper.logVerbose(TAG, "setDpAudioOutput: current audio output mode is "
                            + curForceInSystem + "(pad) ,switch to DP mode.");
                    AudioManagerEx.setForceUse(AudioManagerEx.getForDesktopMode(), AudioManagerEx.getForceDesktopHdmi());
                }
            }
        }

        /**
         * Reacts only on a desktop pad, switching desktop force-use to the no-HDMI value if it is
         * not already set.
         */
        @Override
        public void switchToPrimaryOutput() {
            if (Utils.isDesktopPad()) {
                int curForceInSystem = AudioManagerEx.getForceUse(AudioManagerEx.getForDesktopMode());
                if (curForceInSystem != AudioManagerEx.getForceDesktopNoHdmi()) {
                    SystemUiHelper.logVerbose(TAG, "setPrimaryAudioOutput: current audio output mode is "
                            + curForceInSystem + "(DP) ,switch to pad mode.");
                    AudioManagerEx.setForceUse(AudioManagerEx.getForDesktopMode(), AudioManagerEx.getForceDesktopNoHdmi());
                }
            }
        }
    }

    /**
     * Handles configuration changes by comparing locale and font scale with the stored snapshots
     * and refreshing only when one of them changed.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                SystemUiHelper.logWarn(TAG, "mReceiver received a null intent");
                return;
            }
            if (Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction())) {
                final Resources res = DockAudioWindow.this.context.getResources();
                Locale currentLocale = res.getConfiguration().locale;
                float currentFontScale = res.getConfiguration().fontScale;
                SystemUiHelper.logVerbose(TAG, "onReceive, res.getConfiguration() = " + res.getConfiguration());
                boolean changed = true;
                // A null or equal locale counts as no locale change; otherwise the snapshot is
                // updated.
                if (currentLocale == null || currentLocale.equals(locale)) {
                    changed = false;
                } else {
                    locale = currentLocale;
                }
                // A font scale change removes the overlay window and clears its fields so the next
                // hover enter builds a new one; tipView itself is kept.
                if (fontScale != currentFontScale) {
                    fontScale = currentFontScale;
                    hide();
                    if (container != null) {
                        container.removeAllViews();
                        windowManager.removeView(container);
                    }
                    container = null;
                    containerParams = null;
                    changed = true;
                }
                // The open dialog is closed so that the next showDialog builds a new adapter on
                // the relabelled items; choiceMap is left as is.
                if (changed) {
                    dismissDialog();
                    hide();
                    initLabels();
                    refreshItems(true);
                }
            }
        }
    };

    /**
     * Row adapter with a text and a radio button per label; the radio is checked only for
     * selectedPosition.
     */
    private static final class DeviceListAdapter extends ArrayAdapter<String> {
        private final int textColor;
        private final List<String> items;
        private final LayoutInflater inflater;
        private final int layoutRes;

        /**
         * Changed by DockAudioWindow.onClick before notifyDataSetChanged.
         */
        private int selectedPosition;

        DeviceListAdapter(ContextThemeWrapper context, ArrayList<String> items, int selected) {
            super(context, R.layout.audio_simple_list_item_single_choice, items);
            this.layoutRes = R.layout.audio_simple_list_item_single_choice;
            this.items = items;
            this.selectedPosition = selected;
            inflater = LayoutInflater.from(context);

            // Reads the theme's primary text color; 0 is used when it is missing, and getView then
            // leaves the layout's own color.
            TypedArray a = context.obtainStyledAttributes(null, Utils.getAndroidStyleableArray("Theme"), 0, 0);
            textColor = a.getColor(Utils.getAndroidStyleableId("Theme_textColorPrimary"), 0);
            a.recycle();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Inflates a new row only when no recycled view is given.
                view = inflater.inflate(layoutRes, null);
            }

            // Out-of-range positions get the row back with no text or radio set.
            if (position < 0 || position >= items.size()) {
                SystemUiHelper.logWarn(TAG, "getView: Require parameters is invalid.");
                return view;
            }

            String device = items.get(position);
            HwTextView tx = (HwTextView) view.findViewById(R.id.device_text);
            if (textColor != 0) {
                tx.setTextColor(textColor);
            }
            tx.setText(device);
            // Empty or null label hides the text view for this row.
            if (TextUtils.isEmpty(device)) {
                tx.setVisibility(View.GONE);
            }
            HwRadioButton button = (HwRadioButton) view.findViewById(R.id.radio);
            button.setChecked(position == selectedPosition);
            return view;
        }
    }
}
