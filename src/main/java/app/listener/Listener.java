package app.listener;

/**
 * Marker for the presenters that loaders and commands report to.
 */
public interface Listener {
}
