/*
 * Shows a dialog for naming a new file or folder, or for renaming an existing item, and carries
 * out the action once a name is accepted. The constructor builds and sizes the window. show()
 * finds the views, pre-fills the name and opens the dialog; it must run before any click or
 * soft-input call, because it sets the view fields they read. A positive click validates the
 * trimmed name and then renames synchronously or creates the item on an IO thread. A name starting
 * with "." instead opens a confirmation dialog and sets a flag so the click does not act directly.
 * Each completed action posts a RefreshTask on the EventBus.
 */
package com.hihonor.filemanager.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import eventbus.EventBus;

import callbacks.ActionHandler;

import com.hihonor.android.content.IntentExEx;
import com.hihonor.common.previewproxy.util.ExceptionDefBySelf;
import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.core.FileSystemObject;
import com.hihonor.filemanager.core.ProxyLocalFile;
import com.hihonor.filemanager.exceptions.ExceptionShowDialog;
import com.hihonor.filemanager.helpers.DialogHelper;
import com.hihonor.filemanager.helpers.ExceptionHelper;
import com.hihonor.filemanager.helpers.FileUtils;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.filemanager.helpers.ResourceHelper;
import com.hihonor.filemanager.tasks.BackgroundMediaDBService;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwedittext.widget.HwEditText;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import hashing.RefreshTask;

import io.reactivex.rxjava3.functions.Function;

import io.reactivex.rxjava3.internal.operators.observable.ObservableMap;
import io.reactivex.rxjava3.internal.operators.observable.ObservableSubscribeOn;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;

import app.scheduler.Schedulers;

import io.reactivex.rxjava3.observers.ResourceObserver;

/**
 * Acts as the click listener for both the cancel and positive buttons; onClick tells them apart by
 * view id.
 */
public final class NewFolderOrRenameDialog implements View.OnClickListener {

    // view
    HwEditText folderNameEdit;

    /**
     * Found in show(); until then it, positiveButton and folderNameEdit are null.
     */
    HwButton cancelButton;

    HwButton positiveButton;

    /**
     * Captured in the constructor so that show() can look up the inflated layout's views.
     */
    View decorView;

    // data
    private List<String> existingNames;

    // context
    private Context context;

    /**
     * Rename target in rename mode, parent directory in create mode; if it is null, show() returns
     * without opening the dialog.
     */
    private FileSystemObject sourceFile;

    // dialog
    private Dialog dialog;

    // flag
    private boolean isRename;

    private boolean isFolder;

    /**
     * Set to true only when a rename to a dot-prefixed name is handed to the confirmation dialog,
     * so onClick skips its own rename; nothing sets it back to false.
     */
    private boolean hideExtConfirmed = false;

    /**
     * Create-mode counterpart of hideExtConfirmed: once true, onClick leaves creation to the
     * confirmation path.
     */
    private boolean hideExtPending = false;

    /**
     * Stays null unless show() finds an InputMethodManager; updateSoftInput checks for null before
     * hiding the keyboard.
     */
    private InputMethodManager inputMethodManager;

