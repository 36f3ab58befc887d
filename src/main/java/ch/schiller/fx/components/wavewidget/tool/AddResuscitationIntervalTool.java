/*
 * Lets the user mark resuscitation intervals on the wave canvas with two clicks: a first allowed
 * press adds a resuscitation start marker and a second adds the matching end marker. The mouse
 * move handler turns the pointer position into a recording time (cursorTime). isAddEventAllowed
 * checks that time against the cached complete intervals and any pending start. Its result drives
 * the info label text, the cursor image and whether a press adds an event. Every edit clones the
 * event list, changes the copy and writes an immutable copy back into the property, which fires
 * updateIntervals to rebuild the cache. installOn must run before the button is selected or
 * setActive is called, because both use the widget reference that uninstallFrom clears.
 */
package ch.schiller.fx.components.wavewidget.tool;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.event.IMutableEventList;
import ch.schiller.ecg.pdms.model.event.rescue.MarkerEvent;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.ImageCursor;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;
import javafx.util.Pair;

/**
 * {@link IWaveDataWidgetTool} for adding resuscitation intervals to the event list shown in a
 * {@link WaveDataWidget}.
 */
public final class AddResuscitationIntervalTool extends ToggleButton implements IWaveDataWidgetTool {
    /** Time if resuscitation is not running. */
    private static final int DEFAULT_REANIMATION_START = -1;
    /**
     * Filled by the caller; the button stays disabled unless this list holds both the
     * resuscitation start and end types.
     */
    private final ObservableList<EEventType> eventTypes = FXCollections.observableArrayList();
    /**
     * Offset added to every canvas-derived time so that cursorTime is a recording time rather than
     * a time relative to the visible window.
     */
    private final IntegerProperty startTime = new SimpleIntegerProperty();
    /**
     * Recording time under the pointer, -1 until the first mouse move inside the canvas.
     */
    private final IntegerProperty cursorTime = new SimpleIntegerProperty(DEFAULT_REANIMATION_START);
    /**
     * Timestamp of a start marker still waiting for its end, or -1 when the next press adds a
     * start.
     */
    private final IntegerProperty reanimationStart = new SimpleIntegerProperty(DEFAULT_REANIMATION_START);
    /**
     * Recomputed by isAddEventAllowed whenever cursorTime or reanimationStart changes.
     */
    private final BooleanProperty addEventAllowed = new SimpleBooleanProperty();
    /**
     * Complete start/end pairs found in the current event list, with both ends inclusive; rebuilt
     * only by updateIntervals.
     */
    private final List<Pair<Integer, Integer>> intervals = new ArrayList<>();
    private final Cursor startCursor = createImageCursor("ch/schiller/fx/components/wavewidget/tool/start16.png");
    private final Cursor endCursor = createImageCursor("ch/schiller/fx/components/wavewidget/tool/end16.png");
    private final Cursor invalidCursor = createImageCursor("ch/schiller/fx/components/wavewidget/tool/times16.png");
    private final MouseMoveHandler mouseHandler = new MouseMoveHandler();
    private final MousePressedHandler mousePressedHandler = new MousePressedHandler();
    private final ObjectProperty<IEventList> eventList;
    private final GridPane infoPane;
    /**
     * Null until installOn and again after uninstallFrom; the selection listener below
     * dereferences it.
     */
    private WaveDataWidget waveDataWidget;

    /**
     * Creates a new {@code AddResuscitationIntervalTool} with the specified event list property.
     *
     * @param eventList the event list property containing the event data, not {@code null}
     */
    public AddResuscitationIntervalTool(final ObjectProperty<IEventList> eventList) {
        super(null, ESchillerIcon.INTERVAL.createIconLabel());
        this.eventList = eventList;
        setId("AddResuscitationIntervalTool");
        setFocusTraversable(false);
        setTooltip(new Tooltip(I18N.translate(AddResuscitationIntervalTool.class,
            "AddResuscitationIntervalTool.Tooltip.Text")));
        getStyleClass().addAll("sidebar-tool", "add-reanimation-interval-tool");
        // Selecting the button makes this the widget's active tool and deselecting clears it, so
        // the button may only be toggled after installOn.
        selectedProperty()
            .addListener((ChangeListener<Boolean>)(observable, oldValue, newValue) -> waveDataWidget.activeToolProperty()
                .set(newValue ? this : null));

        infoPane = new GridPane();
        infoPane.getStyleClass().add("add-reanimation-interval-pane");
        // Unmanaged, so it does not take part in the widget's layout; the move handler positions
        // it by hand, and it is shown only while the pointer is over the canvas.
        infoPane.setManaged(false);
        infoPane.setVisible(false);

        final String selectStart = I18N.translate(AddResuscitationIntervalTool.class,
            "AddResuscitationIntervalTool.SelectStart.Text");
        final String selectEnd = I18N.translate(AddResuscitationIntervalTool.class,
            "AddResuscitationIntervalTool.SelectEnd.Text");
        final String invalidSelection = I18N.translate(AddResuscitationIntervalTool.class,
            "AddResuscitationIntervalTool.InvalidSelection.Text");
        final Label label = new Label();
        // When a press is allowed, shows the start prompt if no start is pending (negative
        // reanimationStart) and the end prompt otherwise; in every other case shows the
        // invalid-selection text.
        label.textProperty().bind(Bindings.when(addEventAllowed)
            .then(Bindings.when(reanimationStart.lessThan(0)).then(selectStart).otherwise(selectEnd))
            .otherwise(invalidSelection));
        infoPane.addRow(0, label);

        addEventAllowed.bind(Bindings.createBooleanBinding(this::isAddEventAllowed, cursorTime, reanimationStart));
        // Any new list, including the ones this tool writes back itself, refreshes the cached
        // intervals.
        eventList.addListener((ChangeListener<IEventList>)(observable, oldValue, newValue) -> updateIntervals());
        disableProperty().bind(Bindings.createBooleanBinding(() -> !eventTypes.contains(
            EEventType.RESUSCITATION_START) ||
            !eventTypes.contains(EEventType.RESUSCITATION_END), eventTypes));
    }

