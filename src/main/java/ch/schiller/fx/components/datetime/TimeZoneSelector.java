/*
 * Shows the zone id held in a string property in a label, and lets the user change it in a dialog
 * that lists the zones in two columns: groups on the left and the zones of the selected group on
 * the right. A zone's group is the part of its id before the first slash; ids without a slash go
 * into a translated "others" group. The button lazily builds one selection pane and reuses it on
 * later openings, presetting it each time from the property through getTimeZoneFromId. On OK the
 * selected zone's id is written back to the property, and the label follows through its binding.
 */
package ch.schiller.fx.components.datetime;

import ch.schiller.commons.I18N;
import ch.schiller.services.regional.TimeZoneComparator;
import ch.schiller.ui.FTDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ObservableBooleanValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/**
 * A Component to select the timezone. Has no dependencies (does not relate to timezone on a pc).
 */
public class TimeZoneSelector extends HBox {

  private final List<TimeZone> timeZones;
  private final ObjectProperty<String> timeZoneSetting;
  private TimezoneSelectionPane timeZoneSelectionPane;

  /**
   * Creates the timezone selector.
   *
   * @param timeZone     the timezone property to use for reading and writing
   * @param timeZones    list of all available timezones
   * @param disableValue if not null determines the disabled state of the button
   */
  public TimeZoneSelector(ObjectProperty<String> timeZone, List<TimeZone> timeZones,
                          ObservableBooleanValue disableValue) {
    this.timeZoneSetting = timeZone;
    // The copy is what the selection pane later sorts in place, so the caller's list keeps its
    // order.
    this.timeZones = new ArrayList<>(timeZones);

    Label timeZoneLabel = new Label();
    // The label follows the property, so an id written after the dialog closes with OK shows at
    // once.
    timeZoneLabel.textProperty().bind(timeZone);
    timeZoneLabel.setAlignment(Pos.CENTER_LEFT);
    // The unbounded maximum size together with Hgrow ALWAYS lets the label take all free width and
    // pushes the button to the right edge.
    timeZoneLabel.setMaxWidth(Integer.MAX_VALUE);
    timeZoneLabel.setMaxHeight(Integer.MAX_VALUE);
    HBox.setHgrow(timeZoneLabel, Priority.ALWAYS);
    this.getChildren().add(timeZoneLabel);

    Button changeTimeZone = new Button(I18N.translate(TimeZoneSelector.class,
        "TimeZoneSelector.ChangeTimezone.Text"));
    changeTimeZone.setOnAction(e -> showTimeZoneSelectionDialog());
    // Without a disableValue the button stays enabled.
    if (disableValue != null) {
      changeTimeZone.disableProperty().bind(disableValue);
    }
    this.getChildren().add(changeTimeZone);

    this.setMaxWidth(Integer.MAX_VALUE);
    this.setFillHeight(true);
  }

  private void showTimeZoneSelectionDialog() {
    // The pane is created on the first opening only, so grouping and sorting run once and later
    // openings reuse the same lists.
    if (timeZoneSelectionPane == null) {
      timeZoneSelectionPane = new TimezoneSelectionPane(timeZones);
    }
    // An id that matches no zone gives null here, which setTimeZone maps to the "others" group.
    timeZoneSelectionPane.setTimeZone(getTimeZoneFromId(timeZoneSetting.get()));

    FTDialog timeZoneDialog = new FTDialog(timeZoneSelectionPane, "TimeZoneDialog");
    timeZoneDialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
    // Only OK writes the property; Cancel or closing the dialog leaves it unchanged, and so does
    // OK with nothing selected on the right.
    timeZoneDialog.showAndWait()
        .filter(ButtonType.OK::equals)
        .ifPresent(response -> {
          TimeZone selected = timeZoneSelectionPane.getTimeZone();
          if (selected != null) {
            timeZoneSetting.set(selected.getID());
          }
        });
  }

  /**
   * Returns the time zone matching the id if available
   *
   * @param zoneId The zone id.
   * @return the time zone or null if no time zone is found for the provided zoneId.
   */
  public TimeZone getTimeZoneFromId(String zoneId) {
    // Linear search by exact id, taking the first match; returns null when no zone has that id.
    return timeZones.stream()
        .filter(tz -> Objects.equals(tz.getID(), zoneId))
        .findFirst()
        .orElse(null);
  }

