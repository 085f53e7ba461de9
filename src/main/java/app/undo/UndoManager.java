/*
 * Keeps a process-wide undo history and redo history in static lists of commands. Once disableRedo
 * is called, later redo pushes are dropped.
 */
package app.undo;

import android.content.Context;

import java.util.ArrayList;

public final class UndoManager {
    static boolean redoDisabled;
    static ArrayList undoStack = new ArrayList();
    static ArrayList redoStack = new ArrayList();

    public interface Command {
        void execute(Context context);
    }

    public static void clearUndo() {
        undoStack.clear();
    }

    public static void disableRedo() {
        redoDisabled = true;
    }

    public static void push(Command command) {
        // Drop the oldest entry once the history grows past its limit.
        if (undoStack.size() > 10) {
            undoStack.remove(0);
        }
        undoStack.add(command);
    }

    public static void pushRedoCommandUncheck(Command command) {
        // Nothing resets this flag back to false.
        if (redoDisabled) {
            return;
        }
        redoStack.add(command);
    }
}
