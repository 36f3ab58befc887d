/*
 * Types digit sequences into masked date and time fields, steps the spinner pickers and picks a
 * time zone through its dialog, checking the validated values each gives. Each typing step moves
 * the caret to the start first, so the new digits overwrite the masked text. Work runs on the FX
 * thread through Fx, and a dialog's handler is registered before the button that opens it is
 * fired.
 */
package ch.schiller.fx.components.datetime;

import static ch.schiller.fx.components.UserInput.inScene;
import static ch.schiller.fx.components.UserInput.type;
import static ch.schiller.fx.components.UserInput.whenDialogShows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ecg.pdms.model.EDateFormat;
import ch.schiller.ecg.pdms.model.ETimeFormat;
import ch.schiller.fx.components.MaskTextField;
import ch.schiller.testutil.Fx;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ListView;
import javafx.scene.control.Spinner;
import javafx.scene.layout.VBox;

import org.controlsfx.validation.ValidationSupport;
import org.junit.jupiter.api.Test;

class DateTimeEntryTest {

	@Test
	void typedDatesAndTimesAreTakenInEachFormatAndPickersStepAndTheZoneIsSet() {
		final ValidationSupport support = Fx.call(ValidationSupport::new);
		final DateTextField date = Fx.call(() -> new DateTextField(support, false));
		Fx.run(() -> inScene(new VBox(date)));
		// Each entry means 1 February 2020: Format2 puts the month first, Format3 the year first,
		// and Format1 and Format4 the day first.
		final Map<EDateFormat, String> typed = Map.of(EDateFormat.Format1, "01022020", EDateFormat.Format2, "02012020",
				EDateFormat.Format3, "20200201", EDateFormat.Format4, "01022020");
		typed.forEach((format, digits) -> Fx.run(() -> {
			date.dateFormatProperty().set(format);
			date.positionCaret(0);
			type(date, digits);
			assertEquals(LocalDate.of(2020, 2, 1), date.validatedValueProperty().get(), format.name());
		}));
		Fx.run(() -> {
			date.positionCaret(0);
			// Overwrites the day and month, leaving 31.02.2020, which is no date, so the value is
			// cleared.
			type(date, "3102");
			assertNull(date.validatedValueProperty().get(), "31 February");
		});
		// Lets the pending FX work run so the validation message exists before it is checked.
		Fx.waitForFx();
		Fx.run(() -> {
			assertTrue(support.getHighestMessage(date).isPresent());
			date.setText(EDateFormat.Format4.formatLocalDate(LocalDate.now().plusDays(1)));
			assertNull(date.validatedValueProperty().get(), "no future dates");
		});

		Fx.run(() -> {
			final TimePicker time = new TimePicker(new ValidationSupport());
			inScene(new VBox(time));
			// The picker's first child is the masked text and the second the day-half button.
			final MaskTextField text = (MaskTextField) time.getChildren().get(0);
			text.positionCaret(0);
			type(text, "1330");
			assertEquals(LocalTime.of(13, 30), time.validatedValueProperty().get());
			text.positionCaret(0);
			// 25:61 is out of range, so the value is cleared.
			type(text, "2561");
			assertNull(time.validatedValueProperty().get());
			time.timeFormatProperty().set(ETimeFormat.Format2);
			((Button) time.getChildren().get(1)).fire();
			text.positionCaret(0);
			type(text, "0130");
			// After switching to 12-hour format and pressing the day-half button, typed 01:30 in
			// the afternoon gives 13:30.
			assertEquals(LocalTime.of(13, 30), time.validatedValueProperty().get(), "PM");
			time.validatedValueProperty().set(LocalTime.of(9, 5));
			// Setting 09:05 shows 09:05 in the field and AM on the button.
			assertEquals("09:05 AM", text.getText() + " " + ((Button) time.getChildren().get(1)).getText(), "a set time sets the day half");
			((Button) time.getChildren().get(1)).fire();
			// Toggling the half turns the shown 09:05 into 21:05.
			assertEquals(LocalTime.of(21, 5), time.validatedValueProperty().get(), "the day half converts the shown time again");
		});

		Fx.run(() -> {
			final LocalDatePicker datePicker = new LocalDatePicker(LocalDate.of(2020, 1, 31));
			((Spinner<?>) datePicker.lookup(".month")).increment();
			((Spinner<?>) datePicker.lookup(".day")).increment();
			// Only a month step landing on 29 February 2020, a leap year, and a day step rolling
			// over into the next month give 1 March.
			assertEquals(LocalDate.of(2020, 3, 1), datePicker.getDate());
			final LocalTimePicker timePicker = new LocalTimePicker(LocalTime.of(23, 59));
			((Spinner<?>) timePicker.lookup(".minute")).increment();
			((Spinner<?>) timePicker.lookup(".hour")).decrement(2);
			// 23:59 plus a minute carries to 00:00, and two hour steps back wrap to 22:00.
			assertEquals(LocalTime.of(22, 0), timePicker.getTime());
		});

		Fx.run(() -> {
			final SimpleObjectProperty<String> zone = new SimpleObjectProperty<>("Europe/Zurich");
			final TimeZoneSelector selector = new TimeZoneSelector(zone,
					List.of(TimeZone.getTimeZone("Europe/Zurich"), TimeZone.getTimeZone("America/New_York"), TimeZone.getTimeZone("UTC")), null);
			// Registered first because firing the selector's button opens the dialog and waits
			// until it closes.
			whenDialogShows(pane -> {
				@SuppressWarnings("unchecked")
				final ListView<String> groups = (ListView<String>) pane.lookup(".timezone-pane .list-view");
				groups.getSelectionModel().select("America");
				((Button) pane.lookupButton(ButtonType.OK)).fire();
			});
			((Button) selector.getChildren().get(1)).fire();
			// America holds only New York in the given list, so picking that group and confirming
			// stores its id.
			assertEquals("America/New_York", zone.get());
		});
	}
}
