/*
 * Preview panel showing a file's icon, name, modification time and size. setData fills the fixed
 * fields; a file's size is set at once, while for a folder a FileSizeCalculator is started with
 * this view as listener. The folder's size text then changes through onUpdate during counting and
 * through onEnd at the finish, and both callbacks do nothing while sizeView is null.
 */
package com.hihonor.filemanager.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.helpers.DialogHelper;
import com.hihonor.filemanager.helpers.FileUtils;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import filesize.FileSizeCalculator;

public class NormalPreview extends LinearLayout implements FileSizeCalculator.SizeCalculatorListener {
    private Context context;
    private HwTextView sizeView;

    public NormalPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.setId(R.id.normal_preview);
    }

    @Override  // filesize.FileSizeCalculator$SizeCalculatorListener
    public final boolean isCancelled() {
        return false;
    }

    @Override  // filesize.FileSizeCalculator$SizeCalculatorListener
    public void onEnd(long size) {
        if(this.sizeView == null) {
            return;
        }
    
        Context currentContext = this.context;
        // The final size is posted to the UI thread only when the context is an Activity;
        // otherwise it is never shown.
        if((currentContext instanceof Activity)) {
            ((Activity)currentContext).runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    StringBuffer text = new StringBuffer().append(FileUtils.formatSize(size));
                    NormalPreview.this.sizeView.setText(((CharSequence)text));
                }
            });
        }
    }

    @Override  // filesize.FileSizeCalculator$SizeCalculatorListener
    public void onUpdate(long size) {
        if(this.sizeView == null) {
            return;
        }
    
        // Unlike onEnd, this hands the size straight to DialogHelper.setSizeText without posting
        // to the UI thread.
        DialogHelper.setSizeText(size, this.context, this.sizeView);
    }

    public void setData(FileSystemObject fileObject) {
        ((HwImageView)this.findViewById(com.hihonor.uikit.hwseekbar.R.id.icon)).setImageResource(fileObject.getIconRes());
        ((HwTextView)this.findViewById(R.id.name)).setText(fileObject.name);
        ((HwTextView)this.findViewById(R.id.date)).setText(this.context.getResources().getString(R.string.modify_time, new Object[]{FileUtils.formatDateTime(fileObject.getLastModifiedTime())}));
        FileSizeCalculator calculator;
        if(fileObject.isFolder()) {
            // Folder size is computed in the background and reported through onUpdate/onEnd
            calculator = new FileSizeCalculator(fileObject, this);
            calculator.start();
            // sizeView is set only for folders, so a file's preview ignores any size callbacks.
            this.sizeView = (HwTextView)this.findViewById(R.id.size);
        }
        else {
            ((HwTextView)this.findViewById(R.id.size)).setText(FileUtils.formatSize(fileObject.getSize()));
        }
    }
}
