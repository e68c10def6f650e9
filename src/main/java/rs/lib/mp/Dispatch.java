package rs.lib.mp;

import rs.lib.mp.thread.ThreadController;

/**
 * The main thread's controller, set when the app starts.
 */
public final class Dispatch {
    /**
     * Null until set. Until then, ThreadController.current makes a new controller for the main
     * thread.
     */
    public static ThreadController threadController;

    private Dispatch() {
    }
}
