/*
 * Splits a tile label over two single-line text views: the first line takes the longest run of
 * whole words that fits beside the caret, and the rest of the text goes on the second line, which
 * is hidden when empty. setText resplits at once, and a change of the label's width posts a
 * LayoutRunnable for the label.
 */
package com.hihonor.systemui.dock.qs;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tile label on up to two lines: the first line ends with a caret, the rest of the text that
 * does not fit it goes on the second line.
 */
public class QsDualTileLabel extends LinearLayout {
    private final TextView firstLine;
    private final TextView secondLine;
    private CharSequence text;

    public QsDualTileLabel(Context context) {
        super(context);
        setOrientation(VERTICAL);
        firstLine = newLine(context);
        // Gap of 4 dp between the text and the caret, turned into pixels by the screen density; at
        // density 2 it is 8 px.
        firstLine.setCompoundDrawablePadding(Math.round(4 * getResources().getDisplayMetrics().density));
        secondLine = newLine(context);
        secondLine.setEllipsize(TextUtils.TruncateAt.END);
        secondLine.setVisibility(GONE);
        addView(firstLine, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(secondLine, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER_HORIZONTAL);
        addOnLayoutChangeListener((v, l, t, r, b, oldL, oldT, oldR, oldB) -> {
            // Only a width change can move the split, so a change in height alone posts nothing.
            if (r - l != oldR - oldL) {
                post(new LayoutRunnable(this, 1));
            }
        });
    }

    private static TextView newLine(Context context) {
        TextView line = new TextView(context);
        line.setSingleLine(true);
        line.setGravity(Gravity.CENTER_HORIZONTAL);
        return line;
    }

    public void setFirstLineCaret(Drawable caret) {
        firstLine.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, caret, null);
    }

    public void setTextColor(int color) {
        firstLine.setTextColor(color);
        secondLine.setTextColor(color);
    }

    public void setTypeface(Typeface typeface) {
        firstLine.setTypeface(typeface);
        secondLine.setTypeface(typeface);
    }

    public void setTextSizePx(int size) {
        firstLine.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        secondLine.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setText(CharSequence text) {
        // The same text as before keeps the current split and does no measuring.
        if (!TextUtils.equals(this.text, text)) {
            this.text = text;
            updateText(this);
        }
    }

    public CharSequence getText() {
        return text;
    }

    /**
     * Splits the text at the last space that keeps the first line within the width.
     */
    public static void updateText(QsDualTileLabel label) {
        // A null text counts as empty, which leaves both lines empty and the second one hidden.
        CharSequence text = label.text == null ? "" : label.text;
        // The compound padding of the first line includes the caret and its gap, so the width left
        // is what the text itself may use.
        int width = label.getWidth() - label.getPaddingLeft() - label.getPaddingRight()
                - label.firstLine.getCompoundPaddingLeft() - label.firstLine.getCompoundPaddingRight();
        int split = text.length();
        // Before the first layout the width is 0 or less, and the whole text stays on the first
        // line.
        if (width > 0) {
            // Steps back one word at a time: for "Screen recorder" with room for only "Screen",
            // split goes from 15 to the space at 6, and "Screen" fits.
            while (split > 0 && label.firstLine.getPaint().measureText(text, 0, split) > width) {
                int space = TextUtils.lastIndexOf(text, ' ', split - 1);
                // A space at index 0 counts as no space at all.
                split = space > 0 ? space : 0;
            }
            if (split == 0) {
                // Not even the first word fits, so the whole text stays on the first line.
                split = text.length();
            }
        }
        label.firstLine.setText(text.subSequence(0, split));
        // Drops the space where the text was split, so the second line of the example reads
        // "recorder".
        CharSequence rest = text.subSequence(split, text.length()).toString().trim();
        label.secondLine.setText(rest);
        label.secondLine.setVisibility(rest.length() == 0 ? GONE : VISIBLE);
    }
}
