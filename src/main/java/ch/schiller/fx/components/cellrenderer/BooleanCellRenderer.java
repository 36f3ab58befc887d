package ch.schiller.fx.components.cellrenderer;

import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconView;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Renderer for table cells that should display a boolean value. In the cell the
 * boolean value is depicted as an optional icon. A check icon is shown for
 * <b>true</b>.
 * 
 * @param <S> Type of the table cell
 */
public class BooleanCellRenderer<S> implements Callback<TableColumn<S, Boolean>, TableCell<S, Boolean>> {

    @Override
    public TableCell<S, Boolean> call(TableColumn<S, Boolean> param) {
        TableCell<S, Boolean> tc = new TableCell<S, Boolean>() {
            
            @Override
            protected void updateItem(Boolean checked, boolean empty) {
                super.updateItem(checked, empty);
                
                // Text is always blank because the cell shows only an icon. Null and false both
                // leave the cell empty.
                setText(null);
                if (empty || !Boolean.TRUE.equals(checked)) {
                    setGraphic(null);
                } else {
                    // Creates a new icon view on every update.
                    setGraphic(new SchillerIconView(ESchillerIcon.CHECK));
                }
            }
        };
        // The alignment is set once per cell, not on each update.
        tc.setAlignment(Pos.CENTER);
        return tc;        
    }
    
}
