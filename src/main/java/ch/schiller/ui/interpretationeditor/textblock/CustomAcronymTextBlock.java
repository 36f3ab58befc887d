/*
 * Holds user-entered acronym text that has no domain or id. It shows the patient icon and turns
 * into a customacronym element with the text as its only content.
 */
package ch.schiller.ui.interpretationeditor.textblock;

import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.ui.interpretationeditor.EInterpretationMenuItemType;

import javafx.scene.Node;

public final class CustomAcronymTextBlock implements ITextBlock {

    public static final String STYLE = "customacronym-text-block";

    private final String text;

    public CustomAcronymTextBlock(final String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return this.text;
    }

    @Override
    public String getStyleClass() {
        return STYLE;
    }

    @Override
    public Node getGraphic() {
        return SchillerIconViewFactory.createGlyph(ESchillerIcon.PATIENT);
    }

    /**
     * With no attributes, the text "AV" becomes <customacronym>AV</customacronym>; the text is
     * inserted unchanged.
     */
    @Override
    public String asXml() {
        final StringBuilder builder = new StringBuilder();
        builder.append('<').append("customacronym").append('>');
        builder.append(getText());
        builder.append("</").append("customacronym").append('>');
        return builder.toString();
    }

    @Override
    public EInterpretationMenuItemType getMenuItemType() {
        return EInterpretationMenuItemType.CustomAcronym;
    }
}
