package ch.schiller.ui.search;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;

/**
 * Entity for custom actions for the {@link QueryWidget}.
 */
public abstract class CustomAction implements EventHandler<ActionEvent> {
    /**
     * QueryWidget binds each action button's disable state to this, so setDisabled takes effect on
     * a button that is already shown.
     */
    private final BooleanProperty disabled = new SimpleBooleanProperty();
    private final Node graphic;
    private final String tooltipText;
    private final String id;

    /**
     * Creates a new action.
     *
     * @param graphic     the graphic to be shown
     * @param tooltipText the tootip
     * @param id          the id for FX tests
     */
    public CustomAction(final Node graphic, final String tooltipText, final String id) {
        this.graphic = graphic;
        this.tooltipText = tooltipText;
        // QueryWidget sets this as the button's node id, which is how FX tests look the button up.
        this.id = id;
    }

    /**
     * Returns the graphic to be shown.
     *
     * @return the graphic
     */
    public final Node getGraphic() {
        return graphic;
    }

    /**
     * The tooltip to be shown.
     *
     * @return the tooltip
     */
    public final String getTooltipText() {
        return tooltipText;
    }

    /**
     * The ID to be used in FX tests.
     *
     * @return the ID to be used in FX tests
     */
    public final String getId() {
        return id;
    }

    /**
     * Disabled property.
     *
     * @return the disabled property
     */
    public final BooleanProperty disabledProperty() {
        return disabled;
    }

    /**
     * Sets whether this action is disabled.
     *
     * @param disabled {@code true} to disable this action
     */
    public final void setDisabled(final boolean disabled) {
        this.disabled.set(disabled);
    }

    /**
     * Whether this action is disabled.
     *
     * @return {@code true} if this action is disabled, {@code false} otherwise
     */
    public final boolean isDisabled() {
        return disabled.get();
    }
}
