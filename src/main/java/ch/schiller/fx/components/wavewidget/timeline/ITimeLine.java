package ch.schiller.fx.components.wavewidget.timeline;

import javafx.beans.property.IntegerProperty;

/**
 * Time line interface. Defines the properties of a time line.
 */
public interface ITimeLine {

    /**
     * TimeLine implements these with durations and start time in milliseconds.
     */
    IntegerProperty durationProperty();

    IntegerProperty startTimeProperty();

    IntegerProperty displayedDurationProperty();

    IntegerProperty displayableDurationProperty();

    IntegerProperty lineCountProperty();

}
