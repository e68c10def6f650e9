/*
 * Reads JSON text from an app asset path or a file on a worker thread, parses it there, and
 * finishes the task back on the thread controller's thread. doStart picks the file when one is set
 * and the asset path otherwise. It runs the load on the given executor or on a new thread. Parsing
 * hands a non-null object to onJsonParsed on the worker thread, then posts it to onJsonLoaded,
 * which stores it and calls done unless the task was cancelled. Failures are posted the same way
 * to errorFinish.
 */
package app.jsonload;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;

import app.core.AppContext;
import app.core.Diagnostics;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.mp.Log;
import rs.lib.mp.RsError;
import rs.lib.mp.ThreadRunnable;
import rs.lib.mp.file.FileUtil;
import rs.lib.mp.task.Task;

/**
 * Loads json from an asset path or a file,
 * parses it and delivers it on the task's thread.
 */
public class JsonDiskLoad extends Task {
    public static final Companion companion = new Companion(null);
    private String assetsPath;
    private JSONObject json;
    private File file;
    private Executor executor;
    private boolean ignoreMissing;
    private LoadRunnable loadRunnable;

    /**
     * Called from the worker thread. postError moves the failure over to the task's thread.
     */
    public static final void failOnThread(JsonDiskLoad load, RsError error) {
        load.postError(error);
    }

    public static final void deliverOnThread(JsonDiskLoad load, JSONObject json) {
        load.onJsonLoaded(json);
    }

    /**
     * Runs on the worker thread, and parseJson posts the result on to the task's thread.
     */
    public static final void parseOnThread(JsonDiskLoad load, String content) throws JSONException {
        load.parseJson(content);
    }

    public final void setIgnoreMissing(boolean ignore) {
        this.ignoreMissing = ignore;
    }

    /**
     * Posts errorFinish back to the task's thread, since loading runs on a worker thread. The
     * running-thread count is lowered as in onJsonLoaded.
     */
    private final void postError(final RsError error) {
        this.getThreadController().post(new ThreadRunnable() {
            @Override
            public void run() {
                // A null executor means doStart started its own thread and raised the count, so it
                // is lowered here before finishing.
                if (executor == null) {
                    --Diagnostics.runningThreadCount;
                }
                errorFinish(error);
            }
        });
    }

    private final void onJsonLoaded(JSONObject json) {
        if (executor == null) {
            --Diagnostics.runningThreadCount;
        }

        // The count is lowered even for a cancelled task. A cancelled task neither keeps the json
        // nor is finished here.
        if (isCancelled()) {
            return;
        }
        this.json = json;
        done();
    }

    @Override
    protected void doStart() {
        File currentFile = this.file;
        if (currentFile != null) {
            // With ignoreMissing set, an absent file finishes the task successfully without
            // loading any json.
            if (this.ignoreMissing && !currentFile.exists()) {
                this.done();
                return;
            }
            this.loadRunnable = new LoadRunnable(currentFile);
        } else {
            this.loadRunnable = new LoadRunnable(this.assetsPath);
        }

        // An executor runs the load without any change to the thread counts.
        if (this.executor != null) {
            this.executor.execute(this.loadRunnable);
        } else {
            // The counts are raised only on this path. onJsonLoaded and postError lower
            // runningThreadCount when executor is null.
            ++Diagnostics.totalThreadCount;
            ++Diagnostics.runningThreadCount;

            try {
                (new Thread(this.loadRunnable)).start();
            } catch (OutOfMemoryError error) {
                // An OutOfMemoryError from Thread.start is rethrown as a RuntimeException carrying
                // both thread counts.
                String message =
                        "\n    Looks like too many download threads, running=" +
                        Diagnostics.runningThreadCount + ", total=" + Diagnostics.totalThreadCount + "\n    caused by " + Log.getStackTraceString(error) + "\n    ";
                String msg = StringsKt.trimIndent(message);
                throw(new RuntimeException(msg));
            }
        }
    }

    protected void onJsonParsed(JSONObject json) {
        // Subclasses override this hook, which runs on the worker thread for each non-null parse
        // result. The base version throws a NullPointerException.
        throw null;
    }

    protected final String getAssetsPath() {
        return this.assetsPath;
    }

    protected final File getFile() {
        return this.file;
    }

    protected final void setAssetsPath(String assetsPath) {
        this.assetsPath = assetsPath;
    }

    protected final void setFile(File file) {
        this.file = file;
    }

    protected final void setJson(JSONObject json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return "JsonDiskLoad, assetsPath=" + this.assetsPath;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    private final void parseJson(String content) throws JSONException {
        long start = System.currentTimeMillis();
        JSONObject json;
        // Only the exact empty text gives a null result. That null is still posted and stored, and
        // done is still called.
        if (!Intrinsics.areEqual(content, "")) {
            json = new JSONObject(content);
        } else {
            json = null;
        }

        long elapsed = System.currentTimeMillis() - start;
        if (Diagnostics.verbose) {
            Diagnostics.log("json parsed, ms=" + elapsed + ", path: " + this.assetsPath);
        }

        if (json != null) {
            this.onJsonParsed(json);
        }

        JSONObject result = json;
        this.getThreadController().post(new ThreadRunnable() {
            @Override
            public void run() {
                deliverOnThread(JsonDiskLoad.this, result);
            }
        });
    }

    public JsonDiskLoad() {
    }

    private final class LoadRunnable implements Runnable {
        @Override
        public void run() {
            Exception error = null;
            // Clears json before loading.
            setJson(null);

            InputStream stream;
            byte[] bytes;
            try {
                String path = assetsPath;
                // run loads the asset whenever assetsPath is set, and reads the file only
                // otherwise.
                if (path != null) {
                    stream = AppContext.AssetManager.getAssetManager().getAssets().open(path);
                    try {
                        // The buffer is sized from available() and filled by a single read call.
                        bytes = new byte[stream.available()];
                        stream.read(bytes);
                        String content = new String(bytes, Charsets.UTF_8);
                        // The stream is closed below also when reading or parsing throws.
                        parseOnThread(JsonDiskLoad.this, content);
                    } finally {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A close failure is kept in error. If parsing had already succeeded,
                            // it is posted as a failure after the parsed result.
                            error = e;
                        }
                    }
                } else {
                    File file = JsonDiskLoad.this.getFile();
                    if (file != null) {
                        // A null result from readText is posted as a plain error and ends the run
                        // at once.
                        String content = FileUtil.Companion.readText(file);
                        if (content == null) {
                            failOnThread(JsonDiskLoad.this, new RsError("error", "Error"));
                            return;
                        }
                        parseOnThread(JsonDiskLoad.this, content);
                    }
                }
            }  catch (IOException e) {
                error = e;
                Diagnostics.logError(StringsKt.trimIndent("Failed loading json, path: " + JsonDiskLoad.this.getAssetsPath() + ", e...\n" + error));
            } catch (JSONException e) {
                error = e;
                Diagnostics.logError(StringsKt.trimIndent("Json parsing error, path: " + JsonDiskLoad.this.getAssetsPath() + ", e...\n" + error));
            }

            if (error != null) {
                // Every IO or JSON failure is posted through failOnThread, where the thread count
                // is lowered as it is on success.
                failOnThread(JsonDiskLoad.this, new RsError("error", "Error", error.getMessage()));
            }
        }

        /**
         * Both constructors store their argument in the outer task's fields, and run reads it back
         * from there.
         */
        public LoadRunnable(String path) {
            JsonDiskLoad.this.setAssetsPath(path);
        }

        public LoadRunnable(File file) {
            JsonDiskLoad.this.setFile(file);
        }
    }
}
