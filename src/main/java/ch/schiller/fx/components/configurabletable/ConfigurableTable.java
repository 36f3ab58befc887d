package ch.schiller.fx.components.configurabletable;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.services.settings.ISettings;
import ch.schiller.services.settings.SettingsPropertyBase;
import ch.schiller.ui.workflow.ILifecycleComponent;
import ch.schiller.usermanagement.model.EPrivilege;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.IndexedCell;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.skin.TableColumnHeader;
import javafx.scene.control.skin.TableViewSkin;
import javafx.scene.control.skin.VirtualFlow;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.util.Callback;
import javafx.util.Pair;

import javax.annotation.Nonnull;

import org.controlsfx.control.action.Action;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Container that contains all configurable table specific stuff.
 *
 * @param <S> the type of the table entities
 * @param <ColumnType> the type of the table columns
 */
public abstract class ConfigurableTable<S, ColumnType extends IColumnDefinition> extends TableView<S> implements ILifecycleComponent {

	/**
	 * Logger used to display/persist information.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(ConfigurableTable.class);

	/**
	 * The unsorted items that back the items displayed by the table.
	 */
	private final ObservableList<S> backingItems = FXCollections.observableArrayList();

	/**
	 * Any change of the setting rebuilds every column. persistTableLayout detaches this listener
	 * while it writes, so the table's own saves do not trigger a rebuild.
	 */
	private final ChangeListener<TableConfig> settingListener = (observable, oldValue, newValue) -> generateColumns();

	private final List<MenuItem> menuItems = new ArrayList<>();
	private final ObservableList<MenuItem> selectedMenuItems = FXCollections.observableArrayList();
	private final List<IColumnListener<S>> columnListeners = new ArrayList<>();

	/**
	 * Stays empty until setColumnDefinitions is called, and until then generateColumns builds no
	 * columns.
	 */
	private Set<ColumnType> columnDefinitions = Collections.emptySet();

	private final ContextMenu headerMenu;
	private final MenuItem resetMenuItem;
	private final MenuItem elevateMenuItem;
	private final SeparatorMenuItem separator;

	private Consumer<S> onDoubleClick = null;

	private final SettingsPropertyBase<TableConfig> setting;

	/**
	 * Default constructor.
	 *
	 * @param setting the setting responsible for persisting the current state
	 */
	public ConfigurableTable(final SettingsPropertyBase<TableConfig> setting) {
		this.getStyleClass().add("configurable-table");
		this.setting = setting;

		this.headerMenu = new ContextMenu();
		this.headerMenu.setId("TableContextMenu");
		this.headerMenu.getStyleClass().add("table-context-menu");
		this.resetMenuItem = new MenuItem(I18N.translate(ConfigurableTable.class, "ConfigurableTable.Reset.Text"));
		this.resetMenuItem.setId("ResetMenuItem");
		resetMenuItem.setOnAction(event -> resetTableSettings());

		this.elevateMenuItem = new MenuItem(I18N.translate(ConfigurableTable.class, "ConfigurableTable.Elevate.Text"));
		this.elevateMenuItem.setId("ElevateMenuItem");
		elevateMenuItem.setOnAction(event -> elevateSettings());

		this.separator = new SeparatorMenuItem();

		this.setEditable(false);

		setColumnResizePolicy(new PercentageFullWidthResizePolicy(this));
		setRowFactory(tv -> createRow());

		// The table shows a sorted view of backingItems. Header sorting changes only the view, so
		// callers must edit getBackingItems() and must not replace the items.
		final SortedList<S> sortedItems = new SortedList<>(backingItems);
		sortedItems.comparatorProperty().bind(comparatorProperty());
		setItems(sortedItems);

		// Consumes Shift mouse events inside column headers, so the header never handles a
		// Shift-click.
		addEventFilter(MouseEvent.ANY, new MouseShiftDownFilter());
	}

	/**
	 * Adds a new column change listener to this table.
	 *
	 * @param listener the listener to add
	 */
	public final void addColumnListener(final IColumnListener<S> listener) {
		columnListeners.add(listener);
	}

	/**
	 * Removes an existing column change listener from this table.
	 *
	 * @param listener the listener to remove
	 */
	public final void removeColumnListener(final IColumnListener<S> listener) {
		columnListeners.remove(listener);
	}

