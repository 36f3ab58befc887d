/*
 * Renders a context menu as a panel with a header and a scrolling list instead of a plain popup
 * list. Each menu item becomes a node: check items become check boxes, bound both ways to the
 * item's selected state, in the scrolling content box, while separators and all other items go to
 * the header box above it. Whenever the item list changes, both boxes are rebuilt from scratch,
 * and when the menu is shown, focus goes to the first check box.
 */
package ch.schiller.fx.components.configurabletable;

import java.util.Optional;

import javafx.beans.property.Property;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Skin;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

/**
 * A skin for the context-menu of a {@link ConfigurableTableView} . It
 * dispatches all menu items to two parts: The
 * {@link CheckMenuItem columns that should be toggled} are shown in the
 * content box, while {@link SeparatorMenuItem separators} and the
 * {@link MenuItem other commands} are shown in the header box.
 */
public final class ConfigurableTableMenuSkin implements Skin<ContextMenu> {
    private final ContextMenu popupMenu;

    private final BorderPane root;

    private final VBox headerBox;

    private final VBox contentBox;

    /**
     * First check box built in the current rebuild; it stays empty when the menu holds no check
     * items, and then the root takes focus on showing.
     */
    private Optional<CheckBox> firstItem = Optional.empty();

    /**
     * The constructor.
     */
    public ConfigurableTableMenuSkin(ContextMenu popupMenu) {
        this.popupMenu = popupMenu;
        this.popupMenu.addEventHandler(Menu.ON_SHOWN, new OnShownEventHandler());
        this.headerBox = new VBox();
        this.headerBox.getStyleClass().add("header-box");
        this.contentBox = new VBox() {
            @Override
            protected double computePrefWidth(double h) {
                double prefWidth = 0.0;
                if (getChildren().isEmpty()) {
                    return 0.0;
                }
                for (Node n : getChildren()) {
                    if (!n.isVisible()) {
                        continue;
                    }
                    // Hidden children are skipped so they do not widen the panel; the result is
                    // the widest visible child plus insets plus 25 pixels, e.g. children 80 and
                    // 120 wide with zero insets give 145.
                    prefWidth = Math.max(prefWidth, this.snapSize(n.prefWidth(-1.0)));
                }
                return this.snappedLeftInset() + this.snapSize(prefWidth) + this.snappedRightInset() + 25.0;
            }
        };
        this.contentBox.getStyleClass().add("content-box");
        this.root = new BorderPane(new ScrollPane(this.contentBox), this.headerBox, null, null, null);
        this.root.getStyleClass().add("root-pane");
        this.root.idProperty().bind(popupMenu.idProperty());
        // Any add, remove or reorder of items triggers a full rebuild rather than an incremental
        // update.
        this.popupMenu.getItems().addListener((ListChangeListener<MenuItem>) change -> this.updateItems());
        this.updateItems();
    }

    private void updateItems() {
        this.headerBox.getChildren().clear();
        this.contentBox.getChildren().clear();
        // Reset so the focus target comes from the new item list and not from a check box that was
        // just discarded.
        this.firstItem = Optional.empty();
        this.popupMenu.getItems().forEach(this::updatePopupMenuItem);
    }

    private void updatePopupMenuItem(MenuItem item) {
        if (item instanceof CheckMenuItem) {
            CheckBox checkBox = new CheckBox();
            checkBox.idProperty().bind(item.idProperty());
            checkBox.textProperty().bind(item.textProperty());
            // Two-way binding: ticking the box changes the menu item, and a change made to the
            // item shows in the box.
            checkBox.selectedProperty().bindBidirectional(((CheckMenuItem) item).selectedProperty());
            if (!this.firstItem.isPresent()) {
                this.firstItem = Optional.of(checkBox);
            }
            // The check box is the label's graphic, so the visibility and disabled state bound on
            // the label below also hide or disable the box.
            Label label = new Label(null, checkBox);
            label.visibleProperty().bind(item.visibleProperty());
            // Managed follows visible so hidden items take no space in the list.
            label.managedProperty().bind(item.visibleProperty());
            label.disableProperty().bind(item.disableProperty());
            contentBox.getChildren().add(label);
        } else if (item instanceof SeparatorMenuItem) {
            Separator separator = new Separator();
            separator.idProperty().bind(item.idProperty());
            headerBox.getChildren().add(separator);
        } else {
            Label label = new Label();
            label.idProperty().bind(item.idProperty());
            label.textProperty().bind(item.textProperty());
            label.visibleProperty().bind(item.visibleProperty());
            label.managedProperty().bind(item.visibleProperty());
            label.disableProperty().bind(item.disableProperty());
            // A click stands in for the menu item's action: its handler is called with a null
            // event, then the menu closes and the click is consumed.
            label.setOnMouseClicked((MouseEvent event) -> {
                item.getOnAction().handle(null);
                popupMenu.hide();
                event.consume();
            });
            headerBox.getChildren().add(label);
        }
    }

    @Override
    public ContextMenu getSkinnable() {
        return popupMenu;
    }

    @Override
    public Node getNode() {
        return root;
    }

    @Override
    public void dispose() {}

    private class OnShownEventHandler implements EventHandler<Event> {
        @Override
        public void handle(Event event) {
            if (firstItem.isPresent()) {
                firstItem.get().requestFocus();
            } else {
                root.requestFocus();
            }
        }
    }
}
