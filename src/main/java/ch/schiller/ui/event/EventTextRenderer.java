/*
 * Base class for the event-table cell factories. JavaFX calls call once for each cell it creates,
 * and that cell's updateItem asks the subclass's getCellText for the text whenever the cell's item
 * changes. Subclasses supply only getCellText and may use the renderer field, which each factory
 * instance builds for itself.
 */
package ch.schiller.ui.event;

import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.event.renderer.EventRenderer;
import ch.schiller.ecg.pdms.model.event.renderer.EventTypeRendererConfig;

import java.util.Locale;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Cells show the text {@link #getCellText} gives for their event; empty cells show none.
 */
abstract class EventTextRenderer implements Callback<TableColumn<Event, Event>, TableCell<Event, Event>> {

    // The locale is taken once, when the renderer is created.
    final EventRenderer renderer = new EventRenderer(new EventTypeRendererConfig(Locale.getDefault()));

    abstract String getCellText(TableCell<Event, Event> cell, Event event);

    @Override
    public TableCell<Event, Event> call(final TableColumn<Event, Event> param) {
        return new TableCell<Event, Event>() {
            @Override
            protected void updateItem(final Event item, final boolean empty) {
                super.updateItem(item, empty);
                // Cells are reused, so clearing the text for empty or null items keeps a recycled
                // cell from showing an earlier event's text.
                setText(empty || item == null ? null : getCellText(this, item));
            }
        };
    }
}
