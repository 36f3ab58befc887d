package ch.schiller.ecg.pdms.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;

import org.junit.jupiter.api.Test;

/**
 * The date formats: masks, formatting and strict parsing.
 */
class DateTimeFormatTest {

	@Test
	void dateFormatsHaveOneHashPerDigitAndRefuseOtherForms() {
		final LocalDate date = LocalDate.of(2020, 2, 9);
		assertEquals("##.##.####", EDateFormat.Format1.getFormatterMask());
		assertEquals("09.02.2020", EDateFormat.Format1.formatLocalDate(date));
		assertEquals("02/09/2020", EDateFormat.Format2.formatLocalDate(date));
		assertEquals(date, EDateFormat.Format4.parseLocalDate("09/02/2020"));
		for (final EDateFormat format : EDateFormat.values()) {
			assertEquals(format.getFormatterMask().length(), format.formatLocalDate(date).length());
			assertEquals(date, format.parseLocalDate(format.formatLocalDate(date)));
		}

		assertThrows(DateTimeParseException.class, () -> EDateFormat.Format1.parseLocalDate("2020-02-09"));
	}
}
