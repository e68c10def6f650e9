package yo.lib.gl.stage.model;

/**
 * The moment that the stage shows, set through its controller.
 */
public class MomentModel {
    /**
     * One controller for the model's whole life. Listeners add themselves to its onChange.
     */
    public final MomentController momentController = new MomentController();
}
