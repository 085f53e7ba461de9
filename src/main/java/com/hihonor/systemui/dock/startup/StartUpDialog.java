/*
 * Shows the start-up panel as a full-screen translucent system dialog anchored at a bottom corner.
 * showWindow inflates either a pad layout wrapping a StartUpView or a bare StartUpView, chosen by
 * window mode and device, and once that view attaches to a window a StartUpTask runs setupViews to
 * wire the buttons and a layout observer. captureBackground crops the wallpaper under the panel
 * into its background, and onTouchEvent dismisses the dialog on outside touches. dismissWindow
 * notifies the registered callback, and when destroying it drops the views so the next show
 * inflates fresh ones.
 */
package com.hihonor.systemui.dock.startup;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Binder;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hihonor.android.app.WindowManagerEx;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.SystemUIApplication;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.Utils;
import com.hihonor.systemui.dock.IndexListener;
import com.hihonor.systemui.dock.startup.data.StartUpDataManager;
import com.hihonor.systemui.power.LockScreenWindow;

/**
 * 开始应用视图Dialog类
 */
public final class StartUpDialog extends Dialog implements StartupCallback, View.OnClickListener {
    /**
     * Read once at class load; if either property equals "demo", ignoring case, the lock button is
     * hidden on desktop pads.
     */
    private static final boolean isDemoCountry = "demo".equalsIgnoreCase(
            SystemPropertiesEx.get("msc.sys.country", ""));
    private static final boolean isDemoVendor = "demo".equalsIgnoreCase(
            SystemPropertiesEx.get("msc.sys.vendor", ""));

    /**
     * Set through setWallpaper, then replaced by the bitmap passed to captureBackground before
     * that bitmap is cropped.
     */
    Bitmap wallpaper;

    /**
     * Set only on desktop pads, where it wraps startUpView and is the view added to the dialog,
     * measured for touches and given the background.
     */
    private LinearLayout padLayout = null;

    private StartUpView startUpView;

    private WindowManager.LayoutParams layoutParams;

    private StartupCallback windowListener = null;

    private IndexListener touchListener;

    /**
     * Current window configuration; a LargeStartUpItemSpec selects the large layouts, zero padding
     * and no rounded clip on the background.
     */
    private StartupWindowManager.WindowConfig mode;

    /**
     * Top and end padding in pixels that setupViews applies to a non-large StartUpView.
     */
    private int shadowPadding;

    StartUpDialog(Context context) {
        // The theme is looked up by name at runtime; if it is not found, getIdentifier returns 0
        // and Dialog falls back to its default theme.
        super(context, context.getResources().getIdentifier(
                "androidhnext:style/Theme.Magic.Translucent", null, null));
        mode = StartupWindowManager.getOrCreateWindow(context);
        shadowPadding = context.getResources().getDimensionPixelSize(R.dimen.startupview_shadow_bitamp_padding_size);
        // create() dispatches onCreate right away, so the window attributes are in place before
        // the first show.
        create();
    }

    /**
     * Requires inflateViews to have set startUpView, and padLayout on desktop pads, because both
     * are dereferenced without checks.
     */
    public static void setupViews(StartUpDialog dialog) {
        if (dialog.mode instanceof LargeStartUpItemSpec) {
            dialog.startUpView.setPadding(0, 0, 0, 0);
        } else {
            dialog.startUpView.setPadding(0, dialog.shadowPadding, dialog.shadowPadding, 0);
        }
        dialog.startUpView.findViewById(R.id.btn_witch_win_mode).setOnClickListener(dialog);
        // Three cases: a non-demo pad wires exit, settings and lock; a demo pad wires exit and
        // settings and hides lock; any other device wires only the lock button inside startUpView.
        if (Utils.isDesktopPad() && !(isDemoCountry || isDemoVendor)) {
            dialog.padLayout.findViewById(R.id.startup_exit).setOnClickListener(dialog);
            dialog.padLayout.findViewById(R.id.startup_settings).setOnClickListener(dialog);
            dialog.padLayout.findViewById(R.id.startup_lock).setOnClickListener(dialog);
        } else if (Utils.isDesktopPad() && (isDemoCountry || isDemoVendor)) {
            dialog.padLayout.findViewById(R.id.startup_exit).setOnClickListener(dialog);
            dialog.padLayout.findViewById(R.id.startup_settings).setOnClickListener(dialog);
            dialog.padLayout.findViewById(R.id.startup_lock).setVisibility(View.GONE);
        } else {
            dialog.startUpView.findViewById(R.id.startup_lock).setOnClickListener(dialog);
        }
        dialog.startUpView.init(dialog);
        dialog.startUpView.setStartupTouchListener(dialog.touchListener);
        // The layout observer is added only while the tree observer is alive, because registering
        // on a dead observer throws IllegalStateException.
        ViewTreeObserver observer = dialog.startUpView.getViewTreeObserver();
        if (observer == null || !observer.isAlive()) {
            return;
        }
        observer.addOnGlobalLayoutListener(new LayoutObserver(dialog, observer));
    }

