package events;

/**
 * Bus event: the font scale changed, so the desktop lays out its grid again.
 */
public final class FontScaleChanged {
}
