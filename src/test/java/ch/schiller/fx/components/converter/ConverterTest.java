/*
 * Checks that the display converters turn values into the shown text and, where they parse, read
 * that text back to the same value. Numbers are built with the platform's decimal separator so the
 * checks hold in any locale, and date and time formats come from fixed properties. The second test
 * covers how LocalDateConverter treats future and impossible dates, returning empty text or null
 * in one mode and throwing in another, and the birth-date text built with an age.
 */
package ch.schiller.fx.components.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ch.schiller.ecg.pdms.model.EDateFormat;
import ch.schiller.ecg.pdms.model.EHeight;
import ch.schiller.ecg.pdms.model.EInterpretationCategory;
import ch.schiller.ecg.pdms.model.ETimeFormat;
import ch.schiller.ecg.pdms.model.EWeight;
import ch.schiller.settings.regional.ECountry;
import ch.schiller.settings.regional.ELanguage;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.text.DecimalFormatSymbols;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;

import javafx.beans.property.SimpleObjectProperty;

import org.junit.jupiter.api.Test;

class ConverterTest {

	/**
	 * The locale's decimal separator, used wherever a converter formats or parses fractions.
	 */
	private static final String SEP = String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator());
	private static final SimpleObjectProperty<EDateFormat> DATE = new SimpleObjectProperty<>(EDateFormat.Format1);
	private static final SimpleObjectProperty<ETimeFormat> TIME = new SimpleObjectProperty<>(ETimeFormat.Format2);
	/**
	 * 13:30:15 in the system zone, so the 12-hour formats show 01:30:15 PM.
	 */
	private static final ZonedDateTime AFTERNOON = ZonedDateTime.of(2020, 2, 1, 13, 30, 15, 0, ZoneId.systemDefault());

	@Test
	void convertersShowValuesAndReadBackWhatTheyShow() {
		// 30 months is 2 years and 6 months; only the whole years are shown.
		assertEquals("2 years", new AgeConverter("-").toString(Period.ofMonths(30)));
		assertEquals("1 month", new PeriodToAgeStringConverter("-").toString(Period.ofMonths(1)));
		// A negative period shows the placeholder handed to the constructor.
		assertEquals("-", new AgeConverter("-").toString(Period.ofMonths(-1)));
		assertEquals(new BigDecimal("2.5"), new BigDecimalConverter("#0.#").fromString("2" + SEP + "5"));
		// Text the pattern cannot parse gives null, not an exception.
		assertNull(new BigDecimalConverter("#0.#").fromString("x"));
		assertEquals(EInterpretationCategory.Normal, new CategoryConverter().fromString(new CategoryConverter().toString(EInterpretationCategory.Normal)));
		assertEquals("Switzerland", new CountryStringConverter(new SimpleObjectProperty<>(ELanguage.en)).toString(ECountry.CH));
		final LanguageStringConverter language = new LanguageStringConverter();
		assertEquals("Deutsch - de", language.toString(ELanguage.de));
		assertEquals(ELanguage.de, language.fromString(language.toString(ELanguage.de)));
		// 3725 seconds is 1 hour, 2 minutes and 5 seconds.
		assertEquals("01:02:05", new DurationConverter().toString(Duration.ofSeconds(3725)));
		final HeightConverter height = new HeightConverter(new SimpleObjectProperty<>(EHeight.cm));
		// Heights are held in tenths of a centimetre, so 175.5 cm is 1755.
		assertEquals(1755, height.fromString("175" + SEP + "5"));
		assertEquals("175" + SEP + "5", height.toString(1755));
		final WeightConverter weight = new WeightConverter(new SimpleObjectProperty<>(EWeight.lb));
		// Weights are held in grams: 73,000 g is about 160.94 lb, shown with one decimal as 160.9.
		assertEquals("160" + SEP + "9", weight.toString(73_000));
		// 161 lb times 453.59237 g is 73,028.4 g, cut to 73,028.
		assertEquals(73_028, weight.fromString("161"));
		assertEquals(1234, new IntegerConverter(true).fromString(new IntegerConverter(true).toString(1234)));
		// 16,777,217 is 2^24 + 1, the first integer a float cannot hold, so this round trip
		// catches any loss through float.
		assertEquals(16_777_217, new IntegerConverter(true).fromString(new IntegerConverter(true).toString(16_777_217)));
		assertNull(new IntegerConverter(false).fromString("1" + SEP + "5"));
		// The true flag puts a "Folder:" line above the last path element.
		assertEquals("Folder:\nb", new PathConverter(true).toString(Path.of("a", "b")));
		assertEquals("Dr. Who", new ResponsiblePersonNameConverter().fromString("Dr. Who").getName());
		assertEquals("-", new VisitIdConverter().toString(null));
		assertEquals("01.02.2020 01:30:15 PM", new LocalDateTimeConverter(true, DATE, TIME).toString(AFTERNOON.toLocalDateTime()));
		assertEquals("01:30 PM", new LocalTimeConverter(false, TIME).toString(LocalTime.of(13, 30)));
		assertEquals("01:30:15 PM", new ZonedAsLocalTimeConverter(true, TIME).toString(AFTERNOON));
		final ZonedAsLocalDateTimeConverter dateTime = new ZonedAsLocalDateTimeConverter(false, DATE, TIME);
		// Without seconds the shown text drops 15 seconds, so reading it back gives the time at
		// second 0.
		assertEquals(AFTERNOON.withSecond(0), dateTime.fromString(dateTime.toString(AFTERNOON)));
		final ZonedAsLocalDateConverter date = new ZonedAsLocalDateConverter(DATE);
		// A date-only text reads back as the start of that day in the system zone.
		assertEquals(AFTERNOON.toLocalDate().atStartOfDay(ZoneId.systemDefault()), date.fromString(date.toString(AFTERNOON)));
		// Null shows as text that reads back as null, so a cleared field stays empty.
		assertNull(date.fromString(date.toString(null)), "a cleared field");
		assertNull(dateTime.fromString(dateTime.toString(null)));
	}

	@Test
	void localDatesRefuseFutureAndInvalidText() {
		final LocalDate tomorrow = LocalDate.now().plusDays(1);
		final LocalDateConverter pastOnly = new LocalDateConverter(DATE, false, true);
		// A future date shows as empty text when future dates are refused.
		assertEquals("", pastOnly.toString(tomorrow));
		assertNull(pastOnly.fromString(EDateFormat.Format1.formatLocalDate(tomorrow)));
		// 30 February is impossible; this converter gives null instead of throwing.
		assertNull(pastOnly.fromString("30.02.2020"));
		assertEquals(LocalDate.of(2020, 2, 1), pastOnly.fromString("01.02.2020"));
		// With the other flags the same impossible date makes parsing throw.
		assertThrows(DateTimeParseException.class, () -> new LocalDateConverter(DATE, true, false).fromString("30.02.2020"));
		assertEquals("30.10.1973 (45 years)", new DateOfBirthAndAgeConverter().toString(EDateFormat.Format1, LocalDate.of(1973, 10, 30), Period.ofYears(45)));
		// A future birth date shows no date, and a null age shows as "--".
		assertEquals(" (--)", new DateOfBirthAndAgeConverter().toString(EDateFormat.Format1, tomorrow, null), "a birth date in the future is not shown");
	}
}
