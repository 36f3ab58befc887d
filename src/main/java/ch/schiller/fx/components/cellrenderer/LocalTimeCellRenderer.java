package ch.schiller.fx.components.cellrenderer;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Display cell factory for table columns that display {@link LocalTime} elements. The {@link DateTimeFormatter}
 * is defined via property.
 * 
 */
public class LocalTimeCellRenderer<S> implements Callback<TableColumn<S, LocalTime>, TableCell<S, LocalTime>> {

    /**
     * Starts out null. A formatter must be set before any non-empty cell is updated, because it is
     * dereferenced directly.
     */
    private final ObjectProperty<DateTimeFormatter> formatter = new SimpleObjectProperty<>();
    
    /**
     * Gets the property holding the formatter used to display the date.
     * 
     * @return Formatter property.
     */
    public ObjectProperty<DateTimeFormatter> formatterProperty() {
        return this.formatter;
    }
    
    @Override
    public TableCell<S, LocalTime> call(final TableColumn<S, LocalTime> param) {
        
        return new TableCell<S, LocalTime>() {
            
            @Override
            protected void updateItem(final LocalTime time, final boolean empty) {
                super.updateItem(time, empty);
                
                if (time == null || empty) {
                    setText(null);
                } else {
                    // The formatter is read at each update. A change therefore shows only as cells
                    // update again.
                    setText(formatter.get().format(time));
                }
            }
        };
    }
    
}
