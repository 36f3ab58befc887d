package ch.schiller.fx.components.configurabletable;

import javafx.beans.property.StringProperty;

/**
 * Definition of a table column that can be used in  ConfigurableTables.
 */
public class ColumnDefinition implements IColumnDefinition {

	private final String columnId;
	private final StringProperty displayName;
	private final String entityPath;

	/**
	 * Default constructor.
	 *
	 * @param columnId the column id
	 * @param displayName the name by which the column should be displayed in the column menu
	 * @param entityPath the entity path is the path to the field the column is displaying
	 */
	public ColumnDefinition(final String columnId, final StringProperty displayName, final String entityPath) {
		this.columnId = columnId;
		// The property is stored as given. The table binds header and menu texts to it, so later
		// changes to it appear there.
		this.displayName = displayName;
		this.entityPath = entityPath;
	}

	@Override
	public String getColumnId() {
		return columnId;
	}

	@Override
	public StringProperty displayNameProperty() {
		return displayName;
	}

	@Override
	public String getEntityPath() {
		return entityPath;
	}

}
