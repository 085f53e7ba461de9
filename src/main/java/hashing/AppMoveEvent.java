package hashing;

import android.content.Intent;

/**
 * Bus event: the system moves an app's task to another display; carries its broadcast.
 */
public final class AppMoveEvent {
    private final Intent intent;

    private final String packageName;

    public AppMoveEvent(Intent intent, String packageName) {
        this.intent = intent;
        this.packageName = packageName;
    }

    public Intent getIntent() {
        return intent;
    }

    public String getPackageName() {
        return packageName;
    }
}
