/*
 * Drives a DefaultRhythmSelector through its add menu, the lead choice box of a row and a row's
 * delete button, then round-trips the resulting DefaultLeadConfig through the XMLSettingsProperty
 * converter's string form. The stored value must answer per lead configuration and lead order,
 * fall back to the default lead where no row exists, restore unchanged into a fresh selector, and
 * show empty boxes when nothing is chosen. Every step runs inside Fx.run because the selectors are
 * live scene nodes.
 */
package ch.schiller.fx.components.leadconfig;

import static ch.schiller.fx.components.UserInput.inScene;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.testutil.Fx;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;

import org.junit.jupiter.api.Test;

class DefaultRhythmSelectorTest {

	@Test
	void aDefaultRhythmLeadIsKeptPerLeadConfiguration() {
		Fx.run(() -> {
			final XMLSettingsProperty<DefaultLeadConfig> setting = new XMLSettingsProperty<>("rhythm", "Rhythm", new DefaultLeadConfig());
			final DefaultRhythmSelector selector = inScene(new DefaultRhythmSelector(FXCollections.observableArrayList(ELeadConfiguration.Standard12)));
			// The add menu offers each lead configuration from the constructor list that has no
			// row yet; firing its only item creates the Standard12 row.
			final MenuButton add = (MenuButton) selector.lookup(".menu-button");
			assertEquals(List.of("Standard 12 leads"), add.getItems().stream().map(item -> item.getText()).toList());
			add.getItems().get(0).fire();
			assertTrue(add.getItems().isEmpty(), "a configured lead configuration is not offered again");
			@SuppressWarnings("unchecked")
			final ChoiceBox<Object> rowSelector = (ChoiceBox<Object>) selector.lookupAll(".lead-selector").toArray()[1];
			rowSelector.setValue(EECGSignal.ECG_aVR);
			setting.set(selector.getSettingValue());

			// Writing the value to a string and parsing it back checks that the converter keeps
			// every row, not only the in-memory object.
			final DefaultLeadConfig stored = setting.getConverter().fromString(setting.getConverter().toString(setting.get()));
			assertEquals(EECGSignal.ECG_I, stored.getDefaultLead());
			assertEquals(EECGSignal.ECG_aVR, stored.getSignalForLeadConfig(ELeadConfiguration.Standard12, ELeadOrder.STANDARD));
			// The one choice made for the standard order also answers the Cabrera order, here as
			// ECG_NaVR.
			assertEquals(EECGSignal.ECG_NaVR, stored.getSignalForLeadConfig(ELeadConfiguration.Standard12, ELeadOrder.CABRERA));
			// A configuration without a row falls back to the default lead.
			assertEquals(EECGSignal.ECG_I, stored.getSignalForLeadConfig(ELeadConfiguration.UNDEFINED, ELeadOrder.CABRERA));

			final DefaultRhythmSelector reopened = inScene(new DefaultRhythmSelector(FXCollections.observableArrayList(ELeadConfiguration.Standard12)));
			reopened.setSettingValue(stored);
			assertEquals(stored, reopened.getSettingValue());
			// The first plain Button in the reopened selector deletes the row, after which
			// Standard12 is offered in the add menu again.
			reopened.lookupAll(".button").stream().filter(Button.class::isInstance).map(Button.class::cast).findFirst().orElseThrow().fire();
			assertEquals(1, ((MenuButton) reopened.lookup(".menu-button")).getItems().size(), "a deleted row is offered again");

			// With UNDEFINED and an empty config, neither the default box nor the new row's box
			// has a lead chosen.
			final DefaultRhythmSelector noLeads = inScene(new DefaultRhythmSelector(FXCollections.observableArrayList(ELeadConfiguration.UNDEFINED)));
			noLeads.setSettingValue(new DefaultLeadConfig());
			((MenuButton) noLeads.lookup(".menu-button")).getItems().get(0).fire();
			// Applying CSS builds the box skins, so the label each lookup reads exists.
			noLeads.applyCss();
			assertEquals(List.of("", ""), noLeads.lookupAll(".lead-selector").stream().map(box -> ((Label) box.lookup(".label")).getText()).toList(),
					"no lead chosen shows empty boxes");
		});
	}
}