    /** {@inheritDoc} */
    @Override
    public void installOn(final WaveDataWidget waveDataWidget, final boolean isDefaultTool) {
        IWaveDataWidgetTool.super.installOn(waveDataWidget, isDefaultTool);
        this.waveDataWidget = waveDataWidget;
        waveDataWidget.getChildren().add(infoPane);
        // Registered for every mouse event type; the handler itself picks out entered, exited and
        // moved events.
        waveDataWidget.getLayeredCanvas().getCanvas().addEventHandler(MouseEvent.ANY, mouseHandler);
        waveDataWidget.getLayeredCanvas().getCanvas()
            .addEventHandler(MouseEvent.MOUSE_PRESSED, mousePressedHandler);
    }

    /** {@inheritDoc} */
    @Override
    public void uninstallFrom(final WaveDataWidget waveDataWidget) {
        if (!this.waveDataWidget.equals(waveDataWidget)) {
            throw new IllegalStateException("Cannot uninstall tool. Wrong wave data widget");
        }
        IWaveDataWidgetTool.super.uninstallFrom(waveDataWidget);
        if (this.waveDataWidget.defaultToolProperty().get() == this) {
            this.waveDataWidget.defaultToolProperty().set(null);
        }
        this.waveDataWidget.getLayeredCanvas().getCanvas().removeEventHandler(MouseEvent.ANY, mouseHandler);
        this.waveDataWidget.getLayeredCanvas().getCanvas()
            .removeEventHandler(MouseEvent.MOUSE_PRESSED, mousePressedHandler);
        waveDataWidget.getChildren().remove(infoPane);
        // Clearing the reference means setActive or a selection change after this point needs a
        // new installOn.
        this.waveDataWidget = null;
    }

    /** {@inheritDoc} */
    @Override
    public void setActive(final boolean activateTool) {
        if (activateTool) {
            // Clears any pending start so that the first press after activation adds a start
            // marker.
            reanimationStart.set(DEFAULT_REANIMATION_START);
            waveDataWidget.getLayeredCanvas().getCanvas().cursorProperty()
                .bind(Bindings.when(addEventAllowed).then(
                    Bindings.when(reanimationStart.isEqualTo(DEFAULT_REANIMATION_START)).then(startCursor)
                        .otherwise(endCursor)).otherwise(invalidCursor));
        } else {
            // A start placed without an end is undone: start events at that timestamp are removed,
            // so the list is left without an unmatched start.
            if (reanimationStart.get() != DEFAULT_REANIMATION_START) {
                final IMutableEventList mutableEvents = eventList.get().cloneMutable();
                mutableEvents.getEvents(reanimationStart.get(), EEventType.RESUSCITATION_START)
                    .forEach(mutableEvents::remove);
                // Writing the new list back fires the eventList listener, which rebuilds
                // intervals.
                eventList.set(mutableEvents.cloneImmutable());
            }
            // The cursor property is bound during activation and must be unbound before it can be
            // set directly.
            waveDataWidget.getLayeredCanvas().getCanvas().cursorProperty().unbind();
            waveDataWidget.getLayeredCanvas().getCanvas().setCursor(Cursor.DEFAULT);
        }
        // Keeps the toggle state in step; deselecting also fires the listener that clears the
        // widget's active tool.
        setSelected(activateTool);
    }

    /**
     * Returns the observable event types used for this tool to add the custom event intervals.
     *
     * @return the event types as {@link ObservableList}
     */
    public ObservableList<EEventType> getEventTypes() {
        return eventTypes;
    }

    /**
     * Returns the event property containing the events for adding the custom event intervals to.
     *
     * @return the event property of the current recording
     */
    public ObjectProperty<IEventList> eventListProperty() {
        return eventList;
    }

    /**
     * Returns the observable property containing the current start time.
     *
     * @return the current start time of the wave canvas
     */
    public IntegerProperty startTimeProperty() {
        return startTime;
    }

