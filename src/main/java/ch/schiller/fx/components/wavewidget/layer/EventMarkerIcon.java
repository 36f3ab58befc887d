/*
 * Shows an event as a white circle overlaid with an exclamation glyph tinted in the event type's
 * color, with a tooltip listing the event type, its time and up to two optional text lines. The
 * time line is bound to the recording start time and the time format, so it shows a relative time
 * until a start time is set and an absolute time afterwards. Setting either property later
 * rewrites the tooltip text without rebuilding the icon.
 */
package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.commons.Strings;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.ETimeFormat;
import ch.schiller.ecg.pdms.model.event.renderer.EventRenderer;
import ch.schiller.ecg.pdms.model.event.renderer.EventTypeRendererConfig;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.ui.tooltip.SemaTooltip;

import java.time.ZonedDateTime;
import java.util.Locale;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Shape;

/**
 * Icon which represents an Event.
 */
public class EventMarkerIcon extends Label {

    /**
     * While this is null, the tooltip shows the event time relative to the recording.
     */
    private final ObjectProperty<ZonedDateTime> recordingStartTime = new SimpleObjectProperty<>();
    /**
     * Must be non-null whenever a recording start time is set, because getTime calls a method on
     * it in that case.
     */
    private final ObjectProperty<ETimeFormat> timeFormat = new SimpleObjectProperty<>();
    private final Event event;

    public EventMarkerIcon(Event event) {
        this.event = event;
        // Only the glyph shapes are reused: each Label's graphic is cast to Shape and stacked,
        // with the background circle drawn beneath the exclamation glyph.
        Label background = SchillerIconViewFactory.createGlyph(ESchillerIcon.CIRCLE);
        Shape backgroundIcon = (Shape) background.getGraphic();
        backgroundIcon.setFill(Color.WHITE);
        getStyleClass().add("event-icon");

        Label icon = SchillerIconViewFactory.createGlyph(ESchillerIcon.EXCLAMATION_CIRCLE);
        Shape glyphIcon = (Shape) icon.getGraphic();
        // The event color is an integer that convertHexToColor splits into RGB components.
        glyphIcon.setFill(convertHexToColor(event.getEventType().getEventColor()));

        setGraphic(new StackPane(backgroundIcon, glyphIcon));
        getStyleClass().add("event-icon");

        VBox tooltipLines = new VBox();
        // The renderer takes the default locale once, when the icon is built.
        EventRenderer eventRenderer = new EventRenderer(new EventTypeRendererConfig(Locale.getDefault()));
        tooltipLines.getChildren().add(new Label(eventRenderer.getEventType(event)));
        Label timeLabel = new Label();
        timeLabel.textProperty()
                .bind(Bindings.createStringBinding(() -> getTime(eventRenderer, event), recordingStartTime, timeFormat));
        tooltipLines.getChildren().add(timeLabel);
        // The optional text lines are checked and added once, at construction, and only when they
        // are non-empty.
        if (!Strings.isEmpty(eventRenderer.getEventText1(event))) {
            tooltipLines.getChildren().add(new Label(eventRenderer.getEventText1(event)));
        }
        if (!Strings.isEmpty(eventRenderer.getEventText2(event))) {
            tooltipLines.getChildren().add(new Label(eventRenderer.getEventText2(event)));
        }
        Tooltip tooltip = new SemaTooltip(this);
        tooltip.setGraphic(tooltipLines);
        setTooltip(tooltip);
    }

    public Event getEvent() {
        return this.event;
    }

    public ObjectProperty<ZonedDateTime> recordingStartTimeProperty() {
        return recordingStartTime;
    }

    public ObjectProperty<ETimeFormat> timeFormatProperty() {
        return timeFormat;
    }

    @Override
    public double computePrefWidth(double height) {
        return super.computePrefWidth(height);
    }

    private String getTime(final EventRenderer er, final Event event) {
        if (recordingStartTime.get() == null) {
            return er.getRelativeTime(event);
        }
        // Uses the format's layout with seconds, so absolute times always include seconds.
        return er.getAbsoluteTime(recordingStartTime.get(), event, timeFormat.get().getLayoutWithSeconds());
    }

    /**
     * Uses bits 16-23 as red, 8-15 as green and 0-7 as blue, ignores the top byte, and always
     * gives an opaque color. For example, 0x00FF8000 becomes rgb(255, 128, 0).
     */
    public static Color convertHexToColor(final int hex) {
        return Color.rgb((hex & 0x00FF0000) >> 16, (hex & 0x0000FF00) >> 8, (hex & 0x000000FF));
    }
}