  private static final class TimeZoneCell extends ListCell<TimeZone> {

    @Override
    protected void updateItem(TimeZone item, boolean empty) {
      super.updateItem(item, empty);
      // Empty cells are cleared so that a reused cell does not keep its old text.
      setText(empty ? "" : getZoneName(item));
    }

    private String getZoneName(TimeZone zone) {
      if (zone.getID().contains("/")) {
        // Only the first slash is cut, e.g. "America/Argentina/Buenos_Aires" is shown as
        // "Argentina/Buenos_Aires".
        return zone.getID().substring(zone.getID().indexOf('/') + 1);
      }
      return zone.getID();
    }
  }

  private static final class TimezoneSelectionPane extends GridPane {

    /**
     * Maps each group name to its zones in comparator order; as a HashMap it gives the group list
     * no defined order.
     */
    private final Map<String, List<TimeZone>> groupedZones = new HashMap<>();
    /**
     * Backs the right-hand list, so replacing its contents updates the view directly.
     */
    private final ObservableList<TimeZone> timeZonesInGroup = FXCollections.observableArrayList();
    private ListView<String> groupList;
    private ListView<TimeZone> timeZoneList;

    public TimezoneSelectionPane(List<TimeZone> timeZones) {
      this.getStyleClass().add("timezone-pane");
      fillGroupedZones(timeZones);
      buildUI();
      // Choosing another group replaces the right-hand zones and selects the first of them; a
      // group that has no entry gives an empty list.
      groupList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
        timeZonesInGroup.setAll(groupedZones.containsKey(newValue) ? groupedZones.get(newValue) :
            Collections.<TimeZone>emptyList());
        timeZoneList.getSelectionModel().selectFirst();
        timeZoneList.scrollTo(timeZoneList.getSelectionModel().getSelectedItem());
      });
    }

    private void fillGroupedZones(List<TimeZone> timeZones) {
      // Sorting before grouping keeps each group's list in comparator order.
      timeZones.sort(new TimeZoneComparator());
      for (TimeZone zone : timeZones) {
        List<TimeZone> timeZoneOfGroup = groupedZones.get(getGroupName(zone));
        if (timeZoneOfGroup == null) {
          timeZoneOfGroup = new ArrayList<>();
          groupedZones.put(getGroupName(zone), timeZoneOfGroup);
        }
        timeZoneOfGroup.add(zone);
      }
    }

    private String getGroupName(TimeZone zone) {
      if (zone != null && zone.getID().contains("/")) {
        return zone.getID().substring(0, zone.getID().indexOf('/'));
      }
      // A null zone or an id without a slash falls into the translated "others" group.
      return I18N.translate(TimezoneSelectionPane.class, "TimeZoneSelector.Timezone.Others");
    }

    private void buildUI() {
      groupList = new ListView<>();
      groupList.getItems().setAll(groupedZones.keySet());
      GridPane.setHgrow(groupList, Priority.ALWAYS);
      GridPane.setVgrow(groupList, Priority.ALWAYS);
      this.add(groupList, 0, 0);

      // The view shares timeZonesInGroup, so the setAll calls elsewhere change its rows.
      timeZoneList = new ListView<>(timeZonesInGroup);
      timeZoneList.setCellFactory(tz -> new TimeZoneCell());
      GridPane.setHgrow(timeZoneList, Priority.ALWAYS);
      GridPane.setVgrow(timeZoneList, Priority.ALWAYS);
      this.add(timeZoneList, 1, 0);
    }

    public TimeZone getTimeZone() {
      // Null when no zone is selected, for example when the group is empty.
      return timeZoneList.getSelectionModel().getSelectedItem();
    }

    public void setTimeZone(TimeZone timeZone) {
      // The order matters: selecting the group may fire the listener, which fills the list and
      // selects its first zone. The explicit setAll and select that follow then make the given
      // zone win.
      String group = getGroupName(timeZone);
      groupList.getSelectionModel().select(group);
      groupList.scrollTo(group);
      timeZonesInGroup.setAll(groupedZones.containsKey(group) ? groupedZones.get(group) :
          Collections.<TimeZone>emptyList());
      timeZoneList.getSelectionModel().select(timeZone);
      timeZoneList.scrollTo(timeZone);
    }
  }
}
