/*
 * Keeps a non-null Stage for subclasses and gives them an empty refresh hook that they can
 * override.
 */
package rs.lib.mp.stage.view;

import kotlin.jvm.internal.Intrinsics;

import rs.lib.mp.pixi.Stage;

public class StageHolder {
	private final Stage stage;

	protected final Stage getStage() {
		return this.stage;
	}

	public StageHolder(Stage myStage) {
		Intrinsics.checkNotNullParameter(myStage, "myStage");
		this.stage = myStage;
	}

	public void refresh() {
	}
}
