/*
 * Keeps an interpretation as a plain string plus a list of embedded text blocks, each pinned to a
 * character range of that string, and derives an HTML string from the two. Text enters through
 * setTextBlockDocument, which parses HTML or takes plain text, and through replace, addTextBlock
 * and removeTextBlock, which shift, drop or add blocks before splicing the plain text. A listener
 * on the plain text rebuilds the HTML. Each edit is first simulated so the projected HTML stays
 * within 4096 characters.
 */
package ch.schiller.ui.interpretationeditor;

import ch.schiller.commons.Strings;
import ch.schiller.ecg.pdms.model.TextBlockDocument;
import ch.schiller.ecg.pdms.model.TextBlockRef;
import ch.schiller.ui.interpretationeditor.textblock.AcronymTextBlock;
import ch.schiller.ui.interpretationeditor.textblock.ITextBlock;
import ch.schiller.ui.interpretationeditor.textblock.factory.TextBlockFactoryManager;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.fxmisc.richtext.model.ReadOnlyStyledDocument;
import org.fxmisc.richtext.model.SegmentOps;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class InterpretationDocument {

	private static final String HTML_TAG = "<html>";
	private final StringProperty htmlText = new SimpleStringProperty();
	/**
	 * Holds the visible text, including each block's text at its block's range; null until a
	 * document is opened.
	 */
	private final StringProperty plainText = new SimpleStringProperty();
	private final ObservableList<TextBlockItem> textblocks = FXCollections.observableArrayList();
	/**
	 * Any later plain text change renders HTML with the html and body wrapper, even after a plain,
	 * non-HTML document was opened.
	 */
	private final ChangeListener<String> htmlTextUpdater = (observable, oldValue, newValue) -> updateHtmlText(true);

	private final TextBlockFactoryManager manager = new TextBlockFactoryManager();

	public InterpretationDocument() {
		plainText.addListener(htmlTextUpdater);
	}

	/**
	 * Opens a text block document converting the xml to an internal format.
	 *
	 * @param doc the text block document to open, may be null
	 */
	public void setTextBlockDocument(final TextBlockDocument doc) {
		try {
			// The listener is detached while loading so the intermediate inserts do not each
			// rebuild the HTML; one rebuild in finally replaces them.
			plainText.removeListener(htmlTextUpdater);
			plainText.set(null);
			textblocks.clear();

			// A null document or text leaves plain text null, and the finally block then sets the
			// HTML to null as well.
			if (doc == null || doc.getText() == null)
				return;
			if (doc.getText().startsWith(HTML_TAG)) {
				insertHtml(doc.getText());
			} else {
				insert(0, doc.getText());
			}
		} finally {
			// Plain input passes isHtml false, so its HTML equals the plain text instead of being
			// wrapped; HTML or null input uses the wrapped form.
			updateHtmlText(doc == null || doc.getText() == null || doc.getText().startsWith(HTML_TAG));
			plainText.addListener(htmlTextUpdater);
		}

		final String propertyValue = htmlText.get();
		// The opened text passes through the same RichTextFX conversion that replace applies, so
		// both sides are compared in the same form.
		final String docValue = ReadOnlyStyledDocument
				.fromString(doc.getText(), "normal-text-block", null, SegmentOps.styledTextOps()).getText(); //$NON-NLS-1$
		// A mismatch, with block element bodies ignored, throws after the new state is already in
		// place; nothing is rolled back.
		if (!htmlInterpretationEquals(docValue, propertyValue)) {
			throw new IllegalStateException(String
					.format("html property and document text where not equal \nhtml[%s]\ndoc[%s]", //$NON-NLS-1$
							propertyValue, docValue));
		}
	}

	private void insertHtml(String htmlText) {
		final Document xmlDocument = parseDocument(htmlText);
		Node rootElement = xmlDocument.getElementsByTagName("body").item(0); //$NON-NLS-1$
		// An empty body still sets the plain text to an empty string, so the HTML becomes the bare
		// skeleton rather than null.
		if (rootElement.getFirstChild() == null) {
			insert(0, ""); //$NON-NLS-1$
			return;
		}
		// Children of body are appended in order, text nodes as plain text and elements as text
		// blocks built by TextBlockFactoryManager, both at the current end; other node types are
		// skipped.
		for (Node currentNode = rootElement.getFirstChild(); currentNode != null; currentNode = currentNode
				.getNextSibling()) {
			short nodeType = currentNode.getNodeType();
			if (nodeType == Node.TEXT_NODE) {
				final String text = Strings.unescapeXml(currentNode.getNodeValue());
				final int start = getLength();
				insert(start, text);
			} else if (nodeType == Node.ELEMENT_NODE) {

				addTextBlock(getLength(), manager.parseEmbeddedTextBlock((Element) currentNode));
			}
		}
	}

	private void insert(final int pos, final String insertText) {
		replace(pos, pos, insertText);
	}

	private void replace(final int start, final int end, final String replaceText) {

		final String escaped = ReadOnlyStyledDocument
				.fromString(replaceText, "normal-text-block", null, SegmentOps.styledTextOps()).getText(); //$NON-NLS-1$
		final String text = plainText.get();
		if (text == null) {
			plainText.set(escaped);
		} else {
			// Positions are clamped to the current length, so an out-of-range splice appends
			// rather than throwing; when the current text is null the new text becomes the whole
			// text.
			plainText.set(text.substring(0, Math.min(start, text.length())) + escaped
					+ text.substring(Math.min(end, text.length()), text.length()));
		}
	}

	public ReadOnlyStringProperty plainTextProperty() {
		return plainText;
	}

	public ReadOnlyStringProperty htmlTextProperty() {
		return htmlText;
	}

	public ObservableList<TextBlockItem> getTextBlocks() {
		return FXCollections.unmodifiableObservableList(textblocks);
	}

	/**
	 * Returns the caret position after the inserted text, or the given start when canReplace
	 * refuses the edit.
	 */
	public int replace(int start, int end, final String text, final ITextBlock textBlock) {
		if (!canReplace(start, end, text, textBlock))
			return start;
		final boolean replace = end - start > 0;
		// if replacing an existing block we have to move following textblocks and
		// remove intersecting blocks

		List<TextBlockItem> textBlocksToRemove = new ArrayList<>();
		if (replace) {
			for (TextBlockItem textblock : textblocks) {
				// A block inside the range or cut by it is removed whole and the range widened to
				// its bounds. Example: a block at 5 to 10 and replace(7, 12, "x") widen to 5 to
				// 12, giving delta 5 - 12 + 1 = -6.
				if (isBlockInRange(start, end, textblock) || isRangeIntersectingBlock(start, end, textblock)) {
					textBlocksToRemove.add(textblock);
					start = Math.min(start, textblock.getStartPosition());
					end = Math.max(end, textblock.getEndPosition());
				}
			}
			textblocks.removeAll(textBlocksToRemove);
		}

		final int deltaChars = start - end + text.length();
		if (deltaChars != 0) {
			for (TextBlockItem textblock : textblocks) {
				// Blocks at or after start shift, so an insertion exactly at a block's start
				// pushes it right while a block ending there stays.
				if (textblock.getStartPosition() >= start) {
					textblock.moveBlock(deltaChars);
				}
			}
		}

		// Block changes come before the text splice because the splice fires the listener that
		// renders HTML from the blocks.
		if (textBlock != null) {
			textblocks.add(new TextBlockItem(start, textBlock));
		}
		final String oldText = plainText.get();
		replace(start, end, text);

		// the plain text listener does not fire if the text stayed the same, so the
		// html text has to be updated explicitly when text blocks changed
		if (Objects.equals(oldText, plainText.get()) && (!textBlocksToRemove.isEmpty() || textBlock != null))
		{
			updateHtmlText(true);
		}

		return start + text.length();
	}

	/**
	 * Only acronym blocks produce references, in list order rather than text order.
	 */
	public Set<TextBlockRef> getTextBlockRefs() {
		final Set<TextBlockRef> refs = new LinkedHashSet<>(textblocks.size());
		for (TextBlockItem item : textblocks) {
			if (item.getTextBlock() instanceof AcronymTextBlock) {
				final TextBlockRef ref = new TextBlockRef();
				AcronymTextBlock acronym = (AcronymTextBlock) item.getTextBlock();
				ref.setDomainId(acronym.getDomainId());
				ref.setAcronymId(String.valueOf(acronym.getId()));
				refs.add(ref);
			}
		}
		return refs;
	}

	public int addTextBlock(final int location, final ITextBlock textBlock) {
		final int start = location;
		final int end = location;
		// The block is inserted as its unescaped text; insertAllowedAt refuses a location strictly
		// inside another block, and location is then returned unchanged.
		final String text = Strings.unescapeXml(textBlock.getText());
		if (!insertAllowedAt(start))
			return location;
		return replace(start, end, text, textBlock);
	}

	public int removeTextBlock(final TextBlockItem textBlock) {
		// Deleting the block's range with empty text removes the block through the overlap
		// handling of replace; an unknown block throws.
		if (textblocks.contains(textBlock))
			return replace(textBlock.getStartPosition(), textBlock.getEndPosition(), "", null); //$NON-NLS-1$
		else
			throw new IllegalStateException("Given textblock does not exist within the document"); //$NON-NLS-1$
	}

	boolean canReplace(final int start, final int end, final String text, final ITextBlock textBlock) {
		// Non-empty text may not start or end strictly inside a block, but a pure deletion may,
		// since replace then removes the cut block whole.
		if (isRangeInAnyBlock(start, start) && !text.isEmpty())
			return false;
		if (isRangeInAnyBlock(end, end) && !text.isEmpty())
			return false;
		return checkNewSize(start, end, text, textBlock);
	}

	boolean isBlockInRange(final int start, final int end, final TextBlockItem textblock) {
		final int blockStart = textblock.getStartPosition();
		final int blockEnd = textblock.getEndPosition();
		return blockStart >= start && blockStart <= end && blockEnd >= start && blockEnd <= end;
	}

	/**
	 * Only an endpoint strictly inside the block counts; a range that merely touches a block
	 * boundary does not intersect.
	 */
	boolean isRangeIntersectingBlock(final int start, final int end, final TextBlockItem item) {
		final int blockStart = item.getStartPosition();
		final int blockEnd = item.getEndPosition();
		if (start > blockStart && start < blockEnd)
			return true;
		if (end > blockStart && end < blockEnd)
			return true;
		return false;
	}

	boolean isRangeInAnyBlock(final int start, final int end) {
		for (TextBlockItem item : textblocks) {
			final int blockStart = item.getStartPosition();
			final int blockEnd = item.getEndPosition();
			if (start > blockStart && start < blockEnd)
				return true;
			if (end > blockStart && end < blockEnd)
				return true;
		}
		return false;
	}

	boolean insertAllowedAt(final int index) {
		for (TextBlockItem item : textblocks) {
			final int start = item.getStartPosition();
			final int end = item.getEndPosition();
			if (index > start && index < end)
				return false;
		}
		return true;
	}

	private boolean checkNewSize(int start, int end, final String text, final ITextBlock textBlock) {
		final List<TextBlockItem> futureTextBlocks = new ArrayList<>();
		for (TextBlockItem item : textblocks) {
			// Clones let the same removal and shifting run without moving the live blocks.
			futureTextBlocks.add(item.clone());
		}
		final boolean replace = end - start > 0;
		// if replacing an existing block we have to move following textblocks and
		// remove intersecting blocks
		if (replace) {
			final List<TextBlockItem> textBlocksToRemove = new ArrayList<>();
			for (TextBlockItem textblock : futureTextBlocks) {
				if (isBlockInRange(start, end, textblock) || isRangeIntersectingBlock(start, end, textblock)) {
					textBlocksToRemove.add(textblock);
					start = Math.min(start, textblock.getStartPosition());
					end = Math.max(end, textblock.getEndPosition());
				}
			}
			for (TextBlockItem toRemove : textBlocksToRemove) {
				futureTextBlocks.remove(toRemove);
			}
		}

		final int deltaChars = start - end + text.length();
		if (deltaChars != 0) {
			for (TextBlockItem textblock : futureTextBlocks) {
				if (textblock.getStartPosition() >= start) {
					textblock.moveBlock(deltaChars);
				}
			}
		}

		if (textBlock != null) {
			futureTextBlocks.add(new TextBlockItem(start, textBlock));
		}

		// html and body tags plus the current text
		int futureLength = (HTML_TAG + "<body></body>" + "</html>").length() + getLength(); //$NON-NLS-1$ //$NON-NLS-2$
		// The 26 characters of the html and body tags plus the current length, adjusted by the
		// widened range and the new text. Example: an empty document plus a block with 3
		// characters of text and 40 of XML gives 26 + 3 - 3 + 40 = 66.
		futureLength = futureLength - end + start + text.length();

		// Each block counts at its XML length instead of its plain text length.
		for (TextBlockItem item : futureTextBlocks) {
			final int oldLength = Strings.unescapeXml(item.getTextBlock().getText()).length();
			futureLength -= oldLength;
			futureLength += item.getTextBlock().asXml().length();
		}

		return futureLength <= 4096;
	}

	private static Document parseDocument(final String text) {
		Document doc = null;
		try {
			final InputSource urlInput = new InputSource(new StringReader(text));
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// Input with a DOCTYPE declaration fails to parse and surfaces as
			// IllegalArgumentException like other parse errors.
			docBuilderFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			docBuilderFactory.setIgnoringElementContentWhitespace(true);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			doc = docBuilder.parse(urlInput);
			return doc;
		} catch (ParserConfigurationException ex) {
			throw new IllegalArgumentException("Wrong parser configuration while reading interpretation document", ex); //$NON-NLS-1$
		} catch (SAXException ex) {
			throw new IllegalArgumentException("Wrong XML file structure while reading interpretation document", ex); //$NON-NLS-1$
		} catch (IOException ex) {
			throw new IllegalArgumentException("Error while reading interpretation document", ex); //$NON-NLS-1$
		}
	}

	public int getLength() {
		return plainText.get() == null ? 0 : plainText.get().length();
	}

	private void updateHtmlText(boolean isHtml) {
		final String nonHTML = plainText.get();
		if (nonHTML == null) {
			htmlText.set(null);
		} else if (nonHTML.isEmpty()) {
			if (isHtml) {
				htmlText.set(HTML_TAG + "<body></body>" + "</html>"); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				htmlText.set(""); //$NON-NLS-1$
			}
		} else {
			final StringBuilder html = new StringBuilder();
			if (isHtml) {
				html.append(HTML_TAG);
				html.append("<body>"); //$NON-NLS-1$
			}
			int startIdx = 0;

			final List<TextBlockItem> firstToLast = new ArrayList<>(textblocks);
			// Blocks are kept in insertion order, so they are sorted by start before rendering.
			firstToLast.sort((item1, item2) -> Integer.compare(item1.getStartPosition(), item2.getStartPosition()));

			// Gap text before each block is escaped, the block contributes its XML, and the
			// block's own plain characters are skipped. Example: "HR abc ok" with a block over 3
			// to 6 renders "HR ", the block XML, then " ok".
			for (TextBlockItem item : firstToLast) {
				if (startIdx < item.getStartPosition()) {
					html.append(Strings.escapeXml(nonHTML.substring(startIdx, item.getStartPosition())));
				}
				html.append(item.getTextBlock().asXml());
				startIdx = item.getEndPosition();
			}
			if (startIdx < nonHTML.length()) {
				if (isHtml) {
					html.append(Strings.escapeXml(nonHTML.substring(startIdx, nonHTML.length())));
				} else {
					html.append(nonHTML.substring(startIdx, nonHTML.length()));
				}
			}
			if (isHtml) {
				html.append("</body>"); //$NON-NLS-1$
				html.append("</html>"); //$NON-NLS-1$
			}
			htmlText.set(html.toString());
		}
	}

	static boolean htmlInterpretationEquals(String html1, String html2) {
		final String wellFormedHtml1 = getWellFormedHtml(html1);
		final String wellFormedHtml2 = getWellFormedHtml(html2);
		return Objects.equals(wellFormedHtml1, wellFormedHtml2);
	}

	private static String getWellFormedHtml(String html) {
		// Only strings starting with the html tag are parsed; anything else is compared as is.
		if (html == null || html.isEmpty() || !html.startsWith(HTML_TAG)) {
			return html;
		}
		try {
			// first: parse the html
			final Document doc = parseDocument(html);

			// second: get all elements that represent intended text blocks
			for (final String nodeName : Arrays.asList("acronym", "placeholder", "measurement")) {
				final NodeList nodes = doc.getElementsByTagName(nodeName);
				for (int idx = 0; idx < nodes.getLength(); idx++) {
					// clear body of the element
					final Node node = nodes.item(idx);
					// Emptying acronym, placeholder and measurement bodies makes two documents
					// equal when they differ only in a block's displayed text.
					node.setTextContent(null);
				}
			}

			// last: Use a Transformer to output the document back as html
			final DOMSource domSource = new DOMSource(doc);
			final StringWriter writer = new StringWriter();
			final StreamResult result = new StreamResult(writer);
			final TransformerFactory tf = TransformerFactory.newInstance();
			tf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			final Transformer transformer = tf.newTransformer();
			transformer.transform(domSource, result);
			return writer.toString();
		} catch (TransformerException e) {
			throw new IllegalArgumentException("Error while comparing interpretation html texts", e); //$NON-NLS-1$
		}
	}
}
