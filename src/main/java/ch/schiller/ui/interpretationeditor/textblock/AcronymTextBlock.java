/*
 * Represents an acronym taken from a domain, identified by a domain id and a numeric id. It shows
 * a book icon and turns itself into an acronym XML element that carries both ids as attributes and
 * the text as content.
 */
package ch.schiller.ui.interpretationeditor.textblock;

import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.ui.interpretationeditor.EInterpretationMenuItemType;

import javafx.scene.Node;

public class AcronymTextBlock implements ITextBlock {

    public static final String STYLE = "acronym-text-block";

    private final String domainId;
    private final Integer id;
    private final String text;

    public AcronymTextBlock(final String domainId, final Integer id, final String text) {
        this.domainId = domainId;
        this.id = id;
        this.text = text;
    }

    public String getDomainId() {
        return this.domainId;
    }

    public Integer getId() {
        return this.id;
    }

    @Override
    public String getText() {
        return this.text;
    }

    @Override
    public Node getGraphic() {
        // A new glyph node is created on every call, so each caller gets its own node.
        return SchillerIconViewFactory.createGlyph(ESchillerIcon.BOOK);
    }

    @Override
    public String getStyleClass() {
        return STYLE;
    }

    /**
     * Values are appended without change, so domain "D", id 7 and text "AV" give <acronym
     * domainId="D" id="7">AV</acronym>, and a null id is written as "null".
     */
    @Override
    public String asXml() {
        final StringBuilder builder = new StringBuilder();
        builder.append('<').append("acronym").append(' ');
        builder.append("domainId").append("=\"").append(getDomainId()).append("\" ");
        builder.append("id").append("=\"").append(getId()).append("\">");
        builder.append(getText());
        builder.append("</").append("acronym").append('>');
        return builder.toString();
    }

    @Override
    public EInterpretationMenuItemType getMenuItemType() {
        return EInterpretationMenuItemType.Acronym;
    }
}
