/*
 * Builds a progress panel from a caller-supplied layout and offers setters for its title, icon,
 * messages, bar and percent text. The constructor inflates the layout with a themed context, finds
 * the child views, starts the bar at zero and puts the same placeholder text in both tip views.
 * Later, setProgress hides those tips, and updateProgress either hides them or fills them with
 * remaining-time and speed text. Clicks on the abort and move-to-background buttons go through
 * onClick to the listener stored by setDismissHandler, and are ignored until one is set.
 */
package app.progress;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.helpers.FileUtils;
import com.hihonor.filemanager.helpers.DeviceUtils;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwprogressbar.widget.HwProgressBar;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

public final class ProgressView implements View.OnClickListener {

    /**
     * Each callback is passed the ProgressView whose button was clicked.
     */
    public interface ProgressActionListener {

        void onAbortTask(ProgressView progressView);

        void onMoveToBackground(ProgressView progressView);
    }

    /**
     * Stays null until setDismissHandler is called; while it is null, onClick returns without
     * acting.
     */
    private ProgressActionListener dismissHandler;

    private ViewGroup rootView;

    private HwTextView titleView;

    private HwImageView iconView;

    private HwTextView messageView;

    private HwTextView message2View;

    private HwTextView tipsView;

    private HwTextView leftTimeTipsView;

    private HwProgressBar progressBar;

    private HwTextView percentView;

    public ProgressView(Context context, int layoutResId, Dialog progressDialog) {
        Context dialogContext = DeviceUtils.wrapWithMagicTheme(context);
        LayoutInflater inflater = LayoutInflater.from(dialogContext);

        // The layout is inflated with no parent, so its root must be a ViewGroup or the cast
        // throws ClassCastException.
        View view = inflater.inflate(layoutResId, null);
        rootView = (ViewGroup) view;

        titleView = view.findViewById(R.id.progress_title);
        iconView = view.findViewById(R.id.progress_icon);
        messageView = view.findViewById(R.id.progress_message);
        message2View = view.findViewById(R.id.progress_message2);
        tipsView = view.findViewById(R.id.progress_tips);
        // Both tip views show the same placeholder until a progress update replaces or hides them.
        tipsView.setText(R.string.in_cal);
        leftTimeTipsView = view.findViewById(R.id.progress_left_time_tips);
        leftTimeTipsView.setText(R.string.in_cal);
        progressBar = view.findViewById(R.id.progress_bar);
        progressBar.setProgress(0);
        // The view under the frame layout id must be a text view, because the progress methods
        // call setText on it.
        percentView = view.findViewById(R.id.progress_frame_layout);
        HwButton abortTaskBtn = view.findViewById(R.id.btn_abort_task);
        // Both buttons are optional in the layout; a missing button simply has no click route to
        // onClick.
        if (abortTaskBtn != null) {
            abortTaskBtn.setAllCaps(false);
            abortTaskBtn.setOnClickListener(this);
        }

        HwButton moveTaskToBckBtn = view.findViewById(R.id.btn_move_task_to_bg);
        if (moveTaskToBckBtn != null) {
            moveTaskToBckBtn.setAllCaps(false);
            moveTaskToBckBtn.setOnClickListener(this);
            DeviceUtils.postButtonFocus(moveTaskToBckBtn);
        }
    }

    public final ViewGroup getRootView() {
        return rootView;
    }

    public final void setIconResource(int resId) {
        iconView.setImageResource(resId);
    }

    public final void setMessage(String message1, String message2) {
        messageView.setText(message1);
        // An empty or null second message removes its view with GONE, so the layout closes the
        // gap; a non-empty one restores visibility before setting the text.
        if (TextUtils.isEmpty(message2)) {
            message2View.setVisibility(View.GONE);
        } else {
            message2View.setVisibility(View.VISIBLE);
            message2View.setText(message2);
        }
    }

    public final void setProgressDrawable(Drawable drawable) {
        progressBar.setProgressDrawable(drawable);
    }

    public final void setProgress(int percent) {
        // The tips become INVISIBLE rather than GONE, so they keep their space and the panel does
        // not shift as updates arrive.
        progressBar.setProgress(percent);
        percentView.setText(FileUtils.formatPercent(percent));
        if (tipsView.getVisibility() == View.VISIBLE) {
            tipsView.setVisibility(View.INVISIBLE);
        }

        if (leftTimeTipsView.getVisibility() == View.VISIBLE) {
            leftTimeTipsView.setVisibility(View.INVISIBLE);
        }
    }

    // Falls back to setProgress, hiding the tips, when both tip texts are empty.
    public final void updateProgress(String leftTime, String speed, int percent) {
        if (TextUtils.isEmpty(leftTime) && TextUtils.isEmpty(speed)) {
            setProgress(percent);
            return;
        }
        // Both tips are shown even when only one string is non-empty: leftTime "2 min" with an
        // empty speed shows the time and a blank speed tip.
        progressBar.setProgress(percent);
        percentView.setText(FileUtils.formatPercent(percent));
        if (leftTimeTipsView.getVisibility() != View.VISIBLE) {
            leftTimeTipsView.setVisibility(View.VISIBLE);
        }
        leftTimeTipsView.setText(leftTime);
        if (tipsView.getVisibility() != View.VISIBLE) {
            tipsView.setVisibility(View.VISIBLE);
        }
        tipsView.setText(speed);
    }

    public final void setTitle(String title) {
        HwTextView titleView = this.titleView;
        // Returns early with a warning when the layout has no title view.
        if (titleView == null) {
            LogUtils.logWarn("DialogHelper", "titleView is null, return.");
            return;
        }
        // Once shown, the title stays visible, since no other code here hides it.
        if (titleView.getVisibility() != View.VISIBLE) {
            titleView.setVisibility(View.VISIBLE);
        }
        titleView.setText(title);
    }

    @Override
    public final void onClick(View view) {
        ProgressActionListener dismissHandler = this.dismissHandler;
        if (dismissHandler == null) {
            return;
        }
        // The handler is chosen by the clicked view's id, which matches the ids wired in the
        // constructor.
        int viewId = view.getId();
        if (viewId == R.id.btn_abort_task) {
            dismissHandler.onAbortTask(this);
        } else if (viewId == R.id.btn_move_task_to_bg) {
            dismissHandler.onMoveToBackground(this);
        } else {
            LogUtils.logWarn("ProgressView", "onClick: viewId is unknown.");
        }
    }

    /**
     * Replaces any earlier handler; passing null makes later clicks do nothing.
     */
    public void setDismissHandler(ProgressActionListener dismissHandler) {
        this.dismissHandler = dismissHandler;
    }
}
