/*
 * Shows a help overlay as a transparent, edge-to-edge activity that closes on a tap on its root
 * view. onCreate configures the window, chooses a portrait or landscape layout and registers with
 * SystemUIApplication, which onDestroy undoes. On close, it passes View.VISIBLE to
 * ImitateActivity.setFingerTipsVisibility before finishing.
 */
package com.hihonor.systemui.mk.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.hihonor.android.view.WindowManagerEx;
import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.SystemUIApplication;
import com.hihonor.systemui.base.Utils;
import com.hihonor.systemui.base.WindowStyleUtil;

public class HelpActivity extends Activity implements View.OnClickListener {
    private View contentView;
    /**
     * Every resource lookup, including the orientation check in onCreate, goes through
     * Utils.resetDisplayDensity, so layouts and dimensions use the density that method returns.
     */
    @Override
    public final Resources getResources() {
        return Utils.resetDisplayDensity(super.getResources());
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // All window setup comes before super.onCreate and setContentView, since
        // requestWindowFeature must precede adding content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        if (Utils.isCurvedScreen()) {
            WindowStyleUtil.applyStatusBarStyle(getWindow());
        }
        WindowManager.LayoutParams params = getWindow().getAttributes();
        WindowManagerEx.LayoutParamsEx.setDisplayCutoutModeAlways(params);
        getWindow().setAttributes(params);
        super.onCreate(savedInstanceState);
        // Same rule as the draw tip: landscape, single-window and not a foldable in fold display
        // mode 1 selects the _land layout; anything else gets the portrait one.
        boolean isFoldableScreen = Utils.isFoldableScreen()
                && Utils.getFoldDisplayMode() == 1;
        if (isFoldableScreen || isInMultiWindowMode()
                || getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.mk_help_act_layout);
        } else {
            setContentView(R.layout.mk_help_act_layout_land);
        }
        View rootView = findViewById(R.id.mk_help_layout);
        contentView = findViewById(R.id.mk_help_layout_content);
        rootView.setOnClickListener(this);
        Utils.setFullScreenIfLandscape(this);
        ((SystemUIApplication) getApplicationContext()).addActivity(this);
        if (WindowStyleUtil.isImmersiveEnabled()) {
            WindowStyleUtil.applyStatusBarStyle(getWindow());
        }
        // Window bounds are applied only after setContentView, so contentView has already been
        // found in the inflated layout.
        if (WindowStyleUtil.shouldApplyWindowBounds(this)) {
            WindowStyleUtil.applyWindowBounds(getWindow(), this, contentView, getWindowManager());
        }
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        if (getApplicationContext() instanceof SystemUIApplication) {
            ((SystemUIApplication) getApplicationContext()).removeActivity(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Utils.setFullScreenIfLandscape(this);
    }

    @Override
    public void onClick(View view) {
        // Only the root view has this listener, so any other id falls through and the activity
        // stays open.
        int id = view.getId();
        if (id == R.id.mk_help_layout) {
            ImitateActivity.setFingerTipsVisibility(View.VISIBLE);
            finish();
        }
    }
}
