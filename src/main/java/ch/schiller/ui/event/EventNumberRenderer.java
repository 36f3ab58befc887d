/*
 * Cell factory whose cells number the table rows from 1. The text comes from each cell's row
 * index, not from the event.
 */
package ch.schiller.ui.event;

import ch.schiller.ecg.data.event.Event;

import javafx.scene.control.TableCell;

/**
 * Cells show the event's number: its position in the shown list, counted from 1.
 */
public class EventNumberRenderer extends EventTextRenderer {

    /**
     * Index 0 shows "1" and index 9 shows "10"; the event argument is not read.
     */
    @Override
    String getCellText(final TableCell<Event, Event> cell, final Event event) {
        // A cell's index changes with sorting and filtering; each change calls updateItem.
        return String.valueOf(cell.getIndex() + 1);
    }
}
