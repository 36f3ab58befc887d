/*
 * List of all available entries in which the user picks and orders a subset, held in
 * selectedEntries. Each cell shows either an append button, or up, down and remove buttons,
 * depending on whether its item is selected. Those buttons edit selectedEntries, and every change
 * to that list reorders the items so selected entries come first in their chosen order. Two shared
 * flags can hide append and remove, and can keep the last selected entry from being removed.
 */
package ch.schiller.fx.components;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

public class ConfigurableEntriesListView<T> extends ListView<T> {
   private static final PseudoClass       ACTIVE                 = PseudoClass.getPseudoClass("active");
   private static final PseudoClass       LEFT                   = PseudoClass.getPseudoClass("left");
   private static final PseudoClass       RIGHT                  = PseudoClass.getPseudoClass("right");

   /**
    * When false, the append and remove buttons are hidden, so entries can only be reordered.
    */
   private final BooleanProperty          appendRemoveEnabled    = new SimpleBooleanProperty(true);
   /**
    * When false, the remove button is disabled while one or fewer entries are selected.
    */
   private final BooleanProperty          allowEmpty             = new SimpleBooleanProperty(true);
   /**
    * The order of this list is the display order of the selected entries; the items list is
    * rebuilt from it.
    */
   private final ObservableList<T>        selectedEntries        = FXCollections.observableArrayList();

   public ConfigurableEntriesListView(final List<T> availableEntries, final Function<T, String> toDisplayName) {
      // Any append, remove or reorder, including edits made through the list returned by
      // getSelectedEntries, triggers a reshuffle of the items.
      this.selectedEntries.addListener((ListChangeListener.Change<? extends T> c) -> this.updateList());
      this.getItems().setAll(availableEntries);
      this.setSelectionModel(new NoSelectionModel<>());
      this.setCellFactory(listView -> ConfigurableEntriesListView.this.new CheckBoxListCell(toDisplayName));
      this.setMaxWidth(Integer.MAX_VALUE);
      this.setPrefWidth(Integer.MAX_VALUE);
      this.setPrefHeight(Integer.MAX_VALUE);
      this.getStyleClass().add("configurable-entries-list-view");
   }

   public ObservableList<T> getSelectedEntries() {
      return this.selectedEntries;
   }

   public BooleanProperty appendRemoveEnabledProperty() {
      return this.appendRemoveEnabled;
   }

   public BooleanProperty allowEmptyProperty() {
      return this.allowEmpty;
   }

   // selected entries first in their order, followed by the remaining ones
   private void updateList() {
      final List<T> updatedList = new ArrayList<>();
      updatedList.addAll(this.selectedEntries);
      // Unselected entries come from the current items, so the set of items stays the same as long
      // as selected entries are taken from them; for example items [a, b, c] with selected [c, a]
      // become [c, a, b].
      final List<T> unselectedEntries = new ArrayList<>(this.getItems());
      unselectedEntries.removeAll(this.selectedEntries);
      updatedList.addAll(unselectedEntries);
      this.getItems().setAll(updatedList);
   }

   private final class CheckBoxListCell extends ListCell<T> {
      private final Function<T, String>   toDisplayName;

      private final BorderPane            cellPane;
      private final Label                 text;

      private final BooleanProperty       active     = new SimpleBooleanProperty();
      private final BooleanProperty       firstEntry = new SimpleBooleanProperty();
      private final BooleanProperty       lastEntry  = new SimpleBooleanProperty();
      private T                           currentItem;

