/*
 * Runs the startup panel: a root AppBrowseView grid, a stack of FolderBrowseView pages faded in
 * over it, and a search field driven by AppSearchWatcher. Touches pass through rootTouchListener
 * and onInterceptTouchEvent to FolderViewDelegate and then to the PagerViewDelegate of whichever
 * grid is on top. A release that ends a drag becomes, 500 ms later, a desktop or dock shortcut
 * broadcast. Clicks and long presses arrive through the MouseViewCallback methods, which launch
 * apps, open folders, run file operations, show context menus or start drags. init must run after
 * inflation and before most other methods, since it creates the controllers and delegate they use;
 * attach and detach reset the ready flag, menus and cached item height, and closing goes through
 * dismissIfIdle.
 */
package com.hihonor.systemui.dock.startup;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.hihonor.android.content.ContextEx;
import com.hihonor.android.content.IntentExEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.receivers.LocalBroadcasts;
import com.hihonor.systemui.base.MouseViewCallback;
import com.hihonor.systemui.base.PcNotchUtils;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.Utils;
import com.hihonor.systemui.dock.IndexListener;
import com.hihonor.systemui.dock.search.FileProxy;
import com.hihonor.systemui.dock.search.FileSearchAdapter;
import com.hihonor.systemui.dock.startup.data.AppDisplayItem;
import com.hihonor.systemui.dock.startup.data.DisplayItem;
import com.hihonor.systemui.dock.startup.data.FolderDisplayItem;
import com.hihonor.systemui.dock.startup.data.StartUpDataItem;
import com.hihonor.systemui.dock.startup.data.StartUpDataManager;
import com.hihonor.systemui.dock.startup.draggridview.DragSource;
import com.hihonor.systemui.dock.startup.draggridview.FolderViewDelegate;
import com.hihonor.systemui.dock.startup.draggridview.PagerViewDelegate;
import com.hihonor.uikit.phone.hwedittext.widget.HwEditText;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class StartUpView extends RelativeLayout
        implements MouseViewCallback,
        View.OnClickListener,
        CrossFadeListener.AnimationCallback,
        AppBrowseView.NavBackHandler,
        StartUpDataManager.DisplayItemsDataChangeListener {
    public static final int DEFAULT_FLAG = 0;
    private static final String TAG = "StartUpView";
    /**
     * Set from Utils.getExplorerPackageName in every constructor; being static, the latest
     * constructed view's value applies to all instances. Any app launch whose package equals it
     * gets FLAG_ACTIVITY_MULTIPLE_TASK.
     */
    private static String sCachedPackageName = "";
    /**
     * Stack of opened folder pages: the last entry is on top and visible, and the entry below it
     * (or appBrowseView when only one is open) is what a pop returns to. It is created on the
     * first folder open, so it may be null, and every reader here treats null as empty.
     */
    ArrayList<FolderBrowseView> folderViews;
    private FrameLayout browseViewContainer;
    private AppBrowseView appBrowseView;
    private StartupCallback startUpCallback;
    /**
     * Last accepted touch position in view coordinates, written by rootTouchListener and
     * onInterceptTouchEvent; later moves closer than 1 dp to it on both axes are ignored.
     */
    private float lastTouchX;
    private float lastTouchY;
    private AppSearchWatcher searchController;
    private AppRightClickDelegate appDragController;
    private FileOperationMenu searchDragController;
    private CrossFadeListener browseViewSwitchAnimation;
    /**
     * Raw screen point where onMouseUp last opened a context menu; cancelPressIfMoved closes the
     * menus once the pointer moves more than 20 dp away from it on either axis.
     */
    private float downRawX;
    private float downRawY;
    private HwEditText searchEdit;
    private FolderViewDelegate folderViewDelegate;
    private Runnable attachWindowCallback;
    /**
     * Set to true once the ready callback of the folder view delegate has run.
     */
    private boolean ready = false;
    /**
     * Whether the DockView is displayed at the bottom of the desktop. Default value is true.
     */
    private boolean dockAtBottom = true;
    /**
     * Item height taken from the current window's max height; -1 means not read yet.
     * onDetachedFromWindow resets it so the next use reads the window config again.
     */
    private int itemHeight = -1;
    private IndexListener startupTouchListener;
    /**
     * Root touch handler: drops multi-touch and tiny moves, closes menus after a long move, clamps
     * dragged items, lets the folder delegate and grid delegate consume the event, and closes the
     * panel on a down outside its bounds.
     */
    private View.OnTouchListener rootTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(final View view, final MotionEvent event) {
            if (event.getPointerCount() > 1) {
                // intercept multi touch event.
                return true;
            }

            SystemUiHelper.logInfo(TAG, "StartUpView onTouch. event.action = " + event.getAction());

            // With density 2, eventSlop is 2 px and cancelDistance is 40 px.
            final float density = getResources().getDisplayMetrics().density;
            final float eventSlop = density * 1;
            final float cancelDistance = density * 20;

            // Ignore tiny moves.
            if (event.getAction() == MotionEvent.ACTION_MOVE
                    && Math.abs(lastTouchX - event.getX()) < eventSlop
                    && Math.abs(lastTouchY - event.getY()) < eventSlop) {
                return false;
            }
            // Runs before the slop bookkeeping so that an open context menu closes as soon as the
            // pointer has left the point where the menu opened.
            cancelPressIfMoved(StartUpView.this, event, cancelDistance);

            lastTouchX = event.getX();
            lastTouchY = event.getY();
            final int x = (int) event.getX();
            final int y = (int) event.getY();
            // May rewrite the event's location while an item of type 2 is dragged, so the delegate
            // calls below see the clamped point.
            handleFolderViewTouchEvent(event);

            final CrossFadeListener animation = getBrowseViewSwitchAnimation();
            final boolean hasAnimation = animation != null;
            // The delayed drop and grid handling only run when the folder delegate reports that it
            // took the event.
            if (folderViewDelegate != null && folderViewDelegate.dispatchTouch(event, hasAnimation)) {
                // Handle the post-delay events.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    postDelayed(new Runnable() {
                        // A copy is taken because the framework recycles the original event after
                        // dispatch; the copy is recycled in run whether or not the drop happens.
                        private final MotionEvent dropEvent = MotionEvent.obtain(event);

                        @Override
                        public void run() {
                            // ready is cleared on each attach and set by readyRunnable, so a drop
                            // is only made once the folder delegate has signalled ready.
                            if (ready) {
                                dropItemAtLocation(StartUpView.this, dropEvent, x, y);
                            }
                            dropEvent.recycle();
                        }
                    }, 500);
                }
                // While a folder crossfade runs the event is consumed here, so the grid delegate
                // never sees it.
                if (hasAnimation) {
                    // No touch event processing is allowed when folder animation is in progress
                    return true;
                }
                if (getGridDelegate().handleTouchEvent(event)) {
                    return true;
                }
            }

            // The window is dismissed when clicking outside of it.
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    && isTouchOutside(StartUpView.this, event)) {
                dismissIfIdle();
            }
            return false;
        }
    };
    /**
     * Notifies the startup callback of user activity.
     */
    private FileSearchAdapter.SearchResultMarker searchCallback = new FileSearchAdapter.SearchResultMarker() {
        @Override
        public void onSearchResult() {
            if (startUpCallback != null) {
                startUpCallback.onAction();
            }
        }
    };
    /**
     * Given to FolderViewDelegate so the delegate can close the top folder with the usual
     * crossfade.
     */
    private Runnable popFolderRunnable = new Runnable() {
        @Override
        public void run() {
            popFolderView();
        }
    };
    /**
     * Given to FolderViewDelegate as its ready callback; it sets the dialog content alpha to 0,
     * the reverse of the alpha 1 set on attach, and enables delayed drops.
     */
    private Runnable readyRunnable = new Runnable() {
        @Override
        public void run() {
            if (startUpCallback instanceof StartUpDialog) {
                ((StartUpDialog) startUpCallback).setContentAlpha(0);
            }
            ready = true;
        }
    };
    /**
     * View that received a touch long press; cleared by clearPressedRunnable or by
     * cancelPressIfMoved when the finger moves away.
     */
    private View pressedView;
    /**
     * Posted with zero delay after a touch long press, so pressedView lasts only until the next
     * message loop pass unless a long move clears it first.
     */
    private Runnable clearPressedRunnable = new Runnable() {
        @Override
        public void run() {
            if (pressedView != null) {
                removeCallbacks(clearPressedRunnable);
                pressedView = null;
            }
        }
    };

    public StartUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The constructor only installs the root touch listener and caches the package name; init
        // wires up everything else.
        setOnTouchListener(rootTouchListener);
        uploadFileManager(context);
    }

    /**
     * Cancels any running crossfade first so two switches never run at once, then removes the top
     * folder from the stack. For example, with two folders open the top one fades out and the
     * first fades back in; with one open, appBrowseView returns. With no folders it only cancels
     * the animation.
     */
    private void popFolderView() {
        if (browseViewSwitchAnimation != null) {
            browseViewSwitchAnimation.cancel();
            browseViewSwitchAnimation = null;
        }

        final int foldersCount = folderViews == null ? 0 : folderViews.size();
        if (foldersCount > 0) {
            final FolderBrowseView removeView = folderViews.get(foldersCount - 1);
            View showView;
            if (foldersCount > 1) {
                showView = folderViews.get(foldersCount - 2);
            } else {
                showView = appBrowseView;
            }
            folderViews.remove(foldersCount - 1);
            // Switch back animation of folder browse view.
            browseViewSwitchAnimation = new CrossFadeListener(showView, removeView, true, browseViewContainer, this);
            browseViewSwitchAnimation.start();
        }
    }

    /**
     * Limits dragging to the top folder's inner grid: horizontally the container edges inset by
     * the folder's padding, vertically the inner grid's top and bottom. With no folder open the
     * bounds are left as they were, but the delegate is still attached with the item height.
     */
    private void updateDragBounds() {
        final int foldersCount = folderViews != null ? folderViews.size() : 0;
        if (foldersCount > 0) {
            FolderBrowseView foldView = folderViews.get(foldersCount - 1);
            final View indicator = foldView.getAppBrowseView();
            final Rect rect = new Rect();
            rect.left = browseViewContainer.getLeft() + foldView.getPaddingLeft();
            rect.top = indicator.getTop();
            rect.right = browseViewContainer.getRight() - foldView.getPaddingRight();
            rect.bottom = indicator.getBottom();
            folderViewDelegate.setBounds(rect);
        }

        if (itemHeight < 0) {
            itemHeight = StartupWindowManager.getCurrentWindow().getMaxHeight();
        }
        folderViewDelegate.attach(itemHeight, this);
    }

    /**
     * Converts view coordinates to screen coordinates before notifying the index listener; e.g.
     * with the view at (200, 300) on screen, a touch at (50, 40) is reported as (250, 340).
     * Nothing is sent while a dragged item's position is being clamped.
     */
    private void dispatchToStartupTouchListener(final boolean dragViewExisted,
                                                final int x, final int y,
                                                final MotionEvent event) {
        if (startupTouchListener != null && !dragViewExisted) {
            final int[] location = new int[2];
            this.getLocationOnScreen(location);
            final int onScreenX = x + location[0];
            final int onScreenY = y + location[1];
            startupTouchListener.onIndexChanged(onScreenX, onScreenY, event.getAction());
        }
    }

    /**
     * For a dragged item whose data type is 2, keeps the event within the panel: x lies between 0
     * and width minus itemHeight, and y between the container top plus itemHeight and the view
     * height. A drag source with no display item returns without notifying the listener.
     */
    private void handleFolderViewTouchEvent(MotionEvent event) {
        boolean dragViewExisted = false;
        final int x = (int) event.getX();
        final int y = (int) event.getY();

        if (folderViewDelegate == null) {
            dispatchToStartupTouchListener(dragViewExisted, x, y, event);
            SystemUiHelper.logWarn(TAG, "mFolderViewDelegate is null.");
            return;
        }

        DragSource dragSource = folderViewDelegate.getDragSource();
        if (dragSource != null) {
            DisplayItem displayItem = dragSource.getDisplayItem();
            if (displayItem == null) {
                return;
            }
            StartUpDataItem dataItem = displayItem.getItem();
            if (dataItem != null && dataItem.getType() == 2) {
                // Clamp the touch location to the bounds of this view.
                if (itemHeight < 0) {
                    itemHeight = StartupWindowManager.getCurrentWindow().getMaxHeight();
                }
                int locationX = 0;
                // Example: width 1000 and itemHeight 80 turn x = 950 into 920, x = 500 stays 500,
                // and a negative x becomes 0.
                if (x > (getWidth() - itemHeight)) {
                    locationX = getWidth() - itemHeight;
                } else if (x >= 0) {
                    SystemUiHelper.logWarn(TAG, "Invalid branch.");
                    locationX = x;
                }
                // Example: container top 100 and itemHeight 80 give 180; y = 150 becomes 180, y =
                // 400 stays 400, and a y past the view height becomes the height.
                int windowTop = browseViewContainer.getTop() + itemHeight;
                if (y >= windowTop) {
                    if (y > getHeight()) {
                        windowTop = getHeight();
                    } else {
                        SystemUiHelper.logWarn(TAG, "Invalid branch.");
                        windowTop = y;
                    }
                }
                // Changes the event itself, so the folder delegate and grid delegate later read
                // the clamped location, while the listener call below is skipped.
                event.setLocation(locationX, windowTop);
                dragViewExisted = true;
            }
        }
        dispatchToStartupTouchListener(dragViewExisted, x, y, event);
    }

    /**
     * Run on an attach only when init has not yet set appBrowseView, just before the delayed item
     * load.
     */
    public void setAttachWindowListener(Runnable runnable) {
        this.attachWindowCallback = runnable;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event == null) {
            return false;
        }
        final int eventKeyCode = event.getKeyCode();
        // Both down and up of Escape or Back are consumed so nothing below sees them, but only the
        // up acts: it closes the top folder if one is open, else tries to close the panel.
        if (eventKeyCode == KeyEvent.KEYCODE_ESCAPE || eventKeyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                final int foldersCount = folderViews != null ? folderViews.size() : 0;
                if (foldersCount > 0) {
                    popFolderView();
                } else {
                    dismissIfIdle();
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns -1 before init has found the root grid.
     */
    public int getTopLevelCurrentPage() {
        return appBrowseView != null ? appBrowseView.getCurrentPage() : -1;
    }

    /**
     * Must run after the layout is inflated, since it looks up the child views by id. Except when
     * this view is created on a notch device in PC mode with a large window spec, it only sets up
     * the grid, the search field, the menus and the folder delegate.
     */
    public void init(StartupCallback callback) {
        startUpCallback = callback;
        browseViewContainer = findViewById(R.id.browse_view_container);

        // Registers this view with the shared data manager for display item change notifications.
        StartUpDataManager.getInstance(getContext()).setDisplayItemsDataChangeListener(this);

        AppBrowseView appBrowseView = findViewById(R.id.app_browse_view);
        appBrowseView.setMouseTouchDelegate(this);
        this.appBrowseView = appBrowseView;

        StartupWindowManager.WindowConfig winCfg = StartupWindowManager.getCurrentWindow();
        HwImageView switchBtn = findViewById(R.id.btn_witch_win_mode);
        switchBtn.setVisibility(View.VISIBLE);
        switchBtn.setImageResource(winCfg.getMaxWidth());

        // init file search views
        searchEdit = findViewById(R.id.startup_search_edit);
        searchEdit.setOnClickListener(new StartUpClickListener(this, 0));
        searchEdit.setOnKeyListener(new StartUpKeyListener(this));

        final View deleteImg = findViewById(R.id.start_search_delete_img);
        deleteImg.setOnClickListener(new StartUpClickListener(this, 1));

        searchEdit.setVisibility(View.VISIBLE);

        // The runnable closes the top folder by swapping visibility only: no animation, and the
        // removed page stays in the container.
        searchController = new AppSearchWatcher(getContext(), browseViewContainer, searchEdit, this.appBrowseView, new Runnable() {
            @Override
            public void run() {
                // Close the top folder without animation.
                final int foldersCount = folderViews == null ? 0 : folderViews.size();
                if (foldersCount > 0) {
                    final FolderBrowseView removeView = folderViews.get(foldersCount - 1);
                    View showView;
                    if (foldersCount > 1) {
                        showView = folderViews.get(foldersCount - 2);
                    } else {
                        showView = StartUpView.this.appBrowseView;
                    }
                    folderViews.remove(foldersCount - 1);
                    removeView.setVisibility(INVISIBLE);
                    showView.setVisibility(VISIBLE);
                }
            }
        });
        // Both menus report user actions through searchCallback, which forwards them to
        // startUpCallback.onAction.
        appDragController = new AppRightClickDelegate(getContext(), searchCallback);
        searchDragController = new FileOperationMenu(getContext(), searchCallback);
        if (searchController != null) {
            HwEditText editText = searchController.getEditText();
            getViewTreeObserver().addOnTouchModeChangeListener(new EditTextTouchModeListener(this, editText));
            // The field starts unfocusable in touch mode; setSearchEditContent and
            // clearSearchAndFocus turn that back on.
            editText.setFocusableInTouchMode(false);
            editText.setOnFocusChangeListener(new EditTextFocusListener(editText));
            editText.setOnTouchListener(new EditTextTouchListener(this, editText));
        }
        // Created last because it needs the two runnables above; until this line the touch
        // handlers see a null delegate and skip folder handling.
        folderViewDelegate = new FolderViewDelegate(this, popFolderRunnable, readyRunnable);

        StartupWindowManager.WindowConfig windowCfg = StartupWindowManager.getCurrentWindow();
        boolean isNotchDevice = PcNotchUtils.isNotchDeviceInPcMode();
        // On a notch device in PC mode with the large window spec, the switch button and search
        // layout margins are moved to make room for the status bar.
        if (isNotchDevice && windowCfg instanceof LargeStartUpItemSpec) {
            Context context = getContext();
            HwImageView view = findViewById(R.id.btn_witch_win_mode);
            if (context == null || view == null) {
                SystemUiHelper.logError("PcNotchUtils", "setNotchScreenViewMargin: the context or view is null.");
            } else {
                boolean isRtlLayout = Utils.isLayoutRtl(context);
                int statusBarWidth = PcNotchUtils.getStatusBarHeight(context);
                SystemUiHelper.logInfo("PcNotchUtils", "setNotchScreenViewMargin: the device layout is Rtl: " + isRtlLayout);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                if (params == null) {
                    SystemUiHelper.logError("PcNotchUtils", "setNotchScreenViewMargin: the params is null.");
                } else {
                    // In RTL the button's end margin equals the status bar height; otherwise it
                    // uses the large padding dimension.
                    if (isRtlLayout) {
                        params.setMarginEnd(statusBarWidth);
                    } else {
                        params.setMarginEnd(context.getResources().getDimensionPixelSize(R.dimen.startup_mode_large_padding_end));
                    }
                    SystemUiHelper.logInfo("PcNotchUtils", "setNotchScreenViewMargin: the marginEnd is " + params.getMarginEnd());
                    view.setLayoutParams(params);
                }
            }

            View layout = (RelativeLayout) findViewById(R.id.startup_search_layout);
            // The search layout's start margin starts at the large search width; in RTL it also
            // adds the large padding and the status bar height, and the end margin is set to 0.
            int defaultMarginStart = context.getResources().getDimensionPixelSize(R.dimen.start_up_large_search_width);
            if (layout == null) {
                SystemUiHelper.logError("PcNotchUtils", "setNotchScreenViewMargin: the context or layoutView is null.");
            } else {
                ViewGroup.LayoutParams rawParams = layout.getLayoutParams();
                if (rawParams instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rawParams;
                    if (Utils.isLayoutRtl(context)) {
                        int statusBarWidth = PcNotchUtils.getStatusBarHeight(context);
                        defaultMarginStart += context.getResources().getDimensionPixelSize(R.dimen.startup_mode_large_padding_end) + statusBarWidth;
                    }
                    params.setMarginStart(defaultMarginStart);
                    params.setMarginEnd(0);
                    layout.setLayoutParams(params);
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (startUpCallback instanceof StartUpDialog) {
            ((StartUpDialog) startUpCallback).setContentAlpha(1);
        }

        setVisibility(View.VISIBLE);
        // Cleared on every attach so that a drop queued in an earlier session cannot run before
        // the folder delegate is ready again.
        ready = false;
        // With the grid already set by init, only the search field gets focus, posted until after
        // layout; otherwise items are loaded 50 ms later.
        if (appBrowseView != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    searchEdit.requestFocus();
                }
            });
        } else {
            if (attachWindowCallback != null) {
                attachWindowCallback.run();
            }
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    final List<DisplayItem> displayItems = StartUpDataManager.getInstance(getContext()).loadDisplayItemsAsync();
                    // Items are only bound if init has set appBrowseView by the time the delayed
                    // load runs.
                    if (displayItems != null && appBrowseView != null) {
                        appBrowseView.initItems(displayItems, StartUpView.this);
                    }
                }
            }, 50);
        }
    }

    @Override
    public void onClick(final View view) {
        // Touch clicks are left to the touch path; other clicks, such as from keys, go through
        // onMouseClick with a null event and so open the item.
        if (view.isInTouchMode()) {
            // No need to handle onClick under touch mode.
            return;
        }
        this.onMouseClick(null, view);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Both menus are closed and the top folder is popped with animation as the panel leaves
        // the window.
        appDragController.dismiss();
        searchDragController.dismissMenu();
        popFolderView();
        setSearchEditContent("");
        itemHeight = -1;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        // More than one pointer is consumed and never reaches child views.
        if (event.getPointerCount() > 1) {
            // intercept multi touch event.
            return true;
        }
        lastTouchX = event.getX();
        lastTouchY = event.getY();
        // When the folder delegate claims the event, the grid delegate finishes the touch as an up
        // and the children receive no more of the gesture.
        if (folderViewDelegate != null && folderViewDelegate.shouldIntercept(event)) {
            getGridDelegate().handleTouchUp(event);
            return true;
        }
        // A down outside the focused search field's on-screen rectangle removes its focus; a down
        // inside leaves the focus as it is.
        if (event.getAction() == MotionEvent.ACTION_DOWN && searchController != null) {
            if (searchController.getEditText().hasFocus()) {
                boolean hasClick = false;
                View editView = searchController.getEditText();
                if (editView != null) {
                    int[] location = new int[2];
                    editView.getLocationOnScreen(location);
                    int editTextLeft = location[0];
                    int editTextTop = location[1];
                    int editTextWidth = editView.getWidth();
                    int editTextHeight = editView.getHeight();
                    if ((event.getRawX() < editTextLeft) || (event.getRawX() > editTextLeft + editTextWidth)
                            || (event.getRawY() < editTextTop) || (event.getRawY() > editTextTop + editTextHeight)) {
                        hasClick = true;
                    }
                }

                if (hasClick) {
                    searchController.getEditText().clearFocus();
                    Utils.focusEditTextDelayed(getContext(), searchController.getEditText(), false);
                }
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * Needs init first, as it uses appBrowseView without a null check.
     */
    public void loadAppItems() {
        final List<DisplayItem> displayItems = StartUpDataManager.getInstance(getContext()).loadDisplayItemsAsync();
        if (displayItems != null) {
            appBrowseView.initItems(displayItems, this);
        }
    }

    public void cancelDragDelegate() {
        if (folderViewDelegate != null) {
            folderViewDelegate.cancel();
        }
    }

    /**
     * Asks for a desktop shortcut through a synchronous local broadcast, then hides the panel and
     * tries to close it. A null or empty package only logs and returns.
     */
    public void createShortcut(String packageName, String className, int pointX, int pointY) {
        if (packageName == null || TextUtils.isEmpty(packageName)) {
            SystemUiHelper.logWarn(TAG, "warning: handleShortcutCreate packageName is null");
            return;
        }
        String pkgName = packageName;
        Intent intent = new Intent("Laucher.broadcast.action.ADDAPPSHORTCUT");
        intent.putExtra("className", className);
        intent.putExtra("point_x", pointX);
        intent.putExtra("point_y", pointY);
        IntentExEx.addHwFlags(intent, 16);

        // pkgName may carry a user id after '#'.
        String[] splitValues = pkgName.split("#");
        if (splitValues.length == 2) {
            int userId = 0;
            try {
                userId = Integer.parseInt(splitValues[1]);
            } catch (NumberFormatException ex) {
                SystemUiHelper.logWarn(TAG, "warning: handleShortcutCreate NumberFormatException");
            }
            intent.putExtra("pkgName", splitValues[0]);
            intent.putExtra("user_id", userId);
        } else {
            intent.putExtra("pkgName", pkgName);
        }
        LocalBroadcasts.sendLocalBroadcast(intent);
        SystemUiHelper.logInfo(TAG, "send broadcast ADDAPPSHORTCUT in handleShortcutCreate. pkgName = "
                + intent.getStringExtra("pkgName"));
        setVisibility(View.GONE);
        dismissIfIdle();
    }

    /**
     * Uses the same "pkg#userId" parsing as createShortcut, with the extra key "pkg_name" and no
     * class name. It is sent with sendBroadcast rather than the synchronous LocalBroadcasts.
     */
    public void createDockShortcut(String packageName, int pointX, int pointY) {
        if (TextUtils.isEmpty(packageName)) {
            SystemUiHelper.logWarn(TAG, "warning: handleShortcutDockCreate packageName is null");
            return;
        }

        String pkgName = packageName;
        Intent intent = new Intent("action_add_to_dock");
        intent.putExtra("point_x", pointX);
        intent.putExtra("point_y", pointY);
        IntentExEx.addHwFlags(intent, 16);

        // pkgName may carry a user id after '#'.
        String[] splitValues = pkgName.split("#");
        if (splitValues.length == 2) {
            int userId = 0;
            try {
                userId = Integer.parseInt(splitValues[1]);
            } catch (NumberFormatException ex) {
                SystemUiHelper.logWarn(TAG, "warning: handleShortcutDockCreate NumberFormatException");
            }

            intent.putExtra("pkg_name", splitValues[0]);
            intent.putExtra("user_id", userId);
        } else {
            intent.putExtra("pkg_name", pkgName);
        }
        // Only receivers registered with this app's LocalBroadcastManager get this intent.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        setVisibility(View.GONE);
        dismissIfIdle();
    }

    /**
     * Hides the soft keyboard for the search field and drops its focus; before init it does
     * nothing.
     */
    public void hideSearchKeyboard() {
        AppSearchWatcher controller = searchController;
        if (controller != null) {
            View view = controller.getEditText();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            view.clearFocus();
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * True only while a drag source exists and has a drag view.
     */
    public boolean hasDragView() {
        if (folderViewDelegate != null) {
            final DragSource dragSource = folderViewDelegate.getDragSource();
            if (dragSource != null && dragSource.getDragView() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * For modes 2, 3 and 4, reloads the root grid, refreshes every open folder and clears the tags
     * that hold the icon views stored when folders were opened; other modes change nothing.
     */
    public void onDisplayModeChanged(int mode) {
        if (mode == 2 || mode == 3 || mode == 4) {
            final List<DisplayItem> displayItems = StartUpDataManager.getInstance(getContext()).loadDisplayItemsAsync();
            appBrowseView.updateItems(displayItems);
            appBrowseView.setTag(null);
            if (folderViews != null) {
                FolderBrowseView browseView = null;
                for (int i = 0; i < folderViews.size(); i++) {
                    browseView = folderViews.get(i);
                    browseView.refreshApps();
                    browseView.setTag(null);
                }
            }
        }
    }

    public void handleBackPressed() {
        final int foldersCount = folderViews == null ? 0 : folderViews.size();
        if (foldersCount > 0) {
            popFolderView();
        } else {
            dismissIfIdle();
        }
    }

    /**
     * Returns without closing while either menu is missing or showing, or while an item is
     * dragged. Otherwise it closes through StartUpDialog (if that is the callback) and clears the
     * drag source.
     */
    public void dismissIfIdle() {
        if (appDragController == null || appDragController.isShowing()) {
            return;
        }
        if (searchDragController == null || searchDragController.isShowing()) {
            return;
        }

        if (folderViewDelegate != null) {
            final DragSource dragSource = folderViewDelegate.getDragSource();
            if (dragSource != null && dragSource.getDragView() != null) {
                return;
            }
        }
        if (startUpCallback instanceof StartUpDialog) {
            ((StartUpDialog) startUpCallback).dismissWindow(true);
        }
        final DragSource dragSource = folderViewDelegate != null ? folderViewDelegate.getDragSource() : null;
        if (dragSource != null) {
            dragSource.clear();
        }
    }

    /**
     * Opens the tagged item: launches an app, pushes a folder page with a crossfade, or runs the
     * default operation on a file result. Clicks are routed here through onMouseClick, and every
     * case returns true.
     */
    @Override
    public boolean onMouseScroll(MotionEvent event, View view) {
        final Object tag = view.getTag();
        if (tag instanceof AppDisplayItem) {
            final AppDisplayItem item = (AppDisplayItem) tag;
            final String itemName = item.getPackageName();
            final String className = item.getClassName();
            String pkgName = itemName;
            int userId = 0;
            // Same "pkg#userId" split as createShortcut; a user id that fails to parse stays 0, so
            // the launch runs as the current user.
            String[] itemInfo = itemName.split("#");
            if (itemInfo.length == 2) {
                pkgName = itemInfo[0];
                try {
                    userId = Integer.parseInt(itemInfo[1]);
                } catch (NumberFormatException ex) {
                    SystemUiHelper.logWarn(TAG, "warning: loadIcon NumberFormatException");
                }
            }
            ComponentName componentName = new ComponentName(pkgName, className);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(componentName);
            if (TextUtils.equals(pkgName, sCachedPackageName)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            }
            try {
                if (userId != 0) {
                    // A non-zero user id launches the activity for that user's handle.
                    ContextEx.startActivityAsUser(getContext(), intent, null, UserHandleEx.getUserHandle(userId));
                } else {
                    getContext().startActivity(intent);
                }
            } catch (ActivityNotFoundException ex) {
                SystemUiHelper.logWarn(TAG, " fail to start activity.intent:" + intent);
            }
            // Reports the launch with a parameter such as {startApp:pkg}.
            final String customParams = String.format(Locale.ROOT, "{startApp:%s}", pkgName);
            Utils.reportHiViewEvent(15, getContext(), customParams);

            dismissIfIdle();
        } else if (tag instanceof FolderDisplayItem) {
            final FolderDisplayItem item = (FolderDisplayItem) tag;
            if (browseViewSwitchAnimation != null) {
                browseViewSwitchAnimation.cancel();
                browseViewSwitchAnimation = null;
            }
            // Initial capacity 10 is only a sizing hint; more folders can be pushed.
            if (folderViews == null) {
                folderViews = new ArrayList<>(10);
            }

            final LayoutInflater inflater = LayoutInflater.from(getContext());
            final FolderBrowseView browseView = (FolderBrowseView) inflater.inflate(R.layout.folder_browse_view, this, false);
            // The folder page is inset by 15% of the container width, e.g. 150 px for a 1000 px
            // container.
            final int padding = (int) (browseViewContainer.getWidth() * 0.15f);
            browseView.bind(item, this, padding, this, view);
            browseViewContainer.addView(browseView);

            final int foldersCount = folderViews.size();
            // The page being covered is the current top folder, or the root grid when none is
            // open.
            final View lastView = foldersCount > 0 ? folderViews.get(foldersCount - 1) : appBrowseView;
            folderViews.add(browseView);

            final HwImageView iconView = view.findViewById(R.id.app_icon);
            // The covered page keeps the clicked item's icon view as its tag; onDisplayModeChanged
            // clears these tags.
            lastView.setTag(iconView);
            browseViewSwitchAnimation = new CrossFadeListener(browseView, lastView, false, null, this);
            browseViewSwitchAnimation.start();
        } else if (tag instanceof FileProxy) {
            searchDragController.sendOperation((FileProxy) tag, 0);
            dismissIfIdle();
        } else {
            SystemUiHelper.logDebug(TAG, "Other item type.");
        }

        // The pressed state of the item is reset 50 ms later in every branch.
        postDelayed(new PressResetRunnable(view), 50);
        return true;
    }

    /**
     * Shows the context menu for an app or file result at the pointer and records the point for
     * cancelPressIfMoved; returns false for other tags or when the menu object is missing.
     */
    @Override
    public boolean onMouseUp(MotionEvent event, View view) {
        final Object tag = view.getTag();
        if (tag instanceof AppDisplayItem) {
            if (appDragController != null) {
                StartupWindowManager.WindowConfig currentWindow = StartupWindowManager.getCurrentWindow();
                if (currentWindow != null) {
                    SystemUiHelper.logDebug(TAG, new StringBuilder()
                            .append("StartUpItemHeight: ")
                            .append(currentWindow.getWidth())
                            .toString());
                }
                updateDragBounds();
                int[] startPoint = new int[2];
                View maskView = this;
                int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
                getLocationOnScreen(startPoint);
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                downRawX = rawX;
                downRawY = rawY;
                // Space below the pointer, down to the panel bottom: with the view top at 100,
                // height 800 and rawY 600 it is 300.
                int bottomSpace = (int) (getHeight() + startPoint[1] - rawY);

                appDragController.show((AppDisplayItem) tag, maskView,
                        (int) rawX, (int) rawY, (int) (screenWidth - rawX),
                        bottomSpace,
                        new StartUpTask(0, this));
                return true;
            }
        } else if (tag instanceof FileProxy) {
            if (searchDragController != null) {
                updateDragBounds();
                final int[] location = new int[2];
                View maskView = this;
                int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
                getLocationOnScreen(location);
                final float rawX = event.getRawX();
                final float rawY = event.getRawY();
                downRawX = rawX;
                downRawY = rawY;
                final int bottomSpace = (int) (getHeight() + location[1] - rawY);
                searchDragController.showMenu((FileProxy) tag, maskView, (int) rawX,
                        (int) rawY, (int) (screenWidth - rawX), bottomSpace,
                        new StartUpTask(1, this));
                return true;
            }
        } else {
            SystemUiHelper.logDebug(TAG, "Other item.");
        }
        return false;
    }

    @Override
    public boolean onMouseClick(MotionEvent event, View view) {
        // Mouse clicks are not handled here; touch and null events, such as from key clicks, open
        // the item through onMouseScroll.
        if (event != null && event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE) {
            return false;
        }
        return this.onMouseScroll(event, view);
    }

    /**
     * With search text present, a long press on an item only shows its menu. Otherwise it starts a
     * drag with the drag view centred on the pointer, and for touch input it also shows the menu
     * and marks the pressed view.
     */
    @Override
    public void onMouseLongPress(MotionEvent event, View view) {
        Object tag = view.getTag();
        if (tag instanceof DisplayItem) {
            if (getSearchEditContent() != null) {
                onMouseUp(event, view);
            } else {
                updateDragBounds();
                // Centres the drag view on the pointer: a 100 px wide view at rawX 500 is placed
                // at x 450.
                folderViewDelegate.moveDragView(view,
                        ((int) event.getRawX()) - (view.getWidth() / 2),
                        ((int) event.getRawY()) - (view.getHeight() / 2));
                getGridDelegate().startDragFromTouch(view, folderViewDelegate.getDragSource());
                if (event.getToolType(0) != MotionEvent.TOOL_TYPE_MOUSE) {
                    onMouseUp(event, view);
                    pressedView = view;
                    postDelayed(clearPressedRunnable, 0);
                }
            }
        } else if (tag instanceof FileProxy) {
            onMouseUp(event, view);
        } else {
            SystemUiHelper.logDebug(TAG, "Other item type.");
        }
    }

    @Override
    public boolean onMouseDown(MotionEvent event, View view) {
        return false;
    }

    @Override
    public boolean onMouseFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY, View view) {
        return false;
    }

    /**
     * A null or empty string returns without changing the field. Otherwise the text is replaced
     * only when it differs, the cursor moves to its end and the field becomes focusable in touch
     * mode.
     */
    public void setSearchEditContent(String content) {
        if (content == null || TextUtils.isEmpty(content)) {
            SystemUiHelper.logWarn(TAG, "setSearchEditContent: content is null");
            return;
        }
        AppSearchWatcher controller = searchController;
        if (controller != null) {
            final HwEditText editText = controller.getEditText();
            if (editText != null && !TextUtils.equals(editText.getText().toString(), content)) {
                editText.setText(content);
                editText.setSelection(content.length());
                editText.setFocusableInTouchMode(true);
            }
        }
    }

    /**
     * Returns the trimmed search text, or null when the controller or field is missing or the text
     * is blank.
     */
    private String getSearchEditContent() {
        if (searchController == null) {
            return null;
        }
        EditText editText = searchController.getEditText();
        if (editText == null) {
            return null;
        }
        String searchContent = editText.getText().toString().trim();
        if (TextUtils.isEmpty(searchContent)) {
            return null;
        }
        return searchContent;
    }

    private void uploadFileManager(Context context) {
        String filemanagerPackage = Utils.getExplorerPackageName(context);
        sCachedPackageName = filemanagerPackage;
    }

    /**
     * Returns the drag delegate of the top folder's inner grid, or of the root grid when no folder
     * is open, after giving it the current screen offsets. Its left offset includes the arrow
     * padding dimension, so each call recomputes it from the present layout.
     */
    public PagerViewDelegate getGridDelegate() {
        final int[] location = new int[2];
        getLocationOnScreen(location);

        final int folderSize = folderViews != null ? folderViews.size() : 0;
        final int pagerTop = browseViewContainer.getTop();
        final PagerViewDelegate delegate;
        final int pagerLeftArrowWidth = getContext().getResources().getDimensionPixelSize(R.dimen.start_up_view_arrow_padding_left);
        if (folderSize > 0) {
            final FolderBrowseView browseView = folderViews.get(folderSize - 1);
            final AppBrowseView appView = browseView.getAppBrowseView();
            delegate = appView.getDragDelegate();
            int paddingLeft = browseViewContainer.getLeft() + browseView.getPaddingLeft() + pagerLeftArrowWidth;
            delegate.setOffsets(paddingLeft, appView.getTop() + pagerTop, location[0], location[1]);
        } else {
            delegate = this.appBrowseView.getDragDelegate();
            delegate.setOffsets(browseViewContainer.getLeft() + pagerLeftArrowWidth, pagerTop, location[0], location[1]);
        }
        return delegate;
    }

    public CrossFadeListener getBrowseViewSwitchAnimation() {
        return browseViewSwitchAnimation;
    }

    public void setStartupTouchListener(IndexListener indexListener) {
        this.startupTouchListener = indexListener;
    }

    /**
     * Each crossfade start reloads the display items into the root grid, so changes made inside a
     * folder show up when returning.
     */
    @Override
    public void onAnimatorStart(CrossFadeListener animation) {
        final List<DisplayItem> displayItems = StartUpDataManager.getInstance(getContext()).reloadDisplayItems();
        appBrowseView.updateItems(displayItems);
    }

    /**
     * Once a crossfade ends, any pending drop point is handed to the grid now on top, and the drag
     * view's current frame is turned into margins so later layouts keep it where it is.
     */
    @Override
    public void onAnimatorEnd(CrossFadeListener animation) {
        final DragSource dragSource = folderViewDelegate.getDragSource();
        final Point dropPoint = dragSource.getDropPoint();

        if (dropPoint != null) {
            getGridDelegate().acceptDroppedItem(dropPoint, folderViewDelegate.getDragSource());
        }
        final View dragView = dragSource.getDragView();
        if (dragView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dragView.getLayoutParams();
            params.alignWithParent = true;
            params.leftMargin = dragView.getLeft();
            params.topMargin = dragView.getTop();
            params.rightMargin = getWidth() - dragView.getRight();
            params.bottomMargin = getHeight() - dragView.getBottom();
            params.width = dragView.getWidth();
            params.height = dragView.getHeight();
            dragView.setLayoutParams(params);
        }
        // Only clears the field when the ended animation is still the current one; a newer switch
        // may already have replaced it.
        if (browseViewSwitchAnimation != null && browseViewSwitchAnimation == animation) {
            browseViewSwitchAnimation = null;
        }
    }

    /**
     * Runs from the delayed drop: resets the grid drag state, then makes a shortcut for the
     * dragged item at the release point converted to screen coordinates. Events other than up or
     * cancel do nothing.
     */
    static void dropItemAtLocation(StartUpView view, MotionEvent event, int x, int y) {
        SystemUiHelper.logInfo(TAG, "handlePostDelay event.getAction() = " + event.getAction());
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            view.getGridDelegate().resetDragState();

            DragSource dragSource = view.folderViewDelegate.getDragSource();
            if (dragSource == null) {
                return;
            }
            final DisplayItem displayItem = dragSource.getDisplayItem();
            if (displayItem == null) {
                SystemUiHelper.logWarn(TAG, "items == null");
                return;
            }
            final int[] location = new int[2];
            view.getLocationOnScreen(location);
            int screenX = x + location[0];
            int screenY = y + location[1];
            // A release below the panel's bottom edge goes to the dock; any other release creates
            // a desktop shortcut.
            if (view.getHeight() < y) {
                final String pkgName = displayItem.getPackageName();
                final String clsName = displayItem.getClassName();
                view.createDockShortcut(pkgName, screenX, screenY);
            } else {
                view.createShortcut(displayItem.getPackageName(), displayItem.getClassName(), screenX, screenY);
            }
        }
    }

    /**
     * Always empties the panel's own search field; the field passed in is refocused only on a
     * desktop pad.
     */
    public static void clearSearchAndFocus(StartUpView view, View searchEdit) {
        //Clear the search Content
        view.searchEdit.setText("");
        if (Utils.isDesktopPad()) {
            searchEdit.setFocusableInTouchMode(true);
            searchEdit.requestFocus();
        }
    }

    /**
     * Down-arrow on key down moves focus to the first item of the root grid once its delegate is
     * initialized; everything else is left unhandled.
     */
    public static boolean handleKeyDown(StartUpView view, int code, KeyEvent event) {
        if (code == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN && view.appBrowseView != null) {
            PagerViewDelegate dragDelegate = view.appBrowseView.getDragDelegate();
            if (dragDelegate.isInitialized()) {
                dragDelegate.focusFirstItem();
                return true;
            }
        }
        return false;
    }

    /**
     * A move beyond minPushDistance on either axis from the menu's opening point drops the pending
     * press and closes both menus.
     */
    static void cancelPressIfMoved(StartUpView view, MotionEvent event, float minPushDistance) {
        if (Math.abs(view.downRawX - event.getRawX()) > minPushDistance
                || Math.abs(view.downRawY - event.getRawY()) > minPushDistance) {
            if (view.pressedView != null) {
                view.removeCallbacks(view.clearPressedRunnable);
                view.pressedView = null;
            }
            if (view.appDragController != null) {
                view.appDragController.dismiss();
            }
            if (view.searchDragController != null) {
                view.searchDragController.dismissMenu();
            }
        }
    }

    /**
     * Left or right of the panel always counts as outside. With the dock at the bottom, so does
     * above or below the panel; otherwise only a point in the bottom dock_height strip or below
     * counts. With the view at y 0, height 1000 and dock height 80, rawY 950 is outside.
     */
    static boolean isTouchOutside(StartUpView view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        int startUpViewHeight = view.getMeasuredHeight();
        int startUpViewWidth = view.getMeasuredWidth();
        boolean dockAtBottom = true;
        if (event.getRawX() > location[0] + startUpViewWidth || event.getRawX() < location[0]) {
            dockAtBottom = true;
        } else if (view.dockAtBottom) {
            dockAtBottom = event.getRawY() > location[1] + startUpViewHeight
                    || event.getRawY() < location[1];
        } else {
            dockAtBottom = event.getRawY() > location[1] + startUpViewHeight
                    - view.getResources().getDimensionPixelSize(R.dimen.dock_height);
        }
        return dockAtBottom;
    }

    /**
     * Told when a file operation is chosen from the search result menu.
     */
    public interface SearchActionListener {
        void onAction();
    }

    /**
     * Told when an uninstall request has been sent from the app menu.
     */
    public interface SearchMarkerCallback {
        void onAppUninstalled();
    }
}
