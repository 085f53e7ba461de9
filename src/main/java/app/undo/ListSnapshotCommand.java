/*
 * Holds a copy of a list taken at construction. Its execute does nothing.
 */
package app.undo;

import android.content.Context;

import java.util.ArrayList;

public final class ListSnapshotCommand implements UndoManager.Command {
    ArrayList items = new ArrayList();

    /**
     * The argument must be non-null, because addAll on null throws NullPointerException.
     */
    public ListSnapshotCommand(ArrayList arrayList) {
        items.clear();
        items.addAll(arrayList);
    }

    @Override
    public void execute(Context context) {
    }
}
