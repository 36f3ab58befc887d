/*
 * Table cell factory that shows a duration given in milliseconds as hours, minutes and seconds.
 * The value is split into these parts with integer arithmetic.
 */
package ch.schiller.fx.components.cellrenderer;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class DurationCellRenderer<S> implements Callback<TableColumn<S, Integer>, TableCell<S, Integer>> {

    /**
     * Hours have no upper limit and grow in width as needed, for example "10:00:00". Minutes and
     * seconds are zero-padded to two digits.
     */
    private static final String DURATION_PATTERN = "%1d:%02d:%02d";
    
    @Override
    public TableCell<S, Integer> call(TableColumn<S, Integer> param) {

        return new TableCell<S, Integer>() {

            @Override
            protected void updateItem(final Integer durationInMs, final boolean empty) {
                super.updateItem(durationInMs, empty);
                if (durationInMs == null || empty) {
                    setText(null);
                } else {
                    // Sub-second parts are dropped. For example, 3,725,400 ms gives 3725 s, which
                    // is 1 hour, 2 minutes and 5 seconds, shown as "1:02:05".
                    final int durationInSeconds = durationInMs / 1000;
                    final int hours = durationInSeconds / 3_600;
                    final int minutes = (durationInSeconds - (3_600 * hours)) / 60;
                    final int seconds = durationInSeconds - (3_600 * hours) - (60 * minutes);
                    
                    setText(String.format(DURATION_PATTERN, hours, minutes, seconds));
                }
            }
        };
    }
    
}
