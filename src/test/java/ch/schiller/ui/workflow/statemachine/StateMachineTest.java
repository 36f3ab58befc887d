/*
 * Tests StateMachine with an initial Home type and places A and B, joined by transitions that may
 * carry model converters. Each test registers a host window, a data model factory and a shutdown
 * hook in ServiceLookup and removes them afterwards. Every activity is a RecordingActivity without
 * views, and each gets its own Model from the factory, so the tests can follow values as
 * converters move them between activities. The tests cover navigation along transitions and back
 * through the history, refused navigation and starts, shutdown on a type that is not allowed, and
 * a transition that replaces into the initial activity.
 */
package ch.schiller.ui.workflow.statemachine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.services.IShutdown;
import ch.schiller.testutil.Fx;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.ActivityType;
import ch.schiller.ui.workflow.EActivityState;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.RecordingActivity;
import ch.schiller.ui.workflow.TestApplicationWindow;
import ch.schiller.ui.workflow.WorkflowDataModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Cursor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StateMachineTest {

    enum Place implements ActivityType {
        A, B
    }

    /**
     * Option and privilege both follow one property, so setting it to false withdraws both at
     * once.
     */
    static final class Home implements InitialActivityType {
        final BooleanProperty privilege = new SimpleBooleanProperty(true);

        @Override
        public BooleanExpression hasOptionExpression() {
            return privilege;
        }

        @Override
        public BooleanExpression hasPrivilegeExpression() {
            return privilege;
        }

        @Override
        public String getDisplayName() {
            return "Home";
        }
    }

    static final class Model implements WorkflowDataModel {
        String value;

        /**
         * Writing "reset" makes a reset visible as a plain value in the assertions.
         */
        @Override
        public void reset() {
            value = "reset";
        }
    }

    private final Home home = new Home();
    private final List<String> log = new ArrayList<>();
    private final List<Boolean> shutdowns = new ArrayList<>();
    /**
     * Records the boolean each shutdown request passes.
     */
    private final IShutdown shutdown = shutdowns::add;
    private final IWorkflowDataModelFactory factory = type -> new Model();
    /**
     * Copies the value from the input model into the output model.
     */
    private final IActivityModelConverter<Model, Model> copy = (in, out) -> out.value = in.value;
    /**
     * Allowed moves: home to A with the copy converter, A to B, B to A with a ResetInputConverter,
     * and A back to home.
     */
    private final StateMachine machine = new StateMachine(new HashSet<>(Arrays.asList(
            new Transition(home, Place.A, copy, false, false), new Transition(Place.A, Place.B),
            new Transition(Place.B, Place.A, new ResetInputConverter(), false, false), new Transition(Place.A, home))));
    private final List<Activity<? extends WorkflowDataModel>> activities = Arrays.asList(
            new RecordingActivity<Model>(home, log), new RecordingActivity<Model>(Place.A, log),
            new RecordingActivity<Model>(Place.B, log));
    private TestApplicationWindow window;

    @BeforeEach
    void registerHost() {
        window = Fx.call(TestApplicationWindow::new);
        ServiceLookup.add(window);
        ServiceLookup.add(factory);
        ServiceLookup.add(shutdown);
    }

    @AfterEach
    void removeHost() {
        ServiceLookup.remove(window);
        ServiceLookup.remove(factory);
        ServiceLookup.remove(shutdown);
    }

    @Test
    void navigatesAlongTransitionsAndBackThroughTheHistory() {
        Fx.run(() -> {
            machine.start(home, activities);
            final Navigator navigator = machine.getNavigator();
            // A value set in home's model reaches A's model through the copy converter on the
            // home-to-A transition.
            model(0).value = "entered";
            navigator.navigateToActivity(Place.A);
            assertEquals("entered", model(1).value);
            navigator.navigateToActivity(Place.B);
            // After moving to B, A's model reads "reset", and B's model is then marked "b" so the
            // next step can show it changed.
            assertEquals("reset", model(1).value);
            model(2).value = "b";

            navigator.navigateBack();
            assertSame(activities.get(1), machine.currentActivityProperty().get());
            // Going back to A replaces B's "b" with "reset".
            assertEquals("reset", model(2).value);
            navigator.navigateBack();
            // Two more back steps end at home, and home remains the initial type.
            navigator.navigateBack();
            assertSame(activities.get(0), machine.currentActivityProperty().get());
            assertSame(home, machine.initialActivityTypeProperty().get());

            // A successful stop empties the activity list and leaves B destroyed.
            assertTrue(machine.stop());
            assertTrue(machine.getActivities().isEmpty());
            assertEquals(EActivityState.DESTROYED, activities.get(2).getActivityState());
        });
    }

    @Test
    void refusesWhatItsRulesDoNotAllow() {
        Fx.run(() -> {
            machine.start(home, activities);
            // no transition from home to B
            assertThrows(IllegalStateException.class, () -> machine.getNavigator().navigateToActivity(Place.B));
            // The refused navigation leaves home current.
            assertSame(activities.get(0), machine.currentActivityProperty().get());

            // a type outside the allowed activities shuts the application down
            machine.setAllowedActivities(home, Place.A);
            machine.getNavigator().navigateToActivity(Place.B);
            // One shutdown request with true, no current activity and a wait cursor on the
            // window's scene.
            assertEquals(Arrays.asList(true), shutdowns);
            assertNull(machine.currentActivityProperty().get());
            assertEquals(Cursor.WAIT, window.getScene().getCursor());

            home.privilege.set(false);
            // A machine with no transitions, started while Home lacks the privilege, must refuse
            // to start.
            final StateMachine refused = new StateMachine(new HashSet<>());
            final List<Activity<? extends WorkflowDataModel>> homeOnly = Arrays.asList(new RecordingActivity<Model>(home, log));
            assertThrows(IllegalStateException.class, () -> refused.start(home, homeOnly));
            // a refused start leaves the machine startable
            home.privilege.set(true);
            refused.start(home, homeOnly);
            assertSame(homeOnly.get(0), refused.currentActivityProperty().get());
        });
    }

    @Test
    void replacingIntoTheInitialActivityAndARefusedStop() {
        // Home to A, A back to home with the copy converter and the last flag true, and A to B.
        final StateMachine replacing = new StateMachine(new HashSet<>(Arrays.asList(new Transition(home, Place.A),
                new Transition(Place.A, home, copy, false, true), new Transition(Place.A, Place.B))));
        final RecordingActivity<Model> a = new RecordingActivity<>(Place.A, log);
        Fx.run(() -> {
            replacing.start(home, Arrays.asList(new RecordingActivity<Model>(home, log), a, new RecordingActivity<Model>(Place.B, log)));
            replacing.getNavigator().navigateToActivity(Place.A);
            replacing.getNavigator().navigateToActivity(home);
            // The check is on the type of the current activity, not on a particular instance.
            assertSame(home, replacing.currentActivityProperty().get().getActivityType());

            replacing.getNavigator().navigateToActivity(Place.A);
            a.vetoStop = true;
            // A refuses to stop, so asking for B's view B1 must leave A current.
            replacing.getNavigator().navigateTo(Place.B, RecordingActivity.View.B1);
            assertSame(a, replacing.currentActivityProperty().get(), "a refused stop keeps the activity and shows no view of another");
        });
    }

    /**
     * The cast holds because the factory creates a Model for every activity.
     */
    private Model model(final int index) {
        return (Model) activities.get(index).getDataModel();
    }
}
