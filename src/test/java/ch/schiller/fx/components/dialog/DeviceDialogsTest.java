/*
 * Fills the vital-sign dialogs through their text fields and checks that OK stays disabled for
 * out-of-range or unchanged values and that the getters return what was typed. Each dialog blocks
 * in showAndWait, so its typing and OK press are registered beforehand with whenDialogShows. The
 * undervoltage test registers a recording IShutdown in ServiceLookup, shows the dialog only once
 * the battery state is empty, and relies on real sleeps to watch the countdown, a recovery that
 * closes it and a full run that shuts down.
 */
package ch.schiller.fx.components.dialog;

import static ch.schiller.fx.components.UserInput.showingDialog;
import static ch.schiller.fx.components.UserInput.type;
import static ch.schiller.fx.components.UserInput.whenDialogShows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.pdms.model.event.LactateEvent;
import ch.schiller.ecg.pdms.model.event.NIBPEvent;
import ch.schiller.services.IShutdown;
import ch.schiller.services.spi.battery.BatteryStateServiceStandIn;
import ch.schiller.services.spi.battery.EBatteryState;
import ch.schiller.testutil.Fx;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

class DeviceDialogsTest {

	/**
	 * The locale's decimal separator, so typed and shown decimals match the current locale.
	 */
	private static final String SEP = String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator());

	@Test
	void vitalSignDialogsReturnWhatWasTypedAndRefuseOutOfRangeValues() {
		Fx.run(() -> {
			final BloodPressureDialog bloodPressure = new BloodPressureDialog(null, true);
			whenDialogShows(pane -> {
				enter(pane, "#SystolicBPTextField", "120");
				// A diastolic of 130 above a systolic of 120 keeps OK disabled.
				enter(pane, "#DiastolicBPTextField", "130");
				assertTrue(ok(pane).isDisabled(), "systolic must be above diastolic");
				enter(pane, "#DiastolicBPTextField", "301");
				assertTrue(ok(pane).isDisabled(), "out of range");
				enter(pane, "#DiastolicBPTextField", "80");
				ok(pane).fire();
			});
			assertEquals(ButtonBar.ButtonData.OK_DONE, bloodPressure.showAndWait().orElseThrow().getButtonData());
			assertEquals(120, bloodPressure.getSystolicBP());
			assertEquals(80, bloodPressure.getDiastolicBP());
			// A dialog opened on an event with the same 120/80 values cannot be confirmed until
			// something changes.
			assertTrue(ok(new BloodPressureDialog(new NIBPEvent(EEventType.MANUAL_NIBP, 0, 120, 80), false).getDialogPane()).isDisabled(), "unchanged values");

			final LactateDialog lactate = new LactateDialog(false, new LactateEvent(65_000, (short) 250, "after run"));
			// The event time of 65,000 ms shows as 00:01:05 in the header.
			assertEquals("Lactate at 00:01:05", lactate.getHeaderText());
			whenDialogShows(pane -> {
				// The stored 250 shows as 2.5, so lactate is held in tenths; 3.5 is later read
				// back as 350.
				assertEquals("2" + SEP + "5", ((TextField) pane.lookup("#LactateNumberTextField")).getText());
				enter(pane, "#LactateNumberTextField", "20" + SEP + "5");
				// 20.5 is out of range.
				assertTrue(ok(pane).isDisabled());
				enter(pane, "#LactateNumberTextField", "3" + SEP + "5");
				ok(pane).fire();
			});
			lactate.showAndWait();
			assertEquals((short) 350, lactate.getLactate());
			assertEquals("after run", lactate.getDescription());

			final SpO2Dialog spo2 = new SpO2Dialog();
			whenDialogShows(pane -> {
				enter(pane, "#SPO2NumberTextField", "101");
				// 101 is above the allowed range.
				assertTrue(ok(pane).isDisabled());
				enter(pane, "#SPO2NumberTextField", "97");
				ok(pane).fire();
			});
			spo2.showAndWait();
			assertEquals(97, spo2.getSpO2());

			whenDialogShows(pane -> ((Button) pane.lookup("#DiscardButton")).fire());
			// Discarding the ongoing recording answers with the OK button data.
			assertEquals(ButtonBar.ButtonData.OK_DONE, new CancelOngoingRecordingDialog().showAndWait().orElseThrow().getButtonData());
		});
	}

	@Test
	void undervoltageDialogCountsDownAndThenShutsDown() throws InterruptedException {
		final List<Boolean> shutdowns = new ArrayList<>();
		// Records every argument shutdown is called with, so the check below can see both how
		// often and with which flag.
		final IShutdown shutdown = shutdowns::add;
		ServiceLookup.add(shutdown);
		try {
			final BatteryStateServiceStandIn battery = Fx.call(BatteryStateServiceStandIn::new);
			final UndervoltageShutdownDialog dialog = Fx.call(() -> new UndervoltageShutdownDialog(battery));
			Fx.run(() -> {
				// Showing does nothing while the battery still has charge.
				dialog.show();
				assertTrue(showingDialog().isEmpty(), "nothing is shown while the battery is not empty");
				battery.setBatteryState(EBatteryState.Empty);
				dialog.show();
			});
			// the count shows 19 from 0.5 s to 1.5 s after the start
			Thread.sleep(1000);
			Fx.run(() -> {
				assertTrue(showingDialog().orElseThrow().getContentText().contains("shuts down in 19 seconds"), showingDialog().get().getContentText());
				// Mains power again, after which the dialog is expected to close on its own.
				battery.setBatteryState(EBatteryState.Mains);
			});
			Thread.sleep(500);
			Fx.run(() -> {
				assertTrue(showingDialog().isEmpty(), "a recovered battery closes the dialog");
				battery.setBatteryState(EBatteryState.Empty);
				dialog.show();
			});
			// The countdown starts near 20 seconds, so 21 seconds lets it run out before FX work
			// is flushed.
			Thread.sleep(21_000);
			Fx.waitForFx();
			// Exactly one shutdown call, with true.
			assertEquals(List.of(true), shutdowns);
			Fx.run(dialog::hide);
		} finally {
			// Removed even when a check fails, since ServiceLookup is static and later tests would
			// see this service.
			ServiceLookup.remove(shutdown);
		}
		// Nothing is left showing once the dialog has been hidden.
		assertFalse(Fx.call(() -> showingDialog().isPresent()));
	}

	private static Button ok(final DialogPane pane) {
		// The OK button is found by its button data, not by a fixed ButtonType, so it works
		// whatever type each dialog uses.
		return (Button) pane.lookupButton(pane.getButtonTypes().stream().filter(t -> t.getButtonData() == ButtonBar.ButtonData.OK_DONE)
				.findFirst().orElseThrow());
	}

	private static void enter(final DialogPane pane, final String fieldId, final String text) {
		final TextField field = (TextField) pane.lookup(fieldId);
		// Selects the whole text first so typing replaces the old value rather than adding to it.
		field.selectAll();
		type(field, text);
	}
}
