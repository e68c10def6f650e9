/*
 * Tests ZipDownloadTask against an HTTP server that is started on a free local port for each test.
 * The server serves in-memory zip bodies by path and counts requests. Downloads unpack into
 * files/packages/<name>_<version>. The cases cover unpacking with removal of other versions, two
 * tasks of one key sharing one request, and an existing folder skipping the request. They also
 * cover failures that leave neither archive nor folder, after which a retry succeeds.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.lib.mp.task.Task;

@RunWith(RobolectricTestRunner.class)
public class ZipDownloadTaskTest {
    /**
     * Maps a path without its leading slash, e.g. trees_3.zip, to its body; absent paths get 404.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * Counts every request, 404s included; the server's handler runs off the test thread.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    private String serverUrl;
    private File dir;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, read back below for serverUrl.
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.server.createContext("/", exchange -> {
            this.requests.incrementAndGet();
            byte[] body = this.files.get(exchange.getRequestURI().getPath().substring(1));
            // A length of -1 tells HttpServer that no body follows.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        this.server.start();
        this.serverUrl = "http://127.0.0.1:" + this.server.getAddress().getPort();
        this.dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "packages");
    }

    @After
    public void stopServer() {
        this.server.stop(0);
    }

    /**
     * Up to 500 rounds: each idles the main looper so posted callbacks run, then sleeps 10 ms for
     * work on other threads, about 5 s in all before failing.
     */
    public static void await(Task task) throws InterruptedException {
        for (int i = 0; i < 500 && !task.isFinished(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("finished: " + task, task.isFinished());
    }

    private static byte[] zip(String... names) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                // Each entry holds its own name as content, so b.txt reads back as "b.txt".
                zip.write(name.getBytes());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private ZipDownloadTask download(String name, int version) {
        ZipDownloadTask task = new ZipDownloadTask(name, version, this.serverUrl, "packages");
        task.start();
        return task;
    }

    @Test
    public void downloadsUnzipsAndPurgesOtherVersions() throws Exception {
        this.files.put("trees_3.zip", zip("a.txt", "b.txt"));
        this.dir.mkdirs();
        File old = new File(this.dir, "trees_2");
        old.mkdirs();
        // trees_2 is another version of the same name, which the download must remove.
        Files.write(new File(old, "a.txt").toPath(), new byte[]{1});

        ZipDownloadTask task = download("trees", 3);
        await(task);

        assertTrue(task.isSuccess());
        File target = new File(this.dir, "trees_3");
        assertEquals(target, task.getTargetDir());
        assertEquals("b.txt", new String(Files.readAllBytes(new File(target, "b.txt").toPath())));
        assertFalse(new File(this.dir, "trees_3.zip").exists());
        assertFalse(old.exists());
    }

    @Test
    public void twoDownloadsOfOneKeyShareOneLoad() throws Exception {
        this.files.put("rocks_1.zip", zip("a.txt"));
        ZipDownloadTask first = download("rocks", 1);
        // Started before the first can finish, yet the server sees one request.
        ZipDownloadTask second = download("rocks", 1);
        await(first);
        await(second);
        assertTrue(first.isSuccess() && second.isSuccess());
        assertEquals(1, this.requests.get());
        assertEquals(new File(this.dir, "rocks_1"), second.getTargetDir());
    }

    @Test
    public void localCopyIsUsedWithoutRequest() throws Exception {
        // An existing target folder is used as the local copy.
        new File(this.dir, "sky_4").mkdirs();
        ZipDownloadTask task = download("sky", 4);
        await(task);
        assertTrue(task.isSuccess());
        assertEquals(0, this.requests.get());
    }

    @Test
    public void badArchivesAndFailedRequestsFinishWithError() throws Exception {
        // This entry's path climbs out of the target folder; the check after the loop shows
        // nothing was written above it.
        this.files.put("evil_1.zip", zip("../escaped.txt"));
        this.files.put("empty_1.zip", zip());
        byte[] whole = zip("a.txt", "b.txt", "c.txt");
        // cut inside a.txt's data, just after its 35-byte local header
        this.files.put("cut_1.zip", java.util.Arrays.copyOf(whole, 37));
        // missing has no entry in files, so its request gets 404.
        for (String name : new String[]{"evil", "empty", "missing", "cut"}) {
            ZipDownloadTask task = download(name, 1);
            await(task);
            assertFalse(name, task.isSuccess());
            assertTrue(name, task.getError() != null);
            assertFalse(name, new File(this.dir, name + "_1.zip").exists());
            assertFalse(name, new File(this.dir, name + "_1").exists());
        }
        assertFalse(new File(this.dir, "escaped.txt").exists());
        // With the whole archive served, the same key now downloads and unpacks all three entries.
        this.files.put("cut_1.zip", whole);
        ZipDownloadTask again = download("cut", 1);
        await(again);
        assertTrue(again.isSuccess());
        assertTrue(new File(this.dir, "cut_1/c.txt").exists());
    }
}
