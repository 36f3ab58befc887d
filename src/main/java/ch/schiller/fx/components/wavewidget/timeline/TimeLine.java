package ch.schiller.fx.components.wavewidget.timeline;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.pdms.model.ETimeFormat;
import ch.schiller.ecg.pdms.model.ETimeScaleFormat;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.binding.IntegerBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.scene.control.Tooltip;

/**
 * Implementation of the time line control.
 *
 * In single line mode a time line scrolls the wave form by 10% of the displayed duration in left and right direction.
 */
public class TimeLine extends Control implements ITimeLine {

    /**
     * Factor to scroll. 10% scrolling into the direction.
     */
    private static final double SCROLL_FACTOR = 0.1d;

    private final ObjectProperty<ZonedDateTime> recordingStartTime = new SimpleObjectProperty<>();
    private final ObjectProperty<ETimeFormat> timeFormat = new SimpleObjectProperty<>();
    /**
     * Duration in ms of the whole time line.
     */
    private final IntegerProperty duration = new SimpleIntegerProperty(0);
    private final IntegerProperty displayedDuration = new SimpleIntegerProperty(0);
    private final IntegerProperty displayableDuration = new SimpleIntegerProperty(0);
    private final IntegerProperty startTime = new SimpleIntegerProperty(0);
    private final IntegerProperty lineCount = new SimpleIntegerProperty(1);
    private final ObservableList<ColorSection> colors = FXCollections.observableArrayList();
    private final BooleanProperty hoverLeft = new SimpleBooleanProperty();
    private final BooleanProperty hoverRight = new SimpleBooleanProperty();
    private final BooleanProperty showAlways = new SimpleBooleanProperty(false);
    private final DoubleBinding timePerLine; //double to provide more accuracy
    private final IntegerBinding maxStartTime;

    /**
     * Initialize the time line and all bindings.
     */
    public TimeLine() {

        final Tooltip toolTip = new Tooltip();
        // The text is recomputed only when one of these four properties changes. A property newly
        // read by getToolTipText must be added here.
        toolTip.textProperty()
                .bind(Bindings.createStringBinding(this::getToolTipText, startTime, displayedDuration, hoverLeft, hoverRight));
        setTooltip(toolTip);

        duration.addListener((InvalidationListener)e -> updateVisibilityAndStartTime());
        displayedDuration.addListener((InvalidationListener)e -> updateVisibilityAndStartTime());
        showAlways.addListener((InvalidationListener)e -> updateVisibilityAndStartTime());
        // Run once so the default duration 0 starts hidden unless showAlways is set.
        updateVisibilityAndStartTime();
        getStyleClass().add("timeline");

        // A hidden time line takes no layout space.
        managedProperty().bind(visibleProperty());

        // timePerLine must exist before maxStartTime, which lists it as a dependency and reads it
        // in calcMaxStartTime.
        timePerLine = Bindings.createDoubleBinding(this::calcTimePerLine, displayableDuration, lineCount);
        maxStartTime = Bindings.createIntegerBinding(this::calcMaxStartTime, lineCount, duration, displayableDuration, timePerLine);
    }

    /**
     * Scrolls this time line in the desired direction, i.e. negative direction when scrolling left.
     * In single line mode it scrolls by {@link #SCROLL_FACTOR} of the displayed duration, otherwise by one line.
     *
     * @param scrollLeft a boolean indicating whether this time line should scroll left.
     */
    public void scroll(final boolean scrollLeft) {
        // Multi-line mode moves by one line's time. Example: displayable 30000 ms over 3 lines
        // moves 10000 ms. The result is rounded and kept at 0 or above.
        if (lineCount.get() != 1) {
            //make sure calculation is done with double
            int newStartTime = (int)Math.round(startTime.get() + (scrollLeft ? -timePerLine.get() : timePerLine.get()));
            //Make sure we do not start before the curve, i.e. no negative start.
            newStartTime = Math.max(0, newStartTime);
            startTime.set(newStartTime);
        } else {
            // Ten percent of the displayed duration, truncated toward zero by the int cast.
            // Example: 10000 ms moves 1000 ms. The result is clamped first to 0, then to duration
            // minus displayed duration, but never below 0.
            int newStartTime = startTime.get() + (int)((scrollLeft ? -SCROLL_FACTOR : SCROLL_FACTOR) * displayedDuration.get());
            //Make sure we do not start before the curve, i.e. no negative start.
            newStartTime = Math.max(0, newStartTime);
            //Make sure that the displayed ECG is not scrolling beyond the end of the signal/recording.
            newStartTime = Math.max(0, Math.min(durationProperty().get() - displayedDurationProperty().get(), newStartTime));
            startTime.set(newStartTime);
        }
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new TimeLineSkin(this);
    }

    public ObjectProperty<ZonedDateTime> recordingStartTimeProperty() {
        return recordingStartTime;
    }

    public ObjectProperty<ETimeFormat> timeFormatProperty() {
        return timeFormat;
    }

    public IntegerProperty durationProperty() {
        return duration;
    }

