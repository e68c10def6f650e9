package rs.lib.mp.event;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Posts values to its subscribers: EventListener objects or Kotlin functions. LiveEvent and
 * LiveProperty are built on it.
 */
public class SingleEvent<T> {
    /**
     * Not final: dispose swaps in a new signal, and a post already running still reaches the old
     * subscribers.
     */
    private Signal<T> signal = new Signal<>();

    protected SingleEvent() {
    }

    /**
     * The Kotlin default-argument form of the constructor; every caller leaves the flag at its
     * default, so it changes nothing here.
     */
    public SingleEvent(boolean flag, int mask, DefaultConstructorMarker marker) {
        this();
    }

    public void subscribe(EventListener<T> listener) {
        this.signal.add(listener);
    }

    public void subscribe(Function1<T, ?> listener) {
        this.signal.add(listener);
    }

    /**
     * Calls subscribers at once on the calling thread. Subscribers added later don't see this
     * value.
     */
    public void post(T value) {
        this.signal.dispatch(value);
    }

    // Drops all subscribers.
    public void dispose() {
        this.signal = new Signal<>();
    }
}
