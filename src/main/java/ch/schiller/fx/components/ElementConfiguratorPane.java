/*
 * Two-list chooser in which elements move between an available list and a selected list by buttons
 * or double-clicks, and the selected list can be reordered with up and down buttons. Each ListView
 * shows a SortedList that wraps its backing ObservableList, so every move edits the backing lists
 * and the views follow. The available side is sorted by display name, while the selected side
 * keeps backing order unless a comparator is set. Each button's disabled state is bound to list
 * sizes and selections, and the orderable property shows or hides the reorder buttons.
 */
package ch.schiller.fx.components;

import ch.schiller.commons.I18N;
import ch.schiller.commons.fx.ReadOnlyStringConverter;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.cell.TextFieldListCell;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

/**
 * Component which allows the user to set up a list of elements with individual ordering.
 * 
 * @param <T>
 *            type of the elements.
 */
public final class ElementConfiguratorPane<T> extends GridPane {
    /**
     * True by default, so the reorder buttons start visible; createUpDownButtonBox binds that
     * box's visible and managed properties to it.
     */
    private final BooleanProperty orderable = new SimpleBooleanProperty(true);

    private final ObservableList<T>   availableElements       = FXCollections.observableArrayList();
    /**
     * A SortedList cannot be modified directly, so all edits go to availableElements and this
     * view-side wrapper follows.
     */
    private final SortedList<T>       sortedAvailableElements = new SortedList<>(availableElements);
    private final ObservableList<T>   selectedElements        = FXCollections.observableArrayList();
    /**
     * moveUp and moveDown use view indexes as indexes into selectedElements, and these match only
     * while this list has no comparator.
     */
    private final SortedList<T>       sortedSelectedElements  = new SortedList<>(selectedElements);
    private final ListView<T>         availableListView;
    private final ListView<T>         selectedListView;