    public IntegerProperty displayedDurationProperty() {
        return displayedDuration;
    }

    public IntegerProperty displayableDurationProperty() {
        return displayableDuration;
    }

    public IntegerProperty startTimeProperty() {
        return startTime;
    }

    public IntegerProperty lineCountProperty() {
        return lineCount;
    }

    /**
     * The maximum start time we currently may have. See {@link #calcMaxStartTime()}.
     *
     * @return the maximum start time we currently may have.
     */
    public IntegerBinding maxStartTimeBinding() {
        return this.maxStartTime;
    }

    public DoubleBinding timePerLineBinding() {
        return this.timePerLine;
    }

    public ObservableList<ColorSection> getColors() {
        return colors;
    }

    protected BooleanProperty scrollLeftHoverProperty() {
        return hoverLeft;
    }

    protected BooleanProperty scrollRightHoverProperty() {
        return hoverRight;
    }

    public BooleanProperty showAlwaysProperty() {
        return showAlways;
    }

    private String getToolTipText() {
        final int startTimeValue = startTime.get();
        final int displayedDurationValue = displayedDuration.get();
        boolean isLeft = hoverLeft.get();
        boolean isRight = hoverRight.get();

        // Hovering a scroll arrow shows its action instead of the range.
        if (isLeft) {
            return I18N.translate(TimeLine.class, "TimeLine.ScrollLeft.Text");
        } else if (isRight) {
            return I18N.translate(TimeLine.class, "TimeLine.ScrollRight.Text");
        } else {
            if (duration.get() < 0) {
                throw new IllegalStateException("Timeline duration must be 0 or bigger");
            }

            final String startTimeString;
            final String endTimeString;
            final String unit;

            // With a recording start and format, absolute clock times are shown without a unit.
            if (recordingStartTime.get() != null && timeFormat.get() != null) {
                startTimeString = ETimeScaleFormat.formatMillisecondsAsTime(recordingStartTime.get(), startTimeValue,
                        timeFormat.get().getFormatterWithSeconds());
                endTimeString = ETimeScaleFormat.formatMillisecondsAsTime(recordingStartTime.get(),
                        startTimeValue + displayedDurationValue, timeFormat.get().getFormatterWithSeconds());
                unit = "";
            } else if (startTimeValue + displayedDurationValue < 60000) {
                //seconds
                startTimeString = new DecimalFormat("#0.0").format(startTimeValue / 1000.0);
                endTimeString = new DecimalFormat("#0.0").format((startTimeValue + displayedDurationValue) / 1000.0);
                unit = "s";
            } else if (startTimeValue < 3_600_000) {
                //minutes, formatted as elapsed time in UTC so the local time zone offset is not added
                final SimpleDateFormat minuteFormat = new SimpleDateFormat("mm:ss");
                minuteFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                // format(Object) treats the Integer as epoch milliseconds. Formatters are created
                // per call, so no instance is shared.
                startTimeString = minuteFormat.format(startTimeValue);
                endTimeString = minuteFormat.format(startTimeValue + displayedDurationValue);
                unit = "min";
            } else {
                //hours, formatted as elapsed time in UTC so the local time zone offset is not added
                final SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm:ss");
                hourFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                startTimeString = hourFormat.format(startTimeValue);
                endTimeString = hourFormat.format(startTimeValue + displayedDurationValue);
                unit = "h";
            }
            return String.format("%s - %s %s", startTimeString, endTimeString, unit);
        }
    }

    private void updateVisibilityAndStartTime() {
        // && binds tighter than ||, so the line is visible with showAlways, or when a positive
        // duration differs from the displayed one.
        setVisible(showAlways.get() || duration.get() != displayedDuration.get() && duration.get() > 0);

        //check in case the zoomfactor grows that the starttime must also be adapted since we reach earlier the end of this timeline.
        if ((startTime.get() + displayedDuration.get() > duration.get())) {
            startTime.set(Math.max(0, duration.get() - displayedDuration.get()));
        }
    }

    /**
     * @return the displayable duration per line in milliseconds.
     */
    private double calcTimePerLine() {
        //Return as double, so there is no rounding loss so the ranges can be calculated with more precision.
        return displayableDuration.get() * 1d / lineCount.get();
    }

    /**
     * @return The maximum start time where this time line can be scrolled.
     * In case of the single line mode this is the duration minus the displayable duration.
     * In the multi line mode the maximum start time is aligned to whole lines, since we scroll
     * by 1 whole line.
     */
    private int calcMaxStartTime() {
        final int _duration = duration.get();
        final int _displayableDuration = displayableDuration.get();
        final double _timePerLine = timePerLine.get();

        if (lineCount.get() == 1) {
            // This is negative when the recording is shorter than the displayable duration.
            return _duration - _displayableDuration;
        }
        //Math.floor(duration/_timePerLine + 1) ensures that one line after the whole lines is added.
        //Math.round is important to minimize the error due to the division, before going back to int from double.
        return (int)Math.round(Math.floor(_duration / _timePerLine + 1) * _timePerLine - _displayableDuration);
    }
}
