/*
 * Draws a cell in two layers: the action's own graphic in normal mode and, once edit mode is first
 * entered, an edit layer with hint labels, a menu to pick an action and a button to clear it. Each
 * part's visibility is bound to the cell's edit flag and action, so a change of mode or action
 * only toggles nodes. The menu is rebuilt when the shared action list changes, and its items are
 * disabled for keys any cell already uses.
 */
package ch.schiller.fx.components.configurableaction;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.collections.ListChangeListener;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;

public class ComponentContainerSkin extends SkinBase<ComponentContainer> {

    private final AnchorPane actionPane;
    private final StackPane mainPane;
    private BorderPane editPane;
    private MenuButton menuButton = null;

    public ComponentContainerSkin(ComponentContainer container) {
        super(container);

        actionPane = new AnchorPane();
        // Hidden during edit mode, when the edit layer takes over the cell.
        actionPane.visibleProperty().bind(getSkinnable().actionEditModeProperty().not());

        mainPane = new StackPane();
        mainPane.getStyleClass().add("main-pane");
        mainPane.getChildren().add(actionPane);

        // Built only on the first switch into edit mode and reused afterwards; leaving edit mode
        // just hides it through its binding.
        getSkinnable().actionEditModeProperty().addListener((observable, oldValue, transitionToEditingMode) -> {
            if (transitionToEditingMode) {
                /* Lazy creation of edit pane skin. */
                if (editPane == null) {
                    initEditMode();
                }
            }
        });

        /* Redraw the menu button items when the available action list changes. */
        getSkinnable().getActions().addListener((InvalidationListener) o -> initMenuItems());

        getChildren().add(mainPane);

        // Swaps the shown graphic whenever a different action is assigned.
        getSkinnable().actionProperty().addListener((observable, oldValue, newValue) -> actionChanged(newValue));

        /* Update MenuItem enable state when the list of used actions has changed. */
        getSkinnable().getUsedActionKeys().addListener((ListChangeListener<String>) change -> updateMenuItemEnabledState());

        /* Prime initial state of skin. */
        actionChanged(getSkinnable().actionProperty().get());
    }