	/**
	 * Sets the table's column definitions. These are the columns a user can choose to enable or disable.
	 *
	 * @param columnDefinitions the defined columns.
	 */
	public final void setColumnDefinitions(final Set<ColumnType> columnDefinitions) {
		this.columnDefinitions = columnDefinitions;

		// The default value must use each position once, and its column ids must equal the
		// definition ids exactly. Either mismatch throws IllegalStateException.
		final Set<Integer> usedPositions = new HashSet<>();
		setting.getDefaultValue().getElements().forEach(columnConfig -> {
			if (usedPositions.contains(columnConfig.getPosition())) {
				throw new IllegalStateException("The position for column " + columnConfig.getColumnId() + "is not unique");
			}

			usedPositions.add(columnConfig.getPosition());
		});

		final Set<String> settingIds = setting.getDefaultValue().getElements().stream().map(ColumnConfig::getColumnId).collect(Collectors.toSet());
		// Ids are compared as sets, so duplicate ids collapse before the comparison.
		final Set<String> definitionIds = columnDefinitions.stream().map(IColumnDefinition::getColumnId).collect(Collectors.toSet());

		if (!settingIds.equals(definitionIds)) {
			LOG.error(setting.getKeyName());
			LOG.error("Set IDs: {}", settingIds.stream().sorted((id1, id2) -> id1.compareTo(id2)).collect(Collectors.joining(", ")));
			LOG.error("Def IDs: {}", definitionIds.stream().sorted((id1, id2) -> id1.compareTo(id2)).collect(Collectors.joining(", ")));

			throw new IllegalStateException("The default value of the setting and the column definitions do not match. For each column definition there is, a default value must be defined and vice versa.");
		}

		generateColumns();
	}

	/**
	 * Sets a callback that should be executed if the user double clicks on a row.
	 *
	 * @param onDoubleClick the callback
	 */
	public final void setOnDoubleClick(final Consumer<S> onDoubleClick) {
		this.onDoubleClick = onDoubleClick;
	}

	/**
	 * Returns the column for the given column id or returns null if it does not exist.
	 *
	 * @param columnId the columnId to be found
	 *
	 * @return the {@link ConfigurableTableColumn} for the given columnId or null if the column does not exist
	 */
	@SuppressWarnings("unchecked")
	public final ConfigurableTableColumn getColumnForConfig(final String columnId) {
		for (final TableColumn<S, ?> column : getColumns()) {
			// this is safe, because the container only contains ConfigurableTableColumns
			final ConfigurableTableColumn<S, ?> ctc = (ConfigurableTableColumn<S, ?>) column;

			if (ctc.getColumnId().equals(columnId)) {
				return ctc;
			}
		}

		return null;
	}

	/**
	 * Controls the visibility of the elevate menu entry.
	 *
	 * @return the visibility property responsible for setting whether the 'elevate' entry should be visible in the header menu.
	 */
	public final BooleanProperty elevateVisibleProperty() {
		return elevateMenuItem.visibleProperty();
	}

	/**
	 * @param columnDefinition the column definition, a cell value factory needs to be created for
	 * @param <T> the type of the cell the value factory should be created for
	 *
	 * @return the cell value factory that belongs to the given column definition
	 */
	public abstract <T> Callback<TableColumn.CellDataFeatures<S, T>, ObservableValue<T>> createCellValueFactory(final ColumnType columnDefinition);

	/**
	 * @param columnDefinition the column definition a cell render needs to be created for
	 * @param <T> the type of the cell the renderer should be created for
	 *
	 * @return the cell renderer that belongs to the given column definition
	 */
	public abstract <T> Callback<TableColumn<S, T>, TableCell<S, T>> createCellRenderer(final ColumnType columnDefinition);

	@Override
	public void onResume() {
		updateHeaderMenu();

		// The entry stays disabled unless the user holds ElevateSettings. The binding stays live
		// until onPause unbinds it.
		elevateMenuItem.disableProperty().bind(ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.ElevateSettings).not());

		// Columns are rebuilt only when the setting changed while the table was paused. The
		// listener is added afterwards, so this rebuild happens once.
		if (!Objects.equals(generateTableConfig(), this.setting.get())) {
			generateColumns();
		}