      public CheckBoxListCell(final Function<T, String> toDisplayName) {
         this.toDisplayName = toDisplayName;
         this.getStyleClass().add("configurable-entry-cell");

         this.text = new Label();

         final Button appendButton = new Button(I18N.translate(CheckBoxListCell.class, "ConfigurableEntriesListView.Append.Text"));
         appendButton.setOnAction(event -> this.appendItem());
         appendButton.getStyleClass().add("append");
         final HBox inactivePane = new HBox(appendButton);
         // Append is offered only on unselected items and only while append/remove is enabled;
         // managed follows visible so the hidden pane takes no space.
         inactivePane.visibleProperty().bind(appendRemoveEnabled.and(this.active.not()));
         inactivePane.managedProperty().bind(inactivePane.visibleProperty());


         final Button removeButton = new Button(I18N.translate(CheckBoxListCell.class, "ConfigurableEntriesListView.Remove.Text"));
         removeButton.setOnAction(event -> this.removeItem());
         removeButton.getStyleClass().add("remove");
         // The remove button gets the right pseudo class only while it is shown as the rightmost
         // button; the listener below keeps this and the down button's class in step when the flag
         // changes.
         removeButton.pseudoClassStateChanged(RIGHT, appendRemoveEnabled.get());
         // Example: with allowEmpty false and selected [a], size 1 ≤ 1 disables remove; with [a,
         // b] it is enabled.
         removeButton.disableProperty().bind(allowEmpty.not().and(Bindings.size(selectedEntries).lessThanOrEqualTo(1)));
         removeButton.visibleProperty().bind(appendRemoveEnabled);
         removeButton.managedProperty().bind(removeButton.visibleProperty());


         final Button upButton = new Button("", new SchillerIconView(ESchillerIcon.CARET_RIGHT));
         // A single caret icon serves both arrows: rotated by -90 it points up, and by 90 on the
         // down button it points down.
         upButton.getGraphic().setRotate(-90);
         upButton.setOnAction(event -> this.moveUp());
         upButton.getStyleClass().add("up");
         upButton.disableProperty().bind(this.firstEntry);
         upButton.pseudoClassStateChanged(LEFT, true);

         final Button downButton = new Button("", new SchillerIconView(ESchillerIcon.CARET_RIGHT));
         downButton.setOnAction(event -> this.moveDown());
         downButton.getGraphic().setRotate(90);
         downButton.getStyleClass().add("down");
         downButton.pseudoClassStateChanged(RIGHT, !appendRemoveEnabled.get());
         downButton.disableProperty().bind(this.lastEntry);


         final HBox activePane = new HBox(upButton, downButton, removeButton);
         activePane.getStyleClass().add("active-buttons");
         activePane.visibleProperty().bind(this.active);
         activePane.managedProperty().bind(activePane.visibleProperty());

         appendRemoveEnabled.addListener((observable, oldValue, newValue) -> {
            downButton.pseudoClassStateChanged(RIGHT, !newValue);
            removeButton.pseudoClassStateChanged(RIGHT, newValue);
         });

         // Text sits in the center and the stacked button panes on the right; at most one pane is
         // visible, since their visibility depends on opposite values of active.
         this.cellPane = new BorderPane(this.text, null, new StackPane(activePane, inactivePane), null, null);
         this.cellPane.getStyleClass().add("content");
      }

      @Override
      protected void updateItem(final T item, final boolean empty) {
         this.currentItem = item;

         super.updateItem(item, empty);

         if (item != null && !empty) {
            this.text.setText(this.toDisplayName.apply(item));

            this.active.set(this.isActive());
            // indexOf gives -1 for unselected items, so they are not first and are last only when
            // nothing is selected; their arrow buttons are hidden anyway.
            this.firstEntry.set(selectedEntries.indexOf(item) == 0);
            this.lastEntry.set(selectedEntries.indexOf(item) == selectedEntries.size() - 1);

            this.pseudoClassStateChanged(ACTIVE, this.active.get());

            this.setGraphic(this.cellPane);
         } else {
            this.setGraphic(null);
         }
      }

      private boolean isActive() {
         return this.currentItem != null && selectedEntries.contains(this.currentItem);
      }

      private void appendItem() {
         if (this.currentItem == null) {
            return;
         }
         selectedEntries.add(this.currentItem);
      }

      private void removeItem() {
         selectedEntries.remove(this.currentItem);
      }

      private void moveUp() {
         if (this.currentItem == null || !this.isActive()) {
            return;
         }
         final int index = selectedEntries.indexOf(this.currentItem);
         // The reordered list is built in a copy and applied with one setAll, so the items are
         // rebuilt only once; for example, moving c up in [a, b, c] finds index 2 and reinserts c
         // at 1, giving [a, c, b].
         if (index > 0) {
            final List<T> temp = new ArrayList<>(selectedEntries);
            temp.remove(index);
            temp.add(index - 1, this.currentItem);
            selectedEntries.setAll(temp);
         }
      }

      private void moveDown() {
         if (this.currentItem == null || !this.isActive()) {
            return;
         }
         final int index = selectedEntries.indexOf(this.currentItem);
         if (index < selectedEntries.size() - 1) {
            final List<T> temp = new ArrayList<>(selectedEntries);
            temp.remove(index);
            temp.add(index + 1, this.currentItem);
            selectedEntries.setAll(temp);
         }
      }
   }
}
