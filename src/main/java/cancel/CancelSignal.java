package cancel;

/**
 * A running operation that long work polls for cancellation and may cancel itself (FileTask,
 * through AsyncTask's own methods).
 */
public interface CancelSignal {
    boolean isCancelled();

    boolean cancel(boolean mayInterruptIfRunning);
}
