package yo.lib.gl.stage.model;

/**
 * The state that the stage shows.
 */
public class YoStageModel {
    public final MomentModel momentModel = new MomentModel();
}
