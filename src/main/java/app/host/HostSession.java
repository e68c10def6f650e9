package app.host;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import app.host.view.alarm.AlarmStartController;

import rs.lib.gl.GlThreadController;

/**
 * A host's session with the stage: its owner fragment, the GL thread it draws on (the stage's)
 * and the controller that asks for frames. Permissions, render mode and actions go through the
 * owner.
 */
public abstract class HostSession {
    public final Activity activity;
    public final String name;
    /**
     * An inner class, so invalidate reads this session's controller at the moment it is called.
     */
    public final Controller controller = new Controller();
    private final Content content;
    public Fragment owner;
    private GlThreadController glThreadController;
    /**
     * Volatile, so a read on another thread sees the GL thread's write.
     */
    private volatile boolean glThreadReady;

    public HostSession(Activity activity, String name) {
        this.activity = activity;
        this.name = name;
        // Made with the activity, so the alarm prompt's dialog is shown on it.
        this.content = new Content(activity);
    }

    public Content getContent() {
        return this.content;
    }

    /**
     * The owner gives the stage's GL thread controller once it has made the view.
     */
    public void setGlThreadController(GlThreadController glThreadController) {
        this.glThreadController = glThreadController;
    }

    /**
     * Called on the GL thread when the renderer reports created.
     */
    public void glThreadReady() {
        // The flag is set before doInit, so doInit and whatever it calls already see the thread as
        // ready.
        this.glThreadReady = true;
        doInit();
    }

    public GlThreadController getGlThreadController() {
        return this.glThreadController;
    }

    public boolean isGlThreadReady() {
        return this.glThreadReady;
    }

    public abstract void requestPermissions(String[] permissions, ActionCallback onDone);

    public abstract void setRenderMode(int stageRenderMode);

    public abstract void requestAction(ActionCallback callback);

    /**
     * Runs on the GL thread, from glThreadReady.
     */
    protected abstract void doInit();

    /**
     * Afterwards invalidate does nothing and isGlThreadReady reads false.
     */
    public void dispose() {
        this.glThreadReady = false;
        this.glThreadController = null;
    }

    /**
     * What the session shows besides the stage: the alarm prompt.
     */
    public static final class Content {
        public final AlarmModel alarmModel;

        Content(Activity activity) {
            this.alarmModel = new AlarmModel(new AlarmStartController(activity));
        }
    }

    public static final class AlarmModel {
        private final AlarmStartController startController;

        AlarmModel(AlarmStartController startController) {
            this.startController = startController;
        }

        public AlarmStartController getStartController() {
            return this.startController;
        }
    }

    public final class Controller {
        /**
         * Asks the view for a frame; nothing before the GL thread controller is given.
         */
        public void invalidate() {
            // Null before setGlThreadController and again after dispose.
            if (glThreadController != null) {
                glThreadController.ticker.invalidate();
            }
        }
    }
}
