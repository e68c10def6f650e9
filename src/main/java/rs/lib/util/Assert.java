/*
 * Checks preconditions, throwing IllegalStateException with the given message when a condition
 * fails or a value is null.
 */
package rs.lib.util;

public final class Assert {
    private Assert() {
    }

    public static void check(boolean condition, String message) {
        if (!condition) throw new IllegalStateException(message);
    }

    public static void checkNotNull(Object value, String message) {
        check(value != null, message);
    }
}
