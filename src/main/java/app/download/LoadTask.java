/*
 * Fetches a URL into a file on a worker thread and hands the outcome back through the task's
 * thread controller. doStart first lets checkLocalCopy end the load; otherwise download copies the
 * HTTP body to fileFor's path and deletes it on failure. On any finish, the listener added in the
 * constructor calls onDone, whose default reports to the download registry.
 */
package app.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.core.Diagnostics;

import rs.lib.mp.RsError;
import rs.lib.mp.task.Task;

/**
 * Downloads url by HTTP into dir under the URL's file name, unless checkLocalCopy finds a local
 * copy. Subclasses finish the task in onDownloadFinished; onDone runs when it finishes.
 */
public class LoadTask extends Task {
    public final String url;
    public final File dir;
    private File externalDir;

    public LoadTask(String url, File dir) {
        this.url = url;
        this.dir = dir;
        // Registered in the constructor, so it runs once for success, error and cancel alike, with
        // isSuccess telling them apart.
        this.onFinishSignal.once(e -> this.onDone(this.isSuccess()));
    }

    public static File fileFor(String url, File dir) {
        return new File(dir, url.substring(url.lastIndexOf('/') + 1));
    }

    public File getExternalDir() {
        return this.externalDir;
    }

    public void setExternalDir(File externalDir) {
        this.externalDir = externalDir;
    }

    public Object getKey() {
        return this.url;
    }

    @Override
    protected void doStart() {
        FilePurgeManager.getInstance().addTask(this);
        if (this.checkLocalCopy()) {
            this.done();
            return;
        }
        new Thread(this::download).start();
    }

    private void download() {
        File file = fileFor(this.url, this.dir);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(this.url).openConnection();
            try {
                int code = connection.getResponseCode();
                // Any status other than 200 is thrown into the catch below, so it shares the
                // delete-and-error path.
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + code + " for " + this.url);
                }
                this.dir.mkdirs();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                }
            } finally {
                connection.disconnect();
            }
            this.getThreadController().post(() -> {
                // The task may have been cancelled while the thread ran; a task that is no longer
                // running does not get onDownloadFinished.
                if (this.isRunning()) this.onDownloadFinished();
            });
        } catch (IOException e) {
            Diagnostics.logError("LoadTask failed, url=" + this.url + ", " + e);
            // Removes any partial file so nothing is left at the path that getUrl points to.
            file.delete();
            this.getThreadController().post(() -> this.errorFinish(new RsError("loadError", "Load error", e.getMessage())));
        }
    }

    protected boolean checkLocalCopy() {
        // Subclasses return true to finish at once, without any network access.
        return false;
    }

    protected void onDownloadFinished() {
        // Runs on the task's thread controller; overrides must finish the task themselves, or it
        // never ends.
        this.done();
    }

    protected void onDone(boolean success) {
        this.handleDone(success);
    }

    /**
     * Reports the finished load to the registry, so the next download of its key loads again.
     */
    protected final void handleDone(boolean success) {
        DownloadTaskRegistry.getInstance().onTaskFinished(this);
    }

    @Override
    public String toString() {
        return "LoadTask(" + this.url + ")";
    }
}
