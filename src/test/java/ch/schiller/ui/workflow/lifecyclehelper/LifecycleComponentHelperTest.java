/*
 * Checks LifecycleComponentHelper with three components in registration order, without any FX
 * thread. notifyResume reaches every component even when some throw, then throws a
 * LifecycleComponentException. That exception's cause is the first failure, with later failures
 * attached as suppressed. notifyStop asks the components in order and stops at the first one that
 * answers false.
 */
package ch.schiller.ui.workflow.lifecyclehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ch.schiller.ui.workflow.ILifecycleComponent;
import ch.schiller.ui.workflow.lifecyclehelper.LifecycleComponentHelper.LifecycleComponentException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class LifecycleComponentHelperTest {

    @Test
    void notifyReachesEveryComponentAndStopEndsAtTheFirstVeto() {
        final List<String> calls = new ArrayList<>();
        final LifecycleComponentHelper helper = new LifecycleComponentHelper();
        helper.register(failingOnResume("first", calls));
        helper.register(new ILifecycleComponent() {
            @Override
            public void onResume() {
                calls.add("resume");
            }

            @Override
            public boolean onStop() {
                calls.add("veto");
                return false;
            }
        });
        helper.register(failingOnResume("third", calls));

        // Trace: the first component throws "first", the second adds "resume" and the third throws
        // "third". The cause therefore reads "first" and its first suppressed exception reads
        // "third".
        final LifecycleComponentException e = assertThrows(LifecycleComponentException.class, helper::notifyResume);
        assertEquals("first", e.getCause().getMessage());
        assertEquals("third", e.getCause().getSuppressed()[0].getMessage());
        // the third component is not asked once the second vetoes
        assertFalse(helper.notifyStop());
        // "resume" comes from notifyResume, after which the first component agrees to stop and the
        // second vetoes.
        assertEquals(Arrays.asList("resume", "first.stop", "veto"), calls);
    }

    /**
     * Builds a component that throws on resume with the given message, logs "message.stop" on stop
     * and always agrees to stop.
     */
    private static ILifecycleComponent failingOnResume(final String message, final List<String> calls) {
        return new ILifecycleComponent() {
            @Override
            public void onResume() {
                throw new IllegalStateException(message);
            }

            @Override
            public boolean onStop() {
                calls.add(message + ".stop");
                return true;
            }
        };
    }
}
