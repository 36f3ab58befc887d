/*
 * Builds a validated interpretation that has a document, one acronym reference and a responsible
 * person. It then checks that clone copies the document, the references and the person deeply
 * while staying equal, and that createCopy keeps the document, mode and category but drops the
 * validation.
 */
package ch.schiller.ecg.pdms.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.ZonedDateTime;

import org.junit.jupiter.api.Test;

/**
 * Copies of interpretations: a clone is equal and independent, a created copy only takes the
 * content.
 */
class InterpretationTest {

	@Test
	void cloneIsEqualButIndependentAndCreateCopyLeavesTheValidationBehind() {
		final Interpretation original = new Interpretation();
		final TextBlockDocument document = new TextBlockDocument();
		document.setText("<html><body>Sinus rhythm</body></html>");
		final TextBlockRef ref = new TextBlockRef();
		ref.setDomainId("ETM");
		ref.setAcronymId("1");
		document.addTextBlockRef(ref);
		original.setDocument(document);
		original.setMode(EInterpretationMode.Auto);
		original.setCategory(EInterpretationCategory.Normal);
		final ResponsiblePerson person = new ResponsiblePerson();
		person.setName("Dr. A");
		original.setValidated((byte) 1);
		original.setValidatedBy(person);
		original.setValidatedDateTime(ZonedDateTime.parse("2020-01-01T10:00:00Z"));

		// Right after cloning, the clone is equal to the original and has the same hash.
		final Interpretation clone = original.clone();
		assertEquals(original, clone);
		assertEquals(original.hashCode(), clone.hashCode());
		// Changes the clone's text, references and person name; the original keeps all three, so
		// each one was copied.
		clone.getDocument().setText("changed");
		clone.getDocument().getTextBlockRefs().clear();
		clone.getValidatedBy().setName("Dr. B");
		assertEquals("<html><body>Sinus rhythm</body></html>", original.getDocument().getText());
		assertEquals(1, original.getDocument().getTextBlockRefs().size());
		assertEquals("Dr. A", original.getValidatedBy().getName());
		// The changed clone is no longer equal, so equality takes the document and person contents
		// into account.
		assertNotEquals(original, clone);

		// The copy is made from the original, whose validation is still set.
		final Interpretation copy = original.createCopy();
		assertEquals(original.getDocument(), copy.getDocument());
		assertEquals(EInterpretationMode.Auto, copy.getMode());
		assertEquals(EInterpretationCategory.Normal, copy.getCategory());
		// validated falls from 1 to 0, and validatedBy becomes null.
		assertEquals(0, copy.getValidated());
		assertNull(copy.getValidatedBy());
		// Editing the copy's document leaves the original's text unchanged, so the document is
		// copied too.
		copy.getDocument().setText("edited");
		assertEquals("<html><body>Sinus rhythm</body></html>", original.getDocument().getText());
	}
}
