/*
 * Table cell factory that shows a recording type as a RecordingTypeIcon with no text. Each cell
 * keeps one icon and updates its type on every change.
 */
package ch.schiller.fx.components.cellrenderer;

import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.fx.components.icon.RecordingTypeIcon;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class RecordingTypeIconCellRenderer<S> implements Callback<TableColumn<S, ERecordingType>, TableCell<S, ERecordingType>> {

    @Override
    public TableCell<S, ERecordingType> call(final TableColumn<S, ERecordingType> param) {
        return new TableCell<S, ERecordingType>() {
            
            // Reused across updates of this cell instead of creating a new icon each time.
            private final RecordingTypeIcon icon = new RecordingTypeIcon();
                        
            @Override
            protected void updateItem(final ERecordingType type, final boolean empty) {
                super.updateItem(type, empty);
                
                // Only the graphic is used, so any text is always cleared.
                setText(null);
                if (type == null || empty) {
                    setGraphic(null);
                } else {
                    icon.setRecordingType(type);
                    setGraphic(icon);
                }
            }
        };
    }
    
}
