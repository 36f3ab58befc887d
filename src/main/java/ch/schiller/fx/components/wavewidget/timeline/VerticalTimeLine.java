/*
 * Holds the state of a vertical timeline as plain JavaFX properties and draws through
 * VerticalTimeLineSkin. The integer times start at zero and the recording start and format at
 * null. Values are stored as set, with no checks between start time, displayed duration and
 * duration. The ITimeLine accessors let TimeLineSynchronizer bind these properties to another
 * timeline.
 */
package ch.schiller.fx.components.wavewidget.timeline;

import ch.schiller.ecg.pdms.model.ETimeFormat;

import java.time.ZonedDateTime;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

public class VerticalTimeLine extends Control implements ITimeLine {

	/**
	 * Null by default, meaning no absolute recording start is known.
	 */
	private final ObjectProperty<ZonedDateTime> recordingStartTime = new SimpleObjectProperty<>();
	private final ObjectProperty<ETimeFormat> timeFormat = new SimpleObjectProperty<>();

	/**
	 * Integer properties suit bidirectional binding with another ITimeLine's matching properties.
	 */
	private final IntegerProperty startTime = new SimpleIntegerProperty(0);
	private final IntegerProperty lineCount = new SimpleIntegerProperty(0);
	private final IntegerProperty duration = new SimpleIntegerProperty(0);
	private final IntegerProperty displayedDuration = new SimpleIntegerProperty(0);
	private final IntegerProperty displayableDuration = new SimpleIntegerProperty(0);


	public VerticalTimeLine() {
		// Style class used by stylesheets to target this control.
		this.getStyleClass().add("vertical-timeline");
	}


	@Override
	protected Skin<?> createDefaultSkin() {
		return new VerticalTimeLineSkin(this);
	}

	public ObjectProperty<ZonedDateTime> recordingStartTimeProperty() {
		return this.recordingStartTime;
	}

	public ObjectProperty<ETimeFormat> timeFormatProperty() {
		return this.timeFormat;
	}

	@Override
	public IntegerProperty startTimeProperty() {
		return this.startTime;
	}

	@Override
	public IntegerProperty lineCountProperty() {
		return this.lineCount;
	}

	@Override
	public IntegerProperty displayedDurationProperty() {
		return this.displayedDuration;
	}

	@Override
	public IntegerProperty displayableDurationProperty() {
		return this.displayableDuration;
	}

	@Override
	public IntegerProperty durationProperty() {
		return this.duration;
	}

}
