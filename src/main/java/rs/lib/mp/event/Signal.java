package rs.lib.mp.event;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Dispatches a value to its listeners: EventListener objects or Kotlin functions. A listener is
 * removed by an equal one, so a new function reference with the same receiver and target removes
 * an earlier one.
 */
public class Signal<T> {
    private final List<Object> listeners = new ArrayList<>();
    /**
     * Listeners added with once. They are removed before their first call.
     */
    private final List<Object> onceListeners = new ArrayList<>();

    /**
     * A listener added twice is called twice per dispatch and needs two removes.
     */
    public void add(EventListener<T> listener) {
        this.listeners.add(listener);
    }

    public void add(Function1<T, ?> listener) {
        this.listeners.add(listener);
    }

    public void once(EventListener<T> listener) {
        this.listeners.add(listener);
        // Kept in both lists. The order of calls is shared with ordinary listeners, and the second
        // list only marks the one-shot.
        this.onceListeners.add(listener);
    }

    public void remove(EventListener<T> listener) {
        this.removeListener(listener);
    }

    public void remove(Function1<T, ?> listener) {
        this.removeListener(listener);
    }

    private void removeListener(Object listener) {
        this.listeners.remove(listener);
        this.onceListeners.remove(listener);
    }

    @SuppressWarnings("unchecked")
    public void dispatch(T value) {
        // Iterates a snapshot so listeners may add or remove during dispatch. Listeners added now
        // wait for the next dispatch.
        for (Object listener : new ArrayList<>(this.listeners)) {
            // Skips a listener that an earlier listener removed during this dispatch.
            if (!this.listeners.contains(listener)) continue;
            // Removed before its call, so a nested dispatch from inside the listener won't call it
            // again.
            if (this.onceListeners.remove(listener)) this.listeners.remove(listener);
            if (listener instanceof EventListener) {
                ((EventListener<T>) listener).onEvent(value);
            } else {
                ((Function1<T, ?>) listener).invoke(value);
            }
        }
    }
}
