/*
 * A menu button for choosing one J point. Its text shows the translated selected J point, and its
 * items are rebuilt from availableJPoints each time that list changes, leaving out InvalidJPoint.
 * Choosing an item sets the selection. An item is disabled while it is the current selection or is
 * no longer in the available list.
 */
package ch.schiller.fx.components.wavewidget.tool;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.fx.ReadOnlyStringConverter;
import ch.schiller.ecg.pdms.model.EJPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;

/**
 * Tool to select the JPoint to use for visualization.
 *
 */
public final class SelectJPointTool extends MenuButton {

    /**
     * Starts as InvalidJPoint, so the button first shows that value's translation even though it
     * is never offered as a menu item.
     */
    private final ObjectProperty<EJPoint> selectedJPoint = new SimpleObjectProperty<>(EJPoint.InvalidJPoint);
    private final ObservableList<EJPoint> availableJPoints = FXCollections.observableArrayList();

    /**
     * Constructor.
     */
    public SelectJPointTool() {
        super();
        this.setId("SelectJPointTool");
        this.setFocusTraversable(false);

        this.getStyleClass().addAll("sidebar-tool", "select-jpoint-tool");

        // The text follows the selected J point through the translator, and a null selection gives
        // null text.
        this.textProperty().bindBidirectional(this.selectedJPoint, new ReadOnlyStringConverter<>(jPoint -> {
            if (jPoint != null) {
                return EnumTranslator.translate(jPoint);
            } else {
                return null;
            }
        }));

        // An invalidation listener runs once per list change, and setAll swaps in the whole item
        // list at once. For example, [A, InvalidJPoint, B] gives the items A and B.
        this.availableJPoints.addListener((InvalidationListener) o -> {
            // rebuild the menu items in one step
            final List<MenuItem> newItems = new ArrayList<>();
            for (final EJPoint jPoint : this.availableJPoints) {
                if (jPoint == EJPoint.InvalidJPoint) {
                    // valid points only
                    continue;
                }
                newItems.add(createMenuItem(jPoint));
            }
            this.getItems().setAll(newItems);
        });
    }

    private MenuItem createMenuItem(final EJPoint jPoint) {
        final MenuItem leadMenuItem = new MenuItem(EnumTranslator.translate(jPoint));
        leadMenuItem.setOnAction(event -> this.selectedJPoint.set(jPoint));
        // The binding depends on both the list and the selection. With A selected, item A is
        // disabled and B is enabled, and choosing B reverses this.
        leadMenuItem.disableProperty().bind(Bindings.createBooleanBinding(() -> {
            EJPoint selJPoint = this.selectedJPoint.get();
            return !this.availableJPoints.contains(jPoint) || Objects.equals(selJPoint, jPoint);
        } , this.availableJPoints, this.selectedJPoint));

        return leadMenuItem;
    }

    /**
     * @return the selected J point {@link ObjectProperty}
     */
    public ObjectProperty<EJPoint> selectedJPointProperty() {
        return this.selectedJPoint;
    }

    /**
     * @return the list of available J points
     * @see #selectedJPointProperty()
     */
    public ObservableList<EJPoint> getAvailableJPoints() {
        return this.availableJPoints;
    }
}
