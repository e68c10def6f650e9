package app.host;

/**
 * Called back on the UI thread: after a requested action (with true), or with whether every
 * requested permission was granted.
 */
public interface ActionCallback {
    /**
     * A single method, so a lambda can serve as the callback.
     */
    void run(boolean result);
}
