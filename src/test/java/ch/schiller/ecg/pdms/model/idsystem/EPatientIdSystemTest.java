package ch.schiller.ecg.pdms.model.idsystem;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The patient ID rules of the identification systems.
 */
class EPatientIdSystemTest {

	@Test
	void ahvNumbersNeedTheirFormAndCheckDigitWhileNoneTakesAnything() {
		final IPatientIdFormat ahv = EPatientIdSystem.AHV.createFormat();
		assertTrue(ahv.isPatientIdValid("7569217076985"));
		assertFalse(ahv.isPatientIdValid("757.9217.0769.85"));
		assertFalse(ahv.isPatientIdValid("756.9217.076985"));
		assertFalse(ahv.isPatientIdValid(null));
		assertTrue(EPatientIdSystem.None.createFormat().isPatientIdValid("any id"));
	}
}
