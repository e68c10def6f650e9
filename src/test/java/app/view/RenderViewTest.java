/*
 * Drives a RenderView's SurfaceRenderer by hand, in the order a GL thread calls it. Surface
 * creation marks the view ready and fires "created", while work the listener posts runs only at
 * the next drawn frame. That work builds a YoStage whose landscape is GL-initialized and laid out
 * for an 800 by 480 surface. A second test loads PNG textures from assets and from a plain file,
 * and checks how an undecodable file and a missing asset fail.
 */
package app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import app.render.gl.Texture;

import rs.lib.gl.SurfaceRenderer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.Stage;

import yo.lib.gl.stage.YoStage;

@RunWith(RobolectricTestRunner.class)
public class RenderViewTest {
    private YoStage yoStage;

    @Test
    @SuppressWarnings("unchecked")
    public void createdSurfaceMakesViewReadyAndNextFrameRendersTheStage() {
        RenderView view = new RenderView(RuntimeEnvironment.getApplication());
        SurfaceRenderer renderer = (SurfaceRenderer) view.renderer;
        Stage stage = renderer.stage;
        List<String> events = new ArrayList<>();
        EventListener<Event> onCreated = e -> {
            events.add(e.type);
            stage.threadController.post(() -> this.yoStage = new YoStage(stage));
        };
        view.events.add(onCreated);

        renderer.onSurfaceCreated(null, null);
        assertTrue(view.ready);
        assertEquals(List.of("created"), events);
        assertEquals(null, this.yoStage);

        renderer.onSurfaceChanged(null, 800, 480);
        // The first frame runs the posted work, so yoStage exists only from here on.
        renderer.onDrawFrame(null);
        assertSame(stage, this.yoStage.stage);
        assertTrue(this.yoStage.landscape.view.isGlInitialized());
        // The expected scale 800 / 256 = 3.125 fits 256 units to the width, and y = 480 - 128 *
        // 3.125 = 80 puts 128 scaled units above the bottom edge.
        assertEquals(800f / 256, this.yoStage.landscape.view.scale, 1e-6);
        assertEquals(480 - 128 * 800f / 256, this.yoStage.landscape.view.y, 1e-4);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textureLoadsPngFromAssetsAndFiles() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "land.png");
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("landscape/land.png")) {
            Files.copy(in, file.toPath());
        }
        new Texture(RuntimeEnvironment.getApplication(), "assets://landscape/land.png", true, true, true);
        new Texture(RuntimeEnvironment.getApplication(), file.getPath(), false, false, false);
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("Couldn't find")));
        // Overwriting the file with text makes the next load fail, and that failure is only logged
        // with the path, not thrown.
        Files.write(file.toPath(), "not a picture".getBytes());
        new Texture(RuntimeEnvironment.getApplication(), file.getPath(), false, false, false);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("Couldn't find " + file.getPath())));
        try {
            // A missing asset, unlike an undecodable file, throws, and the catch accepts only an
            // IOException.
            new Texture(RuntimeEnvironment.getApplication(), "assets://landscape/missing.png", false, false, false);
            throw new AssertionError("missing asset loaded");
        } catch (Exception expected) {
            assertTrue(expected instanceof java.io.IOException);
        }
    }
}
