/*
 * Marks a position in the text that is filled in later, identified by an id and shown by its text.
 * It uses the patient icon and turns into a placeholder element whose id attribute name is
 * published as a constant.
 */
package ch.schiller.ui.interpretationeditor.textblock;

import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.ui.interpretationeditor.EInterpretationMenuItemType;

import javafx.scene.Node;

public class PlaceholderTextBlock implements ITextBlock {

    /**
     * Public constant for the id attribute name written by asXml.
     */
    public static final String XML_ATTRIBUTE_ID = "id";
    public static final String STYLE = "placeholder-text-block";

    private final String id;
    private final String text;

    public PlaceholderTextBlock(final String id, final String text) {
        this.id = id;
        this.text = text;
    }

    public String getId() {
        return this.id;
    }

    @Override
    public String getText() {
        return this.text;
    }

    @Override
    public Node getGraphic() {
        return SchillerIconViewFactory.createGlyph(ESchillerIcon.PATIENT);
    }

    @Override
    public String getStyleClass() {
        return STYLE;
    }

    /**
     * Id "P1" and text "Age" give <placeholder id="P1">Age</placeholder>; both values are inserted
     * unchanged.
     */
    @Override
    public String asXml() {
        final StringBuilder builder = new StringBuilder();
        builder.append('<').append("placeholder").append(' ');
        builder.append(XML_ATTRIBUTE_ID).append("=\"").append(getId()).append("\">");
        builder.append(getText());
        builder.append("</").append("placeholder").append('>');
        return builder.toString();
    }

    @Override
    public EInterpretationMenuItemType getMenuItemType() {
        return EInterpretationMenuItemType.Placeholder;
    }
}
