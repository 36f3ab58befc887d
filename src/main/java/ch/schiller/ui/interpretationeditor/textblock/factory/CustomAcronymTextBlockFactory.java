/*
 * Turns a "customacronym" element into a custom acronym block from the element's own text content,
 * XML-escaped, with no provider lookup.
 */
package ch.schiller.ui.interpretationeditor.textblock.factory;

import ch.schiller.commons.Strings;
import ch.schiller.ui.interpretationeditor.textblock.CustomAcronymTextBlock;

import org.w3c.dom.Element;

public class CustomAcronymTextBlockFactory implements ITextBlockFactory<CustomAcronymTextBlock> {

	@Override
	public CustomAcronymTextBlock parseElement(Element el) {
		assert "customacronym".equals(el.getNodeName());

		// An element with no text yields an empty block rather than failing.
		String text = el.getTextContent() != null ? el.getTextContent() : "";
		text = Strings.escapeXml(text);

		return new CustomAcronymTextBlock(text);
	}

	@Override
	public String getNodeName() {
		return "customacronym";
	}

}
