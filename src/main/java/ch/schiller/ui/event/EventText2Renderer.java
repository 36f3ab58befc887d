/*
 * Cell factory that fills each table cell with the second text that the shared EventRenderer
 * builds for the row's event.
 */
package ch.schiller.ui.event;

import ch.schiller.ecg.data.event.Event;

import javafx.scene.control.TableCell;

/**
 * Cells show the second text of the event.
 */
public class EventText2Renderer extends EventTextRenderer {

    @Override
    String getCellText(final TableCell<Event, Event> cell, final Event event) {
        return renderer.getEventText2(event);
    }
}
