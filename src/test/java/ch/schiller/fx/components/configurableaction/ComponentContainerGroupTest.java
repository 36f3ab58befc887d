/*
 * Checks that placing a host action in a cell of a ComponentContainerGroup while edit mode is on
 * stores it in the bound layout setting and shows the host's own graphic in that cell. The test
 * then feeds in a layout naming an unknown key and deletes it from edit mode. The layout is
 * written back to the setting only once edit mode is switched off, so each check of the setting
 * follows a switch to false.
 */
package ch.schiller.fx.components.configurableaction;

import static ch.schiller.fx.components.UserInput.inScene;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.testutil.Fx;

import java.util.List;
import java.util.Set;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.layout.GridPane;

import org.junit.jupiter.api.Test;

class ComponentContainerGroupTest {

	@Test
	void actionPlacedInEditModeIsStoredAndShownInItsCell() {
		Fx.run(() -> {
			final ComponentContainerGroup group = new ComponentContainerGroup();
			final ComponentContainer first = new ComponentContainer(0, 0);
			final ComponentContainer second = new ComponentContainer(1, 0);
			group.addContainer(first);
			group.addContainer(second);
			// The group's layout property is bound both ways to this setting, so layouts set by
			// the group reach the setting and layouts set on the setting reach the group.
			final XMLSettingsProperty<ActivityConfig> setting = new XMLSettingsProperty<>("bar", "Bar", new ActivityConfig());
			group.layoutSettingProperty().bindBidirectional(setting);
			final HostAction print = new HostAction("print");
			final HostAction save = new HostAction("save");
			group.setConfigurableActions(List.of(print, save));
			final GridPane grid = new GridPane();
			grid.addRow(0, first, second);
			inScene(grid);

			group.actionEditModeProperty().set(true);
			// The menu in a cell is looked up while edit mode is on; choosing the "save" entry
			// places that action in the first cell, at column 0, row 0.
			menu(first).getItems().stream().filter(item -> "save".equals(item.getText())).findFirst().orElseThrow().fire();
			// The entry at index 1 of the other cell's menu is expected to be save, which is now
			// placed and so offered nowhere else.
			assertTrue(menu(second).getItems().get(1).isDisable(), "an action is placed only once");
			group.actionEditModeProperty().set(false);
			// The stored layout holds exactly one element, cell (0, 0) with key "save", and
			// nothing for the empty second cell.
			assertEquals(new ActivityConfig(Set.of(new ActivityConfigElement(0, 0, "save"))), setting.get());
			// Writing the layout to text and reading it back through the setting's converter must
			// give an equal layout.
			assertEquals(setting.get(), setting.getConverter().fromString(setting.getConverter().toString(setting.get())));
			assertSame(save, first.actionProperty().get());
			// The very node the host returns from getActionGraphic is found as the cell's first
			// ".button", so the cell shows it as it is.
			assertSame(save.graphic, first.lookup(".button"), "the host's action shows in its cell");
			assertNull(second.actionProperty().get());

			// A layout set from outside replaces the placement: the first cell is emptied and the
			// second names a key no action has.
			setting.set(new ActivityConfig(Set.of(new ActivityConfigElement(1, 0, "gone"))));
			assertNull(first.actionProperty().get());
			group.actionEditModeProperty().set(true);
			// In edit mode a cell whose stored key matches no action shows the unknown hint
			// instead of an action.
			assertTrue(second.lookup("#UnknownHintLabel").isVisible());
			((Button) second.lookup("#DeleteButton")).fire();
			group.actionEditModeProperty().set(false);
			// Deleting the unknown entry and leaving edit mode writes an empty layout.
			assertTrue(setting.get().getElements().isEmpty());
		});
	}

	private static MenuButton menu(final ComponentContainer container) {
		return (MenuButton) container.lookup("#MenuButton");
	}

	/**
	 * An action as a host program hands it in.
	 */
	private static final class HostAction implements IConfigurableAction {
		private final String key;
		/**
		 * Made once per action, so repeated calls return the same node and the identity check
		 * above can hold.
		 */
		private final Node graphic;

		HostAction(final String key) {
			this.key = key;
			this.graphic = new Button(key);
		}

		@Override
		public String getKey() {
			return key;
		}

		@Override
		public StringProperty displayNameProperty() {
			// A fresh property on each call, whose text is always the key.
			return new SimpleStringProperty(key);
		}

		@Override
		public Node createConfigMenuGraphic() {
			return new Label(key);
		}

		@Override
		public Node getActionGraphic() {
			return graphic;
		}

		@Override
		public BooleanExpression hasPrivilegeExpression() {
			// Always true, so every action is available to place.
			return new SimpleBooleanProperty(true);
		}

		@Override
		public void dispose() {
		}
	}
}
