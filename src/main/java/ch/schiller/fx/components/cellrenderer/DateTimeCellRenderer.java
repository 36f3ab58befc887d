/*
 * Table cell factory for ZonedDateTime values that formats each value through a
 * ZonedAsLocalDateTimeConverter. The converter is built from the seconds flag and the date and
 * time format settings given to the constructor. Empty or null cells show no text.
 */
package ch.schiller.fx.components.cellrenderer;

import ch.schiller.ecg.pdms.model.EDateFormat;
import ch.schiller.ecg.pdms.model.ETimeFormat;
import ch.schiller.fx.components.converter.ZonedAsLocalDateTimeConverter;

import java.time.ZonedDateTime;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class DateTimeCellRenderer<S> implements Callback<TableColumn<S, ZonedDateTime>, TableCell<S, ZonedDateTime>> {

    /**
     * Created once per factory and shared by every cell the factory creates.
     */
    private final ZonedAsLocalDateTimeConverter dateTimeConverter;
    
    public DateTimeCellRenderer(final boolean displaySeconds, 
                                final ReadOnlyObjectProperty<EDateFormat> dateFormatSetting, 
                                final ReadOnlyObjectProperty<ETimeFormat> timeFormatSetting) {
        // The format settings are passed as properties rather than as their current values.
        this.dateTimeConverter = new ZonedAsLocalDateTimeConverter(displaySeconds, dateFormatSetting, timeFormatSetting);
    }
    
    @Override
    public TableCell<S, ZonedDateTime> call(final TableColumn<S, ZonedDateTime> param) {
        return new TableCell<S, ZonedDateTime>() {

            @Override
            protected void updateItem(final ZonedDateTime dateTime, final boolean empty) {
                super.updateItem(dateTime, empty);
                if (dateTime == null || empty) {
                    setText(null);
                } else {
                    setText(dateTimeConverter.toString(dateTime));
                }
            }
        };
    }
}
