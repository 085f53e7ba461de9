package com.hihonor.systemui.dock.qs;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

/**
 * A quick settings tile: it keeps one state object, recomputes it in handleUpdateState on the main
 * thread whenever it is asked to refresh, and hands it to its view. The tiles were written in two
 * naming dialects, so each of tileContext/baseContext and tileState/state names the same object.
 *
 * @param <T> the tile's state type
 */
public abstract class QsTile<T extends QsTile.TileState> {
    private static final int MSG_REFRESH = 1;
    protected final Host tileHost;
    protected final Context tileContext;
    protected final Context baseContext;
    protected final Handler handler;
    protected final Handler uiHandler;
    protected final String tag;
    protected final T tileState;
    protected final T state;
    private QsTileView tileView;
    private boolean tileListening;

    /**
     * What a tile needs of the quick settings host.
     */
    public interface Host {
        Context getContext();
    }

    protected QsTile(Host host) {
        tileHost = host;
        tileContext = host.getContext();
        baseContext = tileContext;
        handler = new Handler(Looper.getMainLooper(), this::handleMessage);
        uiHandler = handler;
        tag = getClass().getSimpleName();
        tileState = newTileState();
        state = tileState;
    }

    /** The new state object; tiles override this or newState(). */
    protected T newTileState() {
        return newState();
    }

    @SuppressWarnings("unchecked")
    protected T newState() {
        return (T) new TileState();
    }

    public abstract void setListening(boolean listening);

    protected abstract void handleClick();

    /**
     * Sets the state for the tile's current situation; arg is what refreshState was given.
     */
    protected abstract void handleUpdateState(T state, Object arg);

    /** The label, as the state has it unless the tile knows better. */
    protected String getTileLabel() {
        return tileState.getLabel();
    }

    /** Brings the state up to date when the panel opens. */
    public void handleRefresh() {
        refreshState();
    }

    public final void refreshState() {
        refreshState(null);
    }

    public final void refreshState(Object arg) {
        handler.obtainMessage(MSG_REFRESH, arg).sendToTarget();
    }

    protected final void postRefresh() {
        refreshState();
    }

    /** Refreshes after the given delay in milliseconds. */
    protected final void updateState(int delayMillis) {
        handler.sendMessageDelayed(handler.obtainMessage(MSG_REFRESH), delayMillis);
    }

    private boolean handleMessage(Message msg) {
        if (msg.what == MSG_REFRESH) {
            handleUpdateState(tileState, msg.obj);
            if (tileView != null) {
                tileView.onStateChanged(tileState);
            }
            return true;
        }
        return false;
    }

    /** The view that shows this tile's state (QsPanel). */
    final void setTileView(QsTileView view) {
        tileView = view;
    }

    /** Starts or stops listening, once per change. */
    final void listen(boolean listening) {
        if (tileListening != listening) {
            tileListening = listening;
            setListening(listening);
        }
    }

    final void destroy() {
        listen(false);
        handler.removeCallbacksAndMessages(null);
        tileView = null;
    }

    /**
     * An icon a state shows.
     */
    public abstract static class Icon {
        public abstract Drawable getDrawable(Context context);
    }

    /**
     * A drawable resource icon, one shared instance per resource.
     */
    public static class TileIcons extends Icon {
        private static final SparseArray<TileIcons> ICONS = new SparseArray<>();
        private final int resId;

        private TileIcons(int resId) {
            this.resId = resId;
        }

        public static synchronized Icon get(int resId) {
            TileIcons icon = ICONS.get(resId);
            if (icon == null) {
                icon = new TileIcons(resId);
                ICONS.put(resId, icon);
            }
            return icon;
        }

        @Override
        public Drawable getDrawable(Context context) {
            return context.getDrawable(resId);
        }
    }

    /**
     * An animated drawable resource icon; reset() gives it a fresh, unstarted drawable.
     */
    public static class AnimatedIconState extends Icon {
        private final int resId;
        private Drawable drawable;

        public AnimatedIconState(int resId) {
            this.resId = resId;
        }

        @Override
        public Drawable getDrawable(Context context) {
            if (drawable == null) {
                drawable = context.getDrawable(resId);
            }
            return drawable;
        }

        public void reset() {
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).stop();
            }
            drawable = null;
        }
    }

    /**
     * What a tile shows: icon, label, descriptions, and whether it is on (active). The icon gets
     * the highlighted background only while the tile is on and usable (enabled and available).
     */
    public static class TileState {
        private Icon icon;
        private String label;
        private String contentDescription;
        private String stateDescription;
        private boolean enabled = true;
        private boolean available = true;
        private boolean active;
        private boolean expandable;
        private boolean highlighted = true;

        public Icon getIcon() {
            return icon;
        }

        public void setIcon(Icon icon) {
            this.icon = icon;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getContentDescription() {
            return contentDescription;
        }

        public void setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
        }

        public String getDualLabelContentDescription() {
            return contentDescription;
        }

        public String getStateDescription() {
            return stateDescription;
        }

        public void setStateDescription(String stateDescription) {
            this.stateDescription = stateDescription;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setAvailable(boolean available) {
            this.available = available;
        }

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public void setActivated(boolean activated) {
            setActive(activated);
        }

        public void setExpandable(boolean expandable) {
            this.expandable = expandable;
        }

        public boolean isHighlighted() {
            return highlighted;
        }

        public boolean isAutoMirrorDrawable() {
            return true;
        }

        /** Works out the highlight from whether the tile is usable. */
        public void refresh() {
            highlighted = enabled && available;
        }

        /** Same as refresh(), in the other dialect. */
        public void applyState() {
            refresh();
        }
    }

    /**
     * The state of an on/off tile; its value is also whether it is active.
     */
    public static class BooleanTileState extends TileState {
        private boolean value;

        public boolean isValue() {
            return value;
        }

        public void setValue(boolean value) {
            this.value = value;
            setActive(value);
        }

        public boolean isChecked() {
            return value;
        }

        public void setChecked(boolean checked) {
            setValue(checked);
        }
    }

    /**
     * The state of a signal tile: an overlay icon and the data activity arrows.
     */
    public static class SignalState extends TileState {
        private int overlayIconId;
        private boolean wideOverlayIcon;
        private boolean activityIn;
        private boolean activityOut;

        public int getOverlayIconId() {
            return overlayIconId;
        }

        public boolean isWideOverlayIcon() {
            return wideOverlayIcon;
        }

        public boolean isActivityIn() {
            return activityIn;
        }

        public boolean isActivityOut() {
            return activityOut;
        }
    }
}
