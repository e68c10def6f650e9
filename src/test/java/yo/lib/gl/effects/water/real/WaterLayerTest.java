/*
 * Tests the real-water layer of a fully built stage under Robolectric, with GLES20 shadowed so
 * that vec4 uniforms are recorded by name. start creates a RenderView, builds the stage on its
 * thread with a chosen river flow direction, lays it out at 800x480 and draws one frame. The wind
 * helper sets the current weather, and drift measures how fast the water's wind offset moves
 * between two frames drawn about 100 ms apart. The tests check how wind speed, flow direction and
 * non-finite readings affect that speed. They also check that the sun or moon position, radius and
 * glare reach the shader, and that they follow a resize.
 */
package yo.lib.gl.effects.water.real;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import app.view.RenderView;

import engine.lib.model.weather.data.current.Weather;

import rs.lib.gl.SurfaceRenderer;
import rs.lib.mp.pixi.Point;

import yo.lib.gl.stage.YoStage;
import yo.lib.gl.stage.sky.model.SkyModel;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WaterLayerTest.Uniforms.class)
public class WaterLayerTest {
    private SurfaceRenderer renderer;
    private YoStage yoStage;

    /** Keeps the vec4 uniforms handed to GL by name. */
    @Implements(GLES20.class)
    public static class Uniforms extends ShadowGLES20 {
        /**
         * A uniform's location is its index in names, ignoring the program, so one name always
         * maps to one location.
         */
        static final List<String> names = new ArrayList<>();
        static final Map<String, float[]> values = new HashMap<>();

        @Implementation
        protected static int glGetUniformLocation(int program, String name) {
            // The first new name gets location 0, the next 1, and so on; repeated lookups return
            // the same index.
            if (!names.contains(name)) names.add(name);
            return names.indexOf(name);
        }

        @Implementation
        protected static void glUniform4fv(int location, int count, float[] v, int offset) {
            // Count and offset are ignored; the whole array is copied, so later reuse of the
            // caller's array cannot change the recorded value.
            values.put(names.get(location), v.clone());
        }
    }

    /**
     * Tests pass NaN when the wind direction should steer the water, and 90 for a river flow.
     */
    private WaterLayer start(float flowDirection) {
        RenderView view = new RenderView(RuntimeEnvironment.getApplication());
        this.renderer = (SurfaceRenderer) view.renderer;
        // Null GL arguments: the renderer is driven without real GL objects.
        this.renderer.onSurfaceCreated(null, null);
        // The stage is built in a task on the stage thread; the code below reads yoStage right
        // after the first frame, so it relies on that task having run by then.
        this.renderer.stage.threadController.post(() -> {
            this.yoStage = new YoStage(this.renderer.stage);
            this.yoStage.landscape.info.getManifest().getWater().setFlowDirection(flowDirection);
        });
        this.renderer.onSurfaceChanged(null, 800, 480);
        this.renderer.onDrawFrame(null);
        // The water layer is taken to be the first child of the landscape view.
        return (WaterLayer) this.yoStage.landscape.view.getChildren().get(0);
    }

    private void wind(float speed, float direction) {
        Weather weather = this.yoStage.stageModel.getWeather().current;
        weather.windSpeed.setValue(speed);
        weather.windDirection.setValue(direction);
    }

    /** The wind offset's velocity per second over a frame drawn 100 ms after the one before. */
    private float[] drift(WaterLayer water) throws InterruptedException {
        // Drawing once first applies the wind just set, so the measured interval sees only steady
        // motion.
        this.renderer.onDrawFrame(null);
        float[] a = water.getWindOffset().getValues().clone();
        long t = System.currentTimeMillis();
        Thread.sleep(100);
        this.renderer.onDrawFrame(null);
        // The real elapsed time is used because sleep can overrun; e.g. 112 ms gives s = 0.112.
        float s = (System.currentTimeMillis() - t) / 1000f;
        float[] b = water.getWindOffset().getValues();
        // Offset change per second, e.g. x moving 0.05 over s = 0.1 gives 0.5.
        return new float[]{(b[0] - a[0]) / s, (b[1] - a[1]) / s};
    }

