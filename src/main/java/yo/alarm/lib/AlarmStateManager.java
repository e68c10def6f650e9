/*
 * Builds explicit broadcast intents that carry an alarm instance id and a target state. On
 * receiving one, it writes that state into the matching row of the alarm provider's instances
 * table.
 */
package yo.alarm.lib;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import lib.android.Logger;

import yo.alarm.lib.provider.AlarmInstance;
import yo.alarm.lib.provider.AlarmProvider;

/**
 * Changes alarm instance states: the intent it makes is broadcast to it, and it stores the new
 * state through the alarm provider.
 */
public class AlarmStateManager extends BroadcastReceiver {
    public static final String ACTION_CHANGE_STATE = "yo.alarm.CHANGE_STATE";
    private static final String EXTRA_ID = "_id";
    private static final String EXTRA_STATE = "state";

    public static Intent createStateChangeIntent(Context context, String tag, AlarmInstance instance, int state) {
        Intent intent = new Intent(context, AlarmStateManager.class);
        intent.setAction(ACTION_CHANGE_STATE);
        // The tag goes in as a category because categories take part in intent matching while
        // extras do not, so intents with different tags stay distinct as pending intents.
        intent.addCategory(tag);
        intent.putExtra(EXTRA_ID, instance.id);
        intent.putExtra(EXTRA_STATE, state);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_CHANGE_STATE.equals(intent.getAction())) return;
        // Missing extras read as -1, and an id with no row makes the update change nothing.
        long id = intent.getLongExtra(EXTRA_ID, -1L);
        int state = intent.getIntExtra(EXTRA_STATE, -1);
        Logger.info("AlarmStateManager", "state change, id=" + id + ", state=" + state);
        ContentValues values = new ContentValues();
        values.put(AlarmInstance.STATE, state);
        context.getContentResolver().update(AlarmProvider.INSTANCES_URI, values, "_id=?", new String[]{String.valueOf(id)});
    }
}
