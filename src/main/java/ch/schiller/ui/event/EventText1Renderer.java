/*
 * Cell factory that fills each table cell with the first text that the shared EventRenderer builds
 * for the row's event.
 */
package ch.schiller.ui.event;

import ch.schiller.ecg.data.event.Event;

import javafx.scene.control.TableCell;

/**
 * Cells show the first text of the event.
 */
public class EventText1Renderer extends EventTextRenderer {

    @Override
    String getCellText(final TableCell<Event, Event> cell, final Event event) {
        return renderer.getEventText1(event);
    }
}
