/*
 * Image view that positions its drawable with its own matrix so the image covers the whole view.
 * The matrix is recomputed whenever the frame size changes or a new image is set. Recalculation
 * starts only after the first frame change has been seen.
 */
package com.hihonor.systemui.taskview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;

/**
 * A custom view for thumbnail image display.
 *
 */
public class ThumbnailImageView
        extends HwImageView
{
    private Matrix imageMatrix;

    /**
     * Stays false until setFrame first reports a change. While it is false, updateMatrix returns
     * before reading imageMatrix, so image setters that run before the constructor assigns that
     * field return early.
     */
    private boolean laidOut;

    public ThumbnailImageView(Context context)
    {
        this(context, null, 0);
        setScaleType(ScaleType.MATRIX);
    }

    public ThumbnailImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
        setScaleType(ScaleType.MATRIX);
    }

    public ThumbnailImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
        laidOut = false;
        this.imageMatrix = new Matrix();
    }

    protected final boolean setFrame(int left, int top, int right, int bottom)
    {
        boolean changed = super.setFrame(left, top, right, bottom);
        if (changed)
        {
            laidOut = true;
            updateMatrix(right - left, bottom - top);
        }
        return changed;
    }

    public void setImageDrawable(Drawable drawable)
    {
        super.setImageDrawable(drawable);
        updateMatrix(getWidth(), getHeight());
    }

    public void setImageResource(int resource)
    {
        super.setImageResource(resource);
        updateMatrix(getWidth(), getHeight());
    }

    public void setImageURI(Uri uri)
    {
        super.setImageURI(uri);
        updateMatrix(getWidth(), getHeight());
    }

    // Scales the drawable to cover the view, centered along its longer side.
    private void updateMatrix(int width, int height)
    {
        if (!laidOut)
        {
            return;
        }
        Drawable drawable = getDrawable();
        if (drawable == null)
        {
            return;
        }
        Matrix matrix = imageMatrix;
        int imageWidth = drawable.getIntrinsicWidth();
        int imageHeight = drawable.getIntrinsicHeight();
        // Takes the larger of the two scale ratios so the scaled image fills both dimensions and
        // crops the other.
        float ratioWidth = (float) width / imageWidth;
        float ratioHeight = (float) height / imageHeight;
        float mainRatio;
        if (ratioHeight > ratioWidth)
        {
            mainRatio = ratioHeight;
        } else
        {
            mainRatio = ratioWidth;
        }
        // Example: a 200 by 400 image in a 300 by 300 view scales by 1.5 to 300 by 600. Shifting
        // by -100, scaling, then shifting by 150 spans x from 0 to 300, with the top 300 rows
        // visible.
        if (imageWidth < imageHeight)
        {
            matrix.setTranslate(-(imageWidth / 2.0f), 0.0f);
            matrix.postScale(mainRatio, mainRatio, 0.0f, 0.0f);
            matrix.postTranslate(width / 2.0f, 0.0f);
        } else
        {
            matrix.setTranslate(0.0f, -(imageHeight / 2.0f));
            matrix.postScale(mainRatio, mainRatio, 0.0f, 0.0f);
            matrix.postTranslate(0.0f, height / 2.0f);
        }
        setImageMatrix(matrix);
    }
}
