/*
 * Runs PatientIdValidator on the FX thread against a bare TextField. With no id system set, any
 * text yields no messages. Once the system property is AHV, the check digit is tested, and a bad
 * one produces exactly one warning aimed at the field.
 */
package ch.schiller.ui.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ecg.pdms.model.idsystem.EPatientIdSystem;
import ch.schiller.testutil.Fx;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.TextField;

import org.controlsfx.validation.Severity;
import org.controlsfx.validation.ValidationMessage;
import org.controlsfx.validation.ValidationResult;
import org.junit.jupiter.api.Test;

class PatientIdValidatorTest {

	/** Any id passes without an id system; under AHV a wrong check digit gives a warning on the field. */
	@Test
	void passesOrWarnsUnderIdSystem() {
		Fx.run(() -> {
			final TextField field = new TextField();
			final PatientIdValidator validator = new PatientIdValidator();
			assertTrue(validator.apply(field, "12345").getMessages().isEmpty());

			validator.systemTypeProperty().set(EPatientIdSystem.AHV);
			// The two AHV numbers differ only in their last digit, so the warning comes from the
			// check digit alone.
			assertTrue(validator.apply(field, "756.9217.0769.85").getMessages().isEmpty());
			final ValidationResult wrong = validator.apply(field, "756.9217.0769.86");
			assertEquals(List.of(Severity.WARNING), wrong.getMessages().stream().map(ValidationMessage::getSeverity).collect(Collectors.toList()));
			// The message targets the field passed to apply, which is how a decoration finds the
			// control to mark.
			assertEquals(field, wrong.getMessages().iterator().next().getTarget());
			assertEquals("The patient ID is not valid.", wrong.getMessages().iterator().next().getText());
		});
	}
}
