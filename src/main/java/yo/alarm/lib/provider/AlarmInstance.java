package yo.alarm.lib.provider;

import android.content.ContentResolver;
import android.database.Cursor;

/**
 * An alarm instance row of the app's alarm provider: its id and state.
 */
public class AlarmInstance {
    public static final String STATE = "alarm_state";
    public final long id;
    public final int state;

    public AlarmInstance(long id, int state) {
        this.id = id;
        this.state = state;
    }

    /**
     * The stored instance with that id, or null.
     */
    public static AlarmInstance getInstance(ContentResolver resolver, long id) {
        // The projection fixes the column indexes read below: 0 is _id, 1 the state.
        try (Cursor cursor = resolver.query(AlarmProvider.INSTANCES_URI, new String[]{"_id", STATE}, "_id=?", new String[]{String.valueOf(id)}, null)) {
            // A null cursor or no matching row gives null; the try-with-resources closes the
            // cursor in both cases.
            if (cursor == null || !cursor.moveToFirst()) return null;
            return new AlarmInstance(cursor.getLong(0), cursor.getInt(1));
        }
    }

    @Override
    public String toString() {
        return "AlarmInstance(id=" + this.id + ", state=" + this.state + ")";
    }
}
