/*
 * Horizontal split with the content pane on the left and the content header on the right, starting
 * with the divider at the far right edge. Only the content pane resizes with the window, so the
 * header keeps its width.
 */
package ch.schiller.fx.components;

import ch.schiller.ui.contentheader.ContentHeader;

import javafx.geometry.Orientation;
import javafx.scene.control.SplitPane;
import javafx.scene.layout.Pane;

public final class ContentSplitPane extends SplitPane {

   public ContentSplitPane(final ContentHeader contentHeader, final Pane contentPane) {
      this.getStyleClass().add("content-splitpane");
      SplitPane.setResizableWithParent(contentHeader, Boolean.FALSE);
      SplitPane.setResizableWithParent(contentPane, Boolean.TRUE);
      this.getItems().addAll(contentPane, contentHeader);
      this.setOrientation(Orientation.HORIZONTAL);
      this.setDividerPositions(1.);
   }
}
