package ch.schiller.ecg.pdms.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;

import org.junit.jupiter.api.Test;

/**
 * The date and time formats: masks, formatting and strict parsing.
 */
class DateTimeFormatTest {

	@Test
	void dateFormatsHaveOneHashPerDigitAndRefuseDaysThatDoNotExist() {
		final LocalDate date = LocalDate.of(2020, 2, 9);
		assertEquals("##.##.####", EDateFormat.Format1.getFormatterMask());
		assertEquals("09.02.2020", EDateFormat.Format1.formatLocalDate(date));
		assertEquals("02/09/2020", EDateFormat.Format2.formatLocalDate(date));
		assertEquals(date, EDateFormat.Format4.parseLocalDate("09/02/2020"));
		for (final EDateFormat format : EDateFormat.values()) {
			assertEquals(format.getFormatterMask().length(), format.formatLocalDate(date).length());
			assertEquals(date, format.parseLocalDate(format.formatLocalDate(date)));
		}

		assertThrows(DateTimeParseException.class, () -> EDateFormat.Format1.parseLocalDate("30.02.2020"));
		assertThrows(DateTimeParseException.class, () -> EDateFormat.Format1.parseLocalDate("2020-02-09"));
	}

	@Test
	void twelveHourFormatReadsAndWritesAmAndPm() {
		assertEquals(LocalTime.of(19, 30), LocalTime.parse("07:30 PM", ETimeFormat.Format2.getFormatterWithoutSeconds()));
		assertEquals(LocalTime.of(0, 15), LocalTime.parse("12:15 AM", ETimeFormat.Format2.getFormatterWithoutSeconds()));
		assertEquals("01:45:10 PM", ETimeFormat.Format2.getFormatterWithSeconds().format(LocalTime.of(13, 45, 10)));
		assertEquals("13:45:10", ETimeFormat.Format1.getFormatterWithSeconds().format(LocalTime.of(13, 45, 10)));
		assertThrows(DateTimeParseException.class, () -> LocalTime.parse("13:30 PM", ETimeFormat.Format2.getFormatterWithoutSeconds()));
	}

	@Test
	void timeScaleResolutionFollowsTheSpanOfTheScale() {
		assertEquals("1:02:05", ETimeScaleFormat.formatDuration(3_725_000, 7_200_000));
		assertEquals("0:05", ETimeScaleFormat.formatDuration(5_000, 60_000));
	}
}
