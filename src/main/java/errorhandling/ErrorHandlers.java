package errorhandling;

import android.util.Log;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Shared error consumer for subscriptions that have no error handling of their own.
 */
public final class ErrorHandlers {
    /**
     * Logs the error with its stack trace and goes on.
     */
    public static final Consumer<Throwable> DEFAULT_ERROR =
            throwable -> Log.e("ErrorHandlers", "unhandled error in a subscription", throwable);

    private ErrorHandlers() {
    }
}