    @Test
    public void windMovesTheWaterOfTheBuiltStage() throws Exception {
        WaterLayer water = start(Float.NaN);
        assertTrue(water.isGlInitialized());
        // Wind from 90 must move the offset along +x only, and faster for the stronger wind.
        wind(8, 90);
        float[] strong = drift(water);
        wind(2, 90);
        float[] light = drift(water);
        assertTrue(strong[0] > light[0] && light[0] > 0);
        assertEquals(0, strong[1], 1e-4);
        assertEquals(0, light[1], 1e-4);
    }

    @Test
    public void riverFlowIgnoresTheWindDirection() throws Exception {
        WaterLayer water = start(90);
        wind(8, 0);
        float[] v = drift(water);
        // the flow 90 runs along -x; wind from 0 would move the offset along -y too
        assertTrue(v[0] < 0);
        assertEquals(0, v[1], 1e-4);
    }

    @Test
    public void nonFiniteWindReadingKeepsTheLastGoodWind() throws Exception {
        WaterLayer water = start(Float.NaN);
        wind(8, 90);
        float[] good = drift(water);
        // A NaN speed and an infinite direction must keep the velocity within 20% of the last good
        // one.
        wind(Float.NaN, Float.POSITIVE_INFINITY);
        float[] kept = drift(water);
        assertEquals(good[0], kept[0], good[0] * 0.2f);
        assertEquals(0, kept[1], 1e-4);
    }

    @Test
    public void sunBelowTheHorizonIsReplacedByTheMoonAndGlareIsTheUncoveredShare() {
        start(Float.NaN);
        SkyModel sky = this.yoStage.landscape.view.getSkyModel();
        // The share of the sky left uncovered by clouds; it is squared in the expected glare.
        float clouds = 1 - this.yoStage.stageModel.getWeather().clouds.getNormalizedValue();
        Calendar time = Calendar.getInstance();
        // Zeroing minutes and seconds makes each hour set below an exact hour.
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        // noon: the whole sun; midnight: the moon, never covered; 6:00: the sun half below
        int[] hours = {12, 0, 6};
        float[] uncovered = {1, 1, 0.5f};
        for (int i = 0; i < hours.length; i++) {
            time.set(Calendar.HOUR_OF_DAY, hours[i]);
            this.yoStage.stageModel.momentModel.momentController.setInstantLocalTimeMs(time.getTimeInMillis());
            this.renderer.onDrawFrame(null);
            Point p = new Point();
            float d;
            if (hours[i] != 0) {
                sky.getSunPointInsideStage(p);
                d = sky.getSunDiameter();
            } else {
                sky.getMoonPointInsideStage(p);
                d = sky.getMoonDiameter();
            }
            // sun_params holds x, y flipped to a bottom-left origin, radius, and a value that
            // sun_color's alpha exceeds by the glare.
            float[] shiner = Uniforms.values.get("sun_params");
            assertEquals(p.x, shiner[0], 1e-3);
            // With a 480-high surface, a point at y = 100 is expected at 480 - 100 - 1 = 379.
            assertEquals(480 - p.y - 1, shiner[1], 1e-3);
            assertEquals(d * sky.getScale() / 2, shiner[2], 1e-3);
            // Expected glare is clouds² times the uncovered share, e.g. clouds 0.5 at 6:00 gives
            // 0.25 × 0.5 = 0.125.
            assertEquals(clouds * clouds * uncovered[i], Uniforms.values.get("sun_color")[3] - shiner[3], 1e-3);
        }
    }

    @Test
    public void shinerAndHorizonFollowAResize() {
        start(Float.NaN);
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        this.yoStage.stageModel.momentModel.momentController.setInstantLocalTimeMs(noon.getTimeInMillis());
        this.renderer.onDrawFrame(null);
        // The surface turns to 480x800, so flipped coordinates now use the height 800.
        this.renderer.onSurfaceChanged(null, 480, 800);
        this.renderer.onDrawFrame(null);
        Point p = new Point();
        this.yoStage.landscape.view.getSkyModel().getSunPointInsideStage(p);
        assertEquals(p.x, Uniforms.values.get("sun_params")[0], 1e-3);
        assertEquals(800 - p.y - 1, Uniforms.values.get("sun_params")[1], 1e-3);
        float horizon = this.yoStage.landscape.view.getGlobalHorizonLevel();
        // The horizon in fog_params2 is flipped the same way as the sun's y.
        assertEquals(800 - horizon - 1, Uniforms.values.get("fog_params2")[2], 1e-3);
    }
}
