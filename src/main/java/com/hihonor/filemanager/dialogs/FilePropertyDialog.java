/*
 * Builds and shows a file properties dialog for one or more file system objects. The constructor
 * fills the icon, name, type, path, size, date and resolution views, then gives the visible labels
 * one common width. show() displays the dialog and starts background work: a FileSizeCalculator
 * for folders or multi-selections, whose callbacks rewrite the size text, and an executor task
 * that decodes a single image's bounds. The volatile dismissed flag, set by onDismiss, is shared
 * with that work, so late results are dropped once the dialog closes. Results reach the views
 * through the handler created with the dialog.
 */
package com.hihonor.filemanager.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import actions.LocationOpener;
import actions.NodeManager;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.core.EmptyNode;
import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.helpers.DialogHelper;
import com.hihonor.filemanager.helpers.DeviceUtils;
import com.hihonor.filemanager.helpers.FileUtils;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.filemanager.helpers.MimeTypeHelper;
import com.hihonor.filemanager.helpers.ResourceHelper;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwedittext.widget.HwEditText;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import filesize.FileSizeCalculator;
import threadpool.ThreadPoolFactory;

public final class FilePropertyDialog implements
        View.OnClickListener, DialogInterface.OnDismissListener,
        FileSizeCalculator.SizeCalculatorListener {
    /**
     * Serves both as the log tag and as the name given to this dialog's thread pool.
     */
    private static final String TAG = "DialogProperty";

    private Context context;
    private List<FileSystemObject> fsoList;
    private Dialog dialog;
    private boolean multiple;
    private LocationOpener opener;
    private HwTextView sizeView;
    private HwTextView resolutionView;
    /**
     * Volatile because onDismiss writes it on the UI thread while the size calculator and the
     * executor task read it from other threads.
     */
    private volatile boolean dismissed;
    /**
     * A pool is created per dialog in the constructor; show() uses it only for the image
     * resolution decode.
     */
    private final ThreadPoolExecutor executor;

    public void setNodeManager(NodeManager manager) {
    }

    /**
     * Raising the flag makes every later size or resolution callback return without touching the
     * views of a closed dialog.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        dismissed = true;
    }

    /**
     * Progress callback from the size calculator. After dismissal it is ignored; otherwise
     * DialogHelper.setSizeText formats the running total into the size view.
     */
    @Override
    public void onUpdate(final long size) {
        if (dismissed) {
            return;
        }
        DialogHelper.setSizeText(size, context, sizeView);
    }

    /**
     * Final total. The text is set through the handler rather than directly. It is shown as the
     * readable size joined with the exact count, for example formatSize(2048) plus the bit_unit
     * plural of "2,048" (grouping follows the default locale). The plural form is picked from the
     * size cast to int, while the printed number uses the full long.
     */
    @Override
    public void onEnd(final long size) {
        if (dismissed) {
            return;
        }
        handler.post(() -> {
            String formatSize = FileUtils.formatSize(size);
            String bitUnit = context.getResources().getQuantityString(
                    R.plurals.bit_unit, (int) size,
                    NumberFormat.getNumberInstance().format(size));

            sizeView.setText(FileUtils.joinWithSpace(formatSize, bitUnit));
        });
    }

    /**
     * Exposes the dismissed flag so the size calculator can tell that the dialog is gone.
     */
    @Override
    public boolean isCancelled() {
        return dismissed;
    }

    /**
     * Reads the image size by decoding only the bounds, so no pixel data is allocated. It returns
     * "width*height", for example "1920*1080". When the object is null, it has no stream, a bound
     * comes back negative (BitmapFactory reports -1 when it cannot decode), or an IOException
     * occurs, it returns the localized unknown string instead, or null if context is null as well.
     */
    String getPropertyResolution(FileSystemObject fso) {
        Point imageSize;
        try {
            if (fso != null) {
                InputStream stream = fso.openInputStream();
                if (stream != null) {
                    // decode only the bounds to read the image size
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(stream, null, options);
                    try {
                        // The bounds are already in options, so a failing close is only logged and
                        // does not change the result.
                        stream.close();
                    } catch (IOException e) {
                        LogUtils.logWarn("ImageDecoder", "decodeResolution has IOException ");
                    }
                    imageSize = (options.outWidth < 0 || options.outHeight < 0)
                            ? null : new Point(options.outWidth, options.outHeight);
                } else {
                    imageSize = null;
                }
            } else {
                LogUtils.logError("FileHelper", "fail to decodeResolution: fso == null.");
                imageSize = null;
            }
        } catch (IOException e) {
            LogUtils.logError("FileHelper", "getImageResolution IOException.");
            imageSize = null;
        }
        if (imageSize != null) {
            return imageSize.x + "*" + imageSize.y;
        }
        return context != null ? context.getString(R.string.unknown) : null;
    }

    /**
     * Decodes the first item's resolution and posts it to the dialog (IdTargetRunnable opcode 0).
     */
    static void decodeResolution(FilePropertyDialog propertyDialog) {
        // The decode runs on the caller's thread. The result is handed to the handler only while
        // the dialog is still open.
        String resolution = propertyDialog.getPropertyResolution(propertyDialog.fsoList.get(0));
        if (!propertyDialog.dismissed) {
            propertyDialog.handler.post(new DualTargetRunnable(propertyDialog, resolution, 0));
        }
    }

    static void setResolutionText(FilePropertyDialog propertyDialog, String resolution) {
        // Writes the view directly, with no dismissed check.
        propertyDialog.resolutionView.setText(resolution);
    }

    /**
     * The Handler binds to the Looper of the thread that constructs the dialog, and background
     * results are posted through it.
     */
    private Handler handler = new Handler();

    public FilePropertyDialog(Context context, ArrayList<FileSystemObject> fsoList) {
        this.context = context;
        this.fsoList = fsoList;
        opener = null;
        executor = ThreadPoolFactory.create(TAG);
        // Without an Activity, the dialog becomes a system dialog window with a transparent
        // background, the dialog_min_width width and a light holo frame. An Activity context gets
        // DialogHelper's property dialog instead.
        if (!(context instanceof Activity)) {
            dialog = DialogHelper
                    .createDialogWithoutTitle(context, R.layout.dialog_file_property);

            Window window = dialog.getWindow();
            if (window != null) {
                window.setType(LayoutParams.TYPE_SYSTEM_DIALOG);
                window.setBackgroundDrawableResource(R.drawable.selector_trans);
                window.setLayout(
                        context.getResources().getDimensionPixelSize(R.dimen.dialog_min_width),
                        LayoutParams.WRAP_CONTENT);
                dialog.getWindow().getDecorView()
                        .setBackgroundResource(android.R.drawable.dialog_holo_light_frame);
            }
        } else {
            dialog = DialogHelper.createPropertyDialog(context,
                    new int[] { R.id.dialog_button_container });
        }

        Window window = dialog.getWindow();
        // Without a window no view can be looked up, so construction stops before the dismiss
        // listener or any content is set.
        if (window == null) {
            return;
        }

        // The listener is registered before the empty-list check, so the dismissed flag works even
        // when no content is filled in.
        dialog.setOnDismissListener(this);
        // An empty list leaves the layout's default contents; show() still shows the dialog and
        // then starts no work.
        if (fsoList.size() == 0) {
            return;
        }

        FileSystemObject file = fsoList.get(0);
        // Collects the label views that are equalized in width at the end. The date and resolution
        // labels are added only when their rows stay visible.
        List<Integer> viewsId = new ArrayList<>(10);

        viewsId.add(R.id.property_file_path);
        viewsId.add(R.id.property_size);
        // Any count other than one, so zero never reaches here, counts as a multiple selection.
        multiple = fsoList.size() != 1;
        View view = window.getDecorView();
        int id = multiple ? ResourceHelper.getDrawableId(
                MimeTypeHelper.getSizedIconName("manyfile")) : file.getIconRes();
        HwImageView imgView = view.findViewById(R.id.property_icon);
        imgView.setImageResource(id);
        String filename;
        if (multiple) {
            if (context == null) {
                filename = "";
            } else {
                // count folders and files of the selection, skipping empty nodes
                int folders = 0;
                int files = 0;
                for (FileSystemObject fso : fsoList) {
                    // EmptyNode entries count as neither folder nor file. For example, 2 folders,
                    // 3 files and 1 EmptyNode give multi_desc(2, 3).
                    if (fso instanceof EmptyNode) {
                        continue;
                    }
                    if (fso.isFolder()) {
                        folders++;
                        continue;
                    }
                    files++;
                }
                filename = context.getString(R.string.multi_desc, folders, files);
            }
        } else {
            filename = file.name;
        }
        HwEditText nameTextView = view.findViewById(R.id.property_file_name);
        nameTextView.setText(filename);
        nameTextView.setCursorVisible(false);
        StringBuilder builder = new StringBuilder(16);
        if (multiple) {
            view.findViewById(R.id.property_file_type).setVisibility(View.GONE);
        } else {
            builder.append(file.getTitle());
            String extension = FileUtils.getFileExtension(file.name);

            // The extension is appended only when it is non-empty, the name is under 255
            // characters and the icon is not a server icon. This gives, for example, "Image(jpg)".
            if (!TextUtils.isEmpty(extension) && file.name.length() < 255
                    && (file.getIconRes() != R.drawable.server_large)
                    && (file.getIconRes() != R.drawable.server_small)) {
                builder.append("(").append(extension).append(")");
            }

            HwTextView typeTextView = view.findViewById(R.id.property_file_type);
            typeTextView.setText(builder.toString());
        }
        // Even for a multi-selection, the path shown is the first item's parent folder.
        String path = file.getParentFolderPath();

        HwEditText pathTextView = view.findViewById(R.id.property_path_value);
        pathTextView.setText(FileUtils.trimTrailingSeparators(path));
        pathTextView.setCursorVisible(false);

        // Folders and multi-selections start at 0; the size calculator started in show() replaces
        // the value.
        long size = 0;
        if (!multiple && !file.isFolder()) {
            size = file.getSize();
        }

        builder.delete(0, builder.length());

        String formatSize = FileUtils.formatSize(size);
        String bitUnit = context.getResources().getQuantityString(
                R.plurals.bit_unit, (int) size,
                NumberFormat.getNumberInstance().format(size));
        sizeView = view.findViewById(R.id.property_size_value);
        sizeView.setText(FileUtils.joinWithSpace(formatSize, bitUnit));

        // The date row is hidden for multi-selections and for entries with a server icon.
        if (multiple || file.getIconRes() == R.drawable.server_large
                || (file.getIconRes() == R.drawable.server_small)) {
            view.findViewById(R.id.property_date_value).setVisibility(View.GONE);
            view.findViewById(R.id.property_date).setVisibility(View.GONE);
        } else {
            viewsId.add(R.id.property_date);
            String lastModified = FileUtils.formatDateTime(file.getLastModifiedTime());
            HwTextView dateTextView = view.findViewById(R.id.property_date_value);
            dateTextView.setText(lastModified);
        }

        resolutionView = view.findViewById(R.id.property_resolution_value);
        // The resolution row appears only for a single item whose title equals the localized IMAGE
        // string. It shows the in_cal placeholder until show() finishes the decode.
        if (multiple || !file.getTitle().equals(context.getString(R.string.IMAGE))) {
            view.findViewById(R.id.property_resolution_label).setVisibility(View.GONE);
            resolutionView.setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.property_resolution_label).setVisibility(View.VISIBLE);
            resolutionView.setVisibility(View.VISIBLE);
            resolutionView.setText(context.getString(R.string.in_cal));
            viewsId.add(R.id.property_resolution_label);
        }

        HwButton button = view.findViewById(R.id.property_positive);
        button.setAllCaps(false);
        button.requestFocus();
        button.setOnClickListener(this);

        HwButton cancelBtn = view.findViewById(R.id.property_cancel);
        cancelBtn.setAllCaps(false);
        cancelBtn.setOnClickListener(this);
        view.findViewById(R.id.open_location).setOnClickListener(this);
        DeviceUtils.setButtonFocusFromTouch(view.findViewById(R.id.property_positive));

        int len = viewsId.size();
        int[] viewsGroup = new int[len];

        for (int i = 0; i < len; i++) {
            viewsGroup[i] = viewsId.get(i);
        }
        int maxWidth = 0;

        // give all labels the width of the widest one
        for (int i = 0; i < len; i++) {
            View textView = view.findViewById(viewsGroup[i]);
            // A measure spec of 0 means UNSPECIFIED, so each label reports its natural width.
            textView.measure(0, 0);
            int t = textView.getMeasuredWidth();
            if (t > maxWidth) {
                maxWidth = t;
            }
        }
        // If no label reports a positive width, the layout params are left unchanged.
        if (maxWidth > 0) {
            for (int i = 0; i < len; i++) {
                View textView = view.findViewById(viewsGroup[i]);
                android.view.ViewGroup.LayoutParams param = textView.getLayoutParams();

                param.width = maxWidth;
                textView.setLayoutParams(param);
            }
        }
    }

    /**
     * Shows the dialog before starting any background work. The image check repeats the
     * constructor's title test, so decoding runs only when the resolution view is visible.
     */
    public void show() {
        if (dialog == null || fsoList == null) {
            return;
        }
        dialog.show();
        if (fsoList.isEmpty()) {
            return;
        }
        if (multiple || (fsoList.get(0)).isFolder()) {
            new FileSizeCalculator(fsoList, this).start();
        }
        if (!multiple && fsoList.get(0).getTitle().equals(context.getString(R.string.IMAGE))) {
            // The decode runs on the pool, off the handler's thread; dismissed is checked before
            // the result is posted back.
            executor.execute(() -> {
                String resolution = getPropertyResolution(fsoList.get(0));

                if (!dismissed) {
                    handler.post(() -> resolutionView.setText(resolution));
                }
            });
        }
    }

    /**
     * This is registered on the positive, cancel and open-location buttons, and every click
     * dismisses the dialog. Open-location also calls the opener, but only when the first item has
     * a non-empty parent path.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.open_location && fsoList != null && fsoList.size() >= 1
                && !(TextUtils.isEmpty(fsoList.get(0).getParentPath()))) {
            if (opener != null) {
                opener.open();
            } else {
                LogUtils.logWarn(TAG, "Invalid branch!");
            }
        }
        dialog.dismiss();
    }
}
