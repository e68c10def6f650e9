/*
 * A base event identified only by its type string, such as "finish" or "touch".
 */
package rs.lib.mp.event;

public class Event {
    public final String type;

    public Event(String type) {
        this.type = type;
    }
}
