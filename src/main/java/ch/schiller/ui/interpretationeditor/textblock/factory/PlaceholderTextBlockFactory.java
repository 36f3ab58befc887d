/*
 * Turns a "placeholder" element into a placeholder block. The id attribute is looked up across all
 * registered placeholder providers, and the element's own XML-escaped text is used when no
 * provider knows the id.
 */
package ch.schiller.ui.interpretationeditor.textblock.factory;

import ch.schiller.commons.Strings;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ui.interpretationeditor.textblock.IPlaceholder;
import ch.schiller.ui.interpretationeditor.textblock.IPlaceholderProvider;
import ch.schiller.ui.interpretationeditor.textblock.PlaceholderTextBlock;

import org.w3c.dom.Element;

public class PlaceholderTextBlockFactory implements ITextBlockFactory<PlaceholderTextBlock> {

	@Override
	public PlaceholderTextBlock parseElement(Element el) {
		assert "placeholder".equals(el.getNodeName());

		final String id = el.getAttribute("id");

		String text = lookupPlaceholder(id);
		if (text == null) {
			text = el.getTextContent() != null ? el.getTextContent() : "";
			text = Strings.escapeXml(text);
		}

		return new PlaceholderTextBlock(id, text);
	}

	private String lookupPlaceholder(String id) {
		// Providers are asked in lookup order, and the first non-null placeholder wins. Unlike the
		// acronym lookup, a provider that does not know the id does not end the search.
		for (IPlaceholderProvider provider : ServiceLookup.lookupAll(IPlaceholderProvider.class)) {
			final IPlaceholder placeholder = provider.getPlaceholder(id);
			if (placeholder != null) {
				// The display name is used unescaped; only the fallback text in parseElement is
				// escaped.
				return placeholder.getDisplayName();
			}
		}
		return null;
	}

	@Override
	public String getNodeName() {
		return "placeholder";
	}

}
