/*
 * Turns a mouse press on a WaveDataWidget canvas into a manual event while this toggle button is
 * selected. The pressed point becomes a time through the curve layer layout, is capped at the
 * displayed duration and offset by startTime, and is then shown in an AddEventDialog. On OK, the
 * event list is copied, the event is added, and an immutable copy replaces the value of the shared
 * eventList property. Selecting the button makes this the widget's active tool. The tool is
 * disabled unless eventTypes contains MANUAL. installOn has to run before selection or setActive,
 * because both use the stored widget.
 */
package ch.schiller.fx.components.wavewidget.tool;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.event.IMutableEventList;
import ch.schiller.ecg.pdms.model.ETimeFormat;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;

import java.time.ZonedDateTime;

import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.scene.Cursor;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;

public class AddEventTool extends ToggleButton implements IWaveDataWidgetTool {

    private final ObservableList<String> predefinedEventTexts = FXCollections.observableArrayList();
    private final ObservableList<EEventType> eventTypes = FXCollections.observableArrayList();
    /**
     * A property supplied by the caller; the handler replaces its value with a new list instead of
     * changing the current list.
     */
    private final ObjectProperty<IEventList> eventList;
    /**
     * Offset in ms added to every clicked time, so that times refer to the whole recording rather
     * than the visible window.
     */
    private final IntegerProperty startTime = new SimpleIntegerProperty();
    private final ObjectProperty<ZonedDateTime> recordingStartTime = new SimpleObjectProperty<>();
    private final ObjectProperty<ETimeFormat> timeFormat = new SimpleObjectProperty<>();
    private final MousePressedHandler mousePressedHandler = new MousePressedHandler();
    private WaveDataWidget waveDataWidget;

    public AddEventTool(ObjectProperty<IEventList> eventList) {
        super(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.EXCLAMATION_CIRCLE));
        this.setId("AddEventTool");
        this.setFocusTraversable(false);
        this.setTooltip(new Tooltip(I18N.translate(AddEventTool.class, "AddEventTool.Tooltip.Text")));
        this.getStyleClass().addAll("sidebar-tool","add-event-tool");
        this.eventList = eventList;

        // active tool
        selectedProperty().addListener((observable, oldValue, newValue) -> {
            // Selecting the button sets this as the widget's active tool, and deselecting clears
            // it; this needs installOn to have stored the widget first.
            waveDataWidget.activeToolProperty().set(newValue ? this : null);
        });
        // Disable tool when manual events are not supported
        disableProperty().bind(Bindings.createBooleanBinding(() -> !eventTypes.contains(EEventType.MANUAL), eventTypes));
    }

    @Override
    public void installOn(final WaveDataWidget waveDataWidget, final boolean isDefaultTool){
        // The interface default runs first, then the widget is stored and the press handler is
        // attached to its canvas.
        IWaveDataWidgetTool.super.installOn(waveDataWidget, isDefaultTool);
        this.waveDataWidget = waveDataWidget;
        waveDataWidget.getLayeredCanvas().getCanvas().addEventHandler(MouseEvent.MOUSE_PRESSED, mousePressedHandler);
    }

    @Override
    public void uninstallFrom(final WaveDataWidget waveDataWidget){
        if (!this.waveDataWidget.equals(waveDataWidget)) {
            throw new IllegalStateException("Cannot uninstall tool. Wrong wave data widget");
        }
        IWaveDataWidgetTool.super.uninstallFrom(waveDataWidget);
        // If this tool is the widget's default tool, the default is cleared so the widget no
        // longer refers to a tool that has been uninstalled.
        if(this.waveDataWidget.defaultToolProperty().get() == this){
            this.waveDataWidget.defaultToolProperty().set(null);
        }
        // The same handler instance that installOn added is removed.
        this.waveDataWidget.getLayeredCanvas().getCanvas().removeEventHandler(MouseEvent.MOUSE_PRESSED, mousePressedHandler);
        this.waveDataWidget = null;
    }

    @Override
    public void setActive(final boolean activateTool) {
        // active tool
        setSelected(activateTool);

        // A crosshair shows that clicks will place events while the tool is active.
        if(activateTool){
            waveDataWidget.getLayeredCanvas().getCanvas().setCursor(Cursor.CROSSHAIR);
        } else {
            waveDataWidget.getLayeredCanvas().getCanvas().setCursor(Cursor.DEFAULT);
        }
    }

    /**
     * Returns event types this event tool will support. Disables the tool if {@link EEventType#MANUAL} is not supported
     */
    public ObservableList<EEventType> getEventTypes() {
        return eventTypes;
    }

    /**
     * Returns a list of predefined event texts
     */
    public ObservableList<String> getPredefinedEventTexts() {
        return predefinedEventTexts;
    }

    /**
     * Returns the start time property which is added to the clicked time
     */
    public IntegerProperty startTimeProperty(){
        return startTime;
    }

    /**
     * Returns the recording start time property where the recording has started
     */
    public ObjectProperty<ZonedDateTime> recordingStartTimeProperty(){
        return recordingStartTime;
    }

    /**
     * Returns the time format property
     */
    public ObjectProperty<ETimeFormat> timeFormatProperty() {
        return timeFormat;
    }

    private class MousePressedHandler implements EventHandler<MouseEvent>{
        @Override
        public void handle(final MouseEvent event) {
            if (!isSelected()) {
                return;
            }

            // Without an event list there is nowhere to store an event, so the press is left
            // unconsumed.
            if (eventList.get() == null) {
                return;
            }

            // calculate data pos clicked in widget coordinates
            Integer time = waveDataWidget.getCurveGroup().getCurveLayerLayout()
                    .getTimeForCoordinate(new Point2D(event.getX(), event.getY()));

            // A null time means the layout has no time for that point; the press is left
            // unconsumed.
            if (time == null) {
                return;
            }
            // The clicked time is capped at the displayed duration and then shifted by startTime;
            // for example, 12000 with a displayed duration of 10000 and a start of 30000 gives
            // 40000.
            final int displayedDuration = waveDataWidget.getCurveGroup().getCurveLayerLayout().getDisplayedDuration();
            time = Math.min(displayedDuration, time);
            time += startTime.get();

            // Create dialog
            final AddEventDialog addEventDialog = new AddEventDialog();
            addEventDialog.setPredefinedEventTexts(predefinedEventTexts);
            // Clock time formatting needs both the recording start and a format; otherwise the
            // dialog shows the time as a duration.
            if (recordingStartTime.get() != null && timeFormat.get() != null) {
                addEventDialog.setEventTime(recordingStartTime.get(), time, timeFormat.get().getFormatterWithSeconds());
            } else {
                addEventDialog.setEventTime(time);
            }
            // The handler blocks here until the dialog closes, and the dialog is reset whenever a
            // response is returned.
            addEventDialog.showDialogAndWait().ifPresent(response -> {
                if (response == ButtonType.OK) {
                    // Copying, adding and then freezing gives the property a new list instance, so
                    // its listeners see the change.
                    final IMutableEventList mutableEvents = eventList.get().cloneMutable();
                    mutableEvents.add(addEventDialog.getEvent());
                    eventList.set(mutableEvents.cloneImmutable());
                }
                addEventDialog.reset();
            });

            // The event is consumed only after a time was found and the dialog has closed; every
            // earlier return lets the press reach other handlers.
            event.consume();
        }
    }
}
