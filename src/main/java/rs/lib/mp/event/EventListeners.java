/*
 * Wraps a Kotlin function as an EventListener that calls it and ignores its result.
 */
package rs.lib.mp.event;

import kotlin.jvm.functions.Function1;

public final class EventListeners {
    private EventListeners() {
    }

    public static <T> EventListener<T> create(Function1<T, ?> function) {
        return function::invoke;
    }
}
