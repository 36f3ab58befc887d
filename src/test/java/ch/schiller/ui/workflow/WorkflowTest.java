/*
 * Drives TwoStepWorkflow on the FX thread and checks the order of lifecycle calls recorded in its
 * log. It also covers a vetoed stop, the helpers that bind while started and listen while
 * displayed, and the refusal of calls made out of order. Each test gets a fresh workflow attached
 * to a new TestApplicationWindow, which is not registered in ServiceLookup.
 */
package ch.schiller.ui.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ch.schiller.testutil.Fx;
import ch.schiller.ui.workflow.RecordingActivity.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WorkflowTest {

    private final TwoStepWorkflow workflow = new TwoStepWorkflow();
    private final RecordingActivity<WorkflowDataModel> a = workflow.a;
    private final RecordingActivity<WorkflowDataModel> b = workflow.b;
    private final List<String> log = workflow.log;

    @BeforeEach
    void showWorkflowInWindow() {
        // Attaching a window binds it to the workflow's current activity before any test starts
        // the workflow.
        Fx.run(() -> new TestApplicationWindow().setWorkflow(workflow));
    }

    @Test
    void navigatesActivitiesAndViewsThroughTheirLifecycleInOrder() {
        Fx.run(() -> {
            workflow.start();
            workflow.displayedProperty().set(true);
            final Navigator navigator = workflow.getNavigator();
            navigator.navigateTo(View.A2);
            navigator.navigateToActivity(navigator.getNextActivity());
            navigator.navigateBack();

            // Starting A creates and starts A1, and becoming displayed resumes both. Moving to A2
            // only pauses A1. Leaving A stops A and every view, including the paused A1. Going
            // back restarts A with reset false and brings back only A2, without creating any view
            // again.
            assertEquals(Arrays.asList("A.create", "A.start", "A1.create", "A1.start", "A.resume", "A1.resume",
                    "A1.pause", "A2.create", "A2.start", "A2.resume",
                    "A.pause", "A2.pause", "A.stop", "A1.stop", "A2.stop",
                    "B.create", "B.start", "B1.create", "B1.start", "B.resume", "B1.resume",
                    "B.pause", "B1.pause", "B.stop", "B1.stop",
                    "A.restart(false)", "A.start", "A2.start", "A.resume", "A2.resume"), log);
            assertSame(a, workflow.getCurrentActivity());
            assertSame(View.A2, a.getCurrentView().getViewType());
            assertEquals(EActivityViewState.Running, a.getCurrentView().getActivityViewState());
            // The activity that was left is stopped, not destroyed, so it could be restarted.
            assertEquals(EActivityState.STOPPED, b.getActivityState());
        });
    }

    @Test
    void activityVetoingStopStaysCurrent() {
        Fx.run(() -> {
            final StringProperty name = new SimpleStringProperty();
            final StringProperty title = new SimpleStringProperty();
            a.bindWhenStarted(title, name);
            workflow.start();
            workflow.displayedProperty().set(true);
            a.vetoStop = true;
            // The log is cleared after start, so only the entries made by the navigation are
            // compared.
            log.clear();

            workflow.getNavigator().navigateToActivity(TwoStepWorkflow.Step.B);

            assertSame(a, workflow.getCurrentActivity());
            assertEquals(EActivityState.RUNNING, a.getActivityState());
            // A pauses, refuses to stop and resumes, and none of its views receives a stop. B is
            // never created and stays NEW.
            assertEquals(Arrays.asList("A.pause", "A1.pause", "A.stop", "A.resume", "A1.resume"), log);
            assertEquals(EActivityState.NEW, b.getActivityState());
            // its bindings stay while it runs on
            name.set("edited");
            assertEquals("edited", title.get());
        });
    }

    @Test
    void lifecycleHelpersBindWhileStartedAndListenWhileDisplayed() {
        Fx.run(() -> {
            final StringProperty source = new SimpleStringProperty("started");
            final StringProperty target = new SimpleStringProperty();
            final List<String> heard = new ArrayList<>();
            final ChangeListener<String> listener = (o, oldValue, newValue) -> heard.add(newValue);
            a.bindWhenStarted(target, source);
            a.addListenerWhenDisplayed(source, listener);

            workflow.start();
            // The binding is made at start, so the target copies "started" at once.
            assertEquals("started", target.get());
            source.set("hidden");
            workflow.displayedProperty().set(true);
            source.set("shown");
            workflow.displayedProperty().set(false);
            source.set("paused");
            // "hidden" was set before display and "paused" after it, so the listener heard only
            // "shown". The binding lasts while A is started, so the target still follows "paused".
            assertEquals(Arrays.asList("shown"), heard);
            assertEquals("paused", target.get());

            // Leaving A stops it, and the stop removes the binding.
            workflow.getNavigator().navigateToActivity(TwoStepWorkflow.Step.B);
            assertFalse(target.isBound());
            // the same binding or listener cannot be registered twice
            assertThrows(IllegalStateException.class, () -> a.bindWhenStarted(target, source));
            assertThrows(IllegalStateException.class, () -> a.addListenerWhenDisplayed(source, listener));
        });
    }

    @Test
    void lifecycleCallsOutOfOrderAreRefused() {
        Fx.run(() -> {
            // start before create is refused. After create, a view's onResume before any start is
            // refused as well.
            assertThrows(IllegalStateException.class, a::start);
            a.create(() -> {
            }, workflow.getNavigator());
            assertThrows(IllegalStateException.class, a.getActivityViews().get(0)::onResume);
        });
    }
}
