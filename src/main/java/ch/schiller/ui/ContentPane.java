package ch.schiller.ui;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Rectangle;

import javax.annotation.Nullable;

/**
 * Stack pane showing one content region at a time, clipped to its own bounds.
 */
public final class ContentPane extends StackPane {

    private final ObjectProperty<Region> contentProperty = new SimpleObjectProperty<>();

    /**
     * Creates a new ContentPane
     */
    public ContentPane() {
        setId("ContentPane");
        getStyleClass().add("contentpane");

        // Clip tracks the pane's size so larger content is not drawn outside it.
        Rectangle clipRect = new Rectangle();
        clipRect.widthProperty().bind(widthProperty());
        clipRect.heightProperty().bind(heightProperty());
        setClip(clipRect);
    }

    /**
     * @return content
     */
    @Nullable
    Region getContent() {
        return contentProperty.get();
    }

    /**
     * Sets content.
     *
     * @param content the content
     */
    public void setContent(@Nullable final Region content) {
        // Unbinds and removes the previous content first.
        clear();
        if (content != null) {
            getChildren().add(content);
            // Content width follows the pane. clear and switchContent undo this binding on
            // removal.
            content.prefWidthProperty().bind(widthProperty());
        }
        contentProperty.set(content);
    }

    /**
     * Removes all content from this ContentPane.
     */
    public void clear() {
        // Unbinds every Region child, including any not referenced by contentProperty.
        for (final Node node : getChildren()) {
            if (node instanceof Region) {
                ((Region) node).prefWidthProperty().unbind();
            }
        }
        getChildren().clear();

        contentProperty.set(null);
    }

    /**
     * @return content property
     */
    ReadOnlyObjectProperty<Region> contentProperty() {
        return contentProperty;
    }

    /**
     * Switches content to show the given node and removes the previous content from the children.
     * If node is already located in the ContentPane children, it is not added again.
     *
     * @param newContent content to be added to the children list if not already present, and made visible.
     */
    public void switchContent(final Region newContent) {
        // Nothing shown yet: same path as setContent.
        if (contentProperty.get() == null) {
            setContent(newContent);
        } else {
            // A node can't be a child twice; JavaFX throws on duplicate children.
            if (!getChildren().contains(newContent)) {
                newContent.prefWidthProperty().bind(widthProperty());
                getChildren().add(newContent);
            }

            // Content may have been hidden earlier; showing it is always forced.
            newContent.setVisible(true);
            // Old content is unbound and removed before the property moves to the new one.
            if (contentProperty.get() != newContent) {
                contentProperty.get().prefWidthProperty().unbind();
                getChildren().remove(contentProperty.get());
            }
            contentProperty.set(newContent);
        }
    }
}
