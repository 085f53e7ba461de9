package callback;

/**
 * Work run after a transfer task has finished, such as the media scan of the new files.
 */
public interface ScanRunnable extends Runnable {
}
