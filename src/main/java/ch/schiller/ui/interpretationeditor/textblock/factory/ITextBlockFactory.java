/*
 * Contract for turning one embedded XML element into a text block; getNodeName names the element
 * each factory handles.
 */
package ch.schiller.ui.interpretationeditor.textblock.factory;

import ch.schiller.ui.interpretationeditor.textblock.ITextBlock;

import org.w3c.dom.Element;

public interface ITextBlockFactory<T extends ITextBlock> {

	public T parseElement(Element el);

	public String getNodeName();
}
