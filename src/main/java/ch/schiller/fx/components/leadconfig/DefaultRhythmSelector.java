/*
 * A scrollable editor for DefaultLeadConfig. The top row picks the fallback signal and holds a
 * menu for adding lead configurations. Each added configuration gets its own row, with a signal
 * choice and a delete button. The add menu is rebuilt whenever the available or configured lists
 * change, so it offers only configurations without a row. setSettingValue replaces all rows from a
 * setting, and getSettingValue builds a new setting from the current selections. All signal lists
 * use STANDARD order.
 */
package ch.schiller.fx.components.leadconfig;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.InvalidationListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Side;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

/**
 * erlaubt es, fuer jede Leadkonfiguration ((Standard12 ...)
 * einen Default-Rhythmus zu definieren.
 */
public final class DefaultRhythmSelector extends ScrollPane {

	/**
	 * Supplied and changed by the caller; any change rebuilds the menu. A row whose configuration
	 * later disappears from this list stays.
	 */
	private final ObservableList<ELeadConfiguration> availableLeadConfigs;
	/**
	 * Rows in the order they were added. It decides what the menu hides and what getSettingValue
	 * writes.
	 */
	private final ObservableList<ConfigItem> configuredLeadConfigs = FXCollections.observableArrayList();
	
	private final ChoiceBox<ISignal> defaultLeadSelector;
	private final MenuButton addButton;	
	
	private final VBox vbox;
	private final HBox defaultLeadBox;
		
	public DefaultRhythmSelector(final ObservableList<ELeadConfiguration> availableLeadConfigs) {
		this.availableLeadConfigs = availableLeadConfigs;
		getStyleClass().add("defaultrhythmselector");
		
		// DefaultLead-Selector
		defaultLeadSelector = new ChoiceBox<>();
		defaultLeadSelector.getStyleClass().add("lead-selector");
		defaultLeadSelector.getItems().addAll(ELeadConfiguration.Standard12.getSignals(ELeadOrder.STANDARD));
		defaultLeadSelector.setConverter(new SignalConverter());
		// Ensures a selection exists even if setSettingValue is never called.
		defaultLeadSelector.getSelectionModel().selectFirst();		
		
		// Button zum hinzufügen weiterer Leadkonfigurationen
		addButton = new MenuButton(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.PLUS_CIRCLE));
		addButton.setPopupSide(Side.LEFT);
		
		// Builds the first menu here, since the listeners below fire only on later changes.
		rebuildMenu();
		
		// wenn fuer eine Leadkonfig. ein Rhythmus ausgewaehlt wird, diesen aus dem MenuButton entfernen
		availableLeadConfigs.addListener((InvalidationListener)o -> rebuildMenu());
		configuredLeadConfigs.addListener((InvalidationListener)o -> rebuildMenu());
				
		final Label caption = new Label(I18N.translate(DefaultRhythmSelector.class, "DefaultRhythmSelector.Any"));
		// With an unbounded max width and ALWAYS grow, the caption takes the spare space and
		// pushes the selector and button to the right.
		caption.setMaxWidth(Integer.MAX_VALUE);
		defaultLeadBox = new HBox(caption, defaultLeadSelector, addButton);
		defaultLeadBox.getStyleClass().add("hbox");
		HBox.setHgrow(caption, Priority.ALWAYS);
		HBox.setHgrow(defaultLeadSelector, Priority.NEVER);
		HBox.setHgrow(addButton, Priority.NEVER);
				
		// Haupt-Ordner
		vbox = new VBox();
		vbox.getStyleClass().add("vbox");
		vbox.getChildren().setAll(defaultLeadBox);
		
