/*
 * Builds the stage content once, in the constructor. It creates a landscape from a fixed manifest:
 * a 256 by 128 land picture with its horizon and water at 64 picture pixels. It gives the
 * landscape's view a sky model bound to this holder's stage model, adds the view to the stage and
 * starts a touch controller on this holder. dispose releases the controller, then the view.
 */
package yo.lib.gl.stage;

import rs.lib.mp.pixi.Stage;
import rs.lib.mp.stage.view.StageHolder;

import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeManifest;
import yo.lib.gl.stage.landscape.WaterManifest;
import yo.lib.gl.stage.model.YoStageModel;
import yo.lib.gl.stage.sky.model.SkyModel;

/**
 * The app's stage content, built on the GL thread: the shipped landscape and the model it shows.
 */
public class YoStage extends StageHolder {
    public final Stage stage;
    public final YoStageModel stageModel = new YoStageModel();
    public final Landscape landscape;
    public final YoStageTouchController touchController;

    public YoStage(Stage stage) {
        super(stage);
        this.stage = stage;
        this.landscape = new Landscape(new LandscapeInfo(new LandscapeManifest("assets://landscape/land.png", 256, 128, 64, new WaterManifest(64))));
        // The view dispatches this sky model's onChange each time pan or zoom places the land, and
        // the sky model relays the stage model's changes.
        this.landscape.view.setSkyModel(new SkyModel(this.stageModel, this.landscape.view));
        stage.addChild(this.landscape.view);
        this.touchController = new YoStageTouchController(this);
        this.touchController.start();
    }

    public void dispose() {
        this.touchController.dispose();
        this.landscape.view.dispose();
    }
}
