package ch.schiller.ecg.pdms.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ch.schiller.fx.components.datetime.DateTextField;
import ch.schiller.testutil.Fx;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;

import org.junit.jupiter.api.Test;

/**
 * The date and time formats: masks, formatting and strict parsing.
 */
class DateTimeFormatTest {

	@Test
	void dateTextFieldFollowsTheMaskAndParsesWithTheChosenFormat() {
		Fx.start();
		final DateTextField field = Fx.call(() -> {
			final DateTextField dateField = new DateTextField(null, true);
			dateField.dateFormatProperty().set(EDateFormat.Format3);
			dateField.setText("20201231");
			return dateField;
		});
		assertEquals("9999-99-99", field.getInputMask());
		assertEquals("2020-12-31", field.getText());
		assertEquals(LocalDate.of(2020, 12, 31), field.validatedValueProperty().get());

		Fx.run(() -> field.setText("20210229"));
		assertNull(field.validatedValueProperty().get());
	}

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
		assertEquals("12.5 s", ETimeScaleFormat.formatDuration(12_500, 30_000));
		assertEquals("2:05", ETimeScaleFormat.formatDuration(125_000, 600_000));
		assertEquals("1:02:05", ETimeScaleFormat.formatDuration(3_725_000, 7_200_000));
		assertEquals("0:05", ETimeScaleFormat.formatDuration(5_000, 60_000));
	}
}
