/*
 * Cell factory for the event time column. Each non-empty cell binds its text to a string binding
 * over the recording start time and time format properties, so the text recomputes when either
 * changes. If either value is null it shows the event's relative time; otherwise it shows absolute
 * time using the format's layout with seconds. One EventRenderer, built for the default locale,
 * serves all cells.
 */
package ch.schiller.ui.event;

import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.ETimeFormat;
import ch.schiller.ecg.pdms.model.event.renderer.EventRenderer;
import ch.schiller.ecg.pdms.model.event.renderer.EventTypeRendererConfig;

import java.time.ZonedDateTime;
import java.util.Locale;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class EventTimeRenderer implements Callback<TableColumn<Event, Event>, TableCell<Event, Event>> {

    private final EventRenderer renderer;

    private final ReadOnlyObjectProperty<ZonedDateTime> recordingStartTime;
    private final ReadOnlyObjectProperty<ETimeFormat> timeFormat;

    public EventTimeRenderer(final ReadOnlyObjectProperty<ZonedDateTime> recordingStartTime, final ReadOnlyObjectProperty<ETimeFormat> timeFormat) {
        renderer = new EventRenderer(new EventTypeRendererConfig(Locale.getDefault()));

        this.recordingStartTime = recordingStartTime;
        this.timeFormat = timeFormat;
    }

    @Override
    public TableCell<Event, Event> call(TableColumn<Event, Event> param) {
        return new TableCell<Event, Event>() {
            @Override
            protected void updateItem(final Event item, final boolean empty) {
                super.updateItem(item, empty);

                if (empty || item == null) {
                    // Unbinding comes first because a bound text property throws when set
                    // directly, and a reused cell must drop its binding to the previous event.
                    textProperty().unbind();
                    setText(null);
                } else {
                    setAlignment(Pos.CENTER);

                    // Binding again replaces any earlier binding from this cell's previous item.
                    textProperty().bind(Bindings.createStringBinding(() -> getTime(item), recordingStartTime, timeFormat));
                }
            }
        };

    }

    private String getTime(final Event event) {
        // Both values are needed for absolute time; for example, a set format with a null start
        // time still falls back to relative time.
        if (recordingStartTime.get() == null || timeFormat.get() == null) {
            return renderer.getRelativeTime(event);
        } else {
            return renderer.getAbsoluteTime(recordingStartTime.get(), event, timeFormat.get().getLayoutWithSeconds());
        }
    }
}