    /**
     * Puts the icon, loaded from the class path and scaled to 16 pixels, into a label inside an
     * offscreen scene with a transparent fill. It then snapshots that scene into a 16x16 image and
     * uses the image as the cursor.
     */
    private ImageCursor createImageCursor(final String icon) {
        final Label label = new Label();
        label.setGraphic(new ImageView(new Image(getClass()
        .getClassLoader()
        .getResource(icon)
        .toExternalForm(), 16, 16, true, true)));
        final WritableImage image = new WritableImage(16, 16);
        final Scene scene = new Scene(new Group(label));
        scene.setFill(Color.TRANSPARENT);
        return new ImageCursor(scene.snapshot(image));
    }

    /**
     * For each start, looks up the next end and the next start from its timestamp and keeps the
     * pair only if no other start comes before that end. Example: starts at 100 and 300 and an end
     * at 400. For 100 the next start, 300, lies before the end, so no pair is kept; for 300 there
     * is no later start, which gives (300, 400).
     */
    private void updateIntervals() {
        intervals.clear();
        // With no event list the cache stays empty, so isAddEventAllowed checks only the pending
        // start.
        if (eventList.get() == null) {
            return;
        }
        for (final Event startEvent : eventList.get().getEvents(EEventType.RESUSCITATION_START)) {
            final Event endEvent = eventList.get()
                .getNextEvent(EEventType.RESUSCITATION_END, startEvent.getTimestamp());
            final Event nextStartEvent = eventList.get()
                .getNextEvent(EEventType.RESUSCITATION_START, startEvent.getTimestamp());
            if (endEvent != null
                && (nextStartEvent == null || nextStartEvent.getTimestamp() >= endEvent.getTimestamp())) {
                intervals.add(new Pair<>(startEvent.getTimestamp(), endEvent.getTimestamp()));
            }
        }
    }

    /**
     * Refuses a time inside any cached interval. With a start pending, it also refuses an end that
     * would enclose a whole existing interval, and otherwise requires a time strictly after the
     * start. Example: interval (300, 400) and pending start 100. Time 350 lies inside the interval
     * and time 500 would span it, so both are refused; time 250 is allowed.
     */
    private boolean isAddEventAllowed() {
        final int start = reanimationStart.get();
        final int time = cursorTime.get();
        for (final Pair<Integer, Integer> interval : intervals) {
            if (time >= interval.getKey() && time <= interval.getValue()) {
                return false;
            } else if (start >= 0 && start < interval.getKey() && time > interval.getValue()) {
                return false;
            }
        }
        if (start < 0) {
            return true;
        }
        return time > start;
    }

    private class MousePressedHandler implements EventHandler<MouseEvent> {
        /** {@inheritDoc} */
        @Override
        public void handle(final MouseEvent event) {
            // Presses are ignored while the tool is unselected, when there is no event list, or
            // when the current position is refused.
            if (!isSelected() || eventList.get() == null || !addEventAllowed.get()) {
                return;
            }
            final int timestamp = cursorTime.get();
            final EEventType type;
            // Presses alternate: a start marker records its time as pending, and an end marker
            // clears the pending state again.
            if (reanimationStart.get() == DEFAULT_REANIMATION_START) {
                type = EEventType.RESUSCITATION_START;
                reanimationStart.set(timestamp);
            } else {
                type = EEventType.RESUSCITATION_END;
                reanimationStart.set(DEFAULT_REANIMATION_START);
            }
            final IMutableEventList mutableEvents = eventList.get().cloneMutable();
            mutableEvents.add(new MarkerEvent(type, timestamp));
            eventList.set(mutableEvents.cloneImmutable());
        }
    }

    private class MouseMoveHandler implements EventHandler<MouseEvent> {
        /** {@inheritDoc} */
        @Override
        public void handle(final MouseEvent event) {
            if (!isSelected()) {
                return;
            }
            if (event.getEventType() == MouseEvent.MOUSE_ENTERED) {
                infoPane.setVisible(true);
            } else if (event.getEventType() == MouseEvent.MOUSE_EXITED) {
                infoPane.setVisible(false);
            } else if (event.getEventType() == MouseEvent.MOUSE_MOVED) {
                // Keeps the info pane 20 pixels right of the pointer and slightly above it.
                infoPane.setLayoutX(event.getX() + 20);
                infoPane.setLayoutY(event.getY() - 7);
                updateCursorTime(event);
            }
        }

        private void updateCursorTime(final MouseEvent event) {
            // The x coordinate is shifted before conversion, by 1 pixel while choosing a start and
            // by 15 pixels while choosing an end.
            final int shift = reanimationStart.get() == DEFAULT_REANIMATION_START ? 1 : 15;
            final Integer time = waveDataWidget.getCurveGroup()
                .getCurveLayerLayout()
                .getTimeForCoordinate(new Point2D(event.getX() + shift, event.getY()));
            // A null time means the coordinate maps to no time, and cursorTime then keeps its
            // previous value.
            if (time != null) {
                // Clamps to the displayed duration and then adds startTime. Example: a duration of
                // 10000, a time of 12000 and a startTime of 5000 give 15000.
                cursorTime.set(Math
                    .min(waveDataWidget.getCurveGroup().getCurveLayerLayout().getDisplayedDuration(), time) +
                    startTime.get());
            }
        }
    }
}
