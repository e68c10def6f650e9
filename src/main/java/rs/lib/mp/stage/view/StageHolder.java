package rs.lib.mp.stage.view;

import kotlin.z.d.q;

import rs.lib.mp.display.Stage;

/**
 * Holds the stage given at construction; subclasses read it through getStage.
 */
public class StageHolder {
	private final Stage stage;

	protected final Stage getStage() {
		return this.stage;
	}

	public StageHolder(Stage myStage) {
		q.f(myStage, "myStage");
		this.stage = myStage;
	}

	public void refresh() {
	}
}