    /**
     * Stacks the menu and delete buttons in one slot and four hint labels in another, each shown
     * only under its own condition.
     */
    private void initEditMode() {
        menuButton = new MenuButton("");
        menuButton.setId("MenuButton");
        menuButton.getStyleClass().add("menubutton");
        // The menu shows only for an empty cell in edit mode and the delete button only for a
        // filled one, so exactly one of them fills the shared slot.
        menuButton.visibleProperty().bind(getSkinnable().actionEditModeProperty().and(getSkinnable().actionProperty().isNull()));
        menuButton.disableProperty().bind(getSkinnable().actionEditModeProperty().not());
        AnchorPane.setRightAnchor(menuButton, 0.0);
        initMenuItems();
        updateMenuItemEnabledState();

        Button deleteButton = new Button("", SchillerIconViewFactory.createGlyph(ESchillerIcon.TIMES));
        deleteButton.setId("DeleteButton");
        deleteButton.getStyleClass().add("deletebutton");
        // Keeps the delete button as wide as the menu button, so the slot keeps its width when one
        // replaces the other.
        deleteButton.prefWidthProperty().bind(menuButton.widthProperty());
        deleteButton.visibleProperty().bind(getSkinnable().actionEditModeProperty().and(getSkinnable().actionProperty().isNotNull()));
        deleteButton.disableProperty().bind(getSkinnable().actionEditModeProperty().not().or(getSkinnable().actionProperty().isNull()));
        // Clearing the cell frees its key in the used list through the cell's action listener,
        // which re-enables that menu item.
        deleteButton.setOnAction(event -> getSkinnable().setAction(null));
        AnchorPane.setRightAnchor(deleteButton, 0.0);

        Label addComponentLabel = createHintLabel();
        addComponentLabel.setId("AddComponentHintLabel");
        addComponentLabel.setText(I18N.translate(ComponentContainerSkin.class, "ComponentContainerSkin.AddComponentHint"));
        addComponentLabel.setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.PLUS_CIRCLE));
        addComponentLabel.visibleProperty().bind(getSkinnable().actionProperty().isNull().and(getSkinnable().actionEditModeProperty()));

        Label unknownComponentLabel = createHintLabel();
        unknownComponentLabel.setId("UnknownHintLabel");
        unknownComponentLabel.setText(I18N.translate(ComponentContainerSkin.class, "ComponentContainerSkin.UnknownHint"));
        unknownComponentLabel.setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.INFO_CIRCLE));
        // Recomputed when either the action or the edit flag changes; see isUnknownActionVisible.
        unknownComponentLabel.visibleProperty().bind(Bindings.createBooleanBinding(() -> isUnknownActionVisible(), getSkinnable().actionProperty(), getSkinnable().actionEditModeProperty()));

        Label missingPrivilegeLabel = createHintLabel();
        missingPrivilegeLabel.setId("NoPrivilegeLabel");
        missingPrivilegeLabel.textProperty().bind(Bindings.createStringBinding(() -> I18N.translate(ComponentContainerSkin.class, "ComponentContainerSkin.NoPrivilege", getSkinnable().actionNameProperty().get()), getSkinnable().actionNameProperty()));
        missingPrivilegeLabel.setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.INFO_CIRCLE));
        // True for an empty cell or when the assigned action's privilege expression is true. It is
        // recomputed when the action changes and reads the expression's value at that moment.
        BooleanBinding hasPrivilegeBinding = Bindings.createBooleanBinding(() -> getSkinnable().actionProperty().get() == null || getSkinnable().actionProperty().get() != null && getSkinnable().actionProperty().get().hasPrivilegeExpression().get(), getSkinnable().actionProperty());
        missingPrivilegeLabel.visibleProperty().bind(hasPrivilegeBinding.not());

        Label actionLabel = createHintLabel();
        actionLabel.textProperty().bind(getSkinnable().actionNameProperty());
        // Names the action in edit mode only while the privilege holds; otherwise the
        // missing-privilege label shows in its place.
        actionLabel.visibleProperty().bind(getSkinnable().actionEditModeProperty().and(hasPrivilegeBinding));
        actionLabel.getStyleClass().add("action-label");

        StackPane labels = new StackPane();
        // Each label sits in a mouse-transparent wrapper, so the stacked labels never capture
        // clicks.
        labels.getChildren().addAll(wrapInBorderPane(addComponentLabel), wrapInBorderPane(unknownComponentLabel), wrapInBorderPane(missingPrivilegeLabel), wrapInBorderPane(actionLabel));

        StackPane buttons = new StackPane();
        buttons.getChildren().addAll(deleteButton, menuButton);

        editPane = new BorderPane(labels);
        editPane.setRight(buttons);
        editPane.getStyleClass().add("editable-action-container");
        // Added above the action layer, so it covers the cell only while edit mode is on.
        editPane.visibleProperty().bind(getSkinnable().actionEditModeProperty());

        mainPane.getChildren().add(editPane);
    }

    private void actionChanged(IConfigurableAction newAction) {
        // Cleared first, so a null action or one without a graphic leaves the layer empty.
        actionPane.getChildren().clear();
        if (newAction != null && newAction.getActionGraphic() != null) {
            actionPane.getChildren().setAll(newAction.getActionGraphic());
        }
    }

    private Label createHintLabel() {
        Label hint = new Label();
        hint.setDisable(true);
        hint.getStyleClass().add("hint-label");
        return hint;
    }

    private BorderPane wrapInBorderPane(Label label) {
        BorderPane container = new BorderPane(label);
        container.setMouseTransparent(true);
        return container;
    }

    private boolean isUnknownActionVisible() {
        IConfigurableAction action = getSkinnable().actionProperty().get();
        boolean actionEditMode = getSkinnable().actionEditModeProperty().get();
        // Example: in edit mode with a placeholder for an unmatched key this is true; with no
        // action, or outside edit mode, it is false.
        return actionEditMode && action != null && action.isUnknown();
    }

    private void updateMenuItemEnabledState() {
        // Returns early until the edit layer has built the menu button.
        if (menuButton == null) {
            return;
        }
        for (MenuItem menuItem : menuButton.getItems()) {
            String key = ((ConfigurableActionMenuItem) menuItem).getAction().getKey();
            // A key used by any cell disables its item, so the menu cannot assign one action to
            // two cells.
            menuItem.setDisable(getSkinnable().getUsedActionKeys().contains(key));
        }
    }

    private void initMenuItems() {
        if (menuButton == null) {
            return;
        }
        // Rebuilt from scratch, so the menu follows the current action list and its order.
        menuButton.getItems()
                .clear();
        for (IConfigurableAction action : getSkinnable().getActions()) {
            ConfigurableActionMenuItem menuItem = new ConfigurableActionMenuItem(action);
            // Picking an item assigns its action to this cell, which adds the key to the used list
            // and hides the menu.
            menuItem.setOnAction(event -> getSkinnable().setAction(menuItem.getAction()));
            menuButton.getItems()
                    .add(menuItem);
        }
        updateMenuItemEnabledState();
    }

}
