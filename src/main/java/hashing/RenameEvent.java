package hashing;

/**
 * Bus event: a desktop file was renamed from oldPath to newPath.
 */
public final class RenameEvent {
    private final String oldPath;

    private final String newPath;

    public RenameEvent(String oldPath, String newPath) {
        this.oldPath = oldPath;
        this.newPath = newPath;
    }

    public String getOldPath() {
        return oldPath;
    }

    public String getNewPath() {
        return newPath;
    }
}