    /**
     * Public constructor.
     * 
     * @param elementNameCallback
     *            converter object to generate the display name of an element.
     */
    public ElementConfiguratorPane(final Callback<T, String> elementNameCallback) {
        // Sorts by display name with String.compareTo, so "Beta" comes before "alpha" because
        // upper-case letters sort first; the callback must not return null for any element, or the
        // comparison throws.
        sortedAvailableElements.setComparator((element1, element2) -> elementNameCallback.call(element1).compareTo(elementNameCallback.call(element2)));

        // initialize available list
        availableListView = new ListView<>(sortedAvailableElements);
        availableListView.setId("AvailableListView");
        availableListView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        availableListView.setCellFactory(TextFieldListCell.forListView(new ReadOnlyStringConverter<>(element -> elementNameCallback.call(element))));
        // A double-click sends the current selection to the selected list, and consuming the event
        // stops it from propagating further.
        availableListView.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            if (event.getClickCount() == 2) {
                moveRight();
                event.consume();
            }
        });

        // initialize selected list
        selectedListView = new ListView<>(sortedSelectedElements);
        selectedListView.setId("SelectedListView");
        selectedListView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        selectedListView.setCellFactory(TextFieldListCell.forListView(new ReadOnlyStringConverter<>(element -> elementNameCallback.call(element))));
        // Same as the available list's handler, in the other direction: a double-click sends the
        // selected items back to the available list.
        selectedListView.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            if (event.getClickCount() == 2) {
                moveLeft();
                event.consume();
            }
        });

        // initialize view contents
        getStyleClass().add("element-configurator-pane");

        // The labels sit in columns 0 and 2, above the two lists, which leaves column 1 free for
        // the move buttons.
        Label availableLabel = new Label(I18N.translate(ElementConfiguratorPane.class, "ElementConfiguratorPane.Available.Text"));
        availableLabel.getStyleClass().add("info-label");
        add(availableLabel, 0, 0);

        Label selectedLabel = new Label(I18N.translate(ElementConfiguratorPane.class, "ElementConfiguratorPane.Selected.Text"));
        selectedLabel.getStyleClass().add("info-label");
        add(selectedLabel, 2, 0);

        // Row 1 holds, in columns 0 to 3, the available list, the move buttons, the selected list
        // and the reorder buttons.
        addRow(1, availableListView, createLeftRightButtonBox(), selectedListView, createUpDownButtonBox());

        // Only the two lists grow, so any extra space goes to them and the button columns keep
        // their preferred size.
        GridPane.setHgrow(availableListView, Priority.ALWAYS);
        GridPane.setVgrow(availableListView, Priority.ALWAYS);
        GridPane.setHgrow(selectedListView, Priority.ALWAYS);
        GridPane.setVgrow(selectedListView, Priority.ALWAYS);
    }

    /**
     * The live backing list, so adding or removing here updates the available view directly.
     */
    public ObservableList<T> getAvailableElements() {
        return availableElements;
    }

    public ObservableList<T> getSelectedElements() {
        return selectedElements;
    }

    /**
     * Replaces the name-based ordering set in the constructor; passing null shows the elements in
     * backing-list order.
     */
    public void setAvailableListComparator(Comparator<T> comparator) {
        sortedAvailableElements.setComparator(comparator);
    }

    public void setSelectedListComparator(Comparator<T> comparator) {
        sortedSelectedElements.setComparator(comparator);
    }

    public BooleanProperty orderableProperty() {
        return orderable;
    }

    private VBox createLeftRightButtonBox() {
        // Each button is disabled while its source is empty: the move-all buttons check the list's
        // items, and the single-move buttons check that list's current selection.
        Button moveAllRightButton = createButton(ESchillerIcon.LAST_PAGE, Bindings.size(availableListView.getItems()).isEqualTo(0), event -> moveAllRight(),
                "MoveAllRightButton");
        Button moveRightButton = createButton(ESchillerIcon.ANGLE_RIGHT, Bindings.size(availableListView.getSelectionModel().getSelectedItems()).isEqualTo(0),
                event -> moveRight(), "MoveRightButton");
        Button moveLeftButton = createButton(ESchillerIcon.ANGLE_LEFT, Bindings.size(selectedListView.getSelectionModel().getSelectedItems()).isEqualTo(0),
                event -> moveLeft(), "MoveLeftButton");
        Button moveAllLeftButton = createButton(ESchillerIcon.FIRST_PAGE, Bindings.size(selectedListView.getItems()).isEqualTo(0), event -> moveAllLeft(),
                "MoveAllLeftButton");

        VBox buttonBox = new VBox(moveAllRightButton, moveRightButton, moveLeftButton, moveAllLeftButton);
        buttonBox.getStyleClass().add("button-box");
        // Binding each button's preferred width to the box width makes all four buttons equally
        // wide.
        moveAllRightButton.prefWidthProperty().bind(buttonBox.widthProperty());
        moveRightButton.prefWidthProperty().bind(buttonBox.widthProperty());
        moveLeftButton.prefWidthProperty().bind(buttonBox.widthProperty());
        moveAllLeftButton.prefWidthProperty().bind(buttonBox.widthProperty());
        return buttonBox;
    }

    private VBox createUpDownButtonBox() {
        // Up is enabled only when exactly one item is selected and it is not at index 0; with two
        // items selected, size 2 is not 1, so the button stays disabled.
        BooleanExpression moveUpBinding = Bindings.size(selectedListView.getSelectionModel().getSelectedItems()).isNotEqualTo(1).or(
                Bindings.equal(selectedListView.getSelectionModel().selectedIndexProperty(), 0));
        Button moveUpButton = createButton(ESchillerIcon.CHEVRON_UP, moveUpBinding, event -> moveUp(),
                "MoveUpButton");

        // Down is enabled only when exactly one item is selected and it is not the last; with 4
        // selected elements the last index is 4 - 1 = 3, so selecting index 3 disables it.
        BooleanExpression moveDownBinding = Bindings.size(selectedListView.getSelectionModel().getSelectedItems()).isNotEqualTo(1).or(
                Bindings.equal(selectedListView.getSelectionModel().selectedIndexProperty(), Bindings.size(selectedElements).subtract(1)));
        Button moveDownButton = createButton(ESchillerIcon.CHEVRON_DOWN, moveDownBinding, event -> moveDown(),
                "MoveDownButton");

        VBox buttonBox = new VBox(moveUpButton, moveDownButton);
        buttonBox.getStyleClass().add("button-box");
        // Binding managed as well as visible means a hidden box leaves the grid layout instead of
        // holding empty space.
        buttonBox.visibleProperty().bind(orderable);
        buttonBox.managedProperty().bind(orderable);
        moveUpButton.prefWidthProperty().bind(buttonBox.widthProperty());
        moveDownButton.prefWidthProperty().bind(buttonBox.widthProperty());
        return buttonBox;
    }

    private Button createButton(ESchillerIcon icon,
                BooleanExpression disableBinding,
                EventHandler<ActionEvent> eventHandler,
                String buttonId) {
        Button button = new Button(null, SchillerIconViewFactory.createGlyph(icon));
        button.setId(buttonId);
        button.setOnAction(eventHandler);
        button.disableProperty().bind(disableBinding);
        return button;
    }

    private void moveAllRight() {
        // The list is copied first, so removeAll does not iterate over the list it is changing;
        // the elements are appended to selectedElements in backing order.
        List<T> elements = new ArrayList<>(availableElements);
        availableElements.removeAll(elements);
        selectedElements.addAll(elements);
        // Both selections are cleared because the old indexes no longer point at the same items.
        availableListView.getSelectionModel().clearSelection();
        selectedListView.getSelectionModel().clearSelection();
    }

    private void moveRight() {
        // The selection is copied before the removal, because removing items from the view's
        // source changes the live selected-items list.
        List<T> elements = new ArrayList<>(availableListView.getSelectionModel().getSelectedItems());
        availableElements.removeAll(elements);
        selectedElements.addAll(elements);
        availableListView.getSelectionModel().clearSelection();
        selectedListView.getSelectionModel().clearSelection();
        // Re-selects the moved items in the selected list, so the left arrow can send them
        // straight back; select(Object) looks up each item in that view.
        elements.stream().forEach(element -> {
            selectedListView.getSelectionModel().select(element);
        });
    }

    private void moveLeft() {
        // The same steps as moveRight in the other direction, so the moved items end up selected
        // in the available list.
        List<T> elements = new ArrayList<>(selectedListView.getSelectionModel().getSelectedItems());
        selectedElements.removeAll(elements);
        availableElements.addAll(elements);
        selectedListView.getSelectionModel().clearSelection();
        availableListView.getSelectionModel().clearSelection();
        elements.stream().forEach(element -> {
            availableListView.getSelectionModel().select(element);
        });
    }

    private void moveAllLeft() {
        // The selected elements are copied, then appended to availableElements after removal, and
        // the available view re-sorts them with its comparator.
        List<T> elements = new ArrayList<>(selectedElements);
        selectedElements.removeAll(elements);
        availableElements.addAll(elements);
    }

    private void moveUp() {
        // This runs only while the up button is enabled, so index is at least 1. For index 2, the
        // element is removed and reinserted at 1, which swaps it with the item above, and the
        // selection moves to 1 with it.
        int index = selectedListView.getSelectionModel().getSelectedIndex();
        T element = selectedElements.get(index);
        selectedElements.remove(element);
        selectedElements.add(index - 1, element);
        selectedListView.getSelectionModel().clearAndSelect(index - 1);
    }

    private void moveDown() {
        // The down button ensures index is below the last. For index 1 in a list of 4, removal
        // shifts the later items up, and insertion at 2 places the element after its former lower
        // neighbour.
        int index = selectedListView.getSelectionModel().getSelectedIndex();
        T element = selectedElements.get(index);
        selectedElements.remove(element);
        selectedElements.add(index + 1, element);
        selectedListView.getSelectionModel().clearAndSelect(index + 1);
    }
}
