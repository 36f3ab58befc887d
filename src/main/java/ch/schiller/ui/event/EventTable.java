/*
 * Table of ECG events fed from an IEventList property. Setting a new list copies its events into a
 * backing list, which the table sees through a filter (by default only MANUAL events) and a sort
 * by ascending timestamp. Cell renderers are chosen per column, and the time renderer shares the
 * recordingStartTime and timeFormat properties, so changing them re-renders the times. Replacing
 * the list tries to keep the selection. The four-argument constructor also wires double click,
 * ENTER, ACCEPT and DELETE to edit and delete actions.
 */
package ch.schiller.ui.event;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.pdms.model.ETimeFormat;
import ch.schiller.fx.components.configurabletable.ConfigurableTable;
import ch.schiller.fx.components.configurabletable.TableConfig;
import ch.schiller.services.settings.SettingsPropertyBase;

import java.time.ZonedDateTime;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.input.KeyCode;
import javafx.util.Callback;

import org.controlsfx.control.action.Action;

public final class EventTable extends ConfigurableTable<Event, EEventTableColumnDefinition> {

    /**
     * Backing list, replaced wholesale on each new event list; filteredEvents and sortedEvents are
     * live views over it, and only sortedEvents is set as the table items.
     */
    private final ObservableList<Event> events;
    private final FilteredList<Event> filteredEvents;
    private final SortedList<Event> sortedEvents;

    private final ObjectProperty<IEventList> eventList;
    private final ObjectProperty<ZonedDateTime> recordingStartTime;
    private final ObjectProperty<ETimeFormat> timeFormat;


    public EventTable(final SettingsPropertyBase<TableConfig> configBinding,
                      final Set<EEventTableColumnDefinition> columnDefinitions) {
        super(configBinding);
        events = FXCollections.observableArrayList();
        filteredEvents = new FilteredList<>(events);
        // Ascending by integer timestamp; Integer.compare gives no overflow, unlike subtraction.
        // Equal timestamps compare as 0.
        sortedEvents = new SortedList<>(filteredEvents, (e1, e2) -> Integer.compare(e1.getTimestamp(), e2.getTimestamp()));

        eventList = new SimpleObjectProperty<>();
        recordingStartTime = new SimpleObjectProperty<>();
        timeFormat = new SimpleObjectProperty<>();

        // Hands on a copy, not the caller's set.
        setColumnDefinitions(new HashSet<>(columnDefinitions));

        // Change listeners fire only when the new value is not equal to the old one, so setting
        // the same IEventList again does not reload its events.
        eventList.addListener((ChangeListener<IEventList>) (observable, oldValue, newValue) -> updateEvents(newValue));
        // Default filter; a predicate set through eventFilterProperty replaces it, and a null
        // predicate makes FilteredList show every event.
        filteredEvents.setPredicate(event -> event.getEventType() == EEventType.MANUAL);
        setItems(sortedEvents);

        getStyleClass().add("event-table");
    }

    public EventTable(final SettingsPropertyBase<TableConfig> configBinding,
                      final Set<EEventTableColumnDefinition> columnDefinitions,
                      final Action editEventAction,
                      final Action deleteEventAction) {
        this(configBinding, columnDefinitions);

        // Double click and all three keys call the actions with a null event argument.
        setOnDoubleClick(e -> editEventAction.handle(null));
        installKeyAction(KeyCode.ENTER, editEventAction);
        installKeyAction(KeyCode.ACCEPT, editEventAction);
        installKeyAction(KeyCode.DELETE, deleteEventAction);

    }


    public ObjectProperty<Predicate<? super Event>> eventFilterProperty() {
        return filteredEvents.predicateProperty();
    }

    public ObjectProperty<IEventList> eventListProperty() {
        return eventList;
    }

    public ObjectProperty<ZonedDateTime> recordingStartTimeProperty() {
        return recordingStartTime;
    }

    public ObjectProperty<ETimeFormat> timeFormatProperty() {
        return timeFormat;
    }


    /*** ---- COLUMN SETUP ---- ***/


    @Override
    public Callback<TableColumn.CellDataFeatures<Event, Event>, ObservableValue<Event>> createCellValueFactory(final EEventTableColumnDefinition columnDef) {
        // Every column gets the whole Event, whatever columnDef is, and its renderer picks what to
        // show; a missing row value yields null and an empty cell.
        return param -> {
            if (param != null && param.getValue() != null) {
                return new SimpleObjectProperty<>(param.getValue());
            }
            return null;
        };
    }

    @Override
    public Callback<TableColumn<Event, Event>, TableCell<Event, Event>> createCellRenderer(final EEventTableColumnDefinition columnDef) {
        switch (columnDef) {
            case EventNumber:
                return new EventNumberRenderer();
            case Time:
                // The live properties are passed, not their values, so time cells follow later
                // changes.
                return new EventTimeRenderer(recordingStartTime, timeFormat);
            case Type:
                return new EventTypeRenderer();
            case Text1:
                return new EventText1Renderer();
            case Text2:
                return new EventText2Renderer();

            default:
                // Reached only by a constant that has no case above, and it throws when that
                // column's renderer is requested.
                throw new IllegalStateException(String.format("No renderer available for column [%s]", columnDef.getColumnId()));
        }
    }


    /*** ---- UPDATE LOGIC ---- ***/

    private void updateEvents(final IEventList newEventList) {
        // A null list just empties the table; the selection is left to the table's own handling.
        if (newEventList == null) {
            events.clear();
        } else {
            // Read before setAll, because replacing the contents changes what the selection model
            // reports.
            final int selectedIndex = getSelectionModel().getSelectedIndex();
            final Event selectedEvent = getSelectionModel().getSelectedItem();

            events.setAll(newEventList.getAllEvents());

            // Restore by equal event first, then by the old index, then clamp to the last row. For
            // example, if row 5 was selected, that event is gone and 3 rows remain, then 5 >= 3
            // and row 2 is selected.
            if(events.contains(selectedEvent)) {
                getSelectionModel().select(selectedEvent);
            } else if(selectedIndex < getItems().size()) {
                getSelectionModel().select(selectedIndex);
            } else if(selectedIndex >= getItems().size() && !getItems().isEmpty()) {
                getSelectionModel().select(getItems().size() - 1);
            }
        }
    }

}
