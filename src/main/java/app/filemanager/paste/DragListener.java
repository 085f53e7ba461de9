package app.filemanager.paste;

import android.view.DragEvent;
import android.view.View;

import com.hihonor.launcher.presenters.DragDropHandler;

/**
 * Drag listener of a folder icon: it takes part in file drags and hands a drop to the handler.
 */
public final class DragListener implements View.OnDragListener {
    private final DragDropHandler handler;

    public DragListener(DragDropHandler handler) {
        this.handler = handler;
    }

    @Override
    public boolean onDrag(View view, DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                return handler.accepts(event.getClipDescription());
            case DragEvent.ACTION_DROP:
                return handler.onDrop(view, event);
            default:
                return true;
        }
    }
}
