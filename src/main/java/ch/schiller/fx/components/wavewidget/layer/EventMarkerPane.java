/*
 * Places one marker icon over the ECG curves of a curve group layer for each event that passes the
 * filter. When the event list, the filter or the pane's visibility changes, the map of indexed
 * events is rebuilt with empty icon slots. layoutChildren then creates icons lazily for events
 * that fall inside the shown curve window, positions them relative to startTime, and hides the
 * ones that scroll out of view. The selected event controls both the stacking order and a glow
 * effect on its icon. onResume and onPause attach and detach the relayout listener on the group's
 * scale and sample properties, so they must be called in pairs.
 */
package ch.schiller.fx.components.wavewidget.layer;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.pdms.model.ETimeFormat;
import ch.schiller.fx.components.canvas.Rect2D;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;
import ch.schiller.ui.workflow.ILifecycleComponent;

import java.time.ZonedDateTime;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Point2D;
import javafx.scene.effect.DropShadow;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;

public class EventMarkerPane extends Region implements ILifecycleComponent {

    /**
     * Colour of the glow drawn around the icon of the selected event.
     */
    private static final Color BLUE_GLOW_COLOR = Color.web("039ED3");

    private final ObjectProperty<ETimeFormat> timeFormat = new SimpleObjectProperty<>();
    private final ObjectProperty<ZonedDateTime> recordingStartTime = new SimpleObjectProperty<>();
    private final ObjectProperty<IEventList> eventList = new SimpleObjectProperty<>();
    private final ObjectProperty<Event> selectedEvent = new SimpleObjectProperty<>();
    private final ObjectProperty<Predicate<? super Event>> eventFilter = new SimpleObjectProperty<>();

    private final ObjectProperty<EWaveWidgetAmplitude> rhythmAmplitude = new SimpleObjectProperty<>();
    private final ObjectProperty<EWaveWidgetSpeed> rhythmSpeed = new SimpleObjectProperty<>();

    /**
     * Kept in a field so that onPause can remove the same listener instance that onResume added.
     */
    private final ChangeListener<Object> layoutListener = (o, v, n) -> {
        layoutChildren();
    };

    /**
     * Subtracted from each event timestamp to turn it into a time relative to the curve window
     * currently shown.
     */
    private final IntegerProperty startTime = new SimpleIntegerProperty();

    /**
     * Keyed by the event's position in the event list. The value stays null until the event first
     * appears on screen and its icon is created.
     */
    private final Map<IndexedEvent, EventMarkerIcon> icons = new HashMap<>();
    private final CurveGroupLayer curveGroupLayer;

    public EventMarkerPane(CurveGroupLayer curveGroupLayer, Collection<EEventType> supportedEvents) {
        this.curveGroupLayer = curveGroupLayer;
        // Changes to the list, the filter or the visibility rebuild all entries; changes that only
        // affect scale or selection just relayout the existing icons.
        eventList.addListener((o, v, n) -> createEventNodes());
        eventFilter.addListener((o, v, n) -> createEventNodes());
        visibleProperty().addListener((o, v, n) -> createEventNodes());
        // A startTime change only moves the icons, so it triggers a relayout rather than a
        // rebuild.
        startTime.addListener((InvalidationListener) (o) -> layoutChildren());

        rhythmAmplitude.addListener(layoutListener);
        rhythmSpeed.addListener(layoutListener);
        selectedEvent.addListener(layoutListener);

        // With this setting, clicks on empty areas of the pane reach the nodes underneath; only
        // the icons themselves are picked.
        setPickOnBounds(false);
    }

    private void createEventNodes() {
        // If either the list or the filter is null, the map stays empty and no markers are shown.
        icons.clear();
        if (eventList.get() != null && eventFilter.get() != null) {
            List<Event> events = eventList.get().getAllEvents();
            for (int i = 0; i < events.size(); i++) {
                Event event = events.get(i);
                if (eventFilter.get().test(event)) {
                    icons.put(new IndexedEvent(i, event), null);
                }
            }
        }
        getChildren().clear();
        // The icons removed above are recreated on demand by the layout pass this request
        // triggers.
        requestLayout();
    }

