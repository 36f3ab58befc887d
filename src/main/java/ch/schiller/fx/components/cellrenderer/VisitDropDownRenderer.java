/*
 * List cell factory for visit drop downs that builds a small vertical stack of labels for each
 * visit. The stack shows the visit id or "-", a start/end time range, and the referring
 * physician's name when one is set. Times are converted to the system time zone. They are
 * formatted with the date format setting and the time format setting without seconds.
 */
package ch.schiller.fx.components.cellrenderer;

import ch.schiller.commons.Strings;
import ch.schiller.ecg.pdms.model.EDateFormat;
import ch.schiller.ecg.pdms.model.ETimeFormat;
import ch.schiller.ecg.pdms.model.Visit;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

/**
 * Custom drop down renderer for {@link Visit} objects. This renderer will display 
 * the visit id, the visit date and the associated physician's name. 
 * 
 */
public class VisitDropDownRenderer implements Callback<ListView<Visit>, ListCell<Visit>> {

    /**
     * Read each time a date is formatted, so a changed setting applies from the next cell update
     * onward.
     */
    private final ReadOnlyObjectProperty<EDateFormat> dateFormat;
    private final ReadOnlyObjectProperty<ETimeFormat> timeFormat;
    
    public VisitDropDownRenderer(final ReadOnlyObjectProperty<EDateFormat> dateFormatSetting, 
                                 final ReadOnlyObjectProperty<ETimeFormat> timeFormatSetting) {
        this.dateFormat = dateFormatSetting;
        this.timeFormat = timeFormatSetting;
    }
    
    @Override
    public ListCell<Visit> call(final ListView<Visit> visits) {
        return new VisitDropDownCell();
    }

    private class VisitDropDownCell extends ListCell<Visit> {

        private VisitDropDownCell() {
            // Only the graphic is shown, so the label box carries all of the visible content.
            setContentDisplay(ContentDisplay.GRAPHIC_ONLY);            
            getStyleClass().add("visit-drop-down-cell");
        }
        
        @Override
        protected void updateItem(final Visit visit, final boolean empty) {
            super.updateItem(visit, empty);
            
            if (visit == null || empty) {
                setGraphic(null);
            } else {
                
                // A blank or null visit id is shown as "-".
                final Label vid = new Label(Strings.isBlank(visit.getVisitId()) ? "-" : visit.getVisitId());
                vid.getStyleClass().add("visit-id");
                final Label time = new Label(getTimeString(visit));
                time.getStyleClass().add("visit-datetime");
                final VBox box = new VBox(vid, time);

                // The physician label is left out when there is no physician or the name is blank,
                // so the box then has only two rows.
                if (visit.getReferringPhysician() != null && Strings.isNotBlank(visit.getReferringPhysician().getName())) {
                    final Label physician = new Label(visit.getReferringPhysician().getName());
                    physician.getStyleClass().add("visit-physician");
                    box.getChildren().add(physician);
                }
                
                setGraphic(box);
            }
            
        }        
        
        private String getTimeString(final Visit visit) {
            // With no times the result is "-", and a start without an end gives only the start.
            // An end without a start gives " - end". Any other case gives "start - end".
            if (visit.getStartTime() == null && visit.getEndTime() == null) {
                return "-";
            } else if (visit.getStartTime() != null && visit.getEndTime() == null) {
                return formatDate(visit.getStartTime());
            } else if (visit.getStartTime() == null) {
                return " - " + formatDate(visit.getEndTime());
            } else {
                return formatDate(visit.getStartTime()) + " - " + formatDate(visit.getEndTime());
            }
        }
        
        private String formatDate(final ZonedDateTime dateTime) {
            // Moves the instant to the system time zone before dropping the zone. For example,
            // 12:00 UTC becomes 14:00 when the system zone is two hours ahead of UTC.
            final LocalDateTime localDateTime = dateTime.withZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
            return String.format("%s %s", 
                                 dateFormat.get().getFormatter().format(localDateTime), 
                                 timeFormat.get().getFormatterWithoutSeconds().format(localDateTime));
        }
    }
    
}
