package com.hihonor.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.hihonor.common.detectors.ClickGestureDetector;
import com.hihonor.common.detectors.KeyPressDetector;
import com.hihonor.launcher.presenters.LauncherPresenter;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;

/**
 * The desktop's icon grid. Touches and mouse clicks go to a ClickGestureDetector and keys to a
 * KeyPressDetector, which turn them into taps, selections, menus, drags and shortcuts on the
 * presenter.
 */
public class PRecyclerView extends HwRecyclerView {
    private ClickGestureDetector gestureDetector;

    private KeyPressDetector keyPressDetector;

    public PRecyclerView(Context context) {
        super(context);
    }

    public PRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initialize(Context context, LauncherPresenter presenter) {
        gestureDetector = new ClickGestureDetector(context, presenter);
    }

    public void setOnKeyEventListener(LauncherPresenter presenter) {
        keyPressDetector = new KeyPressDetector(presenter);
    }

    /**
     * The grid takes the focus, so the keyboard reaches it after a click.
     */
    public void initView() {
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !hasFocus()) {
            requestFocus();
        }
        boolean handled = gestureDetector != null && gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event) || handled;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (keyPressDetector != null && keyPressDetector.onKeyEvent(event.getKeyCode(), event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
