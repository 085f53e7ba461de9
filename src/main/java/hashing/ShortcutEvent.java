package hashing;

/**
 * Bus event: add a desktop link to an app's activity, at (x, y) when both are not negative.
 */
public final class ShortcutEvent {
    private final String packageName;

    private final String className;

    private final int x;

    private final int y;

    private final int userId;

    public ShortcutEvent(String packageName, String className, int x, int y, int userId) {
        this.packageName = packageName;
        this.className = className;
        this.x = x;
        this.y = y;
        this.userId = userId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getUserId() {
        return userId;
    }
}
