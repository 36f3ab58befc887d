/*
 * Keeps two ITimeLine views in step while a condition on an observed value holds. When the
 * condition accepts the new value, start time, displayed duration, displayable duration and line
 * count are bound bidirectionally. Duration is bound only when the other timeline's is longer.
 * When the condition rejects the value, all these bindings are removed again.
 */
package ch.schiller.fx.components.wavewidget.timeline;

import java.util.function.Function;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public final class TimeLineSynchronizer<T> implements ChangeListener<T> {

	private final ITimeLine timeLine;
	private final ITimeLine timeLineToSync;
	private final Function<T, Boolean> syncCondition;
	/**
	 * Records whether duration was bound, so the other branch unbinds only what this instance
	 * bound.
	 */
	private boolean durationSynced;


	public TimeLineSynchronizer(final ITimeLine timeLine, final ITimeLine timeLineToSync,
		final Function<T, Boolean> syncCondition) {
		this.timeLine = timeLine;
		this.timeLineToSync = timeLineToSync;
		this.syncCondition = syncCondition;
	}


	@Override
	public void changed(final ObservableValue<? extends T> observable, final T oldValue,
		final T newValue) {
		if (syncCondition.apply(newValue)) {
			timeLine.startTimeProperty().bindBidirectional(timeLineToSync.startTimeProperty());
			// bindBidirectional first copies the argument's value into timeLine. Binding only when
			// the other duration is longer means timeLine's duration only grows: 10000 against
			// 30000 makes both 30000.
			if (timeLineToSync.durationProperty().get() > timeLine.durationProperty().get()) {
				timeLine.durationProperty().bindBidirectional(timeLineToSync.durationProperty());
				durationSynced = true;
			}
			timeLine.displayedDurationProperty()
				.bindBidirectional(timeLineToSync.displayedDurationProperty());
			timeLine.displayableDurationProperty()
				.bindBidirectional(timeLineToSync.displayableDurationProperty());
			timeLine.lineCountProperty().bindBidirectional(timeLineToSync.lineCountProperty());
		} else {
			timeLine.startTimeProperty().unbindBidirectional(timeLineToSync.startTimeProperty());
			if (durationSynced) {
				timeLine.durationProperty().unbindBidirectional(timeLineToSync.durationProperty());
				durationSynced = false;
			}
			timeLine.displayedDurationProperty()
				.unbindBidirectional(timeLineToSync.displayedDurationProperty());
			timeLine.displayableDurationProperty()
				.unbindBidirectional(timeLineToSync.displayableDurationProperty());
			timeLine.lineCountProperty().unbindBidirectional(timeLineToSync.lineCountProperty());
		}
	}

}