    /**
     * Inflates only when startUpView is null, so the views survive a plain dismissal and are
     * rebuilt only after dismissWindow(true) has cleared them.
     */
    private void inflateViews() {
        if (startUpView == null) {
            if (mode instanceof LargeStartUpItemSpec) {
                if (Utils.isDesktopPad()) {
                    padLayout = (LinearLayout) View.inflate(getContext(), R.layout.start_up_large_pad, null);
                    startUpView = padLayout.findViewById(R.id.dock_startup);
                } else {
                    startUpView = (StartUpView) View.inflate(getContext(), R.layout.start_up_large, null);
                }
            } else {
                if (Utils.isDesktopPad()) {
                    padLayout = (LinearLayout) View.inflate(getContext(), R.layout.start_up_for_pad, null);
                    startUpView = padLayout.findViewById(R.id.dock_startup);
                } else {
                    startUpView = (StartUpView) View.inflate(getContext(), R.layout.start_up, null);
                }
            }
            // code 2 runs setupViews on this dialog
            startUpView.setAttachWindowListener(new StartUpTask(2, this));
        }
    }

    @Override
    public void onAction() {
        dismissWindow(false);
    }

    void pauseView() {
        if (startUpView != null) {
            startUpView.cancelDragDelegate();
        }
    }

    /**
     * The keyboard is hidden and the callback is notified only when the dialog was showing;
     * destroy applies either way and clears the views and the data-change listener, so the next
     * inflateViews starts over.
     */
    void dismissWindow(boolean destroy) {
        if (isShowing()) {
            if (startUpView != null) {
                startUpView.hideSearchKeyboard();
            }
            dismiss();
            if (windowListener != null) {
                windowListener.onAction();
            }
        }
        if (destroy) {
            padLayout = null;
            startUpView = null;
            StartUpDataManager.getInstance(getContext()).setDisplayItemsDataChangeListener(null);
        }
    }

    void setWallpaper(Bitmap wallpaper) {
        this.wallpaper = wallpaper;
    }

    /**
     * Both views receive the same alpha; on pads startUpView sits inside padLayout, so its alpha
     * compounds with the parent's.
     */
    void setContentAlpha(int alpha) {
        if (padLayout != null) {
            padLayout.setAlpha(alpha);
        }
        if (startUpView != null) {
            startUpView.setAlpha(alpha);
        }
    }

