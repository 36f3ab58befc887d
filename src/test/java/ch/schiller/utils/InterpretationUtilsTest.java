/*
 * Checks three interpretation helpers against a fake acronym provider, which each test registers
 * in ServiceLookup and removes afterwards. The sort test shuffles dated and undated
 * interpretations and expects a fixed order. The category and plain-text tests both turn HTML into
 * a TextBlockDocument and wrap it in an InterpretationDocument. The category tests then pass the
 * document's text block refs to InterpretationUtils, while the plain-text test checks each editor
 * block's start and end positions against the document's plain text.
 */
package ch.schiller.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.EInterpretationCategory;
import ch.schiller.ecg.pdms.model.IAcronymProvider;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.TextBlockDocument;
import ch.schiller.ui.interpretationeditor.InterpretationDocument;
import ch.schiller.ui.interpretationeditor.TextBlockItem;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Interpretation rules: newest first, the category from the acronyms, the plain text of a document.
 */
class InterpretationUtilsTest {

	/** Acronym 1 is normal, 2 abnormal, 3 sets no category. */
	private final IAcronymProvider provider = new IAcronymProvider() {
		@Override
		public String getDomainId() {
			// Only acronyms whose domainId attribute is "TEST" reach this provider; the "OTHER"
			// acronym in the category test finds none.
			return "TEST";
		}

		@Override
		public Map<Integer, String> getTextBlockMap(final Locale locale) {
			// The locale is ignored; the text for id 3 is what the plain-text test expects in
			// place of its acronym element.
			final Map<Integer, String> texts = new HashMap<>();
			texts.put(1, "Normal ECG");
			texts.put(2, "Abnormal ECG");
			texts.put(3, "Sinus rhythm");
			return texts;
		}

		@Override
		public EInterpretationCategory getCategory(final Integer acronymId) {
			return acronymId == 1 ? EInterpretationCategory.Normal
					: acronymId == 2 ? EInterpretationCategory.Abnormal : EInterpretationCategory.Undefined;
		}
	};

	@BeforeEach
	void addProvider() {
		// Paired with removeProvider, so the registration lasts for exactly one test.
		ServiceLookup.add(provider);
	}

	@AfterEach
	void removeProvider() {
		ServiceLookup.remove(provider);
	}

	@Test
	void sorterPutsTheNewestFirstAndUndatedLast() {
		final Interpretation old = interpretation("2020-01-01T10:00:00Z");
		final Interpretation newest = interpretation("2021-06-01T10:00:00Z");
		final Interpretation middle = interpretation("2020-06-01T10:00:00Z");
		final Interpretation undated = interpretation(null);
		// The undated one comes first and the dates are out of order, so the sort must move every
		// element; the expected result is 2021-06, 2020-06, 2020-01, then undated.
		final List<Interpretation> list = new ArrayList<>(Arrays.asList(undated, old, newest, middle));
		list.sort(new InterpretationDateSorter());
		assertEquals(Arrays.asList(newest, middle, old, undated), list);
	}

	@Test
	void categoryIsTheMostSevereOneOfTheAcronymsOfTheDocument() {
		// With no refs at all, the category falls back to Undefined.
		assertEquals(EInterpretationCategory.Undefined, InterpretationUtils.identifyInterpretationCategory(Collections.emptyList()));
		// Ids 3 and 1 give Undefined and Normal, and the expected Normal shows that Undefined
		// ranks lowest.
		assertEquals(EInterpretationCategory.Normal, categoryOf(
				"<html><body><acronym domainId=\"TEST\" id=\"3\">x</acronym>, <acronym domainId=\"TEST\" id=\"1\">x</acronym></body></html>"));
		// Ids 2 and 1 give Abnormal and Normal, and the Abnormal one decides the result.
		assertEquals(EInterpretationCategory.Abnormal, categoryOf(
				"<html><body><acronym domainId=\"TEST\" id=\"2\">x</acronym>, <acronym domainId=\"TEST\" id=\"1\">x</acronym></body></html>"));
		// an acronym of a domain without provider sets nothing
		assertEquals(EInterpretationCategory.Undefined, categoryOf(
				"<html><body><acronym domainId=\"OTHER\" id=\"2\">x</acronym></body></html>"));
	}

	@Test
	void plainTextHoldsTheBlockTextsAtTheOffsetsOfTheEditorDocument() {
		final TextBlockDocument document = new TextBlockDocument();
		// Holds an escaped ampersand, an acronym with id 3, and a customacronym with an escaped
		// less-than, so that decoding, acronym lookup and custom text are all tested at once.
		document.setText("<html><body>a &amp; b: <acronym domainId=\"TEST\" id=\"3\">x</acronym> and "
				+ "<customacronym>c &lt; d</customacronym>.</body></html>");
		final String plainText = document.getPlainText();
		assertEquals("a & b: Sinus rhythm and c < d.", plainText);

		final InterpretationDocument editorDocument = new InterpretationDocument();
		editorDocument.setTextBlockDocument(document);
		for (final TextBlockItem item : editorDocument.getTextBlocks()) {
			// The block's own text still holds the escaped "&lt;", so it is decoded before
			// comparing; for example, plain text 7 to 19 is "Sinus rhythm", right after "a & b: ".
			assertEquals(item.getTextBlock().getText().replace("&lt;", "<"),
					plainText.substring(item.getStartPosition(), item.getEndPosition()));
		}
	}

	/**
	 * Follows the HTML through TextBlockDocument and InterpretationDocument to its text block
	 * refs, then to a category.
	 */
	private static EInterpretationCategory categoryOf(final String html) {
		final TextBlockDocument document = new TextBlockDocument();
		document.setText(html);
		final InterpretationDocument editorDocument = new InterpretationDocument();
		editorDocument.setTextBlockDocument(document);
		return InterpretationUtils.identifyInterpretationCategory(editorDocument.getTextBlockRefs());
	}

	private static Interpretation interpretation(final String describedDateTime) {
		final Interpretation interpretation = new Interpretation();
		// Null stays null for the undated case; any other string must be an ISO zoned date-time,
		// or parse throws.
		interpretation.setDescribedDateTime(describedDateTime == null ? null : ZonedDateTime.parse(describedDateTime));
		return interpretation;
	}
}
