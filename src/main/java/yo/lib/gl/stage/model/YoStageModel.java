package yo.lib.gl.stage.model;

/**
 * The state that the stage shows.
 */
public class YoStageModel {
}
