/*
 * Renders a ChoiceBoxSpinner as a row of previous button, value label and next button, stepping
 * through the control's items via its SelectionModel instead of opening a popup. The constructor
 * builds the nodes in initialize, then hooks listeners on the control's selection model, items
 * list, selected item and converter. Each listener funnels into updateSelection, which rewrites
 * the label text, and usually into updateButtonStates, which disables the button at the matching
 * end of the list. The skin keeps its own references to the current selection model and items list
 * so that listeners can be detached from the old instance when the control swaps either one.
 */
package ch.schiller.fx.components.spinner;

import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconView;

import javafx.beans.InvalidationListener;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionModel;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.util.StringConverter;

/**
 * Spinner-Like Skin, which uses a choicebox model.
 *
 * @param <T> the type of object in the spinner
 */
public class ChoiceBoxSpinnerSkin<T> extends SkinBase<ChoiceBoxSpinner<T>>
{
  private Button previousButton;
  private Button nextButton;
  private Label selectedItemLabel;
  private SelectionModel<T> selectionModel;

  /**
   * Refreshes only the label, and is attached to selectedIndexProperty of whichever selection
   * model updateSelectionModel last picked up.
   */
  private final InvalidationListener selectionChangeListener = observable -> updateSelection();

  /**
   * Kept in a field so that it can be moved from the previous items list to the new one.
   */
  private final InvalidationListener itemsContentListener = observable -> selectedItemUpdated();
  private ObservableList<T> observedItems;

  public ChoiceBoxSpinnerSkin(ChoiceBoxSpinner<T> control)
  {
    super(control);

    // initialize must run before the listeners are registered, because every listener path calls
    // updateSelection or updateButtonStates, which dereference the label and buttons it creates.
    initialize();

    control.selectionModelProperty().addListener((InvalidationListener) e -> selectionModelChanged());
    control.itemsProperty().addListener((InvalidationListener) e -> itemsChanged());
    observeItems();
    control.getSelectionModel().selectedItemProperty().addListener((InvalidationListener) e -> selectedItemUpdated());
    control.converterProperty().addListener((InvalidationListener) e -> converterUpdated());

    updateButtonStates();
  }

  private void initialize()
  {
    previousButton = new Button("", new SchillerIconView(ESchillerIcon.CARET_LEFT));
    // The large maximum lets the button stretch to the full HBox height, since the box fills
    // height.
    previousButton.setMaxHeight(Integer.MAX_VALUE);
    previousButton.setOnAction(e -> selectPreviousItem());
    previousButton.getStyleClass().add("previous");

    selectedItemLabel = new Label();
    selectedItemLabel.setMaxHeight(Integer.MAX_VALUE);
    selectedItemLabel.setMaxWidth(Integer.MAX_VALUE);
    selectedItemLabel.getStyleClass().add("value");
    HBox.setHgrow(selectedItemLabel, Priority.ALWAYS);

    nextButton = new Button("", new SchillerIconView(ESchillerIcon.CARET_RIGHT));
    nextButton.setMaxHeight(Integer.MAX_VALUE);
    nextButton.setOnAction(e -> selectNextItem());
    nextButton.getStyleClass().add("next");

    HBox boundingBox = new HBox(previousButton, selectedItemLabel, nextButton);
    boundingBox.setFillHeight(true);
    boundingBox.setAlignment(Pos.CENTER);

    getChildren().setAll(boundingBox);

    updateSelectionModel();
    updateSelection();
  }

  private void selectPreviousItem()
  {
    if (selectionModel != null) {
      selectionModel.selectPrevious();
    }
  }

  private void selectNextItem()
  {
    if (selectionModel != null) {
      selectionModel.selectNext();
    }
  }

  private void updateButtonStates()
  {
    // Previous is disabled at index 0 and next at the last index; e.g. with 3 items, index 2
    // satisfies 2 >= 3 - 1. With an empty list and index -1, next is disabled (-1 >= -1) while
    // previous stays enabled.
    previousButton.setDisable(selectionModel == null || selectionModel.getSelectedIndex() == 0);
    nextButton.setDisable(selectionModel == null || selectionModel.getSelectedIndex() >= getSkinnable().getItems().size() - 1);
  }

  private void updateSelectionModel()
  {
    // Detaching from the old model first means a replaced model no longer drives this skin's
    // label.
    if (selectionModel != null) {
      selectionModel.selectedIndexProperty().removeListener(selectionChangeListener);
    }

    selectionModel = getSkinnable().getSelectionModel();

    if (selectionModel != null) {
      selectionModel.selectedIndexProperty().addListener(selectionChangeListener);
    }
  }

  private void observeItems()
  {
    if (observedItems != null) {
      observedItems.removeListener(itemsContentListener);
    }
    observedItems = getSkinnable().getItems();
    if (observedItems != null) {
      observedItems.addListener(itemsContentListener);
    }
  }

  private void updateSelection()
  {
    if (selectionModel == null || selectionModel.isEmpty()) {
      selectedItemLabel.setText("");
    } else {
      int selectedIndex = selectionModel.getSelectedIndex();

      // An index of -1 means nothing is selected, so the label is cleared; only an index below the
      // item count is looked up in the list.
      if (selectedIndex == -1 || selectedIndex > getSkinnable().getItems().size()) {
        selectedItemLabel.setText("");
      } else if (selectedIndex < getSkinnable().getItems().size()) {
        T selectedItem = getSkinnable().getItems().get(selectedIndex);
        StringConverter<T> converter = getSkinnable().getConverter();
        if (converter != null) {
          selectedItemLabel.setText(converter.toString(selectedItem));
        } else {
          selectedItemLabel.setText(selectedItem.toString());
        }
      }
    }
  }

  //----------------------------------------------
  // Listener Methods
  //----------------------------------------------
  private void selectionModelChanged()
  {
    updateSelectionModel();
    updateSelection();
    updateButtonStates();
  }

  private void itemsChanged()
  {
    // Re-hooks the content listener on the new list before refreshing, so later edits to that list
    // update the label and buttons.
    observeItems();
    updateSelectionModel();
    updateSelection();
    updateButtonStates();
  }

  private void selectedItemUpdated()
  {
    updateSelection();
    updateButtonStates();
  }

  private void converterUpdated()
  {
    // Button states depend only on the index and item count, so a new converter needs just a label
    // refresh.
    updateSelection();
  }
}
