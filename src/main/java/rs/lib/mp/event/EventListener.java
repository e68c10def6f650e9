/*
 * A callback that receives one value each time a signal dispatches it.
 */
package rs.lib.mp.event;

public interface EventListener<T> {
    void onEvent(T value);
}
