package app.drawables;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.w_2;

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
        // Returns whatever w_2.c().e gives for this context and resource id, with no caching or
        // null check here.
        return w_2.c().e(context, resId);
    }
}
