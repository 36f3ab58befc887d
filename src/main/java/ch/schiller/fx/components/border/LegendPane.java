package ch.schiller.fx.components.border;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;

/**
 * Titled frame: a label placed by titlePos, stacked with the content and styled through the
 * legend-pane CSS classes.
 */
public class LegendPane<T extends Node> extends StackPane {

  protected final Label title;
  protected final StringProperty titleProperty = new SimpleStringProperty();
  private final T content;

  public final static String SPACING = "  ";

  /**
   * Create a legend pane with a label and a content.
   *
   * @param titleString Label text
   * @param content     Content
   * @param titlePos    Alignment of label text
   */
  public LegendPane(String titleString, T content, Pos titlePos) {
    this.content = content;

    // Add spacing
    titleProperty.set(SPACING + titleString + SPACING);

    this.title = new Label();
    title.setId("LegendPaneLabel");
    // The label text is bound, so change titleProperty rather than calling setText on the label.
    title.textProperty().bind(titleProperty);
    title.getStyleClass().add("legend-pane-label");
    StackPane.setAlignment(title, titlePos);

    StackPane contentPane = new StackPane();
    content.getStyleClass().add("legend-pane-content");
    contentPane.getChildren().add(content);

    getStyleClass().add("legend-pane");
    // StackPane paints later children on top, so the content pane sits above the title.
    getChildren().addAll(title, contentPane);
  }

  public T getContent() {
    return content;
  }
}
