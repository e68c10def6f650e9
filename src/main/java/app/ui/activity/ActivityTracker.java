package app.ui.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows the app's live activities: each BaseActivity reports its creation and destruction.
 */
public class ActivityTracker {
    /**
     * Ordered by creation. An activity stays listed from its onCreate until its onDestroy.
     */
    private final List<Activity> activities = new ArrayList<>();

    public void onCreate(Activity activity) {
        this.activities.add(activity);
    }

    public void onDestroy(Activity activity) {
        this.activities.remove(activity);
    }

    public List<Activity> getActivities() {
        // The live list, not a copy: callers see later changes and must not edit it.
        return this.activities;
    }
}
