/*
 * Stacks a list of header/content pairs vertically in a BorderPane. Any change to the observable
 * node list discards the current center and builds a fresh one-column GridPane, with one row per
 * node in list order. Each row is a VBox holding the optional header above the content. The
 * content takes the box's extra height, and the row itself grows only as far as the node's grow
 * priority allows.
 */
package ch.schiller.ui.contentheader;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.VBox;

public final class ContentHeader extends BorderPane {


    public static final String CONTENT_STYLE_CLASS = "content-node";
    private static final String HEADER_STYLE_CLASS = "header-node";


    /**
     * Owned list handed out by getNodes; adds, removes and replacements made through it are the
     * only thing that triggers a rebuild, so until the first change the center stays empty.
     */
    private final ObservableList<IContentHeaderNode> headerNodes;

    public ContentHeader() {

        super();

        headerNodes = FXCollections.observableArrayList();

        // The cast picks the ListChangeListener overload, because a one-argument lambda would also
        // fit InvalidationListener. Each change event, whatever it contains, rebuilds the whole
        // grid.
        headerNodes.addListener((ListChangeListener<? super IContentHeaderNode>) change -> updateLayout());


        getStyleClass().add("content-header");
    }


    public ObservableList<IContentHeaderNode> getNodes() {
        return headerNodes;
    }

    private void updateLayout() {
        final List<IContentHeaderNode> nodes = new ArrayList<>(headerNodes);
        setCenter(createLandscapePane(nodes));
    }


    private Pane createLandscapePane(final List<IContentHeaderNode> nodes) {

        final GridPane gridpane = new GridPane();
        gridpane.getStyleClass().add("content-box");

        int rowIdx = 0;
        for (final IContentHeaderNode node : nodes) {

            // One empty RowConstraints per row keeps the constraint list aligned with the rows;
            // the vertical growth itself is set per box below.
            final RowConstraints rc = new RowConstraints();
            gridpane.getRowConstraints().add(rc);

            VBox nodeBox = new VBox();

            // The header may be null, and then the box holds only the content.
            if(node.getHeader() != null) {
                nodeBox.getChildren().add(node.getHeader());
                VBox.setVgrow(node.getHeader(), Priority.NEVER);
            }

            nodeBox.getChildren().add(node.getContent());
            GridPane.setVgrow(nodeBox, node.getGrowPriority());
            VBox.setVgrow(node.getContent(), Priority.ALWAYS);

            // The same node objects are reused on every rebuild, so the contains checks stop the
            // style classes from being added again on each list change.
            if(node.getHeader() != null && !node.getHeader().getStyleClass().contains(HEADER_STYLE_CLASS)) {
                node.getHeader().getStyleClass().add(HEADER_STYLE_CLASS);
            }
            if(!node.getContent().getStyleClass().contains(node.getContentStyleClass())) {
                node.getContent().getStyleClass().add(node.getContentStyleClass());
            }

            // Everything goes in column 0, with the list position as the row, so the third node
            // lands in row 2.
            gridpane.add(nodeBox, 0, rowIdx);
            rowIdx++;
        }

        // This single column takes all horizontal space, so each row spans the full width.
        final ColumnConstraints cc = new ColumnConstraints();
        cc.setHgrow(Priority.ALWAYS);
        gridpane.getColumnConstraints().add(cc);

        return gridpane;
    }

}
