/*
 * Header clock showing the date and time as two text lines, refreshed every second by a Timeline
 * that runs only while the node is attached to a scene. Both formatters come from the date and
 * time format settings, and a change to either setting rebuilds both and redraws at once.
 * displaySeconds picks the time formatter with or without seconds.
 */
package ch.schiller.ui.header;

import ch.schiller.ecg.pdms.model.EDateFormat;
import ch.schiller.ecg.pdms.model.ETimeFormat;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.util.Duration;

public final class Clock extends VBox implements IHeaderInfo {

    /**
     * Timer period in seconds.
     */
    private static final int CLOCK_UPDATE_INTERVAL = 1;


    private final Text dateText, timeText;
    private final Timeline clockUpdateTimer;

    private final boolean displaySeconds;

    /**
     * Reassigned on each setting change and read by updateClock, so both must be set before the
     * first tick or redraw.
     */
    private DateTimeFormatter dateFormat;
    private DateTimeFormatter timeFormat;

    public Clock(final boolean displaySeconds, final ReadOnlyObjectProperty<EDateFormat> dateFormatSetting, final ReadOnlyObjectProperty<ETimeFormat> timeFormatSetting) {

        super();

        this.displaySeconds = displaySeconds;

        dateText = new Text();
        timeText = new Text();

        getStyleClass().add("clock");
        dateText.getStyleClass().add("clock-text");
        timeText.getStyleClass().add("clock-text");

        //Create timeline for clock updating
        clockUpdateTimer = new Timeline(new KeyFrame(Duration.seconds(CLOCK_UPDATE_INTERVAL), e -> updateClock()));
        clockUpdateTimer.setCycleCount(Timeline.INDEFINITE);

        //Load formatters and init
        updateFormats(dateFormatSetting.get(), timeFormatSetting.get());

        //Trigger timer logic on new scene
        sceneProperty().addListener(e -> toggleTimer());


        getChildren().addAll(dateText, timeText);

        // Either listener reads both settings' current values, so both formatters stay in step.
        dateFormatSetting.addListener(e -> updateFormats(dateFormatSetting.get(), timeFormatSetting.get()));
        timeFormatSetting.addListener(e -> updateFormats(dateFormatSetting.get(), timeFormatSetting.get()));
    }


    private void updateFormats(final EDateFormat dateFormatSetting, final ETimeFormat timeFormatSetting) {
        //init formatters
        dateFormat = dateFormatSetting.getFormatter();
        timeFormat = displaySeconds ? timeFormatSetting.getFormatterWithSeconds() : timeFormatSetting.getFormatterWithoutSeconds();

        updateClock();
    }

    private void toggleTimer() {
        if (sceneProperty().get() != null) {
            clockUpdateTimer.play();
        } else {
            clockUpdateTimer.stop();
        }
    }

    private void updateClock() {
        // One reading feeds both texts, so the date and time agree even at midnight; it uses the
        // system default time zone.
        final LocalDateTime currentTime = LocalDateTime.now();
        dateText.setText(dateFormat.format(currentTime));
        timeText.setText(timeFormat.format(currentTime));
    }
}
