/*
 * Supplies table cells that show a zoned date-time as wall-clock time in the JVM's default zone.
 * The text is formatted with seconds, using the format held by the shared property, which is read
 * again on every cell update.
 */
package ch.schiller.fx.components.cellrenderer;

import ch.schiller.ecg.pdms.model.ETimeFormat;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Renders a {@link ZonedDateTime} in the system time zone using the given time format.
 *
 * @param <S>      Row type.
 */
public class ZonedTimeCellRenderer<S> implements Callback<TableColumn<S, ZonedDateTime>, TableCell<S, ZonedDateTime>> {

    private final ReadOnlyObjectProperty<ETimeFormat> timeFormat;

    public ZonedTimeCellRenderer(final ReadOnlyObjectProperty<ETimeFormat> timeFormatSetting) {
        this.timeFormat = timeFormatSetting;
    }

    @Override
    public TableCell<S, ZonedDateTime> call(TableColumn<S, ZonedDateTime> param) {
        return new TableCell<S, ZonedDateTime>() {
            @Override
            protected void updateItem(final ZonedDateTime date, final boolean empty) {
                super.updateItem(date, empty);
                if ((date != null) && !empty) {
                    // The conversion keeps the instant: 12:00Z shows as 13:00 on a machine whose
                    // default zone is UTC+1.
                    final LocalDateTime localDateTime = date.withZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
                    setText(timeFormat.get().getFormatterWithSeconds().format(localDateTime));
                } else {
                    // Cells are reused, so the text must be cleared here; otherwise an empty cell
                    // would keep the previous row's time.
                    setText(null);
                }
            }
        };
    }

}
