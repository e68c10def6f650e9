/*
 * Keeps a map from each task's key string to the load task that last started under that key, so a
 * later download can find a load that is still pending. Callers report start and finish. Every
 * method checks the thread first and is synchronized on the registry.
 */
package app.download;

import java.util.HashMap;
import java.util.Map;

import app.core.AppContext;

/**
 * Registers pending download tasks by their key.
 */
public class DownloadTaskRegistry {
    private static DownloadTaskRegistry instance;
    private Map<String, LoadTask> pendingTasks = new HashMap<>();

    public static DownloadTaskRegistry getInstance() {
        if (instance == null) instance = new DownloadTaskRegistry();
        return instance;
    }

    synchronized public LoadTask findPendingTask(String queueKey) {
        AppContext.getInstance().threadController.checkThread();
        LoadTask task = pendingTasks.get(queueKey);
        log("findPendingMasterTask: %s, pending=%b", queueKey, task != null);
        return task;
    }

    synchronized public void onTaskFinished(LoadTask task) {
        AppContext.getInstance().threadController.checkThread();
        String queueKey = task.getKey().toString();
        log("onDownloadTaskFinish: %s, success=%b", queueKey, task.isSuccess());

        // A newer task registered under the same key stays.
        if (pendingTasks.get(queueKey) == task) pendingTasks.remove(queueKey);
    }

    synchronized public void onTaskStarted(LoadTask task) {
        AppContext.getInstance().threadController.checkThread();
        String queueKey = task.getKey().toString();
        log("onDownloadTaskStarted: %s", queueKey);

        // A second start under the same key replaces the first entry, and onTaskFinished for the
        // older task then leaves the newer entry in place.
        pendingTasks.put(queueKey, task);
    }

    // No-op.
    private void log(String pattern, Object... args) {
    }
}
