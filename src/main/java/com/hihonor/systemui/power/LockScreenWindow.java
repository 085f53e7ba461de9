/*
 * Shows a full-screen dialog on the PC display that serves as the lock screen, swapping four
 * content views inside one FrameLayout: a power menu, a lock-time chooser, the locked view and a
 * tip view. currentViewType tracks which one is shown, with 0 meaning dismissed. The dialog is a
 * process-wide singleton whose views are inflated once, by onCreate during construction.
 * Confirming a time stores it in shared preferences and tells a single LockTimeChangedListener,
 * while showing and dismissing send lock or unlock broadcasts and notify
 * LockScreenWindowListeners. On a desktop pad the dialog itself is never displayed, and a
 * configuration receiver refreshes texts, sizes and layout direction when the locale or font scale
 * changes.
 */
package com.hihonor.systemui.power;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.hihonor.android.util.HwPCUtilsEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.SystemUIApplication;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.Utils;
import com.hihonor.systemui.taskview.TaskViewManager;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwradiobutton.widget.HwRadioButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import focus.LockedViewFocusHelper;

import java.util.ArrayList;
import java.util.Locale;

public final class LockScreenWindow extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private static final String TAG = "LockScreenWindow";
    /**
     * Lock-time choices in milliseconds, with CM_EVENT_DEFAULT below as the ten-minute one; the
     * saved value is matched against them by exact equality.
     */
    private static final long TIME_1_HOUR = 3600000;
    private static final long TIME_1_MIN = 60000;
    private static final long TIME_30_MIN = 1800000;
    private static final long TIME_30_S = 30000;
    private static final long TIME_5_MIN = 300000;
    /**
     * Created lazily by getInstance and never cleared, so it lives as long as the process and
     * keeps the context it was first given.
     */
    private static LockScreenWindow instance;
    private HwButton cancelButton;
    private FrameLayout contentContainer;
    /**
     * 0 when dismissed, otherwise the type last passed to switchContent: 1 power menu, 2 time
     * chooser, 3 locked view, 4 tip.
     */
    private int currentViewType = 0;
    /**
     * fontScale and locale hold the values last applied to the texts; configReceiver compares
     * against them to skip unchanged configurations.
     */
    private float fontScale;
    /**
     * Raw list of LockScreenWindowListener; entries are appended and never removed, and null
     * entries are skipped when notifying.
     */
    private ArrayList listeners = new ArrayList();
    private View lockedView;
    /**
     * Only one time listener is kept; a later setter call replaces it.
     */
    private LockTimeChangedListener lockTimeListener;
    private Locale locale;
    private HwButton okButton;
    private View timeChooserView;
    private RadioGroup timeRadioGroup;
    private View tipView;
    private HwTextView unlockTipText;

    public interface LockScreenWindowListener {
        void onDismiss();

        void onShow();
    }

    public interface LockTimeChangedListener {
        void onChanged(long j);
    }

    private LockScreenWindow(Context context) {
        super(context, R.style.Theme_Dialog_CZPower);
        // create() runs onCreate at once, so every view field is set before getInstance returns.
        create();
    }

    public static LockScreenWindow getInstance(Context context) {
        // The context of the first call wins and later arguments are ignored, so the dialog stays
        // on the display that first context belongs to.
        if (instance == null) {
            instance = new LockScreenWindow(context);
        }
        return instance;
    }

    /**
     * Milliseconds picked in the chooser; it stays 0 until a radio button is checked, and it is
     * saved only when OK is clicked.
     */
    private long selectedLockTime = 0;
    private final BroadcastReceiver configReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null && intent != null) {
                String action = intent.getAction();
                if (action == null) {
                    SystemUiHelper.logVerbose(LockScreenWindow.TAG, "warning: action is null");
                } else if (action.equals("android.intent.action.CONFIGURATION_CHANGED") || action.equals("android.intent.action.LOCALE_CHANGED")) {
                    // Locale and font scale come from the broadcast's context, while the sizes
                    // below come from the dialog's own resources.
                    Locale newLocale = context.getResources().getConfiguration().getLocales().get(0);
                    float newScale = context.getResources().getConfiguration().fontScale;
                    int direction = TextUtils.getLayoutDirectionFromLocale(newLocale);
                    // Returns early when nothing visible changed, meaning a null or equal locale
                    // together with the same font scale; for example, the same locale with the
                    // scale going from 1.0 to 1.3 passes and refreshes everything.
                    if ((newLocale == null || newLocale.equals(LockScreenWindow.this.locale)) && newScale == LockScreenWindow.this.fontScale) {
                        return;
                    }
                    LockScreenWindow.this.locale = newLocale;
                    LockScreenWindow.this.fontScale = newScale;
                    // Text sizes are applied with unit 0, pixels, because getDimensionPixelSize
                    // already converts the dimensions.
                    Resources resources = LockScreenWindow.this.getContext().getResources();
                    LockScreenWindow.this.cancelButton.setText(android.R.string.cancel);
                    LockScreenWindow.this.okButton.setText(android.R.string.ok);
                    LockScreenWindow.this.unlockTipText.setText(R.string.unlock_screen_tip);
                    LockScreenWindow.this.unlockTipText.setTextSize(0, resources.getDimensionPixelSize(R.dimen.power_lock_screen_prompts));
                    LockScreenWindow.this.autoLockTimeText.setText(R.string.set_auto_lock_time);
                    LockScreenWindow.this.autoLockTimeText.setTextSize(0, resources.getDimensionPixelSize(R.dimen.power_lock_screen_time));
                    LockScreenWindow.this.cancelButton.setTextSize(0, resources.getDimensionPixelSize(R.dimen.power_lock_screen_time));
                    LockScreenWindow.this.okButton.setTextSize(0, resources.getDimensionPixelSize(R.dimen.power_lock_screen_time));
                    // Radio labels are formatted strings, so they are rebuilt by setupTimeOptions
                    // instead of being set from a resource id.
                    LockScreenWindow.this.setupTimeOptions();
                    // Only the locked view and the time chooser get the new layout direction; the
                    // power menu and tip view keep the one they had.
                    LockScreenWindow.this.lockedView.setLayoutDirection(direction);
                    LockScreenWindow.this.timeChooserView.setLayoutDirection(direction);
                }
            }
        }
    };

    /**
     * Each radio label is a format string filled with its number under Locale.ROOT rather than the
     * current locale, and each label's size is set in pixels from the radio-button dimension; it
     * needs timeRadioGroup to be set already.
     */
    private void setupTimeOptions() {
        Resources resources = getContext().getResources();
        String option1 = resources.getString(R.string.time_30s);
        ((HwRadioButton) this.timeRadioGroup.findViewById(R.id.radio_30s)).setText(String.format(Locale.ROOT, option1, 30));
        ((HwRadioButton) this.timeRadioGroup.findViewById(R.id.radio_30s)).setTextSize(0, (float) resources.getDimensionPixelSize(R.dimen.power_lock_screen_radio_btn));
        String option2 = resources.getString(R.string.time_1min);
        ((HwRadioButton) this.timeRadioGroup.findViewById(R.id.radio_1min)).setText(String.format(Locale.ROOT, option2, 1));
        ((HwRadioButton) this.timeRadioGroup.findViewById(R.id.radio_1min)).setTextSize(0, (float) resources.getDimensionPixelSize(R.dimen.power_lock_screen_radio_btn));
        String option3 = resources.getString(R.string.time_5min);
        ((HwRadioButton) this.timeRadioGroup.findViewById(R.id.radio_5min)).setText(String.format(Locale.ROOT, option3, 5));
        ((HwRadioButton) this.timeRadioGroup.findViewById(R.id.radio_5min)).setTextSize(0, (float) resources.getDimensionPixelSize(R.dimen.power_lock_screen_radio_btn));
        String option4 = resources.getString(R.string.time_10min);
        ((HwRadioButton) this.timeRadioGroup.findViewById(R.id.radio_10min)).setText(String.format(Locale.ROOT, option4, 10));
        ((HwRadioButton) this.timeRadioGroup.findViewById(R.id.radio_10min)).setTextSize(0, (float) resources.getDimensionPixelSize(R.dimen.power_lock_screen_radio_btn));
        String option5 = resources.getString(R.string.time_30min);
        ((HwRadioButton) this.timeRadioGroup.findViewById(R.id.radio_30min)).setText(String.format(Locale.ROOT, option5, 30));
        ((HwRadioButton) this.timeRadioGroup.findViewById(R.id.radio_30min)).setTextSize(0, (float) resources.getDimensionPixelSize(R.dimen.power_lock_screen_radio_btn));
        String option6 = resources.getString(R.string.time_1hour);
        ((HwRadioButton) this.timeRadioGroup.findViewById(R.id.radio_1hour)).setText(String.format(Locale.ROOT, option6, 1));
        ((HwRadioButton) this.timeRadioGroup.findViewById(R.id.radio_1hour)).setTextSize(0, (float) resources.getDimensionPixelSize(R.dimen.power_lock_screen_radio_btn));
    }

    /**
     * Writes the same file and key that LockScreenReceiver reads for its countdown; apply()
     * updates the in-memory value at once and writes to disk in the background.
     */
    private void setLockTime(long time) {
        SharedPreferences.Editor edit = getContext().getSharedPreferences("com.hihonor.systemui.power.DESKTOP_LOCK_TIME", 0).edit();
        edit.putLong("DESKTOP_LOCK_TIME", time);
        edit.apply();
    }

    /**
     * Replaces the container's only child with the view for the given type. An unknown type logs
     * and leaves both the view and currentViewType unchanged, and type 0 is set only by dismiss.
     */
    private void switchContent(int viewType) {
        if (viewType == 1) {
            this.currentViewType = 1;
            View v = this.mainView;
            // Detaching the previous child lets the same inflated views be added again later,
            // since addView rejects a view that already has a parent.
            this.contentContainer.removeAllViewsInLayout();
            this.contentContainer.addView(v);
        } else if (viewType == 2) {
            this.currentViewType = 2;
            View v2 = this.timeChooserView;
            this.contentContainer.removeAllViewsInLayout();
            this.contentContainer.addView(v2);
        } else if (viewType == 3) {
            this.currentViewType = 3;
            View v3 = this.lockedView;
            this.contentContainer.removeAllViewsInLayout();
            this.contentContainer.addView(v3);
        } else if (viewType != 4) {
            SystemUiHelper.logVerbose(TAG, "switchWindowContent missing view type!");
        } else {
            this.currentViewType = 4;
            View v4 = this.tipView;
            this.contentContainer.removeAllViewsInLayout();
            this.contentContainer.addView(v4);
        }
    }

    /**
     * Receivers must hold the lock-screen permission; with a null context nothing is sent, though
     * the attempt is still logged.
     */
    public static void sendLockStateBroadcast(Context context, boolean isLock) {
        SystemUiHelper.logDebug(TAG, "sendLockStateBroadCast isLockScreen:" + isLock);
        Intent intent = new Intent();
        intent.setAction(isLock ? "action_pc_screen_lock" : "action_pc_screen_unlock");
        if (context != null) {
            context.sendBroadcast(intent, "com.hihonor.desktop.systemui.permission.LOCK_SCREEN");
        }
    }

    public void show() {
        // On a desktop pad, listeners get onShow on every call, and neither the dialog nor a lock
        // broadcast comes from this method.
        if (Utils.isDesktopPad()) {
            int size = this.listeners.size();
            for (int i = 0; i < size; i++) {
                LockScreenWindowListener l = (LockScreenWindowListener) this.listeners.get(i);
                if (l != null) {
                    l.onShow();
                }
            }
            return;
        }
        // A visible dialog returns before notifying listeners, so repeated calls give one onShow
        // per real show.
        if (isShowing()) {
            return;
        }
        // The background is rebuilt from the current thumbnail before each show.
        updateBackground();
        int size2 = this.listeners.size();
        for (int i2 = 0; i2 < size2; i2++) {
            LockScreenWindowListener l2 = (LockScreenWindowListener) this.listeners.get(i2);
            if (l2 != null) {
                l2.onShow();
            }
        }
        super.show();
        sendLockStateBroadcast(getContext(), true);
    }

    public void dismiss() {
        // The unlock broadcast goes out first on every call, including on a desktop pad and when
        // the dialog was not showing.
        sendLockStateBroadcast(getContext(), false);
        if (Utils.isDesktopPad()) {
            int size = this.listeners.size();
            for (int i = 0; i < size; i++) {
                LockScreenWindowListener l = (LockScreenWindowListener) this.listeners.get(i);
                if (l != null) {
                    l.onDismiss();
                }
            }
            return;
        }
        super.dismiss();
        // Resets the view type, so key and focus handling stop treating the window as the locked
        // view.
        this.currentViewType = 0;
        int size2 = this.listeners.size();
        for (int i2 = 0; i2 < size2; i2++) {
            LockScreenWindowListener l2 = (LockScreenWindowListener) this.listeners.get(i2);
            if (l2 != null) {
                l2.onDismiss();
            }
        }
    }

    /**
     * Pairs with the registration in onCreate; Android throws IllegalArgumentException for a
     * receiver that is no longer registered, so a second call fails.
     */
    public void unregisterConfigReceiver() {
        getContext().unregisterReceiver(this.configReceiver);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Key codes 4 and 111 are BACK and ESCAPE. On the locked view they are consumed so the
        // lock cannot be left, and on the chooser they return to the locked view while the event
        // still reaches the dialog.
        if (keyCode == 4 || keyCode == 111) {
            int i = this.currentViewType;
            if (i == 3) {
                return true;
            }
            if (i == 2) {
                switchContent(3);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void showLockedView() {
        try {
            // Content is switched before show so the dialog appears already on the locked view;
            // the caught exception comes from show when the target display no longer exists.
            switchContent(3);
            show();
        } catch (WindowManager.InvalidDisplayException e) {
            SystemUiHelper.logError(TAG, "showLockedView: add window to a display that does not exist.");
        }
    }

    /**
     * Builds the background from the task thumbnail, cropping its top-left part to the window
     * size, stretching it onto a bitmap the size of the display metrics and then painting
     * COLOR_BACKGROUND over it.
     */
    public void updateBackground() {
        // Null only before onCreate has built the container.
        if (this.contentContainer == null) {
            return;
        }
        Bitmap bitmap = TaskViewManager.getInstance().getThumbnail();
        if (bitmap == null) {
            // No thumbnail: a solid color is used instead.
            this.contentContainer.setBackgroundColor(-15658735);
            return;
        }
        DisplayMetrics metrics = Utils.getPcDisplayContext(getContext()).getResources().getDisplayMetrics();
        // Invalid metrics or a missing WindowManager leave the previous background in place.
        if (metrics == null || metrics.widthPixels <= 0 || metrics.heightPixels <= 0) {
            SystemUiHelper.logVerbose(TAG, "get display metrics is null");
            return;
        }
        Point fullSize = new Point();
        WindowManager wm = (WindowManager) getContext().getSystemService(WindowManager.class);
        if (wm == null) {
            return;
        }
        Display dis = Utils.getCachedPcDisplay(getContext());
        if (dis == null) {
            // Falls back to the default display when no PC display is cached.
            dis = wm.getDefaultDisplay();
        }
        dis.getRealSize(fullSize);
        // Example: a 960-pixel-wide thumbnail of a 1920-pixel-wide display gives scale 0.5, so
        // with 1920x1080 metrics the source rectangle is 960x540, stretched back to 1920x1080.
        float scale = (float) bitmap.getWidth() / fullSize.x;
        Rect rect = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bgBmp = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bgBmp);
        canvas.drawBitmap(bitmap, new Rect(0, 0, (int) (((float) metrics.widthPixels) * scale), (int) (((float) metrics.heightPixels) * scale)), rect, null);
        // Painted after the thumbnail with the canvas's default source-over blending.
        canvas.drawColor(COLOR_BACKGROUND);
        this.contentContainer.setBackground(new BitmapDrawable(getContext().getResources(), bgBmp));
    }

    private View mainView;

    private HwTextView autoLockTimeText;

    /**
     * Routes clicks from all four views. Back, cancel and sleep return to the locked view, power
     * off opens the tip view, OK saves and announces the selection, the lock-time row opens the
     * chooser, and any other id only logs.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_view:
            case R.id.btn_tip_cancel:
                switchContent(3);
                return;
            case R.id.cz_power_sleep:
            case R.id.power_sleep_txt:
                switchContent(3);
                return;
            case R.id.cz_power_off:
            case R.id.power_off_txt:
                switchContent(4);
                return;
            case R.id.btn_choose_time_cancel:
                switchContent(3);
                return;
            case R.id.btn_choose_time_ok:
                // selectedLockTime is whatever onCheckedChanged last stored, saved first and then
                // passed to the listener.
                setLockTime(this.selectedLockTime);
                LockTimeChangedListener lockTimeChangedListener = this.lockTimeListener;
                if (lockTimeChangedListener != null) {
                    lockTimeChangedListener.onChanged(this.selectedLockTime);
                }
                switchContent(3);
                return;
            case R.id.layout_choose_lock_time:
                // Reads the saved time with the same file, key and ten-minute default as
                // LockScreenReceiver, then checks the matching radio; a value that is none of the
                // six leaves the group's check as it was.
                long savedTime = getContext().getSharedPreferences("com.hihonor.systemui.power.DESKTOP_LOCK_TIME", 0).getLong("DESKTOP_LOCK_TIME", CM_EVENT_DEFAULT);
                if (savedTime == TIME_30_S) {
                    // check() calls onCheckedChanged when it changes the checked button, which is
                    // how selectedLockTime follows the saved value before OK.
                    this.timeRadioGroup.check(R.id.radio_30s);
                }
                if (savedTime == TIME_1_MIN) {
                    this.timeRadioGroup.check(R.id.radio_1min);
                }
                if (savedTime == TIME_5_MIN) {
                    this.timeRadioGroup.check(R.id.radio_5min);
                }
                if (savedTime == CM_EVENT_DEFAULT) {
                    this.timeRadioGroup.check(R.id.radio_10min);
                }
                if (savedTime == TIME_30_MIN) {
                    this.timeRadioGroup.check(R.id.radio_30min);
                }
                if (savedTime == TIME_1_HOUR) {
                    this.timeRadioGroup.check(R.id.radio_1hour);
                }
                switchContent(2);
                // Acquires the application's wake lock while the chooser is open; with any other
                // application class the chooser opens without it.
                if (getContext().getApplicationContext() instanceof SystemUIApplication) {
                    ((SystemUIApplication) getContext().getApplicationContext()).acquireWakeLock();
                    return;
                }
                return;
            default:
                SystemUiHelper.logVerbose(TAG, "onClick missing view");
                return;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = getWindow();
        if (win != null) {
            win.requestFeature(1);
            win.setType(HwPCUtilsEx.getTypeBootProgress());
            win.setTitle(TAG);
            win.getDecorView().setSystemUiVisibility(1281);
            win.setFlags(WINDOWATTR, WINDOWATTR);
            WindowManager.LayoutParams params = win.getAttributes();
            // -1 is MATCH_PARENT, so the window fills the display in both directions.
            params.width = -1;
            params.height = -1;
            params.flags |= WINDOWATTR;
            params.setTitle(TAG);
            win.setAttributes(params);
            win.addFlags(2);
        }
        // All four content views are inflated once here and reused by switchContent for the life
        // of the singleton.
        LayoutInflater inflater = LayoutInflater.from(getContext());
        this.contentContainer = new FrameLayout(getContext());
        this.mainView = inflater.inflate(R.layout.lock_screen_window_layout, null);
        this.mainView.setOnClickListener(this);
        this.mainView.findViewById(R.id.back_view).setOnClickListener(this);
        this.mainView.findViewById(R.id.cz_power_sleep).setOnClickListener(this);
        this.mainView.findViewById(R.id.power_sleep_txt).setOnClickListener(this);
        this.mainView.findViewById(R.id.cz_power_off).setOnClickListener(this);
        this.mainView.findViewById(R.id.power_off_txt).setOnClickListener(this);
        this.timeChooserView = inflater.inflate(R.layout.lock_screen_window_choose_time, null);
        this.timeRadioGroup = (RadioGroup) this.timeChooserView.findViewById(R.id.radio_group_time);
        this.cancelButton = (HwButton) this.timeChooserView.findViewById(R.id.btn_choose_time_cancel);
        this.okButton = (HwButton) this.timeChooserView.findViewById(R.id.btn_choose_time_ok);
        this.timeRadioGroup.setOnCheckedChangeListener(this);
        this.timeRadioGroup.setOnClickListener(this);
        this.timeChooserView.findViewById(R.id.back_view).setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.okButton.setOnClickListener(this);
        // Must run after timeRadioGroup is assigned, since it looks the radio buttons up inside
        // it.
        setupTimeOptions();
        this.lockedView = inflater.inflate(R.layout.lock_screen_window_locked, null);
        this.unlockTipText = (HwTextView) this.lockedView.findViewById(R.id.text_unlock_screen_tip);
        this.autoLockTimeText = (HwTextView) this.lockedView.findViewById(R.id.text_set_auto_lock_time);
        this.tipView = inflater.inflate(R.layout.lock_screen_window_tip, null);
        View backView = this.tipView.findViewById(R.id.back_view);
        View cancelView = this.tipView.findViewById(R.id.btn_tip_cancel);
        // The lock-time row sits in the locked view and opens the chooser.
        this.lockedView.findViewById(R.id.layout_choose_lock_time).setOnClickListener(this);
        backView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        // Starting values that configReceiver compares new configurations against.
        this.fontScale = getContext().getResources().getConfiguration().fontScale;
        this.locale = getContext().getResources().getConfiguration().getLocales().get(0);
        setContentView(this.contentContainer);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.LOCALE_CHANGED");
        intentFilter.addAction("android.intent.action.CONFIGURATION_CHANGED");
        // Registered once per dialog; unregisterConfigReceiver removes it.
        getContext().registerReceiver(this.configReceiver, intentFilter, 2);
    }

    /**
     * 600000 ms, ten minutes: the ten-minute choice and the fallback wherever no time has been
     * saved.
     */
    private static final long CM_EVENT_DEFAULT = 600000;

    /**
     * Only records the choice; nothing is saved until OK, and cancel or back keep the previously
     * saved time.
     */
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radio_10min:
                this.selectedLockTime = CM_EVENT_DEFAULT;
                return;
            case R.id.radio_1hour:
                this.selectedLockTime = TIME_1_HOUR;
                return;
            case R.id.radio_1min:
                this.selectedLockTime = TIME_1_MIN;
                return;
            case R.id.radio_30min:
                this.selectedLockTime = TIME_30_MIN;
                return;
            case R.id.radio_30s:
                this.selectedLockTime = TIME_30_S;
                return;
            case R.id.radio_5min:
                this.selectedLockTime = TIME_5_MIN;
                return;
            default:
                SystemUiHelper.logVerbose(TAG, "onCheckedChanged undefined id");
                return;
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // The focus helper runs only when the locked view is the current content.
        if (hasFocus && this.currentViewType == 3) {
            LockedViewFocusHelper.onLockedViewFocused(getContext());
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Package-private; LockScreenReceiver registers itself here to follow changes of the lock
     * time.
     */
    void setOnLockScreenTimeChangedListener(LockTimeChangedListener listener) {
        this.lockTimeListener = listener;
    }

    /**
     * Appends without a duplicate check, so a listener added twice is notified twice.
     */
    public void setOnLockScreenWindowListener(LockScreenWindowListener listener) {
        this.listeners.add(listener);
    }

    private static final int COLOR_BACKGROUND = 1140850688;

    /**
     * Set both through setFlags and in the layout params in onCreate.
     */
    private static final int WINDOWATTR = 1024;
}
