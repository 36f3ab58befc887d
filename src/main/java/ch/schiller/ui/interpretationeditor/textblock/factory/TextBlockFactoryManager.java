/*
 * Dispatches an embedded XML element to the registered text block factory whose node name equals
 * the element's name, and returns that factory's parsed block.
 */
package ch.schiller.ui.interpretationeditor.textblock.factory;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ui.interpretationeditor.textblock.ITextBlock;

import org.w3c.dom.Element;

public class TextBlockFactoryManager {

	/**
	 * The factory is found at run time, so its type parameter is unknown and raw types are used.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ITextBlock parseEmbeddedTextBlock(Element el) {
		ITextBlockFactory factory = getFactory(el.getNodeName());
		return factory.parseElement(el);
	}

	private ITextBlockFactory getFactory(String nodeName) {
		// Every call searches the registered factories again; the first one whose node name
		// matches is used. An element with no matching factory ends in IllegalArgumentException.
		for (ITextBlockFactory factory : ServiceLookup.lookupAll(ITextBlockFactory.class)) {
			if (factory.getNodeName().equals(nodeName)) {
				return factory;
			}
		}
		throw new IllegalArgumentException("No factory found for embedded type: " + nodeName);
	}

}
