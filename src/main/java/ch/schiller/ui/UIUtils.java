/*
 * Static helpers for JavaFX layouts: scrolling a ScrollPane so that a nested node comes into view,
 * and building grid column and row constraints set either by grow priority or by percentage.
 */
package ch.schiller.ui;

import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;

public final class UIUtils {

    private UIUtils() {
        //don't allow instantiation of utility class
    }

    /**
     * Scrolls a scrollpane so that a given node is visible.
     *
     * This method is typically used for focused nodes.
     * 
     * @param pane the scrollpane containing the node
     * @param node the node to be made visible
     */
    public static void ensureVisible(ScrollPane pane, Node node) {
        // Scrollable extent, meaning how much larger the content is than the pane. Example:
        // content 1000 high in a pane 400 high gives 600.
        double contentWidth = pane.getContent().getBoundsInLocal().getWidth() - pane.getBoundsInLocal().getWidth();
        double contentHeight = pane.getContent().getBoundsInLocal().getHeight() - pane.getBoundsInLocal().getHeight();
        double x = node.getBoundsInParent().getMinX();
        double y = node.getBoundsInParent().getMinY();
        // Adds the offset of each ancestor, up to but not including the content, to get the node's
        // position in content coordinates; reaching the top of the scene graph first means the
        // node is not inside the pane.
        Node tmpNode = node;
        if (tmpNode != pane.getContent()) {
            while ((tmpNode = tmpNode.getParent()) != pane.getContent()) {
                if (tmpNode == null) {
                    throw new IllegalArgumentException("Node is no child of scrollpane");
                }
                x = x + tmpNode.getBoundsInParent().getMinX();
                y = y + tmpNode.getBoundsInParent().getMinY();
            }
        }
        // Maps the offset linearly onto the scroll range. Example: y of 300 over an extent of 600
        // with the default range 0..1 gives a vvalue of 0.5.
        pane.setVvalue((y / contentHeight) * (pane.getVmax() - pane.getVmin()) + pane.getVmin());
        pane.setHvalue((x / contentWidth) * (pane.getHmax() - pane.getHmin()) + pane.getHmin());
    }

    public static ColumnConstraints newColConstraint(Priority priority) {
        ColumnConstraints col = new ColumnConstraints();
        col.setHgrow(priority);
        return col;
    }

    /**
     * The value is a percentage of the grid's size, for example 25 for a quarter of the width.
     */
    public static ColumnConstraints newColConstraint(double percentWidth) {
        ColumnConstraints col = new ColumnConstraints();
        col.setPercentWidth(percentWidth);
        return col;
    }

    public static RowConstraints newRowConstraint(Priority priority) {
        RowConstraints row = new RowConstraints();
        row.setVgrow(priority);
        return row;
    }

    public static RowConstraints newRowConstraint(double percentHeight) {
        RowConstraints row = new RowConstraints();
        row.setPercentHeight(percentHeight);
        return row;
    }

}
