/*
 * Click handler that clears dock panels and opens the notepad edit screen. Through statusView.dock
 * it closes the app panel, hides the notification center and dismisses all app-panel windows, then
 * sends the note-edit action with fixed extras and flags to one of two packages chosen by
 * useNewPackage. If no activity takes the intent, the exception is caught and only logged, so the
 * click does not crash.
 */
package com.hihonor.systemui.dock;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import com.hihonor.systemui.base.SystemUiHelper;

final class NotepadLauncher implements View.OnClickListener {
    final boolean useNewPackage;
    final DockStatusView statusView;

    NotepadLauncher(DockStatusView statusView1, boolean notepad) {
        statusView = statusView1;
        useNewPackage = notepad;
    }

    @Override
    public final void onClick(View view) {
        statusView.dock.closeAppPanel();
        statusView.dock.getNotifyEntry().hideNotificationCenter();
        statusView.dock.getAppPanel().dismissAll();
        Intent intent = new Intent("android.hihonor.intent.action.note.edit");
        // Only the target package differs between the two paths; action, category, extras and
        // flags are the same.
        if (useNewPackage) {
            intent.setPackage("com.hihonor.notepad");
        } else {
            intent.setPackage("com.example.android.notepad");
        }
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("mode", 3);
        intent.putExtra("graffiti", true);
        intent.putExtra("transit", 1);
        intent.putExtra("fromDock", true);
        intent.addFlags(268435456);
        try {
            statusView.context.startActivity(intent);
        } catch (ActivityNotFoundException unused) {
            SystemUiHelper.logWarn("DockStatusArea", "startNotepad ActivityNotFoundException");
        }
    }
}
