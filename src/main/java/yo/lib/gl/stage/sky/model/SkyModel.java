package yo.lib.gl.stage.sky.model;

import java.util.TimeZone;

import rs.lib.mp.event.DeltaEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;
import rs.lib.mp.pixi.Point;

import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.model.YoStageModel;

/**
 * The sky over the landscape. The sun and moon follow the moment's local time of day on one arc
 * over the stage: the sun rises at the left edge at 6:00, is highest at noon and sets at the right
 * edge at 18:00; the moon takes the opposite point. Sizes are in land-picture pixels; getScale
 * turns them into stage pixels. onChange is dispatched when the moment or a weather, air or light
 * value changes.
 */
public class SkyModel {
    public final YoStageModel stageModel;
    public final Signal<DeltaEvent> onChange = new Signal<>();
    private final LandscapeView landscapeView;

    public SkyModel(YoStageModel stageModel, LandscapeView landscapeView) {
        this.stageModel = stageModel;
        this.landscapeView = landscapeView;
        // Moment events become change events with no source.
        EventListener<Event> onMomentChange = e -> this.onChange.dispatch(new DeltaEvent("change", null));
        stageModel.momentModel.momentController.onChange.add(onMomentChange);
        // Model events pass through as they are.
        EventListener<DeltaEvent> onModelChange = e -> this.onChange.dispatch(e);
        stageModel.onChange.add(onModelChange);
    }

    public boolean isCoveredWithClouds() {
        // Only full cover, 1 or more, counts.
        return this.stageModel.getWeather().clouds.getNormalizedValue() >= 1;
    }

    public void getSunPointInsideStage(Point p) {
        this.pointOnArc(this.dayAngle(), p);
    }

    public void getMoonPointInsideStage(Point p) {
        // The moon sits pi ahead on the same arc.
        this.pointOnArc(this.dayAngle() + (float) Math.PI, p);
    }

    public float getSunDiameter() {
        return 16;
    }

    public float getMoonDiameter() {
        return 12;
    }

    public float getScale() {
        return this.landscapeView.getGlobalTransform()[2];
    }

    public int getSunColor() {
        return 0xfff4d8;
    }

    /**
     * The sun's angle on its arc: 0 at 6:00 local time, pi/2 at noon.
     */
    private float dayAngle() {
        long ms = this.stageModel.momentModel.momentController.moment.getMillis();
        // Shifts to local time, with the zone's offset for that instant, before the time of day is
        // taken.
        ms += TimeZone.getDefault().getOffset(ms);
        // floorMod keeps the hours in 0..24, even for times before 1970.
        float hours = Math.floorMod(ms, 86400000L) / 3600000f;
        // 12:00 gives (12 - 6) / 24 * 2pi = pi/2, and 0:00 gives -pi/2, below the horizon.
        return (float) ((hours - 6) / 24 * 2 * Math.PI);
    }

    /**
     * Angle 0 is the horizon at the stage's left edge, pi/2 the top of the arc (0.8 of the way up
     * from the horizon to the stage top), pi the horizon at the right edge; beyond pi it is below.
     */
    private void pointOnArc(float angle, Point p) {
        float width = this.landscapeView.getRenderer().getWidth();
        float horizon = this.landscapeView.getGlobalHorizonLevel();
        // At angle pi/2 on a 1000-wide stage with the horizon at 500, this gives x 500 and y 500 -
        // 400 = 100.
        p.set(width / 2 * (1 - (float) Math.cos(angle)), horizon - 0.8f * horizon * (float) Math.sin(angle));
    }
}
