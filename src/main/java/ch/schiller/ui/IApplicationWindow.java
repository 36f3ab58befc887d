/*
 * Contract of the main application window: access to its scene, its optional header and main menu,
 * the current workflow and activity, and a busy state.
 */
package ch.schiller.ui;

import ch.schiller.ui.header.Header;
import ch.schiller.ui.mainmenu.MainMenu;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.Workflow;
import ch.schiller.ui.workflow.WorkflowDataModel;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.scene.Scene;

import javax.annotation.Nullable;

/**
 * Interface for the main application window.
 *
 */
public interface IApplicationWindow {

    Scene getScene();

    /**
     * FTDialog calls this while a dialog is showing, and calls hideDialogBackground when the
     * dialog hides.
     */
    void showDialogBackground();

    void hideDialogBackground();

    @Nullable Header getHeader();

    @Nullable MainMenu getMainMenu();

    boolean setWorkflow(Workflow workflow);

    Workflow getWorkflow();

    ReadOnlyObjectProperty<Workflow<?>> workflowProperty();

    void closeActivityBar();

    ObjectProperty<Activity<? extends WorkflowDataModel>> activityProperty();

    /**
     * Returns whether the application is currently busy.
     */
    boolean isBusy();
}
