// Stands in for the OEM UI kit's AlphaIndexScroller, which no registry serves: an index bar drawn as an
// androidx item decoration beside the list, with a letter overlay while it is dragged.
package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AlphaIndexScroller extends RecyclerView.ItemDecoration {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String STAR = "\u2606";
    private static final long DISMISS_DELAY_MS = 1500L;
    private static final int NORMAL = 0;
    private static final int ACTIVE = 1;
    private static final int SELECTED = 2;
    private static final int SLIDING = 3;

    private final HwAlphaIndexerRecyclerView recyclerView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private final Runnable dismissOverlay;
    private final int[] colors = new int[4];
    private String[] sections = new String[0];
    private OnIndexedListener listener;
    private boolean includeStar;
    private boolean defaultGap = true;
    private boolean topAlign;
    private boolean reduced;
    private boolean active;
    private boolean overlayShown;
    private int selected = -1;
    private int overlayTopMargin;
    private float density = 1f;
    private float letterHeight;

    public AlphaIndexScroller(Context context, HwAlphaIndexerRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        dismissOverlay = () -> {
            overlayShown = false;
            recyclerView.invalidate();
        };
        paint.setTextAlign(Paint.Align.CENTER);
        initDynamicProp(context);
        initSectionPosition();
        recyclerView.addItemDecoration(this);
    }

    /** Colours by state: normal text, active text, selected text, bar background while sliding. */
    public void setScrollerTextColor(int[] textColors) {
        System.arraycopy(textColors, 0, colors, 0, Math.min(textColors.length, colors.length));
        recyclerView.invalidate();
    }

    public void setSelectedTextColor(int color) {
        colors[SELECTED] = color;
        recyclerView.invalidate();
    }

    /** Puts a star before the letters; it scrolls to the top of the list. */
    public void setIncludeStar(boolean includeStar) {
        this.includeStar = includeStar;
        initSectionPosition();
    }

    /** True spaces the letters evenly at their natural gap; false spreads them over the whole bar. */
    public void useDefaultGap(boolean useDefault) {
        defaultGap = useDefault;
    }

    public void setTopAlign(boolean topAlign) {
        this.topAlign = topAlign;
    }

    public void initDynamicProp(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(12f * density);
    }

    /** Takes the section labels from the adapter when it is a SectionIndexer, else A to Z and '#'. */
    public void initSectionPosition() {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        Object[] labels = adapter instanceof SectionIndexer ? ((SectionIndexer) adapter).getSections() : null;
        if (labels == null) {
            labels = (ALPHABET + HwAlphaIndexerRecyclerView.DIGIT_LABEL).split("");
        }
        int offset = includeStar ? 1 : 0;
        sections = new String[labels.length + offset];
        if (includeStar) {
            sections[0] = STAR;
        }
        for (int i = 0; i < labels.length; i++) {
            sections[i + offset] = String.valueOf(labels[i]);
        }
        selected = -1;
        recyclerView.invalidate();
    }

    /** Places the bar at the right edge of the list, shrinking the letters when they do not fit. */
    public void initOnDrawProp(HwAlphaIndexerRecyclerView view) {
        float height = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        float natural = paint.getTextSize() + 4f * density;
        int count = Math.max(sections.length, 1);
        reduced = natural * count > height;
        letterHeight = reduced || !defaultGap ? height / count : natural;
        float top = view.getPaddingTop() + (topAlign ? 0f : (height - letterHeight * count) / 2f);
        float right = view.getWidth() - view.getPaddingRight();
        bar.set(right - 24f * density, top, right, top + letterHeight * count);
    }

    public void setOnIndexedListener(OnIndexedListener listener) {
        this.listener = listener;
    }

    /** Scrolls the list to the start of a section, or to the position itself without a SectionIndexer. */
    public void scrollToSection(int sectionIndex) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        int position = adapter instanceof SectionIndexer
                ? ((SectionIndexer) adapter).getPositionForSection(sectionIndex) : sectionIndex;
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    public boolean isPointInside(float x, float y) {
        initOnDrawProp(recyclerView);
        return bar.contains(x, y);
    }

    public boolean isAlphaScrollerReduce() {
        return reduced;
    }

    public int getOverlayTopMargin() {
        return overlayTopMargin;
    }

    public void setOverlayTopMargin(int overlayTopMargin) {
        this.overlayTopMargin = overlayTopMargin;
    }

    /** Takes a touch that starts on the bar and every event after it until it ends. */
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!isPointInside(event.getX(), event.getY())) {
                    return false;
                }
                active = true;
                cancelDismissOverlay();
                select(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (active) {
                    select(event.getY());
                }
                return active;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!active) {
                    return false;
                }
                active = false;
                postDismissOverlay();
                recyclerView.invalidate();
                return true;
            default:
                return active;
        }
    }

    private void select(float y) {
        if (sections.length == 0) {
            return;
        }
        int index = (int) ((y - bar.top) / letterHeight);
        index = Math.max(0, Math.min(sections.length - 1, index));
        if (index == selected && overlayShown) {
            return;
        }
        selected = index;
        overlayShown = true;
        int sectionIndex = index - (includeStar ? 1 : 0);
        if (sectionIndex < 0) {
            recyclerView.scrollToPosition(0);
        } else if (recyclerView.getAdapter() instanceof SectionIndexer) {
            scrollToSection(sectionIndex);
        }
        if (listener != null) {
            listener.onIndexed(sections[index], sectionIndex);
        }
        recyclerView.invalidate();
    }

    public void cancelDismissOverlay() {
        recyclerView.removeCallbacks(dismissOverlay);
    }

    public void postDismissOverlay() {
        cancelDismissOverlay();
        recyclerView.postDelayed(dismissOverlay, DISMISS_DELAY_MS);
    }

    /** Restarts the dismissal delay of an overlay that is showing. */
    public void refreshDismissOverlay() {
        if (overlayShown) {
            postDismissOverlay();
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        initOnDrawProp(recyclerView);
        if (active) {
            paint.setColor(colors[SLIDING]);
            canvas.drawRoundRect(bar, bar.width() / 2f, bar.width() / 2f, paint);
        }
        float textSize = paint.getTextSize();
        paint.setTextSize(Math.min(textSize, letterHeight * 0.8f));
        for (int i = 0; i < sections.length; i++) {
            paint.setColor(colors[i == selected && active ? SELECTED : (active ? ACTIVE : NORMAL)]);
            float baseline = bar.top + letterHeight * i + (letterHeight - paint.ascent() - paint.descent()) / 2f;
            canvas.drawText(sections[i], bar.centerX(), baseline, paint);
        }
        paint.setTextSize(textSize);
        if (overlayShown && selected >= 0) {
            drawOverlay(canvas, parent);
        }
    }

    private void drawOverlay(Canvas canvas, RecyclerView parent) {
        int[] overlayColors = recyclerView.getOverlayColor();
        float size = 64f * density;
        float left = (parent.getWidth() - size) / 2f;
        float top = parent.getPaddingTop() + overlayTopMargin + size / 2f;
        paint.setColor(overlayColors[1]);
        canvas.drawRoundRect(new RectF(left, top, left + size, top + size), size / 4f, size / 4f, paint);
        float textSize = paint.getTextSize();
        paint.setTextSize(size / 2f);
        paint.setColor(overlayColors[0]);
        canvas.drawText(sections[selected], left + size / 2f, top + (size - paint.ascent() - paint.descent()) / 2f,
                paint);
        paint.setTextSize(textSize);
    }

    /** Told which label the finger is on; the section index is -1 for the star. */
    public interface OnIndexedListener {
        void onIndexed(String section, int sectionIndex);
    }
}
