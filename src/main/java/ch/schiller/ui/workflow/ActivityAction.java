package ch.schiller.ui.workflow;

import java.util.function.Consumer;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.scene.Node;

import javax.annotation.Nullable;

import org.controlsfx.control.action.Action;

/**
 * Represents an action that is part of an {@link ActivityBar} and can be activated by the user. Consists of a text and
 * optionally of an icon. Can serve as well as default action or cancel action.
 *
 */
public class ActivityAction extends Action {

    /**
     * Fixed at construction; the bar never reads it, callers use it to tell actions apart.
     */
    private final String key;
    /**
     * Actions start visible. Active, default, cancel and alert start false, and position starts at
     * 0.
     */
    private final BooleanProperty visibleProperty = new SimpleBooleanProperty(true);
    private final BooleanProperty activeProperty = new SimpleBooleanProperty();
    private final BooleanProperty defaultAction = new SimpleBooleanProperty();
    private final BooleanProperty cancelAction = new SimpleBooleanProperty();
    private final BooleanProperty alert = new SimpleBooleanProperty();
    private final IntegerProperty position = new SimpleIntegerProperty(0);

    public ActivityAction(final String key, final String text, @Nullable final Node graphic) {
        // Creates the action with no event handler.
        this(key, text, graphic, null);
    }

    /**
     * Creates a new action instance.
     *
     * @param key the actions key.
     * @param text the action text.
     * @param graphic the graphic.
     * @param eventHandler the eventhandler that should be notified when the user activates the action.
     */
    public ActivityAction(final String key,
                          final String text,
                          @Nullable final Node graphic,
                          final Consumer<ActionEvent> eventHandler) {
        super(text);
        this.key = key;
        // Registered before the graphic is set so the initial graphic is styled as well. Every
        // later non-null graphic gets the same two style classes.
        graphicProperty().addListener((ChangeListener<Node>) (observable, oldValue, newValue) -> {
            if (newValue != null)
                newValue.getStyleClass().addAll("activitybar-icon", "configurable-icon");
        });

        graphicProperty().set(graphic);
        setEventHandler(eventHandler);
    }

    public String getKey() {
        return key;
    }

    /**
     * This is the same property as textProperty, so binding to either follows the same text.
     */
    public StringProperty displayNameProperty() {
        return textProperty();
    }

    public void setVisible(final boolean visible) {
        visibleProperty.set(visible);
    }

    public boolean isVisible() {
        return visibleProperty.get();
    }

    public BooleanProperty visibleProperty() {
        return visibleProperty;
    }

    public boolean isActive() {
        return activeProperty.get();
    }

    public void setActive(final boolean active) {
        this.activeProperty.set(active);
    }

    public BooleanProperty activeProperty() {
        return activeProperty;
    }

    public BooleanProperty defaultActionProperty() {
        return defaultAction;
    }

    public boolean isDefaultAction() {
        return defaultAction.get();
    }

    public void setDefaultAction(final boolean defaultAction) {
        this.defaultAction.set(defaultAction);
    }

    public BooleanProperty cancelActionProperty() {
        return cancelAction;
    }

    public boolean isCancelAction() {
        return cancelAction.get();
    }

    public void setCancelAction(final boolean cancel) {
        this.cancelAction.set(cancel);
    }

    public IntegerProperty positionProperty() {
        return position;
    }

    public void setPosition(final int position) {
        this.position.set(position);
    }

    public int getPosition() {
        return position.get();
    }

    /**
     * ActivityBar binds this to its entry's blinking alert state. While true, the entry blinks.
     */
    public BooleanProperty alertProperty() {
        return alert;
    }
}
