package callback;

/**
 * Told when a category's contents have been reloaded.
 */
public interface CategoryRefreshListener {
    void onRefresh();
}
