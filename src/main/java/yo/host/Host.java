/*
 * Keeps one process-wide Host reachable through a static field. create replaces it and builds a
 * fresh model, and getInstance returns null until create has run.
 */
package yo.host;

import app.ui.activity.ActivityTracker;

import yo.host.config.RemoteConfig;

/**
 * The app's host: created when the app starts, it holds the model, the settings and the remote
 * config.
 */
public class Host {
    private static Host instance;
    public final ActivityTracker activityTracker = new ActivityTracker();
    private final RemoteConfig remoteConfig = new RemoteConfig();
    private final HostSettings settings = new HostSettings();
    private HostModel model;

    public static Host getInstance() {
        return instance;
    }

    public static Host create() {
        // The instance is published before the model is set, so in that gap isModelLoaded reports
        // false.
        instance = new Host();
        instance.model = new HostModel();
        return instance;
    }

    public RemoteConfig getRemoteConfig() {
        return this.remoteConfig;
    }

    public HostModel getModel() {
        return this.model;
    }

    public boolean isModelLoaded() {
        return this.model != null;
    }

    public HostSettings getSettings() {
        return this.settings;
    }
}
