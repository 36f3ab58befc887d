/*
 * Contract for a piece of interpretation text that provides a CSS style class, an icon and an XML
 * form.
 */
package ch.schiller.ui.interpretationeditor.textblock;

import ch.schiller.ui.interpretationeditor.IInterpretationMenuItem;

import javafx.scene.Node;

public interface ITextBlock extends IInterpretationMenuItem {
    
    String getStyleClass();

    Node getGraphic();

    String asXml();
}
