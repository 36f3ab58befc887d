/*
 * Table cell factory that shows an OptionalInt as right-aligned plain text. A cell that is empty,
 * holds null or holds an empty OptionalInt shows no text.
 */
package ch.schiller.fx.components.cellrenderer;

import java.util.OptionalInt;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Renderer that can display an optional {@link OptionalInt} as a table cell.
 * 
 * @param <S> Type of the table cell
 */
public class OptionalIntCellRenderer<S> implements Callback<TableColumn<S, OptionalInt>, TableCell<S, OptionalInt>> {

    @Override
    public TableCell<S, OptionalInt> call(final TableColumn<S, OptionalInt> param) {
        final TableCell<S, OptionalInt> cell = new TableCell<S, OptionalInt>() {
            @Override
            protected void updateItem(final OptionalInt item, final boolean empty) {
                super.updateItem(item, empty);
                
                if (item == null || !item.isPresent() || empty) {
                    setText(null);
                } else {
                    setText(String.valueOf(item.getAsInt()));
                }
            }
        };
        // Set once when the cell is created, so the alignment holds for every value the cell later
        // displays.
        cell.setAlignment(Pos.CENTER_RIGHT);
        return cell;
    }

    
}
