/*
 * The activity property follows the workflow's current activity once setWorkflow binds it. Its
 * listener moves the single showView listener from the old activity's current-view property to the
 * new one. It then shows the new current view at once, so the content pane always holds the node
 * of whichever view is current. Tests set the public busy and mainMenu fields directly and read
 * activityBarClosed, and the dialog background calls do nothing.
 */
package ch.schiller.ui.workflow;

import ch.schiller.ui.ContentPane;
import ch.schiller.ui.IApplicationWindow;
import ch.schiller.ui.header.Header;
import ch.schiller.ui.mainmenu.MainMenu;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.Scene;

/**
 * The application window a test host registers: a scene showing the current view of the shown
 * workflow's current activity, a header, an optional main menu, and a count of the requests to
 * close the activity bar.
 */
public final class TestApplicationWindow implements IApplicationWindow {

    private final ContentPane content = new ContentPane();
    private final Scene scene = new Scene(content, 800, 600);
    private final Header header = new Header();
    private final ObjectProperty<Workflow<?>> workflow = new SimpleObjectProperty<>();
    private final ObjectProperty<Activity<? extends WorkflowDataModel>> activity = new SimpleObjectProperty<>();
    public MainMenu mainMenu;
    public int activityBarClosed;
    public boolean busy;

    /**
     * A null view clears the content pane instead of leaving the previous node shown.
     */
    private final ChangeListener<ActivityView> showView = (o, oldView, view) -> content.setContent(
            view == null ? null : view.getNode());

    public TestApplicationWindow() {
        activity.addListener((o, oldActivity, newActivity) -> {
            if (oldActivity != null) {
                // Without this removal, view changes in an activity that is no longer current
                // would still replace the content.
                oldActivity.currentViewProperty().removeListener(showView);
            }
            if (newActivity != null) {
                newActivity.currentViewProperty().addListener(showView);
            }
            // addListener fires only on later changes, so the new activity's current view is shown
            // explicitly here.
            showView.changed(null, null, newActivity == null ? null : newActivity.getCurrentView());
        });
    }

    @Override
    public Scene getScene() {
        return scene;
    }

    @Override
    public void showDialogBackground() {
    }

    @Override
    public void hideDialogBackground() {
    }

    @Override
    public Header getHeader() {
        return header;
    }

    @Override
    public MainMenu getMainMenu() {
        return mainMenu;
    }

    @Override
    public boolean setWorkflow(final Workflow workflow) {
        this.workflow.set(workflow);
        activity.bind(workflow.currentActivityProperty());
        return true;
    }

    @Override
    public Workflow getWorkflow() {
        return workflow.get();
    }

    @Override
    public ReadOnlyObjectProperty<Workflow<?>> workflowProperty() {
        return workflow;
    }

    @Override
    public void closeActivityBar() {
        // Counts the calls only. BarsTest reads this count after its clicks.
        activityBarClosed++;
    }

    @Override
    public ObjectProperty<Activity<? extends WorkflowDataModel>> activityProperty() {
        return activity;
    }

    @Override
    public boolean isBusy() {
        // Reports the public busy field, which BarsTest toggles to test clicks made while busy.
        return busy;
    }
}
