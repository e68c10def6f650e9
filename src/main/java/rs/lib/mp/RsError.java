/*
 * An error value that tasks carry: an id, a message and optional details. toString shows the
 * details only when they are non-null, as in RsError(a, b) versus RsError(a, b, c).
 */
package rs.lib.mp;

public class RsError {
    public final String id;
    public final String message;
    public final String details;

    public RsError(String id, String message) {
        this(id, message, null);
    }

    public RsError(String id, String message, String details) {
        this.id = id;
        this.message = message;
        this.details = details;
    }

    @Override
    public String toString() {
        return "RsError(" + this.id + ", " + this.message + (this.details != null ? ", " + this.details : "") + ")";
    }
}
