package cancel;

/**
 * Asks TaskManager to cancel the running tasks that accept getKey(); onCancel runs once they have
 * all stopped.
 */
public interface CancelTarget {
    String getKey();

    void onCancel();
}