    /**
     * Does nothing while showing; otherwise a new base RelativeLayout is inflated each time, the
     * panel is sized from the mode's layout params and lifted above the dock by a dock_height
     * bottom margin.
     */
    void showWindow() {
        if (!isShowing()) {
            layoutParams = mode.getLayoutParams();
            inflateViews();
            View startUpBaseView = View.inflate(getContext(), R.layout.start_up_base_view, null);
            if (startUpBaseView instanceof RelativeLayout) {
                RelativeLayout baseView = (RelativeLayout) startUpBaseView;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutParams);
                params.bottomMargin = getContext().getResources().getDimensionPixelSize(R.dimen.dock_height);
                // On pads, padLayout is added instead of startUpView, because padLayout is the
                // parent that holds it.
                if (Utils.isDesktopPad()) {
                    padLayout.setLayoutParams(params);
                    baseView.addView(padLayout);
                } else {
                    startUpView.setLayoutParams(params);
                    baseView.addView(startUpView);
                }
                setContentView(baseView);
                show();
            } else {
                SystemUiHelper.logError("StartUpBaseView", "showWindow error: startUpBaseView is not RelativeLayout!");
            }
        }
    }

    /**
     * Returns early on a null or recycled bitmap, before wallpaper is replaced, so an unusable
     * bitmap leaves the previous one in place.
     */
    void captureBackground(Bitmap wallpaperBitmap) {
        if (wallpaperBitmap == null || wallpaperBitmap.isRecycled()) {
            return;
        }
        wallpaper = wallpaperBitmap;
        boolean isDesktopPad = Utils.isDesktopPad();
        Point displaySize = new Point();
        WindowManager wm = getContext().getSystemService(WindowManager.class);
        if (wm == null) {
            SystemUiHelper.logError("StartUpBaseView", "windowManager is null.");
            return;
        }
        // Uses the cached PC display if there is one, otherwise the default display, and measures
        // the scale against that display's real width.
        Display display = Utils.getCachedPcDisplay(getContext());
        if (display == null) {
            display = wm.getDefaultDisplay();
        }
        display.getRealSize(displaySize);
        int[] location = new int[2];
        // Inflates the views if needed so there is a view to locate and measure.
        inflateViews();
        int startUpWidth;
        int startUpHeight;
        if (isDesktopPad) {
            padLayout.getLocationInWindow(location);
        } else {
            startUpView.getLocationInWindow(location);
        }
        // layoutParams is set only by showWindow; before the first show, the size comes from an
        // unspecified measure instead.
        if (layoutParams != null) {
            startUpWidth = layoutParams.width;
            startUpHeight = layoutParams.height;
        } else {
            if (isDesktopPad) {
                padLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                startUpHeight = padLayout.getMeasuredHeight();
                startUpWidth = padLayout.getMeasuredWidth();
            } else {
                startUpView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                startUpHeight = startUpView.getMeasuredHeight();
                startUpWidth = startUpView.getMeasuredWidth();
            }
        }

        // Example: a 1280-wide wallpaper on a 2560-wide display gives scale 0.5, so a panel at
        // (100, 400) sized 800x600 reads wallpaper rect (50, 200, 450, 500) and stretches it over
        // the full 800x600 bitmap.
        float scale = (((float) wallpaper.getWidth()) / displaySize.x);
        Rect src = new Rect(0, 0, startUpWidth, startUpHeight);
        Rect tmpDst = new Rect(
                Math.round(location[0] * scale),
                Math.round(location[1] * scale),
                Math.round((location[0] + startUpWidth) * scale),
                Math.round((location[1] + startUpHeight) * scale));
        Bitmap bitmap = Bitmap.createBitmap(startUpWidth, startUpHeight, Bitmap.Config.ARGB_8888);
        if (bitmap != null) {
            bitmap.setDensity(Utils.getDensityDpi(getContext()));
            Canvas canvas = new Canvas(bitmap);
            canvas.setDensity(Utils.getDensityDpi(getContext()));
            if (!(mode instanceof LargeStartUpItemSpec)) {
                Path path = new Path();
                path.setFillType(Path.FillType.EVEN_ODD);
                int radius = getContext().getResources().getDimensionPixelSize(R.dimen.start_up_window_bg_radius);
                RectF rectF = new RectF(0, 0, startUpWidth, startUpHeight);
                // Radius pairs run top-left, top-right, bottom-right, bottom-left, so only the top
                // two corners are rounded.
                float[] paddings = { radius, radius, radius, radius, 0, 0, 0, 0 };
                path.addRoundRect(rectF, paddings, Path.Direction.CW);
                canvas.clipPath(path);
            }
            // drawBitmap takes the source rect second, so tmpDst is the region read from the
            // wallpaper and src is the destination covering the whole new bitmap.
            canvas.drawBitmap(wallpaper, tmpDst, src, null);
            // The default color is then blended over the cropped wallpaper and stays inside the
            // rounded clip when one is set.
            canvas.drawColor(getContext().getColor(R.color.startup_wallpaper_default_color));
            BitmapDrawable drawable = new BitmapDrawable(getContext().getResources(), bitmap);
            if (isDesktopPad) {
                padLayout.setBackground(drawable);
            } else {
                startUpView.setBackground(drawable);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        // Switching mode destroys the views first, so showWindow inflates the layout that matches
        // the new mode.
        if (view.getId() == R.id.btn_witch_win_mode) {
            dismissWindow(true);
            mode = StartupWindowManager.switchWindowMode(getContext());
            showWindow();
        } else if (view.getId() == R.id.startup_lock) {
            // The locked view is always shown; locking the device and releasing the wake lock
            // happen only when the application context is a SystemUIApplication, and the dialog is
            // destroyed in every case.
            LockScreenWindow.getInstance(getContext()).showLockedView();
            if (getContext().getApplicationContext() instanceof SystemUIApplication) {
                SystemUIApplication app = (SystemUIApplication) getContext().getApplicationContext();
                WindowManagerEx.lockNow(null);
                app.releaseWakeLock();
            }
            dismissWindow(true);
        } else if (view.getId() == R.id.startup_exit) {
            // Exit sends a mode-switch broadcast that only receivers holding the SWITCH_MODE
            // permission get, and leaves the dialog open.
            Intent intent = new Intent();
            intent.setAction("com.android.server.pc.action.SWITCH_MODE");
            getContext().sendBroadcast(intent, "com.hihonor.permission.SWITCH_MODE");
        } else if (view.getId() == R.id.startup_settings) {
            dismissWindow(true);
            // Starts the settings package's launcher activity in a new task, which a non-activity
            // context needs; if no such activity exists, the failure is only logged.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            final String settingPackage = "com.android.settings";
            intent.setPackage(settingPackage);
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                SystemUiHelper.logWarn("StartUpBaseView", " fail to start activity.intent:" + intent);
            }
        } else {
            SystemUiHelper.logDebug("StartUpBaseView", "Other item.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUiHelper.logInfo("StartUpBaseView", "StartUpBaseView onCreate.");
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.requestFeature(Window.FEATURE_NO_TITLE);
        if (!Utils.isDesktopPad()) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG;
        if (Utils.isLayoutRtl(getContext())) {
            params.gravity = Gravity.BOTTOM | Gravity.END;
        } else {
            params.gravity = Gravity.BOTTOM | Gravity.START;
        }
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        params.setTitle("StartUpWindow");
        params.token = new Binder();
        window.setAttributes(params);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        boolean mOutsideTouch = false;
        int[] location = new int[2];
        if (Utils.isDesktopPad()) {
            if (padLayout == null) {
                mOutsideTouch = false;
            } else {
                padLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int measuredWidth = padLayout.getMeasuredWidth();
                padLayout.getLocationOnScreen(location);
                mOutsideTouch = (x > measuredWidth + location[0]
                        || x < location[0]
                        || y < location[1]);
            }
        } else {
            if (startUpView == null) {
                mOutsideTouch = false;
            } else {
                startUpView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int measuredWidth = startUpView.getMeasuredWidth();
                startUpView.getLocationOnScreen(location);
                mOutsideTouch = (x > measuredWidth + location[0]
                        || x < location[0]
                        || y < location[1]);
            }
        }

        // Nothing is dismissed while a drag view exists; on pads only ACTION_DOWN dismisses, while
        // on other devices any outside event, such as a move, does.
        if (mOutsideTouch && startUpView != null && !startUpView.hasDragView()) {
            if (Utils.isDesktopPad()) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dismissWindow(false);
                }
            } else {
                dismissWindow(false);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * The callback is told each time a showing dialog is dismissed.
     */
    void registerWindowListener(StartupCallback callback) {
        windowListener = callback;
    }

    /**
     * Stored for setupViews, which hands it to startUpView; a listener set after setupViews has
     * run does not reach the current views.
     */
    void setStartupTouchListener(IndexListener listener) {
        touchListener = listener;
    }
}
