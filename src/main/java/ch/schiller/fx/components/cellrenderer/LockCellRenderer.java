/*
 * Table cell factory that shows a recording lock as "user@device" next to a lock icon. Empty cells
 * or a null lock clear both the text and the graphic.
 */
package ch.schiller.fx.components.cellrenderer;

import ch.schiller.ecg.pdms.model.RecordingLock;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class LockCellRenderer<S> implements Callback<TableColumn<S, RecordingLock>, TableCell<S, RecordingLock>> {

    @Override
    public TableCell<S, RecordingLock> call(final TableColumn<S, RecordingLock> param) {
        return new TableCell<S, RecordingLock>() {
            @Override
            protected void updateItem(final RecordingLock lock, final boolean empty) {
                super.updateItem(lock, empty);
                
                if (empty || lock == null) {
                    setText(null);
                    setGraphic(null);
                } else {
                    // A null user or device id is shown as "-". For example, a lock with no user
                    // on device X reads "-@X".
                    final String user       = lock.getUser() == null ? "-" : lock.getUser();
                    final String deviceId   = lock.getDeviceId() == null ? "-" : lock.getDeviceId();
                    
                    setText(user + "@" + deviceId);
                    // A new glyph is created on each update.
                    setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.LOCK));
                }
            }
        };
    }
    
}
