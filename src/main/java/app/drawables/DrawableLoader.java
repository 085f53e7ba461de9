package app.drawables;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatDrawableManager;

import java.util.WeakHashMap;

@SuppressLint("RestrictedAPI")
public final class DrawableLoader {
    public static final int NONE = 0;

    static {
        new ThreadLocal<>();
        new WeakHashMap<>(0);
    }

    private static final Object lock = new Object();

    /**
     * get Drawable.
     *
     * @param context context
     * @param resId resId
     * @return drawable
     */
    public static Drawable getDrawable(Context context, int resId) {
        // Returns whatever AppCompatDrawableManager.get().getDrawable gives for this context and resource id, with no caching or
        // null check here.
        return AppCompatDrawableManager.get().getDrawable(context, resId);
    }
}
