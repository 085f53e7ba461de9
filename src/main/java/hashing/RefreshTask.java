package hashing;

/**
 * Bus event: the desktop reloads its file list (package removed, file created or renamed,
 * locale or night mode changed).
 */
public final class RefreshTask {
}
