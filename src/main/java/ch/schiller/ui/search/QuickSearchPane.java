package ch.schiller.ui.search;

import ch.schiller.commons.fx.ReadOnlyStringConverter;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;

import java.util.Comparator;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/**
 * Base search panel with quicksearch and sorting.
 *
 * @param <T> the type of the items being filtered
 */
public final class QuickSearchPane<T> extends HBox {
    private final TextField quickSearchField;

    private final ISortableField<T> defaultSortField;
    private final ChoiceBox<ISortableField<T>> sortField;

    private final ObjectBinding<Comparator<T>> comparatorProperty;
    private final BooleanProperty sortAscending = new SimpleBooleanProperty();

    /**
     * Creates a new search pane.
     *
     * @param availableSortFields list of sort options
     * @param defaultSortField    the default sort option
     */
    public QuickSearchPane(final List<ISortableField<T>> availableSortFields, final ISortableField<T> defaultSortField) {
        getStyleClass().add("recording-search-pane");
        quickSearchField = new TextField();
        quickSearchField.getProperties().put("Text", Boolean.TRUE);
        HBox.setHgrow(quickSearchField, Priority.ALWAYS);

        // The group makes the two buttons mutually exclusive. Selecting the descending button
        // deselects the ascending one, which sets sortAscending to false through the bidirectional
        // binding.
        final ToggleGroup sortDirectionGroup = new ToggleGroup();
        final ToggleButton sortAscendingButton = new ToggleButton(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.SORT_ALPHA_ASC));
        sortAscendingButton.setFocusTraversable(false);
        sortAscendingButton.getStyleClass().add("asc");
        sortAscendingButton.setToggleGroup(sortDirectionGroup);
        sortAscendingButton.selectedProperty().bindBidirectional(sortAscending);
        final ToggleButton sortDescendingButton = new ToggleButton(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.SORT_ALPHA_DESC));
        sortDescendingButton.setFocusTraversable(false);
        sortDescendingButton.getStyleClass().add("desc");
        sortDescendingButton.setToggleGroup(sortDirectionGroup);
        // sortAscending starts false, so the pane opens with descending selected.
        sortDescendingButton.setSelected(!sortAscending.get());
        // One-way mirror: setting sortAscending from code keeps the descending button opposite to
        // it.
        sortAscending.addListener((observable, oldVal, newVal) -> sortDescendingButton.setSelected(!sortAscending.get()));
        sortField = new ChoiceBox<>(FXCollections.observableArrayList(availableSortFields));
        sortField.setConverter(new ReadOnlyStringConverter<>(ISortableField::getDisplayName));
        sortField.valueProperty().set(defaultSortField);
        setFillHeight(true);
        getChildren().addAll(quickSearchField, new HBox(sortAscendingButton, sortDescendingButton, sortField));

        // Recomputed when the sort field or the direction changes. The binding is lazy, so
        // defaultSortField is assigned before its first evaluation.
        comparatorProperty = Bindings.createObjectBinding(this::getComparator, sortField.valueProperty(), sortAscending);
        this.defaultSortField = defaultSortField;
    }

    /**
     * Whether to sort the entries ascending.
     *
     * @return the property
     */
    public BooleanProperty sortAscendingProperty() {
        return sortAscending;
    }

    /**
     * Quick search prompt text property.
     *
     * @return the property
     */
    public StringProperty quickSearchPromptTextProperty() {
        return quickSearchField.promptTextProperty();
    }

    /**
     * Quick search text property
     *
     * @return the property
     */
    public StringProperty quickSearchTextProperty() {
        return quickSearchField.textProperty();
    }

    /**
     * Comparator property to be used for sorting. The comparator will automatically reveresed if {@link #sortAscendingProperty()} is bound to {@code false}.
     *
     * @return the comparator property to be used for sorting
     */
    public ObjectBinding<Comparator<T>> comparatorProperty() {
        return comparatorProperty;
    }


    private Comparator<T> getComparator() {
        // Falls back to the default field's comparator when nothing is chosen in the choice box.
        Comparator<T> comparator = sortField.getValue() != null ? sortField.getValue().getComparator() : defaultSortField.getComparator();
        if (!sortAscending.get()) {
            // Descending reverses the field's order. For example, names sorted A, B, C become C,
            // B, A.
            comparator = comparator.reversed();
        }
        return comparator;
    }
}
