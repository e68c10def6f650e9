/*
 * Joins or starts a LoadTask for url. A load already pending in the registry is shared; otherwise
 * one from createTask is registered and started. This task then ends with the load's success,
 * cancel or error.
 */
package app.download;

import java.io.File;

import rs.lib.mp.task.Task;

/**
 * Downloads url into dir through a LoadTask; a pending load of the same key is shared.
 */
public class DownloadTask extends Task {
    protected final String url;
    protected final File dir;
    protected File externalDir;
    protected LoadTask load;

    public DownloadTask(String url, File dir) {
        this.url = url;
        this.dir = dir;
    }

    /**
     * The file URI of the downloaded copy in dir.
     */
    public String getUrl() {
        return LoadTask.fileFor(this.url, this.dir).toURI().toString();
    }

    protected LoadTask createTask() {
        return new LoadTask(this.url, this.dir);
    }

    @Override
    protected void doStart() {
        DownloadTaskRegistry registry = DownloadTaskRegistry.getInstance();
        LoadTask pending = registry.findPendingTask(this.url);
        this.load = pending != null ? pending : this.createTask();
        this.load.onFinishSignal.once(e -> this.onLoadFinish());
        // Only the creator registers and starts the load, so a shared load is never started twice.
        if (pending == null) {
            registry.onTaskStarted(this.load);
            this.load.start();
        }
    }

    private void onLoadFinish() {
        if (this.load.isSuccess()) {
            this.done();
        } else if (this.load.isCancelled()) {
            this.cancel();
        } else {
            this.errorFinish(this.load.getError());
        }
    }
}
