/*
 * Shows a tip screen for the draw pen as a transparent, edge-to-edge activity and records whether
 * the tip should appear again. onCreate picks a portrait or landscape layout, routes clicks on the
 * root view and on the button to onClick, and registers the activity with SystemUIApplication;
 * onDestroy unregisters it. Only the button writes the checkbox choice into the shared
 * LighterDrawController, while a tap on the root view just closes the screen.
 */
package com.hihonor.systemui.mk.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.hihonor.android.view.WindowManagerEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.SystemUIApplication;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.Utils;
import com.hihonor.systemui.base.WindowStyleUtil;
import com.hihonor.systemui.mk.lighterdrawer.LighterDrawController;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox;

public class DrawTipActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "DrawTipActivity";

    private LighterDrawController controller;

    private HwCheckBox checkBox;

    private View contentView;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // Window features and flags are set before super.onCreate and setContentView, because
        // requestWindowFeature throws once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        WindowManagerEx.LayoutParamsEx.setDisplayCutoutModeAlways(params);
        getWindow().setAttributes(params);
        getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        if (Utils.isCurvedScreen()) {
            WindowStyleUtil.applyStatusBarStyle(getWindow());
        }
        super.onCreate(savedInstanceState);
        // The landscape layout is chosen only when the screen is in landscape, not in multi-window
        // mode and not a foldable whose fold display mode is 1; every other case uses the portrait
        // layout.
        boolean isFoldScreenExpand = Utils.isFoldableScreen() && Utils.getFoldDisplayMode() == 1;
        if (isFoldScreenExpand || isInMultiWindowMode()
                || getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.first_click_pen_tips);
        } else {
            setContentView(R.layout.first_click_pen_tips_land);
        }
        View rootView = findViewById(R.id.mk_draw_tip_layout);
        contentView = findViewById(R.id.mk_draw_tip_content);
        rootView.setOnClickListener(this);
        // Returns the process-wide controller; this context is used only if no usable instance
        // exists yet.
        controller = LighterDrawController.getInstance(this);
        checkBox = findViewById(R.id.cb_dont_prompt);
        HwButton button = findViewById(R.id.mk_draw_tip_button);
        button.setOnClickListener(this);
        Utils.setFullScreenIfLandscape(this);
        ((SystemUIApplication) getApplicationContext()).addActivity(this);
        if (Utils.isCurvedScreen()) {
            WindowStyleUtil.applyWindowBounds(getWindow(), this, contentView, getWindowManager());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Utils.setFullScreenIfLandscape(this);
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        if (getApplicationContext() instanceof SystemUIApplication) {
            ((SystemUIApplication) getApplicationContext()).removeActivity(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        // The checkbox is read on every click, so event 41 is reported for a tap on the root view
        // as well as on the button whenever the box is ticked.
        boolean isChecked = checkBox.isChecked();
        if (isChecked) {
            Utils.reportHiViewEvent(41, this, "");
        }
        int id = view.getId();
        if (id == R.id.mk_draw_tip_button) {
            SystemUiHelper.logVerbose(TAG, "showTips OnClickListener isChecked = " + isChecked);
            Utils.reportHiViewEvent(42, this, "");
            // A ticked box stores false, so isPromptAgain() then returns false and the value is
            // persisted; an unticked box stores true. Closing through the root view leaves the
            // stored value untouched.
            controller.setPromptAgain(!isChecked);
            finish();
        } else if (id == R.id.mk_draw_tip_layout) {
            finish();
        }
    }
}
