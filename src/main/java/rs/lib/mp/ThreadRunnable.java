/*
 * A unit of work with no arguments or result, as posted to thread controllers.
 */
package rs.lib.mp;

public interface ThreadRunnable {
    void run();
}
