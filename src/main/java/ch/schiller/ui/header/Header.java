package ch.schiller.ui.header;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;

/**
 * Header bar: the center shows at most one info node, and the right side holds the header info
 * items.
 */
public final class Header extends BorderPane {

    //TOP HEADER
    private final HBox taskPane, infoPane;

    private final ObjectProperty<Node> infoNode;

    public Header() {

        super();

        infoNode = new SimpleObjectProperty<>();

        //top area
        getStyleClass().add("header");

        //task pane for addon buttons
        taskPane = new HBox();
        taskPane.getStyleClass().add("taskpane");
        setRight(taskPane);

        //info pane for spec. information
        infoPane = new HBox();
        infoPane.getStyleClass().add("infopane");
        setCenter(infoPane);

        infoNode.addListener(e -> updateInfoNode());
    }


    private void updateInfoNode() {
        if (infoNode.get() != null) {
            // setAll replaces the previous node, so only one is ever shown.
            infoPane.getChildren().setAll(infoNode.get());
        } else {
            infoPane.getChildren().clear();
        }
    }

    /**
     * Adds at index 0, so the newest item appears leftmost; anything that is not a Node throws.
     */
    public void addInfoNode(final IHeaderInfo headerInfo) {
        //only Nodes can be placed in the taskpane
        if(headerInfo instanceof Node) {
            taskPane.getChildren().add(0, (Node)headerInfo);
        } else {
            throw new IllegalArgumentException("Only Nodes are allowed to be added to the header!");
        }
    }

    public void removeInfoNode(final IHeaderInfo headerInfo) {
        // Does nothing if the item is not in the header.
        taskPane.getChildren().remove(headerInfo);
    }

    /**
     * Additional info Node. Only one Node can be set at a given time.
     *
     * @return infoNode property
     */
    public ObjectProperty<Node> infoNode() {
        return infoNode;
    }
}