		// Hauptordner setzen
		setContent(vbox);
		setFitToWidth(true);
		setHbarPolicy(ScrollBarPolicy.NEVER);
	}
	
	/**
	 * erstellt das Menu zum hinzufuegen weiterer Leadkonfigurationen neu.
	 * (für bereits vorhandene wird kein MenuItem erstellt)
	 */
	private void rebuildMenu() {
		
		// ConfigItems, die bereits vorhanden sind ermitteln
		List<ELeadConfiguration> usedConfigs = configuredLeadConfigs.stream()
				.map(ConfigItem::getLeadConfig)
				.collect(Collectors.toList());
		
		List<MenuItem> items = new ArrayList<>();		
				
		// alle ausser den schon vorhanden/ausgewaehlten anlegen
		for (final ELeadConfiguration config : availableLeadConfigs) {
			if (usedConfigs.contains(config)) {
				continue;
			}
			
			MenuItem item = new MenuItem(EnumTranslator.translate(config));
			// Adding the row changes configuredLeadConfigs, whose listener rebuilds the menu and
			// drops this entry.
			item.setOnAction(e -> {
				addLeadConfig(config);
			});
			
			items.add(item);
		}
		
		// Liste sortieren
		items.sort((menu1, menu2) -> menu1.getText().compareTo(menu2.getText()));
		
		// setzen
		addButton.getItems().setAll(items);
	}
	
	/**
	 * The row is registered first, which triggers a menu rebuild, and is then shown. The row is
	 * returned so callers can preset its signal.
	 */
	private ConfigItem addLeadConfig(final ELeadConfiguration config) {
		ConfigItem configItem = new ConfigItem(config);
		configuredLeadConfigs.add(configItem);
		configItem.addToVBox();
		return configItem;
	}
	
	/**
	 * Clearing the list rebuilds the menu, and the vbox is reset to only the top row. A setting
	 * holding the same configuration in two items produces two rows, and the menu is rebuilt after
	 * each added row.
	 */
	public void setSettingValue(DefaultLeadConfig settingValue) {
		// UI-Elemente loeschen
		configuredLeadConfigs.clear();
		vbox.getChildren().setAll(defaultLeadBox);
		
		// Daten setzen
		defaultLeadSelector.getSelectionModel().select(settingValue.getDefaultLead());
		
		// leadConfigs setzen
		for (DefaultLeadConfigItem item : settingValue.getItems()) {
			ConfigItem configItem = addLeadConfig(item.getLeadConfiguration());
			configItem.setSelectedLead(item.getSignal());			
		}
	}
	
	public DefaultLeadConfig getSettingValue() {
		DefaultLeadConfig config = new DefaultLeadConfig();
		// The cast requires the selected signal to be an EECGSignal; any other ISignal throws
		// ClassCastException.
		config.setDefaultLead((EECGSignal) defaultLeadSelector.getSelectionModel().getSelectedItem());
 		
		// Rows with the same configuration and the same signal collapse into one item here.
		Set<DefaultLeadConfigItem> items = new HashSet<>();
		
		for (ConfigItem configItem : configuredLeadConfigs) {
			DefaultLeadConfigItem item = new DefaultLeadConfigItem();
			item.setLeadConfiguration(configItem.getLeadConfig());
			item.setSignal((EECGSignal) configItem.getSelectedLead());
			
			items.add(item);
		}
		
		config.setItems(items);
		
		return config;
	}
	
	/**
	 * verbindet Caption (Lead), Selector (Rhythmus) mit einem Loeschbutton.
	 */
	private class ConfigItem {
		private final ELeadConfiguration leadConfig;
		private final Label caption;
		private final ChoiceBox<ISignal> selector;
		private final Button deleteButton;
		/**
		 * Stays null until addToVBox runs; the delete button removes whatever this field holds.
		 */
		private HBox hbox;	
		
		/**
		 * Builds the controls without showing them; addToVBox must be called to place the row.
		 */
		public ConfigItem(final ELeadConfiguration leadConfig) {
			this.leadConfig = leadConfig;							
			caption = new Label(EnumTranslator.translate(leadConfig));
			caption.setMaxWidth(Integer.MAX_VALUE);
			selector = createLeadSelector(leadConfig);
			deleteButton = createDeleteButton();
	
			HBox.setHgrow(caption, Priority.ALWAYS);
			HBox.setHgrow(selector, Priority.NEVER);
			HBox.setHgrow(deleteButton, Priority.NEVER);
		}
		
		private ChoiceBox<ISignal> createLeadSelector(final ELeadConfiguration config) {
			ChoiceBox<ISignal> sel = new ChoiceBox<>();
			sel.getStyleClass().add("lead-selector");
			// Offers the signals of this row's configuration, with the first one preselected.
			sel.getItems().addAll(config.getSignals(ELeadOrder.STANDARD));
			sel.setConverter(new SignalConverter());
			sel.getSelectionModel().selectFirst();
			return sel;
		}
		
		private Button createDeleteButton() {
			Button button = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.TRASH));
			button.setOnAction(event -> {
				// The row is removed from the view and then from the list. The list removal
				// rebuilds the menu, so the configuration can be added again. ConfigItem does not
				// override equals, so the remove matches this exact instance.
				vbox.getChildren().remove(hbox);	
				configuredLeadConfigs.remove(this);
			});

			return button;
		}

		private void addToVBox() {
			hbox = new HBox(caption, selector, deleteButton);
			hbox.getStyleClass().add("hbox");
			vbox.getChildren().add(hbox);
		}

		public ELeadConfiguration getLeadConfig() {
			return leadConfig;
		}

		public ISignal getSelectedLead() {
			// Null if the configuration offers no signals.
			return selector.getSelectionModel().getSelectedItem();
		}
		
		public void setSelectedLead(ISignal signal) {
			selector.getSelectionModel().select(signal);
		}
	}
	
	/**
	 * Konverter, um zwischen Text und Signal umzuwandeln.
	 */
	private static class SignalConverter extends StringConverter<ISignal> {

		@Override
		public ISignal fromString(String string) {
			throw new UnsupportedOperationException(); // not needed
		}

		@Override
		public String toString(ISignal signal) {
			// Null maps to empty text, which the ChoiceBox shows when nothing is selected.
			return signal == null ? "" : signal.getDisplayName();
		}
		
	}
}
