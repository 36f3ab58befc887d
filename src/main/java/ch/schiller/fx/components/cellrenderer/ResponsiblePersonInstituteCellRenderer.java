package ch.schiller.fx.components.cellrenderer;

import ch.schiller.ecg.pdms.model.ResponsiblePerson;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Table cell renderer that extracts the institute name from an {@link ResponsiblePerson}
 * object.
 * 
 * @param <S> Type of the table view elements.
 */
public class ResponsiblePersonInstituteCellRenderer<S> implements Callback<TableColumn<S, ResponsiblePerson>, TableCell<S, ResponsiblePerson>> {
    
    @Override
    public TableCell<S, ResponsiblePerson> call(final TableColumn<S, ResponsiblePerson> param) {
        return new TableCell<S, ResponsiblePerson>() {
            @Override
            protected void updateItem(final ResponsiblePerson person, final boolean empty) {
                super.updateItem(person, empty);
                
                // A null person or an empty row shows blank. Otherwise the cell shows the person's
                // institute as returned.
                if (person == null || empty) {
                    setText(null);
                } else {
                    setText(person.getInstitute());
                }
            }
        };
    }
    
}
