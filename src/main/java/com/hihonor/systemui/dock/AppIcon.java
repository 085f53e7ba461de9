/*
 * A dock icon view that tracks the open tasks of one app and shows their state through a small
 * anchor indicator. Tasks are added and removed by stack id, and each change goes through
 * setStatus, which rewrites the status bit field and then redraws the anchor in updateAnchorView.
 * HoverHandler sets and clears the hover bit in that field and forwards enter and exit to the
 * panel's HoverListener. setStatus preserves that bit, so a state change never cancels an ongoing
 * hover.
 */
package com.hihonor.systemui.dock;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;

import java.util.ArrayList;

/**
 * app icon ui component
 */
public class AppIcon extends FrameLayout {
    /**
     * Holds open tasks, at most one per stack id, as enforced by addTask.
     */
    ArrayList<AppEntry> tasks = new ArrayList<>();
    ArrayList taskIds = new ArrayList<>();
    AppPanel.HoverListener panelListener;
    /**
     * Bit field: 1 is set for every open state, 16 for focused, 4096 for died, and 256 while the
     * pointer hovers; updateAnchorView reads only bits 1 and 256. It is package-private so
     * HoverHandler can toggle 256.
     */
    int status = 0;

    private HwImageView anchorView;
    private HwImageView iconView;
    private String packageName;
    private String appLaunchActivityName;
    private String mainActivityName;
    private CharSequence labelName;
    private int pos = 0;
    /**
     * Overwritten by addTask with the user id of the most recently added entry.
     */
    private int userId = 0;
    private boolean pinedApp = false;
    private boolean canPin = true;
    private boolean itemFullscreenShow = false;
    private boolean itemFullscreenChecked = false;

    public AppIcon(Context context, AppPanel.HoverListener listener) {
        super(context);
        panelListener = listener;
        initUiComponents(context);
    }

