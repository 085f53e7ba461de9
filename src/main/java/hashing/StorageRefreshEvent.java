package hashing;

/**
 * Bus event: storage access was granted, so the dock shows and reloads its apps.
 */
public final class StorageRefreshEvent {
}