    /**
     * <br>
     * Title : NewFolderOrRenameDialog<br>
     * Description: Constructor<br>
     *
     * @param context the context to use
     * @param sourceFile the file to rename, or the parent directory of a new item
     * @param isRename whether an existing item is renamed
     * @param isFolder whether a folder instead of a file is created
     * @param existingNames the names already used in the directory<br>
     */
    @SuppressLint("InflateParams")
    public NewFolderOrRenameDialog(Context context,
                                   FileSystemObject sourceFile,
                                   boolean isRename,
                                   boolean isFolder,
                                   ArrayList existingNames) {
        new Handler();
        this.isRename = isRename;
        this.isFolder = isFolder;
        this.context = context;
        this.sourceFile = sourceFile;
        this.existingNames = existingNames;
        dialog = DialogHelper.createDialogWithoutTitle(context, R.layout.dialog_new_folder);
        dialog.setTitle("PCDialogNewFolderOrRenameDialog");
        Window window = dialog.getWindow();
        decorView = window.getDecorView();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Gives the dialog window a fresh Binder as its token before the attributes are applied
        // back.
        attributes.token = new Binder();
        window.setAttributes(attributes);
        // The window wraps its content and is centered, not stretched to the screen.
        window.setLayout(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

    /**
     * <br>
     * Title : show<br>
     * Description: Show the dialog<br>
     */
    public final void show() {
        // With no source file there is nothing to rename or create under, so views are never
        // looked up and the dialog stays hidden.
        if (sourceFile == null) {
            return;
        }
        folderNameEdit = decorView.findViewById(R.id.folder_name);
        cancelButton = decorView.findViewById(R.id.cancel);
        cancelButton.setAllCaps(false);
        cancelButton.setOnClickListener(this);
        positiveButton = decorView.findViewById(R.id.positive);
        positiveButton.setOnClickListener(this);
        HwTextView dialogTitle = decorView.findViewById(com.hihonor.uikit.hwseekbar.R.id.title);
        if (isRename) {
            dialogTitle.setText(R.string.rename);
            positiveButton.setText(ResourceHelper.getString(R.string.rename));
            positiveButton.setAllCaps(false);
            String fileName = sourceFile.name;
            folderNameEdit.setText(fileName);
            String fileExtension = FileUtils.getFileExtension(fileName);
            // The extension length counts its dot, so the cursor lands just before it: for
            // "report.pdf" the extension "pdf" gives 4, and the selection is 10 - 4 = 6. With no
            // extension the cursor goes to the end.
            int extLength = fileExtension == null ? 0 : fileExtension.length() + 1;
            folderNameEdit.setSelection(fileName.length() - extLength);
        } else {
            dialogTitle.setText(isFolder ? R.string.new_folder_name : R.string.new_file);
            positiveButton.setText(ResourceHelper.getString(R.string.create));
            positiveButton.setAllCaps(false);
            // The base is the localized folder label, or the localized file label with ".txt";
            // genUniqueName derives the pre-filled name from this base and existingNames.
            String newName = FileUtils.genUniqueName(isFolder ?
                context.getString(R.string.new_folder_name) :
                context.getString(R.string.new_file) + ".txt", existingNames);
            folderNameEdit.setText(newName);
            // Folder names have no extension to protect, so the cursor goes to the end; file names
            // reuse the before-the-dot placement used for rename.
            if (isFolder) {
                folderNameEdit.setSelection(newName.length());
            } else {
                String fileExtension = FileUtils.getFileExtension(newName);
                int extLength = fileExtension == null ? 0 : fileExtension.length() + 1;
                folderNameEdit.setSelection(newName.length() - extLength);
            }
        }
        // The manager is assigned only when the service really is an InputMethodManager; otherwise
        // the field stays null.
        if (context.getSystemService(Context.INPUT_METHOD_SERVICE) instanceof InputMethodManager) {
            inputMethodManager = context.getSystemService(InputMethodManager.class);
        }
        folderNameEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Enter, on key release, only moves focus from the text field to the positive
                // button and consumes the event; it does not submit. Every other key returns false
                // and is handled normally.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    view.clearFocus();
                    positiveButton.requestFocus();
                    return true;
                }
                return false;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        // A non-Activity context has no activity window to attach to, so the window gets the
        // system dialog type and the selector background instead.
        if (!(context instanceof Activity)) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.selector_trans);
        }
        dialog.show();
        // Focus is requested before the focus listener is attached, so this first focus gain is
        // not reported to FocusChangeListener.
        folderNameEdit.requestFocus();
        folderNameEdit.setFocusableInTouchMode(true);
        folderNameEdit.setOnFocusChangeListener(new FocusChangeListener(this));
    }

    /**
     * <br>
     * Title : onClick<br>
     * Description: Handle onClick action<br>
     *
     * @param view View on which the action is triggered
     */
    @Override
    public final void onClick(View view) {
        String renameTo;
        int id = view.getId();
        // Cancel only clears focus; the dismiss at the end of the method closes the dialog.
        if (id == R.id.cancel) {
            folderNameEdit.clearFocus();
        } else if (id == R.id.positive) {
            if (isRename) {
                try {
                    renameTo = folderNameEdit.getText().toString().trim();
                    // validating new name
                    validateRename(sourceFile, renameTo);
                    // validateRename sets hideExtConfirmed when the new name starts with "." and
                    // differs from the current one, for example "notes.txt" to ".notes"; the
                    // rename is then left to the confirmation callback.
                    if (!hideExtConfirmed) {
                        sourceFile.rename(renameTo);
                        EventBus.getInstance().post(new RefreshTask());
                    }
                } catch (Exception ex) {
                    ExceptionShowDialog dialog =
                            ExceptionShowDialog.fromThrowable(ex, context.getString(R.string.error_option_fail));
                    ExceptionHelper.showExceptionDialog(context, dialog);
                }
            } else {
                try {
                    String name = folderNameEdit.getText().toString().trim();
                    // validating new name
                    validateNewName(name);
                    // A dot-prefixed new name sets hideExtPending in validateNewName; creation
                    // then waits for the confirmation path.
                    if (!hideExtPending) {
                        createItemInBackground(name);
                    }
                } catch (Exception ex) {
                    ExceptionShowDialog dialog =
                            ExceptionShowDialog.fromThrowable(ex, context.getString(R.string.error_option_fail));
                    ExceptionHelper.showExceptionDialog(context, dialog);
                }
            }
            folderNameEdit.clearFocus();
        }
        // Runs for every click that reaches this method, including failed validation, so the
        // dialog closes even when an error dialog has just been opened.
        dialog.dismiss();
    }

    /**
     * Checks run in a fixed order and the first failure throws: exact duplicate in existingNames,
     * a "/" anywhere, blank, then more than 255 bytes. A leading "." does not throw; it defers
     * creation to a confirmation dialog.
     */
    private void validateNewName(String name) throws ExceptionDefBySelf {
        // The match is exact and case-sensitive against the trimmed input; a null list skips the
        // duplicate check.
        if (existingNames != null && existingNames.contains(name)) {
            throw new ExceptionDefBySelf(context.getString(R.string.error_file_already_exist));
        }
        if (name.contains("/")) {
            throw new ExceptionDefBySelf(context.getString(R.string.error_newname_contain_illegal_char));
        }
        // Deleting all whitespace catches names made only of spaces or tabs: "  \t " becomes ""
        // and is rejected as empty.
        String replaceName = name.replaceAll("\\s", "");
        if (TextUtils.isEmpty(replaceName)) {
            throw new ExceptionDefBySelf(context.getString(R.string.error_cannot_rename_empty_name));
        }
        // The limit counts bytes in the platform default charset, UTF-8 on Android, not
        // characters: 100 three-byte characters make 300 bytes and fail. The number 255 is
        // formatted for the current locale in the message.
        if (name.getBytes().length > 255) {
            throw new ExceptionDefBySelf(
                    context.getString(R.string.error_too_long_name_new,
                    NumberFormat.getNumberInstance().format(255)));
        }
        if (name.startsWith(".")) {
            hideExtPending = true;
            // The confirm action gets this dialog, the name and code 0; hideExtPending is set
            // first, so the caller skips immediate creation.
            HideNotifyDialog dialogChecker =
                    new HideNotifyDialog(context,
                            context.getString(R.string.rename_for_hide_ext_confirm),
                            new DeferredAction(this, name, 0)
                    );
            dialogChecker.show();
        }
    }

    /**
     * Applies the same "/", blank and 255-byte checks as validateNewName; keeping the current name
     * unchanged is not rejected.
     */
    private void validateRename(FileSystemObject sourceFile, final String name) throws ExceptionDefBySelf {
        if (sourceFile != null && sourceFile.name.equals(name) && !isRename) {
            throw new ExceptionDefBySelf(context.getString(R.string.error_file_already_exist));
        }
        if (name.contains("/")) {
            throw new ExceptionDefBySelf(context.getString(R.string.error_newname_contain_illegal_char));
        }
        String replaceName = name.replaceAll("\\s", "");
        if (TextUtils.isEmpty(replaceName)) {
            throw new ExceptionDefBySelf(context.getString(R.string.error_cannot_rename_empty_name));
        }
        if (name.getBytes().length > 255) {
            throw new ExceptionDefBySelf(
                    context.getString(R.string.error_too_long_name_new,
                    NumberFormat.getNumberInstance().format(255)));
        }
        // The hidden-name prompt appears only when the name actually changes: renaming ".bashrc"
        // to ".bashrc" renames directly, while "a.txt" to ".a" asks first.
        if (sourceFile != null && !sourceFile.name.equals(name) && name.startsWith(".")) {
            hideExtConfirmed = true;
            HideNotifyDialog dialogChecker =
                    new HideNotifyDialog(context,
                            context.getString(R.string.rename_for_hide_ext_confirm),
                            new ActionHandler() {
                        @Override
                        public final void onAction() {
                            try {
                                NewFolderOrRenameDialog.this.sourceFile.rename(name);
                                EventBus.getInstance().post(new RefreshTask());
                            } catch (Exception exception) {
                                ExceptionShowDialog dialog =
                                    ExceptionShowDialog.fromThrowable(exception,
                                            context.getString(R.string.error_option_fail));
                                ExceptionHelper.showExceptionDialog(context, dialog);
                            }
                        }
                    }
            );
            dialogChecker.show();
        }
    }

    /**
     * Builds a single-item chain: the name is emitted on the IO scheduler, the mapper creates the
     * item there, and the result is observed on the main thread. Success posts a RefreshTask;
     * failure shows an error dialog.
     */
    private void createItemInBackground(String name) {
        Observable<String> dList = Observable.just(name);
        Scheduler ioScheduler = Schedulers.getIoScheduler();
        // Fails fast with a NullPointerException before any work is scheduled if no IO scheduler
        // is available.
        Objects.requireNonNull(ioScheduler, "scheduler is null");
        // Assembled by hand as the equivalent of subscribeOn; onAssembly passes the operator
        // through any registered RxJavaPlugins assembly hook.
        Observable<String> subscribedList =
            RxJavaPlugins.onAssembly(new ObservableSubscribeOn<>(dList, ioScheduler));
        Function<String, FileSystemObject> addDataObs =
            value -> {
                try {
                    // Uses the captured name, not the emitted value; the two are the same string.
                    FileSystemObject child = FileSystemObject.createChild(sourceFile, name);
                    if (isFolder) {
                        child.mkdir();
                    } else {
                        child.createNewFile();
                    }
                    // Only ProxyLocalFile children start BackgroundMediaDBService, with a
                    // single-path array and an action that depends on folder or file.
                    if (child instanceof ProxyLocalFile) {
                        Intent service = new Intent(context, BackgroundMediaDBService.class);
                        service.setAction(isFolder ? "action.create.new.directory" :
                            "action.create.new.files");
                        service.putExtra("paths", new String[]{child.getPath()});
                        IntentExEx.addHwFlags(service, 0x10);
                        context.startService(service);
                    }
                    return child;
                } catch (Exception e) {
                    // propagate throws the RuntimeException as is, carrying only the original
                    // message, and the chain delivers it to onError; "throw null" is never reached
                    // and only satisfies the compiler's need for a return or throw.
                    io.reactivex.rxjava3.exceptions.Exceptions.propagate(new RuntimeException(e.getMessage()));
                    throw null;
                }
            };
        RxJavaPlugins.onAssembly(new ObservableMap<>(subscribedList, addDataObs))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ResourceObserver<FileSystemObject>() {
                    @Override
                    public void onNext(FileSystemObject value) {
                        // do nothing
                    }

                    @Override
                    public void onError(Throwable exception) {
                        ExceptionShowDialog dialog =
                            ExceptionShowDialog.fromThrowable(exception,
                                    context.getString(R.string.error_option_fail));
                        ExceptionHelper.showExceptionDialog(context, dialog);
                    }

                    @Override
                    public void onComplete() {
                        // Called only after a successful emission: an error ends the chain in
                        // onError instead, so no refresh is posted for a failed create.
                        EventBus.getInstance().post(new RefreshTask());
                    }
                });
    }

    /**
     * Acts only when isEvent is false; the keyboard is hidden only when the manager exists and the
     * text field is attached to a window, since an unattached view has a null window token.
     */
    public static void updateSoftInput(NewFolderOrRenameDialog dialog, boolean isEvent) {
        if (!isEvent) {
            if (dialog.inputMethodManager != null && dialog.folderNameEdit != null
                && dialog.folderNameEdit.getWindowToken() != null) {
                LogUtils.logInfo("DialogNewFolderOrRename", "hide softInputMethod");
                dialog.inputMethodManager.hideSoftInputFromWindow(dialog.folderNameEdit.getWindowToken(), 0);
            }
        }
    }

    /**
     * Static entry that lets other classes start the private background creation for the given
     * name on this dialog.
     */
    public static void createItem(NewFolderOrRenameDialog dialog, String str) {
        dialog.createItemInBackground(str);
    }
}
