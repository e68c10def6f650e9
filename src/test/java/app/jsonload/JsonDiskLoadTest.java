/*
 * Checks that a JsonDiskLoad subclass reads a file and gets the parsed object through onJsonParsed
 * on a thread other than the test's. It also checks that malformed content ends the load with an
 * error instead of a success.
 */
package app.jsonload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.download.ZipDownloadTaskTest;

@RunWith(RobolectricTestRunner.class)
public class JsonDiskLoadTest {
    /**
     * Records what the parse hook receives and on which thread, so the tests can check both after
     * the load ends.
     */
    private static class FileLoad extends JsonDiskLoad {
        JSONObject parsed;
        Thread parseThread;

        FileLoad(File file) {
            setFile(file);
        }

        @Override
        protected void onJsonParsed(JSONObject json) {
            this.parsed = json;
            this.parseThread = Thread.currentThread();
        }
    }

    /**
     * Writes the content to the same file name in the app's files directory each time, so each
     * test replaces the other's file. It then starts the load and returns only after
     * ZipDownloadTaskTest.await returns.
     */
    private FileLoad load(String content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "load.json");
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        FileLoad load = new FileLoad(file);
        load.start();
        ZipDownloadTaskTest.await(load);
        return load;
    }

    @Test
    public void subclassReceivesParsedJsonOffTheMainThread() throws Exception {
        FileLoad load = load("{\"name\":\"lake\",\"count\":3}");
        assertTrue(load.isSuccess());
        assertEquals("lake", load.parsed.getString("name"));
        assertEquals(3, load.parsed.getInt("count"));
        assertTrue(load.parseThread != Thread.currentThread());
    }

    @Test
    public void badJsonFinishesWithError() throws Exception {
        // The text is cut off after the colon, so parsing cannot succeed.
        FileLoad load = load("{\"name\":");
        assertFalse(load.isSuccess());
        assertTrue(load.getError() != null);
    }
}
