/*
 * The log entries use the string forms of the activity and view types, so tests compare plain
 * lists such as A.create followed by A.start. The constructor stores the caller's log and view
 * list as given, and onCreate turns each view type into a RecordingView in argument order. onStop
 * answers with the negation of vetoStop, which lets a test make the activity refuse to stop.
 */
package ch.schiller.ui.workflow;

import java.util.List;

import javafx.scene.layout.Region;

/**
 * Activity of a test host: builds one view per given view type in onCreate, as a host does, and
 * records each lifecycle call of itself and its views as "NAME.phase" in the shared log.
 */
public class RecordingActivity<M extends WorkflowDataModel> extends Activity<M> {

    /** The view types of the test host, named by their key. */
    public enum View implements ViewType {
        A1, A2, B1;

        @Override
        public String getKey() {
            return name();
        }

        @Override
        public String getDisplayName() {
            return name();
        }
    }

    /**
     * This is the caller's list, shared with the views and with any other activity given the same
     * list.
     */
    private final List<String> log;
    private final View[] views;
    /**
     * vetoStop is read on every onStop. Setting it to true makes that call return false.
     */
    public boolean vetoStop;

    public RecordingActivity(final ActivityType type, final List<String> log, final View... views) {
        super(null, type);
        this.log = log;
        this.views = views;
    }

    @Override
    protected void onCreate(final M dataModel, final Navigator navigator) {
        log.add(getActivityType() + ".create");
        // Only the activity's own create is logged here. Each view logs its create when the
        // framework later calls RecordingView.onCreate.
        for (final View view : views) {
            activityViews.add(new RecordingView(navigator, view));
        }
    }

    @Override
    protected void onStart() {
        log.add(getActivityType() + ".start");
    }

    @Override
    protected void onResume() {
        log.add(getActivityType() + ".resume");
    }

    @Override
    protected void onPause() {
        log.add(getActivityType() + ".pause");
    }

    @Override
    protected boolean onStop() {
        log.add(getActivityType() + ".stop");
        return !vetoStop;
    }

    @Override
    protected void onRestart(final boolean reset) {
        log.add(getActivityType() + ".restart(" + reset + ")");
    }

    private final class RecordingView extends ActivityView {

        RecordingView(final Navigator navigator, final View type) {
            super(navigator, type, null);
        }

        @Override
        protected Region onCreate() {
            // An empty Region serves as the view's node.
            log.add(getViewType() + ".create");
            return new Region();
        }

        @Override
        public void onStart() {
            // Logging before super records the call even when the base method refuses it, for
            // example an onResume made out of order.
            log.add(getViewType() + ".start");
            super.onStart();
        }

        @Override
        public void onResume() {
            log.add(getViewType() + ".resume");
            super.onResume();
        }

        @Override
        public void onPause() {
            log.add(getViewType() + ".pause");
            super.onPause();
        }

        @Override
        public void onStop() {
            log.add(getViewType() + ".stop");
            super.onStop();
        }
    }
}
