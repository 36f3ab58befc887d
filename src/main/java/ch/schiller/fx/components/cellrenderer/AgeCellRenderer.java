/*
 * Table cell factory that shows an age given in months as localized text. The unit depends on the
 * value: whole years from 24 months upward, months from 2 to 23, and dedicated texts for exactly
 * one month and for zero.
 */
package ch.schiller.fx.components.cellrenderer;

import ch.schiller.commons.I18N;

import java.text.MessageFormat;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class AgeCellRenderer<S> implements Callback<TableColumn<S,Integer>, TableCell<S, Integer>> {

    @Override
    public TableCell<S, Integer> call(final TableColumn<S, Integer> param) {
        
        return new TableCell<S, Integer>() {

            @Override
            protected void updateItem(final Integer ageInMonths, final boolean empty) {
                super.updateItem(ageInMonths, empty);
                
                if (ageInMonths == null || empty) {
                    setText(null);
                } else {

                    // Integer division drops the remainder. For example, 30 months shows as 2
                    // years, and 23 months still shows as 23 months.
                    if (ageInMonths > 23) {
                        // report in years
                        setText(MessageFormat.format(I18N.translate(AgeCellRenderer.class, "AgeCellRenderer.Years"), ageInMonths / 12));
                    } else if (ageInMonths > 1) {
                        // report in months
                        setText(MessageFormat.format(I18N.translate(AgeCellRenderer.class, "AgeCellRenderer.Months"), ageInMonths));
                    } else if (ageInMonths == 1) {
                        setText(I18N.translate(AgeCellRenderer.class, "AgeCellRenderer.OneMonth"));
                    } else if (ageInMonths == 0) {
                        // Values below zero match no branch, so this method sets no text for them.
                        setText(I18N.translate(AgeCellRenderer.class, "AgeCellRenderer.BelowOneMonth"));
                    }
                    
                }
            }
        };        
    }
    
}