		setting.addListener(settingListener);
	}

	@Override
	public void onPause() {
		// Saves the layout before the listener is removed. persistTableLayout adds the listener
		// again, so it must be removed last.
		persistTableLayout();

		elevateMenuItem.disableProperty().unbind();
		setting.removeListener(settingListener);
	}

	/**
	 * @return the unsorted backing list of the table items.
	 */
	public final ObservableList<S> getBackingItems() {
		return backingItems;
	}

	/**
	 * Persists the table layout (column settings, sort orders, etc.).
	 */
	private void persistTableLayout() {
		setting.removeListener(settingListener);
		setting.set(generateTableConfig());
		setting.addListener(settingListener);
	}

	/**
	 * Generates a table configuration object with all relevant column information (settings) for serialization purposes.
	 *
	 * @return a table config object representing the table in its current layout state
	 */
	private TableConfig generateTableConfig() {
		final List<ColumnConfig> elements = new ArrayList<>();

		for (final Object column : this.getColumns()) {
			// this is safe, because this is a ConfigurableTable
			@SuppressWarnings("unchecked")
			final ConfigurableTableColumn<S, ?> ctc = (ConfigurableTableColumn) column;
			final ColumnConfig config = new ColumnConfig();

			config.setColumnId(ctc.getColumnId());
			// Position is the column's current index, so the user's column order is kept.
			config.setPosition(getColumns().indexOf(column));
			config.setVisible(ctc.isVisible());
			config.setPrefWidthFactor(ctc.getPrefWidthFactor());

			elements.add(config);
		}

		// Only columns in the table's sort order get sort data. All others keep null and NO_SORT.
		for (final Object column : getSortOrder()) {
			// this is safe, because this is a ConfigurableTable
			@SuppressWarnings("unchecked")
			final ConfigurableTableColumn<S, ?> ctc = (ConfigurableTableColumn) column;

			for (final ColumnConfig config : elements) {
				if (ctc.getColumnId().equals(config.getColumnId())) {
					config.setSortType(ctc.getSortType());
					// Priority index, e.g. sorted by B and then A gives B=0 and A=1.
					config.setSortOrder(getSortOrder().indexOf(ctc));
					break;
				}
			}
		}

		final TableConfig tableConfig = new TableConfig();
		tableConfig.getElements().addAll(elements);

		return tableConfig;
	}

	/**
	 * Generates/displays all columns according to the column definitions and the table layout settings.
	 */
	@SuppressWarnings({
		"checkstyle:VariableDeclarationUsageDistance",
		"PMD.LongVariable"
	})
	private void generateColumns() {
		getColumns().clear();
		menuItems.clear();
		selectedMenuItems.clear();

		for (final ColumnType columnDefinition : columnDefinitions) {
			ColumnConfig config = findSettingConfig(columnDefinition.getColumnId());

			// A column missing from the current setting is added hidden, at the count of columns
			// built so far.
			if (config == null) {
				final int pos = getColumns().size();
				config = new ColumnConfig(columnDefinition.getColumnId(), pos);
			}

			final ConfigurableTableColumn<S, ?> column = new ConfigurableTableColumn<>(config);
			column.setContextMenu(headerMenu);

			column.setId(columnDefinition.getColumnId());

			// only bind the header text if the definition wants its name shown in the header
			if (columnDefinition.showHeaderName()) {
				column.textProperty().bind(columnDefinition.displayNameProperty());
			}
			column.setSortable(columnDefinition.isSortable());

			final CheckMenuItem menuItem = new CheckMenuItem();
			menuItem.setId(columnDefinition.getColumnId());
			menuItem.textProperty().bind(Bindings.createStringBinding(() -> getDisplayName(columnDefinition.displayNameProperty().get()), columnDefinition.displayNameProperty()));
			// A definition with an empty display name gets no menu entry. The listener below then
			// also hides its column.
			menuItem.visibleProperty().bind(columnDefinition.displayNameProperty().isNotEmpty());
			// Registered before setSelected so that the initial selection already fills
			// selectedMenuItems.
			menuItem.selectedProperty().addListener(obs -> {
				column.setVisible(menuItem.isSelected() && menuItem.isVisible());

				if (menuItem.isSelected()) {
					selectedMenuItems.add(menuItem);
				} else {
					selectedMenuItems.remove(menuItem);
				}
			});
			menuItem.setSelected(config.isVisible());
			menuItem.visibleProperty().addListener(obs -> column.setVisible(menuItem.isSelected() && menuItem.isVisible()));
			// Disables the last checked item, so the user cannot hide every column.
			menuItem.disableProperty().bind(Bindings.createBooleanBinding(() -> selectedMenuItems.size() == 1 && menuItem.isSelected(), selectedMenuItems));
			this.menuItems.add(menuItem);

			column.setCellValueFactory(createCellValueFactory(columnDefinition));
			column.setCellFactory(createCellRenderer(columnDefinition));

			// Attached after the initial selection, so building the columns does not redistribute
			// widths or persist the layout.
			column.visibleProperty().addListener((observable, oldValue, newValue) -> columnVisibilityChanged(column, newValue));

			getColumns().add(column);
		}

		updateHeaderMenu();

		// sort order of the columns
		getColumns().sort(new ConfigurableTableColumnSorter());

		// Runs after all columns exist, because getColumnForConfig looks them up in getColumns().
		applySortOrderFromSettings();
	}

	/**
	 * Notifies the column listeners and redistributes the preferred widths of the visible columns.
	 *
	 * @param column the column that changed its visibility
	 * @param visibility the new visibility state of the column
	 */
	@SuppressWarnings({
		"checkstyle:LineLength"
	})
	private void columnVisibilityChanged(final ConfigurableTableColumn<S, ?> column, final boolean visibility) {

		// if visible - decrements all visible columns but the newly visible by an equal part and increments the visible column by 0,1
		columnListeners.forEach(listener -> listener.visibleStateChanged(column));
		// The shown column takes 0.1 of the width, split evenly from the others. E.g. with 4
		// visible columns, each other column loses 0.1/3 ≈ 0.033.
		if (visibility) {

			final double delta = 0.1d;

			// add width to only visible column -> set full width
			if (this.countVisibleColumns() == 1) {
				column.setPrefWidthFactor(1.0d);
				// add width to newly visible column and remove an equal part of width from the other columns
			} else {
				final int visibleColumns = this.countVisibleColumns();

				for (final Object object : getColumns()) {
					// this is safe, because this is a ConfigurableTable
					@SuppressWarnings("unchecked")
					final ConfigurableTableColumn<S, ?> col = (ConfigurableTableColumn<S, ?>) object;

					if (col.isVisible() && col != column) {
						col.setPrefWidthFactor(col.getPrefWidthFactor() - (delta / (visibleColumns - 1)));
					} else if (col == column) {
						col.setPrefWidthFactor(col.getPrefWidthFactor() + delta);
					}
				}
			}
		} else {
			// The column is already invisible here, so its share is split among the rest. E.g.
			// hiding a column at 0.3 with 3 still visible adds 0.1 to each and leaves it at 0.
			changeAllColumnPrefWidth(column.getPrefWidthFactor(), column);
		}

		// A null column and a delta of 0 make the resize policy lay out the new width factors
		// again.
		getColumnResizePolicy().call(new ResizeFeatures<>(this, null, 0.0));

		persistTableLayout();
	}

	/**
	 * @param displayName the original display name that can contain line breaks
	 *
	 * @return the given display name without line breaks
	 */
	private String getDisplayName(final String displayName) {
		// "\r\n" is replaced first, so it becomes one space rather than two.
		return displayName == null ? null : displayName.replace("\r\n", " ").replace("\n", " ");
	}

	/**
	 * Updates all menu items of the table header menu (i.e. ordering).
	 */
	private void updateHeaderMenu() {
		// Sorts menu entries by text, nulls first. compareTo is case sensitive.
		menuItems.sort((item1, item2) -> {
			if (Objects.equals(item1.getText(), item2.getText())) {
				return 0;
			}

			if (item1.getText() == null) {
				return -1;
			} else if (item2.getText() == null) {
				return 1;
			} else {
				return item1.getText().compareTo(item2.getText());
			}
		});

		this.headerMenu.getItems().clear();
		// Reset, elevate and the separator always stay above the column entries.
		this.headerMenu.getItems().addAll(resetMenuItem, elevateMenuItem, separator);
		this.headerMenu.getItems().addAll(menuItems);
	}

	/**
	 * Find the corresponding config to a given column id.
	 *
	 * @param columnId the column identifier to use when searching in the column configs
	 *
	 * @return the config object for the column or null
	 */
	@SuppressWarnings("PMD.NullAssignment")
	private ColumnConfig findSettingConfig(final String columnId) {
		ColumnConfig columnConfig = null;

		// Returns the first config with that id, or null when none has it.
		for (final ColumnConfig tmpConfig : setting.get().getElements()) {
			if (tmpConfig.getColumnId().equals(columnId)) {
				columnConfig = tmpConfig;
				break;
			}
		}

		return columnConfig;
	}

	/**
	 * Apply the sort order to the table from the settings.
	 */
	private void applySortOrderFromSettings() {

		final List<ColumnConfig> sortOrder = new ArrayList<>(setting.get().getElements());
		// Ascending sort order. NO_SORT (-1) configs come first but are skipped below, so columns
		// enter getSortOrder by their priority.
		sortOrder.sort((conf1, conf2) -> {
			if (conf1.getSortOrder() < conf2.getSortOrder()) {
				return -1;
			} else if (conf1.getSortOrder() > conf2.getSortOrder()) {
				return 1;
			}

			return 0;
		});

		for (final ColumnConfig config : sortOrder) {
			// && binds tighter than ||, so this is true when exactly one of sort order and sort
			// type is set.
			if (config.getSortOrder() != ColumnConfig.NO_SORT && config.getSortType() == null || config.getSortOrder() == ColumnConfig.NO_SORT && config.getSortType() != null) {
				throw new IllegalStateException("Column config is illegal - sort order & type must both be set or not set");
			}

			// Hidden columns are never added to the sort order, even when their config holds sort
			// data.
			if (config.isVisible() && config.getSortType() != null && config.getSortOrder() != ColumnConfig.NO_SORT) {
				final ConfigurableTableColumn<S, ?> ctc = getColumnForConfig(config.getColumnId());
				getSortOrder().add(ctc);
			}
		}
	}

	/**
	 * @return the number of visible columns
	 */
	private int countVisibleColumns() {
		int count = 0;

		for (final Object object : getColumns()) {
			// this is safe, because this table is a configurable table and thus can only contain ConfigurableTableColumns
			@SuppressWarnings("unchecked")
			final ConfigurableTableColumn<S, ?> col = (ConfigurableTableColumn<S, ?>) object;

			if (col.isVisible()) {
				count++;
			}
		}

		return count;
	}

	/**
	 * Set the currently selected items.
	 *
	 * @param items the list of items, that should be selected
	 */
	public void setSelectedItems(@Nonnull final List<S> items) {
		// Copied first. If the caller passed this table's selected items, clearSelection would
		// otherwise empty the list being read.
		final List<S> copyItems = new ArrayList<>(items);
		if (copyItems.isEmpty()) {
			// deselect any old one
			getSelectionModel().clearSelection();
		} else if (copyItems.size() == 1) {
			// fast select
			getSelectionModel().clearSelection();
			getSelectionModel().select(copyItems.get(0));
		} else {
			final List<Integer> rows = new ArrayList<>();

			for (final S selected : copyItems) {
				// Indices are taken in the sorted view. Items not found there are skipped.
				final int newIndex = getItems().indexOf(selected);

				if (newIndex != -1) {
					rows.add(newIndex);
				}
			}

			getSelectionModel().clearSelection();

			if (rows.size() == 1) {
				getSelectionModel().selectIndices(rows.get(0));
			} else if (rows.size() > 1) {
				// selectIndices takes the first index apart from the rest, e.g. rows [4,7,9] gives
				// selectIndices(4, {7,9}).
				final int[] rowsArray = new int[rows.size() - 1];

				for (int i = 1; i < rows.size(); i++) {
					rowsArray[i - 1] = rows.get(i);
				}

				getSelectionModel().selectIndices(rows.get(0), rowsArray);
			}
		}
	}

	/**
	 * Adds an equal part of the delta to every other visible column (preferred width) and subtracts the delta from the given column.
	 *
	 * @param delta the amount that should be distributed among the other visible columns.
	 * @param newColumn the column whose preferred width is reduced by the delta
	 */
	private void changeAllColumnPrefWidth(final double delta, final ConfigurableTableColumn newColumn) {
		final int visibleColumnCount = this.countVisibleColumns();

		for (final Object object : getColumns()) {
			// this is safe, because this is a ConfigurableTable
			@SuppressWarnings("unchecked")
			final ConfigurableTableColumn<S, ?> col = (ConfigurableTableColumn<S, ?>) object;

			if (col.isVisible() && col != newColumn) {
				col.setPrefWidthFactor(col.getPrefWidthFactor() + (delta / visibleColumnCount));
			} else if (col == newColumn) {
				col.setPrefWidthFactor(col.getPrefWidthFactor() - delta);
			}
		}
	}

	/**
	 * Traverses the scene graph parent tree until the top of the tree is reached or a
	 * {@link TableColumnHeader} has been found.
	 *
	 * @param node the node to test
	 *
	 * @return true if a {@link TableColumnHeader} was found
	 */
	private boolean parentTreeContainsTableColumnHeader(final Node node) {
		// Walks up the parents until the root, whose parent is null.
		if (node instanceof TableColumnHeader) {
			return true;
		}

		if (node.getParent() != null) {
			return parentTreeContainsTableColumnHeader(node.getParent());
		}

		return false;
	}

	/**
	 * Reset the current table settings to the setting default value.
	 */
	private void resetTableSettings() {
		// When the setting already equals the default, the columns are rebuilt here. Otherwise the
		// setting change reaches settingListener while the table is resumed.
		if (Objects.equals(this.setting.get(), this.setting.getDefaultValue())) {
			generateColumns();
		} else {
			this.setting.set(this.setting.getDefaultValue());
		}
	}

	/**
	 * Elevate the settings.
	 */
	private void elevateSettings() {
		// Saves the current layout first, so elevation uses what the user sees.
		this.persistTableLayout();

		ServiceLookup.lookup(ISettings.class).elevate(this.setting);
		try {
			ServiceLookup.lookup(ISettings.class).persist();
		} catch (IOException ex) {
			LoggerFactory.getLogger(ConfigurableTable.class).error("Error while elevating setting [" + this.setting.getName() + "]", ex);
		}
	}

	/**
	 * Installs a new callback to this table. The callback is execute if the given key was pressed.
	 *
	 * @param keyCode the key code to take into account
	 * @param keyAction the callback to execute
	 */
	public final void installKeyAction(final KeyCode keyCode, final Action keyAction) {
		KeyCombination combo = new KeyCodeCombination(keyCode);

		// Each call adds one more handler, and none is ever removed. The key event is consumed
		// only when the action runs.
		addEventHandler(KeyEvent.KEY_PRESSED, event -> {
			if (combo.match(event) && !keyAction.isDisabled()) {
				keyAction.handle(null);
				event.consume();
			}
		});
	}

	/**
	 * Create a new row.
	 *
	 * @return a new row implementation
	 */
	@SuppressWarnings("checkstyle:MagicNumber")
	private TableRow<S> createRow() {
		final TableRow<S> row = new TableRow<>();

		row.setOnMouseClicked(event -> {
			if (this.onDoubleClick != null) {
				final int clickCount = event.getClickCount();

				// The callback runs only on double-clicks over rows that hold an item.
				if (clickCount == 2 && !row.isEmpty()) {
					this.onDoubleClick.accept(row.getItem());
				}
			}
		});

		row.addEventFilter(MouseEvent.MOUSE_PRESSED, event -> {
			// With a double-click callback set, rows keep the default selection behavior.
			if (this.onDoubleClick != null) {
				return;
			}

			final int index = row.getIndex();

			// Otherwise, pressing a selected row clears the selection and swallows the press, so
			// the click toggles selection.
			if (index >= 0 && index < getItems().size() && getSelectionModel().isSelected(index)) {
				getSelectionModel().clearSelection();
				event.consume();
			}
		});

		return row;
	}

	/**
	 * @return the first and the last visible row
	 */
	public Pair<Integer, Integer> getVisibleRowIndexes() {
		// this is basic undocumented JavaFX functionality
		@SuppressWarnings("unchecked")
		final TableViewSkin<S> tableSkin = (TableViewSkin<S>) getSkin();
		// Depends on the skin's child at index 1 being the VirtualFlow.
		final VirtualFlow<?> virtualFlow = (VirtualFlow<?>) tableSkin.getChildren().get(1);
		// undocumented functionality ends

		final IndexedCell<?> firstCell = virtualFlow.getFirstVisibleCell();
		final IndexedCell<?> lastCell = virtualFlow.getLastVisibleCell();
		if (firstCell == null || lastCell == null) {
			return new Pair<>(-1, -1);
		}

		final int first = firstCell.getIndex();
		final int last = lastCell.getIndex();
		return new Pair<>(first, last);
	}

	/**
	 * @param <S> the type of the row object in the table.
	 */
	@FunctionalInterface
	public interface IColumnListener<S> {

		/**
		 * @param column the column that changed its visible state
		 */
		void visibleStateChanged(ConfigurableTableColumn<S, ?> column);

	}

	private class MouseShiftDownFilter implements EventHandler<MouseEvent> {

		@Override
		public void handle(MouseEvent mouseEvent) {
			if (mouseEvent.isShiftDown() && mouseEvent.getTarget() instanceof Node && parentTreeContainsTableColumnHeader((Node) mouseEvent.getTarget())) {
				mouseEvent.consume();
			}
		}

	}
}