    public AppIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUiComponents(context);
    }

    private void initUiComponents(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a non-null parent attaches the layout to this view and returns this view,
        // so rootView is this AppIcon; HoverHandler's instanceof check relies on that.
        View rootView = inflater.inflate(R.layout.app_icon, this);
        iconView = rootView.findViewById(R.id.app_icon);
        anchorView = rootView.findViewById(R.id.anchor);
        // Only the icon image reports hover, not the anchor dot.
        iconView.setOnHoverListener(new HoverHandler(rootView, this));
    }

    final void updateAnchorView() {
        // Bit 1 draws the dot as the image and bit 256 draws it as the background, except on the
        // view with id start_up, which never gets the hover background.
        if ((status & 1) != 0) {
            anchorView.setImageResource(R.drawable.dot_normal);
        } else {
            anchorView.setImageDrawable(null);
        }
        if ((status & 256) != 0) {
            if (getId() == R.id.start_up) {
                anchorView.setBackground(null);
            } else {
                anchorView.setBackgroundResource(R.drawable.dot_normal);
            }
        } else {
            anchorView.setBackground(null);
        }
    }

    private void setStatus(Status status1) {
        // Status is reset first except for the hover bit 256, so the clears below never change
        // anything. The hover bit is kept across status changes until the next hover exit.
        status &= 256;
        switch (status1) {
            case APP_UNOPEN:
                status &= ~(1);
                status &= ~(16);
                status &= ~(4096);
                break;
            case APP_OPEN_FOCUSED:
                status |= 1;
                status |= 16;
                status &= ~(4096);
                break;
            case APP_OPEN_UNFOCUSED:
                status |= 1;
                status &= ~(16);
                status &= ~(4096);
                break;
            case APP_DIED:
                status |= 1;
                status |= 4096;
                status &= ~16;
                break;
            default:
                SystemUiHelper.logInfo("AppIcon", "setStatus no match case");
                break;

        }
        updateAnchorView();
    }

    public final void addTask(AppEntry appEntry) {
        // Rejects an equal entry, and any entry that shares a stack id with one already held.
        if (tasks.contains(appEntry)) {
            return;
        }
        int size = tasks.size();
        for (int i = 0; i < size; i++) {
            AppEntry appEntry2 = tasks.get(i);
            if (appEntry2.getStackId() == appEntry.getStackId()) {
                return;
            }
        }
        tasks.add(appEntry);
        // Adding a task always leaves the icon open and unfocused, even if it was focused before.
        setStatus(Status.APP_OPEN_UNFOCUSED);
        userId = appEntry.getUserId();
    }

    public final boolean isCanPin() {
        return canPin;
    }

    public final boolean isItemFullscreenChecked() {
        return itemFullscreenChecked;
    }

    public final boolean isItemFullscreenShow() {
        return itemFullscreenShow;
    }

    public String getAppLaunchActivityName() {
        return appLaunchActivityName;
    }

    public CharSequence getLabelName() {
        return labelName;
    }

    public String getMainActivityName() {
        return mainActivityName;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPos() {
        return pos;
    }

    public int getTaskCount() {
        return tasks.size();
    }

    ArrayList<AppEntry> getTaskList() {
        return tasks;
    }

    public int getUserId() {
        return userId;
    }

    public final boolean isPinedApp() {
        return pinedApp;
    }

    public final boolean hasTaskById(int id) {
        int i = 0;
        for (int size = tasks.size(); i < size; i++) {
            AppEntry appEntry = tasks.get(i);
            // Matches by stack id, the same key that addTask and removeTaskById use.
            if (appEntry != null && appEntry.getStackId() == id) {
                return true;
            }
        }
        return false;
    }

    public final void refreshIconStatus() {
        if (anchorView == null) {
            SystemUiHelper.logWarn("AppIcon", "refreshIconStatus: mAnchorView is null");
            return;
        }
        // Both drawables are cleared first, and setStatus then redraws them from status, so the
        // hover background returns if bit 256 is still set.
        anchorView.setBackground(null);
        anchorView.setImageDrawable(null);
        if (tasks.size() != 0) {
            setStatus(Status.APP_OPEN_UNFOCUSED);
        } else {
            setStatus(Status.APP_UNOPEN);
        }
    }

    public final void clearTasks() {
        tasks.clear();
        setStatus(Status.APP_UNOPEN);
    }

    final void removeTaskById(int num) {
        taskIds.remove(Integer.valueOf(num));
        int size = tasks.size();
        for (int i = 0; i < size; i++) {
            AppEntry appEntry = tasks.get(i);
            if (appEntry.getStackId() == num) {
                // Returns right after the first match: size was read before the loop, so iterating
                // on after a remove would index past the shrunken list.
                tasks.remove(appEntry);
                // When tasks remain, the status is left as it is, so a focused icon stays focused.
                if (tasks.size() == 0) {
                    setStatus(Status.APP_UNOPEN);
                }
                return;
            }
        }
    }

    @Override
    protected final void onVisibilityChanged(View view, int visibility) {
        // 0 is View.VISIBLE, so both INVISIBLE and GONE report a hover exit to the panel even
        // though the pointer never left.
        if (visibility != 0 && panelListener != null) {
            panelListener.onHoverExit(this);
        }
    }

    public void setAppLaunchActivityName(String name) {
        appLaunchActivityName = name;
    }

    public void setCanKillProcess(boolean canKill) {
    }

    /**
     * Gaining focus sets the focused state even with no tasks held; losing focus falls back to
     * open or unopen by task count.
     */
    public void setFocus(boolean focus) {
        if (focus) {
            setStatus(Status.APP_OPEN_FOCUSED);
        } else if (tasks.size() != 0) {
            setStatus(Status.APP_OPEN_UNFOCUSED);
        } else {
            setStatus(Status.APP_UNOPEN);
        }
    }

    public void setImageIcon(Drawable icon) {
        // The drawable becomes the icon view's background rather than its image, so it fills the
        // bounds set by setImageIconSize.
        iconView.setBackground(icon);
    }

    public void setImageIconSize(int iconSize) {
        if (iconView != null) {
            ViewGroup.LayoutParams layout = iconView.getLayoutParams();
            layout.width = iconSize;
            layout.height = iconSize;
            iconView.setLayoutParams(layout);
        }
    }

    public void setIsCanPin(boolean canPin) {
        this.canPin = canPin;
    }

    public void setIsPinedApp(boolean pined) {
        pinedApp = pined;
    }

    public void setItemFullscreenEnabled(boolean fullEnabled) {
    }

    public void setItemFullscreenChecked(boolean checked) {
        itemFullscreenChecked = checked;
    }

    public void setItemFullscreenShow(boolean show) {
        itemFullscreenShow = show;
    }

    public void setLabelName(CharSequence charSequence) {
        labelName = charSequence;
    }

    public void setMainActivityName(String name) {
        mainActivityName = name;
    }

    public void setPackageName(String name) {
        // Also stores the name as the view tag; setPkgName changes only the field.
        packageName = name;
        setTag(name);
    }

    public void setPkgName(String name) {
        packageName = name;
    }

    public void setPos(int position) {
        pos = position;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Maps onto status bits in setStatus: UNOPEN clears 1, 16 and 4096; OPEN_FOCUSED sets 1 and
     * 16; OPEN_UNFOCUSED sets 1; DIED sets 1 and 4096.
     */
    enum Status {
        APP_UNOPEN,
        APP_OPEN_FOCUSED,
        APP_OPEN_UNFOCUSED,
        APP_DIED,
    }
}
