/*
 * Tests the activity bar and navigation bar against a TwoStepWorkflow shown in a
 * TestApplicationWindow that is registered in ServiceLookup. Clicks and button fires go straight
 * to the bar's child nodes, and the tests read the workflow, the recording activities and the
 * window's counters afterwards. The window's busy flag and its count of close requests let the
 * activity bar tests see how the bar treats clicks while the application is busy. Every test runs
 * its whole body on the FX thread.
 */
package ch.schiller.ui.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.TextIcon;
import ch.schiller.testutil.Fx;
import ch.schiller.ui.workflow.RecordingActivity.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.util.converter.IntegerStringConverter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BarsTest {

    /**
     * JUnit builds a new test instance per test, so each test gets a fresh workflow and its two
     * activities.
     */
    private final TwoStepWorkflow workflow = new TwoStepWorkflow();
    private final RecordingActivity<WorkflowDataModel> a = workflow.a;
    private final RecordingActivity<WorkflowDataModel> b = workflow.b;
    private TestApplicationWindow window;

    @BeforeEach
    void startWorkflow() {
        // The window is registered before the workflow starts, so lookups made while starting find
        // it.
        window = Fx.call(TestApplicationWindow::new);
        ServiceLookup.add(window);
        Fx.run(() -> {
            window.setWorkflow(workflow);
            workflow.start();
            // Displayed is set only after start, so A and its first view A1 end up resumed.
            workflow.displayedProperty().set(true);
        });
    }

    @AfterEach
    void removeWindow() {
        // Removing the window keeps a later test from finding a stale one in ServiceLookup.
        ServiceLookup.remove(window);
    }

    @Test
    void activityBarListsViewsAndActionsAndSwitchesViewOnClick() {
        Fx.run(() -> {
            final List<String> handled = new ArrayList<>();
            a.getViewActions().add(new ActivityAction("act", "Act", null, e -> handled.add("act")));
            final ActivityBar bar = new ActivityBar(true);
            bar.setActivity(a);
            bar.activityViewProperty().bind(a.currentViewProperty());
            final List<Node> views = ((VBox) bar.getTop()).getChildren();
            // The top VBox holds one node per view of A, in order, with the view names as ids.
            assertEquals(Arrays.asList("A1", "A2"), Arrays.asList(views.get(0).getId(), views.get(1).getId()));

            // While the window reports busy, the click on A2 is expected to change nothing, so A1
            // stays current.
            window.busy = true;
            click(views.get(1));
            assertSame(View.A1, a.getCurrentView().getViewType());
            window.busy = false;
            click(views.get(1));
            assertSame(View.A2, a.getCurrentView().getViewType());
            // The newly shown view is running, not only created.
            assertEquals(EActivityViewState.Running, a.getCurrentView().getActivityViewState());

            final List<Node> actions = ((VBox) bar.getBottom()).getChildren();
            assertEquals(1, actions.size());
            click(actions.get(0));
            assertEquals(Arrays.asList("act"), handled);
            // Three clicks were fired, but the expected count is two, so one of them does not ask
            // the window to close the bar.
            assertEquals(2, window.activityBarClosed);
        });
    }

    @Test
    void navigationBarShowsStepsAndActionsAndItsDefaultActionGoesOn() {
        Fx.run(() -> {
            final DefaultNextActivityAction next = new DefaultNextActivityAction("Next", workflow.getNavigator());
            // Position 1 is expected to place Next after the view's Back button, at index 1 of the
            // right box.
            next.setPosition(1);
            a.getActivityActions().add(next);
            a.getCurrentView().getNavigationActions().add(new NavigateBackActivityAction("Back", workflow.getNavigator()));
            final NavigationBar bar = new NavigationBar();
            bar.setWorkflow(workflow);
            bar.activityProperty().bind(workflow.currentActivityProperty());

            final List<Node> steps = ((HBox) bar.getLeft()).getChildren();
            // Step labels are numbered from 1 in the workflow's activity order.
            assertEquals("1", ((Label) steps.get(0)).getText());
            assertEquals("2", ((Label) steps.get(1)).getText());
            final List<Node> buttons = ((HBox) bar.getRight()).getChildren();
            assertEquals("Back", ((Button) buttons.get(0)).getText());
            assertTrue(buttons.get(1).getStyleClass().contains("default-action"));

            ((Button) buttons.get(1)).fire();
            // Firing the default action moves to B. B has no actions, so the right box empties and
            // step 2 is marked active.
            assertSame(b, workflow.getCurrentActivity());
            assertTrue(steps.get(1).getStyleClass().contains("active"));
            assertTrue(((HBox) bar.getRight()).getChildren().isEmpty());

            // Clicking a step label navigates to that activity, here back to A.
            click(steps.get(0));
            assertSame(a, workflow.getCurrentActivity());
        });
    }

    @Test
    void cycleActionsStepThroughTheirValuesAndWrapAround() {
        Fx.run(() -> {
            // Starts at 25 over the values 25 and 50. The first fire shows 50 and the second wraps
            // back to 25.
            final ValueCycleActivityAction<Integer> speed = new ValueCycleActivityAction<>(new IntegerStringConverter(),
                    25, Arrays.asList(25, 50));
            // The gain action shows its value through a TextIcon graphic, not the button text.
            // With items 5 and 10, it goes to 10 and then wraps to 5.
            final CycleAction<Integer> gain = new CycleAction<>("Gain", ESchillerIcon.BARS, new IntegerStringConverter());
            gain.getItems().addAll(5, 10);
            a.getActivityActions().addAll(speed, gain);
            final NavigationBar bar = new NavigationBar();
            bar.activityProperty().bind(workflow.currentActivityProperty());
            final Button speedButton = (Button) ((HBox) bar.getRight()).getChildren().get(0);
            final Button gainButton = (Button) ((HBox) bar.getRight()).getChildren().get(1);

            speedButton.fire();
            assertEquals("50", speedButton.getText());
            speedButton.fire();
            assertEquals(25, (int) speed.getValue());
            gainButton.fire();
            assertEquals("10", ((TextIcon) gainButton.getGraphic()).getText());
            gainButton.fire();
            assertEquals(5, (int) gain.selectedItemProperty().get());
        });
    }

    /**
     * Sends a single primary click at 0,0 with the primary button down and still-since-press set,
     * which click handlers normally require.
     */
    private static void click(final Node node) {
        Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1, false,
                false, false, false, true, false, false, true, false, false, null));
    }
}
