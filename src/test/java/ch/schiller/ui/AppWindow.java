/*
 * A minimal IApplicationWindow for tests: a 400 x 300 stage, shown on construction, that counts
 * dialog backgrounds up and down. Every other member returns null or false, or does nothing.
 * Because the constructor shows the stage, it must be built on the FX thread.
 */
package ch.schiller.ui;

import ch.schiller.ui.header.Header;
import ch.schiller.ui.mainmenu.MainMenu;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.Workflow;
import ch.schiller.ui.workflow.WorkflowDataModel;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.scene.Scene;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

/**
 * The host's main window: a stage that counts the dialog backgrounds it shows.
 */
public final class AppWindow extends Stage implements IApplicationWindow {
	/**
	 * Package-visible so tests in this package can read it. Each show adds one and each hide
	 * removes one, so balanced calls leave zero.
	 */
	final AtomicInteger backgrounds = new AtomicInteger();

	public AppWindow() {
		setScene(new Scene(new HBox(), 400, 300));
		show();
	}

	@Override
	public void showDialogBackground() {
		backgrounds.incrementAndGet();
	}

	@Override
	public void hideDialogBackground() {
		backgrounds.decrementAndGet();
	}

	@Override
	public Header getHeader() {
		return null;
	}

	@Override
	public MainMenu getMainMenu() {
		return null;
	}

	@Override
	public boolean setWorkflow(final Workflow workflow) {
		return false;
	}

	@Override
	public Workflow getWorkflow() {
		return null;
	}

	@Override
	public ReadOnlyObjectProperty<Workflow<?>> workflowProperty() {
		return null;
	}

	@Override
	public void closeActivityBar() {
	}

	@Override
	public ObjectProperty<Activity<? extends WorkflowDataModel>> activityProperty() {
		return null;
	}

	@Override
	public boolean isBusy() {
		return false;
	}
}
