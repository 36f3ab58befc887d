/*
 * Loads stored html into an InterpretationDocument and checks the parsed text blocks, the plain
 * and html texts, the acronym references and their category, how edits treat blocks, the
 * 4096-character html limit, and the refusal of unreadable html. replace and addTextBlock return
 * the caret position after the edit, so a refused edit returns the position it started from. The
 * acronym provider is in ServiceLookup only during the first test.
 */
package ch.schiller.ui.interpretationeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.pdms.model.EInterpretationCategory;
import ch.schiller.ecg.pdms.model.IAcronymProvider;
import ch.schiller.ecg.pdms.model.TextBlockDocument;
import ch.schiller.ecg.pdms.model.TextBlockRef;
import ch.schiller.ui.interpretationeditor.textblock.AcronymTextBlock;
import ch.schiller.ui.interpretationeditor.textblock.CustomAcronymTextBlock;
import ch.schiller.ui.interpretationeditor.textblock.MeasurementTextBlock;
import ch.schiller.ui.interpretationeditor.textblock.PlaceholderTextBlock;
import ch.schiller.utils.InterpretationUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class InterpretationDocumentTest {

	/** The host's acronym provider of domain "D": 7 is "Sinus rhythm" and makes the interpretation abnormal. */
	static final IAcronymProvider ACRONYMS = new IAcronymProvider() {
		@Override
		public String getDomainId() {
			return "D";
		}

		@Override
		public Map<Integer, String> getTextBlockMap(final Locale locale) {
			return Map.of(7, "Sinus rhythm");
		}

		@Override
		public EInterpretationCategory getCategory(final Integer acronymId) {
			// Only acronym 7 makes the interpretation Abnormal; every other id is Undefined.
			return acronymId == 7 ? EInterpretationCategory.Abnormal : EInterpretationCategory.Undefined;
		}
	};

	/**
	 * Wraps stored html in the document type that setTextBlockDocument reads.
	 */
	static TextBlockDocument stored(final String html) {
		final TextBlockDocument doc = new TextBlockDocument();
		doc.setText(html);
		return doc;
	}

	/** Stored html with every block kind is read through the registered factories and written back the same. */
	@Test
	void readsEveryBlockKindAndWritesTheSameHtml() {
		// Holds one element of each block kind, plus escaped characters in plain text and inside a
		// block.
		final String html = "<html><body>A &amp; <acronym domainId=\"D\" id=\"7\">Sinus rhythm</acronym>, "
				+ "<measurement signal=\"HR\" value=\"72\">HR = 72</measurement> for <placeholder id=\"pat\">Name</placeholder>"
				+ "<customacronym>own &lt;text&gt;</customacronym>.</body></html>";
		// Removed in the finally block, so the other tests run without the provider.
		ServiceLookup.add(ACRONYMS);
		try {
			final InterpretationDocument document = new InterpretationDocument();
			document.setTextBlockDocument(stored(html));

			assertEquals(html, document.htmlTextProperty().get());
			// Entities are decoded in the plain text, and each block contributes its shown text:
			// the placeholder "Name" runs straight into "own <text>".
			assertEquals("A & Sinus rhythm, HR = 72 for Nameown <text>.", document.plainTextProperty().get());
			assertEquals(List.of(AcronymTextBlock.class, MeasurementTextBlock.class, PlaceholderTextBlock.class, CustomAcronymTextBlock.class),
					document.getTextBlocks().stream().map(item -> item.getTextBlock().getClass()).collect(Collectors.toList()));
			assertEquals(ENumericSignal.HR, ((MeasurementTextBlock) document.getTextBlocks().get(1).getTextBlock()).getSignal());
			// The first block starts after "A & ", which is 4 plain characters.
			assertEquals(4, document.getTextBlocks().get(0).getStartPosition());

			final TextBlockRef ref = document.getTextBlockRefs().iterator().next();
			// Only the acronym block yields a TextBlockRef; the measurement, placeholder and
			// custom blocks add none.
			assertEquals(1, document.getTextBlockRefs().size());
			assertEquals("D", ref.getDomainId());
			assertEquals("7", ref.getAcronymId());
			assertEquals(EInterpretationCategory.Abnormal, InterpretationUtils.identifyInterpretationCategory(document.getTextBlockRefs()));

			// plain text typed in front moves the blocks; the html follows
			document.replace(0, 0, "B ", null);
			assertEquals(html.replace("<body>A", "<body>B A"), document.htmlTextProperty().get());
			assertEquals(6, document.getTextBlocks().get(0).getStartPosition());
		} finally {
			ServiceLookup.remove(ACRONYMS);
		}
	}

	/** Blocks are atomic: an edit inside a block is refused, a range touching a block removes it whole; plain input stays plain. */
	@Test
	void blocksAreAtomic() {
		final InterpretationDocument document = new InterpretationDocument();
		document.setTextBlockDocument(stored("<html><body>x <customacronym>abc</customacronym> y</body></html>"));

		// In "x abc y" the block covers positions 2 to 5, so typing at 3 is refused and the
		// returned caret stays at 3.
		assertEquals(3, document.replace(3, 3, "Z", null), "typing inside the block is refused");
		assertEquals("x abc y", document.plainTextProperty().get());
		assertEquals(3, document.addTextBlock(3, new CustomAcronymTextBlock("q")));
		assertEquals(1, document.getTextBlocks().size());

		// The range 4 to 6 overlaps the block, so it widens to 2 to 6 and removes "abc ", leaving
		// "x y".
		document.replace(4, 6, "", null);
		assertEquals("x y", document.plainTextProperty().get(), "the range grew to the whole block");
		assertTrue(document.getTextBlocks().isEmpty());
		assertEquals("<html><body>x y</body></html>", document.htmlTextProperty().get());

		// Text without the html wrapper is kept as it is, and a null document gives null html.
		document.setTextBlockDocument(stored("a < b"));
		assertEquals("a < b", document.htmlTextProperty().get(), "plain stored text is not wrapped");
		document.setTextBlockDocument(null);
		assertEquals(null, document.htmlTextProperty().get());
	}

	/** The html, with every block in its xml form, may hold at most 4096 characters. */
	@Test
	void htmlIsLimitedTo4096Characters() {
		final InterpretationDocument document = new InterpretationDocument();
		document.setTextBlockDocument(stored("<html><body></body></html>"));
		// The empty wrapper is 26 characters long, leaving 4070 for content.
		final int free = 4096 - "<html><body></body></html>".length();

		// All 4070 characters fit, and the caret ends at 4070.
		assertEquals(free, document.replace(0, 0, "a".repeat(free), null));
		assertEquals(4096, document.htmlTextProperty().get().length());
		// A 4097th character is refused, and the caret stays at 4070.
		assertEquals(free, document.replace(free, free, "b", null), "one more character is refused");
		assertFalse(document.plainTextProperty().get().contains("b"));

		// a block counts with its markup: replacing 10 characters by a 10 character block does not fit
		final String before = document.htmlTextProperty().get();
		// The block's markup makes it longer than the 10 characters it replaces, so the edit does
		// not fit: the caret stays at 0 and the html is unchanged.
		assertEquals(0, document.replace(0, 10, "0123456789", new CustomAcronymTextBlock("0123456789")));
		assertEquals(before, document.htmlTextProperty().get());
	}

	/** Unreadable html and an element no factory handles are refused. */
	@Test
	void unreadableHtmlIsRefused() {
		final InterpretationDocument document = new InterpretationDocument();
		// An unclosed element and an element that no factory handles are both refused with
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> document.setTextBlockDocument(stored("<html><body>a<b></body></html>")));
		assertThrows(IllegalArgumentException.class, () -> document.setTextBlockDocument(stored("<html><body><unknown/></body></html>")));
	}
}