    @Override
    protected void layoutChildren() {
        // Skipped while hidden. Making the pane visible again rebuilds the entries, so icons are
        // recreated at that point.
        if (!isVisible()) {
            return;
        }
        // Left padding plus the widest lead name. For example, padding 5 with name widths 30 and
        // 42 gives 47.
        double xOffset = curveGroupLayer.getParent().getLayout().getPadding().getLeft() + calcXCurveOffset();
        if (curveGroupLayer.getCurveLayerLayout().getSignalList().isEmpty()) {
            return;
        }
        // The first signal serves as the time reference for every marker.
        ISignal signalForMarker = curveGroupLayer.getCurveLayerLayout().getSignalList().get(0);
        for (Map.Entry<IndexedEvent, EventMarkerIcon> entry : icons.entrySet()) {
            boolean isOnScreen = isOnScreen(entry.getKey().event.getTimestamp(), signalForMarker);
            EventMarkerIcon icon = entry.getValue();
            if (isOnScreen) {
                if (icon == null) {
                    icon = new EventMarkerIcon(entry.getKey().event);
                    icon.recordingStartTimeProperty().bind(recordingStartTime);
                    icon.timeFormatProperty().bind(timeFormat);
                    icon.effectProperty().bind(createEffectBinding(entry.getKey()));
                    getChildren().add(icon);
                    // This only replaces the value of an existing key, so the map's structure is
                    // unchanged and iterating the entry set stays valid.
                    icons.replace(entry.getKey(), icon);
                } else {
                    icon.setVisible(true);
                }
                // ensure that selected ECG event is always on top
                if (entry.getKey().event == selectedEvent.get()) {
                    // Because this runs on every layout, the selected icon is raised again after
                    // new icons are added.
                    icon.toFront();
                }

                // For example, a timestamp of 12000 with a startTime of 10000 gives 2000, which is
                // then mapped through the curve layout.
                int time = icon.getEvent().getTimestamp() - startTime.get();
                // time offset in screen
                Rect2D boundsOfEcgCurveForTime = curveGroupLayer.getCurveLayerLayout().getLayoutBounds(time, signalForMarker);
          
                // time offset in data
                Point2D locationOfTime = curveGroupLayer.getCurveLayerLayout().getCoordinateForTime(time, signalForMarker);

                // Centres the icon on the event's x coordinate by subtracting half of its
                // preferred width.
                icon.setLayoutX(xOffset + locationOfTime.getX() - icon.computePrefWidth(-1) / 2);
                icon.setLayoutY(boundsOfEcgCurveForTime.getY() + 10);
            } else {
                // is marker added to pane, but not anymore on canvas...then
                // recycle it
                if (icon != null) {
                    // Hidden rather than removed, so the same icon is shown again when it scrolls
                    // back into view.
                    icon.setVisible(false);
                }
            }
        }
    }

    /**
     * Calculates the additional offset for x coordinates
     *
     * @return the x-offset.
     */
    private double calcXCurveOffset() {
        // Returns 0 if there is no curve group layer; otherwise returns the largest name width
        // among the ECG curve layers.
        double offset = 0;
        if (curveGroupLayer != null) {
            double maxNameWidth = 0;

            for (IEcgCurveLayer curveLayer : curveGroupLayer.getCurveLayerLayout().getEcgCurveLayers()) {
                maxNameWidth = Math.max(maxNameWidth, curveLayer.getNameWidth());
            }
            offset += maxNameWidth;
        }
        return offset;
    }

    private boolean isOnScreen(int markerTimeInMs, ISignal signal) {
        // An event counts as on screen when the layout maps its relative time to a coordinate; a
        // null coordinate means it falls outside the window.
        return curveGroupLayer.getCurveLayerLayout().getCoordinateForTime(markerTimeInMs - startTime.get(), signal) != null;
    }

    private ObjectBinding<DropShadow> createEffectBinding(IndexedEvent event) {
        // The binding depends only on selectedEvent, so each icon's effect is recomputed whenever
        // the selection changes. Events are compared by reference.
        return Bindings.createObjectBinding(() -> {
            if (selectedEvent.get() != event.event) {
                return null;
            }
            // A shadow with zero offset and a 40-by-40 blur forms an even glow on all sides.
            DropShadow borderGlow = new DropShadow();
            borderGlow.setOffsetY(0f);
            borderGlow.setOffsetX(0f);
            borderGlow.setColor(BLUE_GLOW_COLOR);
            borderGlow.setWidth(40);
            borderGlow.setHeight(40);
            return borderGlow;
        }, selectedEvent);
    }

    public ObjectProperty<ZonedDateTime> recordingStartTimeProperty() {
        return recordingStartTime;
    }

    public ObjectProperty<IEventList> eventListProperty() {
        return eventList;
    }

    public ObjectProperty<Event> selectedEventProperty() {
        return selectedEvent;
    }

    public IntegerProperty startTimeProperty() {
        return startTime;
    }

    public ObjectProperty<ETimeFormat> timeFormatProperty() {
        return timeFormat;
    }

    public ObjectProperty<EWaveWidgetAmplitude> rhythmAmplitudeProperty() {
        return rhythmAmplitude;
    }

    public ObjectProperty<EWaveWidgetSpeed> rhythmSpeedProperty() {
        return rhythmSpeed;
    }

    public ObjectProperty<Predicate<? super Event>> eventFilterProperty() {
        return eventFilter;
    }

    @Override
    public void onResume() {
        // Follows changes in horizontal and vertical scale and in the sample data, relaying out
        // the icons without rebuilding them.
        curveGroupLayer.mmPerSecondProperty().addListener(layoutListener);
        curveGroupLayer.mmPerYProperty().addListener(layoutListener);
        curveGroupLayer.getCurveLayerLayout().sampleList2DProperty().addListener(layoutListener);
    }

    @Override
    public void onPause() {
        curveGroupLayer.mmPerSecondProperty().removeListener(layoutListener);
        curveGroupLayer.mmPerYProperty().removeListener(layoutListener);
        curveGroupLayer.getCurveLayerLayout().sampleList2DProperty().removeListener(layoutListener);
    }

    /**
     * Equality and hash use only the index, so the map holds one slot per list position regardless
     * of which event is stored there.
     */
    private static class IndexedEvent {

        private final int index;
        private final Event event;

        public IndexedEvent(int index, Event event) {
            this.index = index;
            this.event = event;
        }

        @Override
        public int hashCode() {
            // For example, index 3 gives 89 * 5 + 3 = 448.
            int hash = 5;
            hash = 89 * hash + this.index;
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final IndexedEvent other = (IndexedEvent) obj;
            return index == other.index;
        }

        @Override
        public String toString() {
            return event.toString();
        }
    }

}
