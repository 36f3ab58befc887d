package ch.schiller.fx.components.configurabletable;

import java.util.Objects;

import javafx.scene.control.TableColumn;

/**
 * Configuration of the settings of one table column.
 */
public class ColumnConfig {

	/**
	 * Constant to be used to indicate that a column is not sorted.
	 */
	@SuppressWarnings("checkstyle:MagicNumber")
	public static final int NO_SORT = -1;

	/**
	 * sortType and sortOrder are either both set or both unset (null and NO_SORT). The table
	 * throws IllegalStateException when it applies a config where only one of them is set.
	 */
	private String columnId;
	private int position;
	private boolean visible;
	private double prefWidthFactor;
	private TableColumn.SortType sortType;
	/**
	 * Starts at NO_SORT, so a config built with the no-argument constructor counts as unsorted and
	 * agrees with its null sortType.
	 */
	private int sortOrder = NO_SORT;

	/**
	 * No arguments constructor.
	 */
	public ColumnConfig() { }

	/**
	 * Create a new visible column configuration.
	 * @param columnId the column id of the column that is referenced by this configuration.
	 * @param position the position among the other columns
	 * @param prefWidthFactor the preferred width factor of this configuration
	 */
	public ColumnConfig(final String columnId, final int position, final double prefWidthFactor) {
		this.columnId = columnId;
		this.position = position;
		this.visible = true;
		this.prefWidthFactor = prefWidthFactor;

		// A new config is always unsorted. The table fills in the sort type and order only for
		// columns in its current sort order.
		this.sortType = null;
		this.sortOrder = NO_SORT;
	}

	/**
	 * Create a new hidden column configuration.
	 * Sets prefWidth to zero.
	 *
	 * @param columnId the column id of the column that is referenced by this configuration.
	 * @param position the position among the other columns
	 */
	public ColumnConfig(final String columnId, final int position) {
		this.columnId = columnId;
		this.position = position;
		this.visible = false;
		// A hidden column takes no share of the table width.
		this.prefWidthFactor = 0.0d;

		this.sortType = null;
		this.sortOrder = NO_SORT;
	}

	/**
	 * @return the column id of the column that is referenced by this configuration.
	 */
	public String getColumnId() {
		return columnId;
	}

	/**
	 * @return the position of this cell comparison to the others
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * @return if the cell is visible
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * @return the preferred with factor of this column
	 */
	public double getPrefWidthFactor() {
		return prefWidthFactor;
	}

	/**
	 * @return the type of the sorting for this column
	 */
	public TableColumn.SortType getSortType() {
		return sortType;
	}

	/**
	 * @return the order of the sorting of this column
	 */
	public int getSortOrder() {
		return sortOrder;
	}

	/**
	 * @param columnId the column id of the column that is referenced by this configuration
	 */
	public void setColumnId(final String columnId) {
		this.columnId = columnId;
	}

	/**
	 * @param position the position of this cell comparison to the others
	 */
	public void setPosition(final int position) {
		this.position = position;
	}

	/**
	 * @param visible should the column visible
	 */
	public void setVisible(final boolean visible) {
		this.visible = visible;
	}

	/**
	 * @param prefWidthFactor the preferred with factor of this column
	 */
	public void setPrefWidthFactor(final double prefWidthFactor) {
		this.prefWidthFactor = prefWidthFactor;
	}

	/**
	 * @param sortOrder the order of the sorting of this column
	 */
	public void setSortOrder(final int sortOrder) {
		this.sortOrder = sortOrder;
	}

	/**
	 * @param sortType the type of the sorting for this column
	 */
	public void setSortType(final TableColumn.SortType sortType) {
		this.sortType = sortType;
	}

	@ Override
	@ SuppressWarnings({"checkstyle:MagicNumber", "checkstyle:AvoidInlineConditionals"})
	public int hashCode() {
		// Mixes every field that equals compares, so equal configs always get equal hashes.
		int hash = 5;
		hash = 53 * hash + Objects.hashCode(this.columnId);
		hash = 53 * hash + this.position;
		hash = 53 * hash + (this.visible ? 1 : 0);
		// Folds the 64 bits of the double into an int in the same way as Double.hashCode.
		hash = 53 * hash + (int) (Double.doubleToLongBits(this.prefWidthFactor) ^ (Double.doubleToLongBits(this.prefWidthFactor) >>> 32));
		hash = 53 * hash + Objects.hashCode(this.sortType);
		hash = 53 * hash + this.sortOrder;
		return hash;
	}

	@ Override
	@ SuppressWarnings({"checkstyle:EqualsHashCode", "checkstyle:CyclomaticComplexity"})
	public boolean equals(final Object obj) {
		if (obj == this) {
			return true;
		}
		if ((obj == null) || (getClass() != obj.getClass())) {
			return false;
		}
		final ColumnConfig other = (ColumnConfig) obj;
		if (!Objects.equals(this.columnId, other.columnId)) {
			return false;
		}
		if (this.position != other.position) {
			return false;
		}
		if (this.visible != other.visible) {
			return false;
		}
		// Compares bit patterns so that it matches hashCode: NaN equals NaN, but 0.0 and -0.0
		// differ.
		if (Double.doubleToLongBits(this.prefWidthFactor) != Double.doubleToLongBits(other.prefWidthFactor)) {
			return false;
		}
		// The enum is compared by identity, so two null sort types count as equal.
		if (this.sortType != other.sortType) {
			return false;
		}
		if (this.sortOrder != other.sortOrder) {
			return false;
		}
		return true;
	}

	@ Override
	public String toString() {
		return "ColumnConfig{" + "columnId=" + columnId + ", position=" + position + ", visible=" + visible + ", prefWidthFactor=" + prefWidthFactor + ", sortType=" + sortType + ", sortOrder=" + sortOrder + '}';
	}

}
