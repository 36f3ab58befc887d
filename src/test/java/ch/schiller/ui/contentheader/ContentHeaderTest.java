/*
 * Checks that ContentHeader turns its list of IContentHeaderNode into a GridPane in its center.
 * Each node gets its own VBox, in its own row, holding the node's header if there is one and then
 * its content. The node's grow priority becomes that row's vgrow. Style classes are added to
 * headers and contents, and each change to the list rebuilds the grid.
 */
package ch.schiller.ui.contentheader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.testutil.Fx;

import java.util.Arrays;

import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import org.junit.jupiter.api.Test;

class ContentHeaderTest {

    @Test
    void laysOutHeadersAndContentsOfItsNodes() {
        Fx.run(() -> {
            final HBox header = new HBox();
            final Region content1 = new Region();
            final Region content2 = new Region();
            final ContentHeader contentHeader = new ContentHeader();
            // The second node has no header, so its VBox holds only its content.
            contentHeader.getNodes().addAll(node(header, content1, Priority.ALWAYS), node(null, content2, Priority.NEVER));

            final GridPane grid = (GridPane) contentHeader.getCenter();
            assertEquals(2, grid.getChildren().size());
            final VBox first = (VBox) grid.getChildren().get(0);
            final VBox second = (VBox) grid.getChildren().get(1);
            assertEquals(Arrays.asList(header, content1), first.getChildren());
            assertEquals(Arrays.asList(content2), second.getChildren());
            // The second VBox sits in row 1, below the first.
            assertEquals(1, (int) GridPane.getRowIndex(second));
            assertEquals(Priority.ALWAYS, GridPane.getVgrow(first));
            assertEquals(Priority.NEVER, GridPane.getVgrow(second));
            assertTrue(header.getStyleClass().contains("header-node"));
            assertTrue(content2.getStyleClass().contains(ContentHeader.CONTENT_STYLE_CLASS));

            // every change rebuilds the grid
            contentHeader.getNodes().remove(0);
            // getCenter is read again, since the rebuild may replace the grid; only content2's
            // VBox remains.
            assertEquals(Arrays.asList(content2),
                    ((VBox) ((GridPane) contentHeader.getCenter()).getChildren().get(0)).getChildren());
            assertEquals(1, ((GridPane) contentHeader.getCenter()).getChildren().size());
        });
    }

    /**
     * Builds a node that returns fixed values; a null header stands for a node without one.
     */
    private static IContentHeaderNode node(final HBox header, final Region content, final Priority grow) {
        return new IContentHeaderNode() {
            @Override
            public HBox getHeader() {
                return header;
            }

            @Override
            public Region getContent() {
                return content;
            }

            @Override
            public Priority getGrowPriority() {
                return grow;
            }
        };
    }
}
