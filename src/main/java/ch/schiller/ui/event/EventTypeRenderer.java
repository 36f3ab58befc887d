/*
 * Cell factory that fills each table cell with the event-type text that the shared EventRenderer
 * gives for the row's event.
 */
package ch.schiller.ui.event;

import ch.schiller.ecg.data.event.Event;

import javafx.scene.control.TableCell;

/**
 * Cells show the translated type of the event.
 */
public class EventTypeRenderer extends EventTextRenderer {

    @Override
    String getCellText(final TableCell<Event, Event> cell, final Event event) {
        return renderer.getEventType(event);
    }
}
