/*
 * Builds a notification's inline reply row: a single-line text field beside a tappable send label,
 * hidden until open() is called. bind() must run before open(), close() or send(), since they all
 * use the controller, entry, action and free-form input it stores. open() shows the row and
 * registers it with the controller; close() hides it and unregisters it. send() puts the text
 * under the free-form input's result key in a fill-in intent, fires the action's PendingIntent,
 * marks the entry as spinning with its reply text, then clears and closes the field.
 */
package com.hihonor.systemui.statusbar.policy;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.dialogs.DualTargetRunnable;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.statusbar.NotificationEntryManager;
import com.hihonor.systemui.statusbar.RemoteInputController;

/**
 * The inline reply of a notification row: a text field and a send button. The text goes to the
 * app through the reply action's intent; until the app updates its notification the reply spins.
 */
public class RemoteInputView extends LinearLayout {
    /**
     * Owned by this view; it calls close() on this view when Back or Escape is released.
     */
    private final RemoteEditText editText;
    private RemoteInputController controller;
    private NotificationEntryManager.NotificationEntry entry;
    private Notification.Action action;
    private RemoteInput remoteInput;

    public RemoteInputView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = new RemoteEditText(context, this);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // The IME's send action and a hardware Enter key-down both send, and are consumed; an
        // Enter key-up or any other action returns false.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN;
            if (actionId == EditorInfo.IME_ACTION_SEND || enter) {
                send();
                return true;
            }
            return false;
        });
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        TextView sendButton = new TextView(context);
        sendButton.setText(R.string.remote_input_send);
        sendButton.setTextColor(context.getColor(R.color.qs_tile_text_enable_chaozuo));
        // 8 dp in pixels, for example 16 px at a density of 2.0.
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        sendButton.setPadding(padding, padding, padding, padding);
        sendButton.setOnClickListener(v -> send());
        addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Starts hidden, so isActive() is false until open().
        setVisibility(GONE);
    }

    /**
     * The notification's first action that takes free text, or null.
     */
    public static Notification.Action findReplyAction(Notification notification) {
        if (notification.actions == null) {
            return null;
        }
        for (Notification.Action candidate : notification.actions) {
            // Null entries and actions with no intent are skipped, because send() fires
            // actionIntent.
            if (candidate != null && candidate.actionIntent != null && findFreeFormInput(candidate) != null) {
                return candidate;
            }
        }
        return null;
    }

    private static RemoteInput findFreeFormInput(Notification.Action candidate) {
        RemoteInput[] inputs = candidate.getRemoteInputs();
        if (inputs != null) {
            for (RemoteInput input : inputs) {
                // getRemoteInputs() may return null; the first input that accepts free text wins.
                if (input.getAllowFreeFormInput()) {
                    return input;
                }
            }
        }
        return null;
    }

    public void bind(RemoteInputController controller, NotificationEntryManager.NotificationEntry entry,
            Notification.Action action) {
        this.controller = controller;
        this.entry = entry;
        this.action = action;
        // Precondition: the action must have a free-form input, as findReplyAction guarantees;
        // otherwise remoteInput is null and the next line fails.
        this.remoteInput = findFreeFormInput(action);
        editText.setHint(remoteInput.getLabel());
    }

    public boolean isActive() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Shows the field, focused, with the soft keyboard.
     */
    public void open() {
        setVisibility(VISIBLE);
        // close() undoes this registration.
        controller.addRemoteInput(entry, this);
        editText.requestFocus();
        InputMethodManager imm = getContext().getSystemService(InputMethodManager.class);
        if (imm != null) {
            post(new DualTargetRunnable(editText, imm, 4));
        }
    }

    public void close() {
        // The guard ensures the controller is told of removal only once per open; a repeated
        // close() does nothing.
        if (isActive()) {
            setVisibility(GONE);
            controller.removeRemoteInput(entry, this);
        }
    }

    private void send() {
        CharSequence text = editText.getText();
        // Null or empty text sends nothing and leaves the field open.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Bundle results = new Bundle();
        results.putString(remoteInput.getResultKey(), text.toString());
        // FLAG_RECEIVER_FOREGROUND lets the receiving broadcast run at foreground priority.
        Intent fillInIntent = new Intent().addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        // All of the action's inputs are passed, but the bundle holds only the free-form result
        // key.
        RemoteInput.addResultsToIntent(action.getRemoteInputs(), fillInIntent, results);
        RemoteInput.setResultsSource(fillInIntent, RemoteInput.SOURCE_FREE_FORM_INPUT);
        try {
            action.actionIntent.send(getContext(), 0, fillInIntent);
            // The spinner and reply text are recorded only after a successful send; a cancelled
            // intent is only logged.
            controller.addSpinning(entry.getKey(), action.actionIntent);
            entry.setRemoteInputText(text.toString());
        } catch (PendingIntent.CanceledException e) {
            SystemUiHelper.logError("RemoteInputView", "Unable to send remote input result");
        }
        // Runs whether or not the send succeeded.
        editText.setText(null);
        close();
    }

    /**
     * The reply's text field; Back or Escape closes the reply.
     */
    public static class RemoteEditText extends EditText {
        private final RemoteInputView owner;

        RemoteEditText(Context context, RemoteInputView owner) {
            super(context);
            this.owner = owner;
        }

        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            // Acting only on the key-up keeps the matching key-down from closing it as well;
            // returning true stops the IME from handling Back.
            if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE)
                    && event.getAction() == KeyEvent.ACTION_UP) {
                owner.close();
                return true;
            }
            return super.onKeyPreIme(keyCode, event);
        }
    }
}
