/*
 * Turns an "acronym" XML element into an acronym text block. The domainId and numeric id
 * attributes pick the text from the registered acronym provider for that domain, in the default
 * locale. If no provider or entry yields text, the element's own text, XML-escaped, is used
 * instead.
 */
package ch.schiller.ui.interpretationeditor.textblock.factory;

import ch.schiller.commons.Strings;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.IAcronymProvider;
import ch.schiller.ui.interpretationeditor.textblock.AcronymTextBlock;

import java.util.Collection;
import java.util.Locale;

import org.w3c.dom.Element;

public class AcronymTextBlockFactory implements ITextBlockFactory<AcronymTextBlock> {

	@Override
	public AcronymTextBlock parseElement(Element el) {
		assert "acronym".equals(el.getNodeName());

		final String domainId = el.getAttribute("domainId");
		// A missing or non-numeric id attribute makes Integer.valueOf throw NumberFormatException.
		final Integer id = Integer.valueOf(el.getAttribute("id"));

		String text = lookupTextBlockString(domainId, id);
		// Only this fallback text is escaped; text from a provider is passed on as returned.
		if (text == null) {
			text = el.getTextContent() != null ? el.getTextContent() : "";
			text = Strings.escapeXml(text);
		}

		return new AcronymTextBlock(domainId, id, text);
	}

	private String lookupTextBlockString(String domainId, Integer id) {
		Collection<? extends IAcronymProvider> providers = ServiceLookup.lookupAll(IAcronymProvider.class);
		for (IAcronymProvider provider : providers) {
			// The search stops at the first provider whose domain matches. If that provider's map
			// has no entry for the id, the result is null and the fallback is used; other
			// providers for the same domain are not consulted.
			if (provider.getDomainId().equals(domainId)) {
				return provider.getTextBlockMap(Locale.getDefault()).get(id);
			}
		}
		return null;
	}

	@Override
	public String getNodeName() {
		return "acronym";
	}

}
