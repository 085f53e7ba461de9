// Stands in for the device framework's multi-window rules of the PC display, which the program
// reaches by reflection. They read the window state bits that the PC-mode stand-in (HwPCManagerEx)
// gives a task.
package android.content.res;

public final class HwPCMultiWindowCompatibility {
    private static final int STATE_RESIZABLE = 1;
    private static final int STATE_LAYOUT_SPLIT_LEFT = 8;
    private static final int STATE_LAYOUT_SPLIT_RIGHT = 16;

    private HwPCMultiWindowCompatibility() {
    }

    public static boolean isResizable(int windowState) {
        return (windowState & STATE_RESIZABLE) != 0;
    }

    public static boolean isLayoutSplitLeft(int windowState) {
        return (windowState & STATE_LAYOUT_SPLIT_LEFT) != 0;
    }

    public static boolean isLayoutSplitRight(int windowState) {
        return (windowState & STATE_LAYOUT_SPLIT_RIGHT) != 0;
    }
}
